/*
 * Renders one event as a row with a title, a date badge, a date/time line, an options icon and an
 * attend toggle, and makes the row open the event's details screen. setData stores the event in
 * mEvent and shows or hides each part from its fields. The click handlers set up in initView read
 * mEvent when they fire, so setData must run before any tap is useful. The toggle sends an attend
 * or unattend request that depends on the current follow state. It flips only when the request
 * succeeds. The options icon passes the event to a dialog as JSON.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.EventDetailsActivity;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.enums.ContextContentTypes;
import com.dalrador.androidnative.fragments.ContentOptionsDialogFragment;
import com.dalrador.androidnative.models.content.Event;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.ContextUtils;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.util.TimestampUtils;
import com.dalrador.androidnative.util.contentoptions.EventContentOptionsUtils;
import com.dalrador.androidnative.views.contentoptions.ContentOptionsCompoundIcon;

import java.util.HashMap;
import java.util.Objects;

import okhttp3.Headers;

public class EventView extends LinearLayout {
  private ContentOptionsCompoundIcon mContentOptions;
  private ToggleButton mToggleButton;
  private FrameLayout mEventAvatarContainer;
  private EventDateView mEventDateView;
  private TextView mEventTitleLabel;
  private TextView mEventDateTimeLabel;
  private View mBottomDivider;
  /**
   * Event bound by the last non-null setData call. It stays null until then, and the row and
   * options handlers check for that before using it.
   */
  private Event mEvent;
  private RelativeLayout mActionButtonContainer;

  /**
   * Compared with the event's invitationOptions. Only events whose value equals this show the
   * attend toggle.
   */
  public final String OPEN = "O";

  public EventView(Context context) {
    super(context);
    initView();

  }

  public EventView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  public EventView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView();
  }

  /**
   * Inflating with this as the root attaches the layout's children to this view, so the
   * findViewById calls that follow can resolve them.
   */
  private void initView() {
    inflate(getContext(), R.layout.event_view, this);

    setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mEvent != null) {
          getContext().startActivity(EventDetailsActivity.newIntent(getContext(), mEvent));
        }
      }
    });

    mContentOptions = (ContentOptionsCompoundIcon)findViewById(R.id.event_content_options);
    mToggleButton = (ToggleButton)findViewById(R.id.event_attend_toggle_button);
    mEventAvatarContainer = (FrameLayout)findViewById(R.id.event_avatar_container);
    mEventDateView = (EventDateView)findViewById(R.id.event_date_view);
    mEventTitleLabel = (TextView)findViewById(R.id.event_title_text);
    mEventDateTimeLabel = (TextView)findViewById(R.id.event_date_time_text);
    mBottomDivider = findViewById(R.id.event_bottom_divider);
    // The active label is the unattend text and the inactive label is the attend text. The button
    // names the action that reverses the current state.
    mToggleButton.setActiveText(getContext().getString(R.string.event_view_unattend_button));
    mToggleButton.setInactiveText(getContext().getString(R.string.event_view_attend_button));
    mActionButtonContainer = (RelativeLayout)findViewById(R.id.event_action_button_container);

    mToggleButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // The follow state picks the request. An unfollowed event sends attend, and a followed one
        // sends unattend.
        if (!mEvent.isFollowed()) {
          String attendEventURL;
          // Group events use an endpoint built from both the event id and the group id. Other
          // events use the event id alone.
          if (mEvent.group != null) {
            attendEventURL = Endpoints.attendGroupEvent(mEvent.getId(), mEvent.group.id);
          } else {
            attendEventURL = Endpoints.attendEvent(mEvent.getId());
          }
          Request.post(getContext(), attendEventURL, null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseBody) {
              // The toggle changes only after the server confirms. On failure it keeps its state
              // and a long toast shows the attend error.
              mToggleButton.setActive(true, true);
              // The cached attendance flag is updated only when the event carries an attendees
              // object. Otherwise nothing is stored.
              if (mEvent.attendees != null) {
                mEvent.attendees.membershipAttends = true;
              }
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String responseBody) {
              Toast.makeText(getContext(), R.string.event_view_attend_error, Toast.LENGTH_LONG)
                  .show();
            }

            @Override
            protected void onFailureCompletion() {

            }
          });
        } else {
          String unattendEventURL;
          if (mEvent.group != null) {
            unattendEventURL = Endpoints.unattendGroupEvent(mEvent.getId(), mEvent.group.id);
          } else {
            unattendEventURL = Endpoints.unattendEvent(mEvent.getId());
          }
          Request.post(getContext(), unattendEventURL, null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseBody) {
              mToggleButton.setActive(false, true);
              if (mEvent.attendees != null) {
                mEvent.attendees.membershipAttends = false;
              }
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String responseBody) {
              // The response body is logged before the unattend error toast appears.
              DLog.d(responseBody);
              Toast.makeText(getContext(), R.string.event_view_unattend_error, Toast.LENGTH_LONG)
                  .show();
            }

            @Override
            protected void onFailureCompletion() {

            }
          });
        }
      }
    });

    mContentOptions.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mEvent != null) {
          HashMap<String, Object> args = new HashMap<>();
          // The dialog gets the whole event serialized with the shared Gson instance, under the
          // "content" key.
          args.put("content", Dalrador.mGson.toJson(mEvent));

          // The click context is searched for a hosting AppCompatActivity. If none is found, no
          // dialog opens and an error report is sent instead.
          AppCompatActivity act = ContextUtils.findAppCompatActivity(v.getContext());
          if (act != null) {
            FragmentTransaction ft = act.getSupportFragmentManager().beginTransaction();
            ContentOptionsDialogFragment.newInstance(ContextContentTypes.event, args)
                .show(ft, "dialog");
          } else {
            RavenUtils.reportError(new Exception(
                "An error occurred trying to open Event content options dialog"), null);
          }
        }
      }
    });
  }

  /**
   * Returns true only when an event is bound, the user is not its host, and invitationOptions
   * equals OPEN. A null invitationOptions yields false through Objects.equals.
   */
  private boolean shouldShowAttendButton() {
    if (mEvent != null) {
      //Do not show button if user is host of the event
      if (mEvent.isHost) return false;

      //User should only be able to attend 'Open' events
      return Objects.equals(mEvent.invitationOptions, OPEN);
    }

    return false;
  }

  /**
   * A null event is ignored, so the previous binding and visibilities stay as they were. The date
   * badge is only ever made visible here, never hidden.
   */
  public void setData(Event event) {
    if (event != null) {
      mEvent = event;

      // The options icon is bound and shown only when the options utility returns at least one
      // option for this event. Otherwise it is hidden.
      if (EventContentOptionsUtils.getContentOptions(event).size() > 0) {
        mContentOptions.setData(event);
        mContentOptions.setVisibility(VISIBLE);
      } else {
        mContentOptions.setVisibility(GONE);
      }

      if (shouldShowAttendButton()) {
        mToggleButton.setVisibility(VISIBLE);
      } else {
        mToggleButton.setVisibility(GONE);
      }

      // The toggle state mirrors the follow state. The second argument is false here, unlike the
      // click handlers, which pass true.
      if (mEvent.isFollowed()) {
        mToggleButton.setActive(true, false);
      } else {
        mToggleButton.setActive(false, false);
      }

      if (mEvent.title != null && !mEvent.title.isEmpty()) {
        mEventTitleLabel.setText(mEvent.title);
        mEventTitleLabel.setVisibility(VISIBLE);
      } else {
        mEventTitleLabel.setVisibility(GONE);
      }

      if (mEvent.datetime != null) {
        mEventDateView.setData(mEvent.datetime.getStartDatetime());
        mEventDateView.setVisibility(VISIBLE);
      }

      // The formatted date is computed twice, once for the check and once for the text. The label
      // is shown only when the result is non-null.
      if (mEvent.getStartDatetime() != null &&
          TimestampUtils.getEventDate(getContext(), mEvent.getStartDatetime(), mEvent.isAllDay)
              != null) {
        mEventDateTimeLabel
            .setText(
                TimestampUtils.getEventDate(getContext(), mEvent.getStartDatetime(), mEvent.isAllDay));
        mEventDateTimeLabel.setVisibility(VISIBLE);
      } else {
        mEventDateTimeLabel.setVisibility(GONE);
      }
    }
  }

  /**
   * Restyles the row as a bordered card. It sets full width, 1dp padding on every side scaled by
   * density, and 8dp start, top and bottom margins on the avatar. For example, at density 2.0 the
   * padding is 2px and the margins are 16px.
   */
  public void enableMediaStyle() {
    setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    setClickable(true);
    setPadding((int)(1 * Dalrador.mDensity), (int)(1 * Dalrador.mDensity),
        (int)(1 * Dalrador.mDensity), (int)(1 * Dalrador.mDensity));
    setBackground(
        ResourcesCompat.getDrawable(getResources(), R.drawable.rounded_border, null));

    // The margins are set only when the avatar container sits in a RelativeLayout. With
    // FrameLayout params, the existing params are reassigned unchanged.
    if (mEventAvatarContainer.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
      RelativeLayout.LayoutParams params =
          (RelativeLayout.LayoutParams)mEventAvatarContainer.getLayoutParams();
      params.setMarginStart((int)(8 * Dalrador.mDensity));
      params.topMargin = (int)(8 * Dalrador.mDensity);
      params.bottomMargin = (int)(8 * Dalrador.mDensity);
      mEventAvatarContainer.setLayoutParams(params);
    } else if (mEventAvatarContainer.getLayoutParams() instanceof FrameLayout.LayoutParams) {
      FrameLayout.LayoutParams params =
          (FrameLayout.LayoutParams)mEventAvatarContainer.getLayoutParams();
      mEventAvatarContainer.setLayoutParams(params);
    }

    // Hiding the action container removes the options icon and the attend toggle from the card
    // style.
    mActionButtonContainer.setVisibility(View.GONE);
  }

  /**
   * Replaces the row listener with one that does the same thing: open the details screen for the
   * bound event, if there is one.
   */
  public void enableClickListener() {
    setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mEvent != null) {
          getContext().startActivity(EventDetailsActivity.newIntent(getContext(), mEvent));
        }
      }
    });
  }

  /**
   * Shows the divider. Nothing in this class hides it again.
   */
  public void showBottomDivider() {
    mBottomDivider.setVisibility(VISIBLE);
  }
}
