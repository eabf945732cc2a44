package com.dalrador.androidnative.classes;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.interfaces.MentionSelectListener;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.models.Membership;
import com.dalrador.androidnative.models.responses.DirectoryResponse;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.views.MentionSelectView;
import com.dalrador.androidnative.views.MentionsPopupContentView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Headers;

/**
 * Tracks mentions in one EditText and shows a popup of matching members under the cursor. Token
 * starts are the index just after the '@', so the '@' of a token at start s sits at s - 1.
 */
public class MentionsHelper {
	private LinearLayout mContentView;
	private View mAnchorView;
    private PopupWindow mPopupWindow;
	private MentionsPopupContentView mPopupContentView;
	private EditText mEditText;

	private int mGroupId = -1;
	private int mCurrentMentionStart;
	private String mCurrentQuery;
	private boolean mPopupWindowOpened = false;
	private boolean mAcceptingTouchEvents = false;
	private Window mRootWindow;
	private View mRootView;
	private int mCurrentWindowHeight;

	/**
	 * Kept sorted by start, because getText() replaces from the last token backwards so that
	 * earlier offsets stay valid.
	 */
	private ArrayList<MentionToken> mMentionTokens = new ArrayList<>();

	public MentionsHelper(Context context) {
		View popupView;
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();

		mRootWindow = ((Activity)context).getWindow();
		mRootView = mRootWindow.getDecorView().findViewById(android.R.id.content);
		mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				mRootWindow.getDecorView().getWindowVisibleDisplayFrame(r);
				mCurrentWindowHeight = r.bottom;
				// Leaves 400 px of the visible frame free when the popup is not placed by
				// showPopupAtLocation(); this runs on every layout pass, so keyboard changes
				// update it.
				mPopupContentView.setMaxHeight(mCurrentWindowHeight - 400);
			}
		});

		popupView = inflater.inflate(R.layout.popup_layout_mentions, null);
		mPopupContentView = (MentionsPopupContentView) popupView.findViewById(R.id.popup_mentions_view);

		mPopupWindow = new PopupWindow(context);
		mPopupWindow.setContentView(popupView);
		mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

		// On API 23 and above the popup is kept from covering its anchor; older versions skip the
		// call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			mPopupWindow.setOverlapAnchor(false);

		this.mContentView = (LinearLayout) popupView.findViewById(R.id.popup_mentions_content_view);
	}

	/**
	 * Sets the EditText object that will display the popup window when a mention
	 * is detected.
	 * @param editText
	 */
	public void setEditText(EditText editText) {
		this.mEditText = editText;
	}

	/**
	 * Sets the anchor view for the popup window to be displayed relative to. Must be
	 * an EditText, since the cursor position is read from it.
	 * @param anchorView
	 */
	public void setAnchorView(View anchorView) {
		this.mAnchorView = anchorView;
	}

	/**
	 * Gets all mentions from the server matching the query string
	 * @param context Caller context for making the request
	 * @param start Index of the mention start '@' sign
	 * @param query String query to send to the server
	 */
	public void getMentions(Context context, final int start, final String query) {
		// Blank or whitespace-only queries send no request and leave the previous query and start
		// in place.
		if (query.trim().length() == 0) {
			return;
		}
		mCurrentQuery = query;
		mCurrentMentionStart = start;

		Map<String, Object> requestData = new HashMap<>();
		requestData.put("q", query);
		requestData.put("limit", 20);
		requestData.put("exclude_types", "G");
		// Remove mentioned users and self from the query
		ArrayList<Integer> existingMentionMemberships = new ArrayList<>();
		for (MentionToken token : mMentionTokens) {
			existingMentionMemberships.add(token.getId());
		}
		if (Dalrador.getMembership() != null) {
			// The current member is excluded as well as anyone already mentioned, so nobody can be
			// picked twice.
			existingMentionMemberships.add(Dalrador.getMembershipId());
		}
		if (existingMentionMemberships.size() != 0) {
			requestData.put("exclude_membership_ids", existingMentionMemberships);
		}

		String url = mGroupId != -1 ? Endpoints.searchGroupDirectory(mGroupId) : Endpoints.searchCommunity;

		Request.get(context, url, requestData, new CustomHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Headers headers, String message) {
				// Only the response to the latest query is rendered; slower replies to earlier
				// keystrokes are dropped.
				if (mCurrentQuery.equals(query)) {
					renderMentions(context,Dalrador.mGson.fromJson(message, DirectoryResponse.class));
				}
			}

			@Override
			public void onFailure(int statusCode, Headers headers, String message) {
				DLog.e("onFailure for getMentions with query: "+query);
				DLog.e(message);
			}

			@Override
			protected void onFailureCompletion() {
				return;
			}
		});
	}

	/**
	 * Displays all results from query
	 * @param context Caller context
	 * @param directoryResponse Response to render the mentions from
	 */
	private void renderMentions(final Context context, DirectoryResponse directoryResponse) {
		mContentView.removeAllViews();
		int myId = -1;

		if (Dalrador.getMembership() != null) {
			myId = Dalrador.getMembershipId();
		}

		// Add all mentions as a clickable view to the scroll view
		if (directoryResponse.data != null && directoryResponse.data.length > 0) {
			for (final Membership membership : directoryResponse.data) {
				// Filtered here too in case the server still returns the current member; myId
				// stays -1 when there is no membership.
				if (membership.id == myId) {
					continue;
				}

				MentionSelectView mentionSelectView = new MentionSelectView(context);
				mentionSelectView.setData(membership);
				mentionSelectView.setListener(new MentionSelectListener() {
					@Override
					public void onViewSelected() {
						// Taps are ignored once closePopupWindow() has run, so a view that is
						// still fading out cannot add a mention.
						if (mAcceptingTouchEvents) {
							onMentionSelected(membership);
						}
					}
				});
				mContentView.addView(mentionSelectView);
			}
		}
		showPopupAtLocation();
	}

	/**
	 * Helper for keeping the popup directly below the cursor location.
	 */
	private void showPopupAtLocation() {
		mAcceptingTouchEvents = true;
        EditText editText = (EditText) this.mAnchorView;
        int cursorIndex =  editText.getSelectionStart();
        Layout layout = editText.getLayout();
        int line = layout.getLineForOffset(cursorIndex);
        int baseline = layout.getLineBaseline(line);
        // Estimates line height from the baseline, assuming equal lines; e.g. a baseline of 90 on
        // line index 2 gives 30.
        int lineHeight = baseline / (line + 1);
        int xPos = (int) layout.getPrimaryHorizontal(cursorIndex);
		int yPos;
		int gravity;
		// Show the popup below the text
		int viewLoc[] = new int[2];
        mEditText.getLocationInWindow(viewLoc);
		// Check to see if popup will fit on the screen, otherwise go ahead and show it above the text
		int windowSpaceBelow = mCurrentWindowHeight - viewLoc[1] - baseline;

		if (windowSpaceBelow - (int)(lineHeight * 1.25) < mCurrentWindowHeight / 3) {
			// Above the text the popup may use everything from the window top to four lines above
			// the cursor baseline.
			mPopupContentView.setMaxHeight(viewLoc[1] + baseline - lineHeight * 4);
			// Measure the popup content so it can be placed above the text
			View contentView = mPopupWindow.getContentView();
			// Measured by hand because the popup is not shown yet and its height is needed to
			// place its bottom above the line.
			contentView.measure(makeDropDownMeasureSpec(mPopupWindow.getWidth()),
					makeDropDownMeasureSpec(mPopupWindow.getHeight()));
			gravity = Gravity.NO_GRAVITY;
			yPos = viewLoc[1] + baseline - (int)(lineHeight * 0.75) - contentView.getMeasuredHeight();
		} else {
			yPos = viewLoc[1] + baseline + lineHeight / 4;
			gravity = Gravity.TOP | Gravity.START;
			mPopupContentView.setMaxHeight(windowSpaceBelow - (int)(lineHeight * 1.25));
		}
		mPopupWindowOpened = true;
		mPopupWindow.showAtLocation(this.mAnchorView, gravity, xPos, yPos);
        // showAtLocation() does not move a popup that is already showing, so update() repositions
        // it for each new result set.
        mPopupWindow.update(xPos, yPos, mPopupWindow.getWidth(), mPopupWindow.getHeight());
		mEditText.requestFocus();
	}

	/**
	 * Helper for calculating the size of the popup. Will mainly use Android logic
	 * for this function.
	 * @param measureSpec - Calculated from the user defined specification in PopupWindow
	 * @return
	 */
	private static int makeDropDownMeasureSpec(int measureSpec) {
		// Turns a PopupWindow width or height into a MeasureSpec; WRAP_CONTENT becomes UNSPECIFIED
		// so the content picks its own size.
		return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(measureSpec), getDropDownMeasureSpecMode(measureSpec));
	}

	private static int getDropDownMeasureSpecMode(int measureSpec) {
		if (measureSpec == ViewGroup.LayoutParams.WRAP_CONTENT) {
			return View.MeasureSpec.UNSPECIFIED;
		} else {
			return View.MeasureSpec.EXACTLY;
		}
	}

	/**
	 * Fired by the UI to indicate that the user selected a mention
	 */
	private void onMentionSelected(Membership membership) {
		closePopupWindow();
		// Sorting must happen before the shift so the new token's order matches its place in the
		// text.
		MentionToken token = new MentionToken(mCurrentMentionStart, membership.displayName, membership.id);
		mMentionTokens.add(token);
		sortMentions();
		// Later tokens move by the growth of the text: e.g. query "jo" (2) replaced by "John Doe"
		// plus a space (9) shifts them by 7.
		shiftMentionTokens(mCurrentMentionStart, membership.displayName.length() + 1 - mCurrentQuery.length());

		// We actually have to change the text here since the user was mid-mention
		String fullText = mEditText.getText().toString();
		// Substring to the first instance, until the actual mention query and append the selected mention name
		String textToSet = fullText.substring(0,
				mCurrentMentionStart - 1) + "@" + membership.displayName + " " + fullText.substring(
			mCurrentMentionStart + mCurrentQuery.length());
		mEditText.setText(textToSet);
		// Since we know the length of the final content, we can go ahead set the position to be right
		// after the name for easy editing
		int movePosition =  mCurrentMentionStart + membership.displayName.length() + 1;
		mEditText.setSelection(movePosition, movePosition);
	}

	/**
	 * return whatever is in the field, replace tokens with the actual data structure
	 * @return
	 */
	public String getText() {
		String spannable = mEditText.getText().toString();
		StringBuilder stringBuilder = new StringBuilder(spannable);
		// Iterate through the original formatting and replace in the unformatted field
		for (int index = mMentionTokens.size() - 1; index > -1; index--) {
            stringBuilder.replace(
				mMentionTokens.get(index).getStart(),
				mMentionTokens.get(index).getStart() + mMentionTokens.get(index).getName().length(),
				mMentionTokens.get(index).getTokenizedText()
			);
		}
		return stringBuilder.toString().trim();
	}

	public void closePopupWindow() {
		mPopupWindowOpened = false;
		mAcceptingTouchEvents = false;
		// Fades out over 150 ms before dismissing. If the popup is reopened during the fade, the
		// flag is true again and dismiss is skipped; alpha is reset either way for the next show.
		mPopupWindow.getContentView().animate().alpha(0).setDuration(150).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				if (!mPopupWindowOpened) {
					mPopupWindow.dismiss();
				}
				mPopupWindow.getContentView().setAlpha(1);
			}
		});
	}

	/**
	 * Searches the array of mention tokens to see if the passed in position falls
	 * within the mention name
	 * @param position
	 */
	@Nullable
	public MentionToken getMentionSpanningPosition(int position) {
		for (MentionToken token : mMentionTokens) {
			// Account for the @ sign
			if (token.getStart() - 1 < position + 1
				&& token.getStart() + token.getName().length() > position + 1) {
				return token;
			}
		}
		// No mention was found at this position. This was probably a normal character
		// that the user wanted to insert
		return null;
	}

	/**
	 * Shifts all the mention tokens after the given index by some given constant change.
	 * @param startIndex - Index to start shifting
	 * @param shiftConstant
	 */
	public void shiftMentionTokens(int startIndex, int shiftConstant) {
		for (MentionToken token : mMentionTokens) {
			// Only tokens strictly after startIndex move; a token starting at startIndex keeps its
			// place.
			if (token.getStart() > startIndex) {
				token.shiftToken(shiftConstant);
			}
		}
	}

	/**
	 * Remove given token from the mentions array list
	 * @param token
	 */
	public void removeMentionTokenFromArray(MentionToken token) {
		mMentionTokens.remove(token);
	}

	/**
	 * Removes every token touched by a range of count positions starting at start; zero or
	 * negative count removes nothing.
	 */
	public void removeAllMentionTokensFromArray(int start, int count) {
		MentionToken token;
		for (int i = start; i < start + count; i++) {
			token = getMentionSpanningPosition(i);
			if (token != null) {
				removeMentionTokenFromArray(token);
			}
		}
	}

	/**
	 * Remove the token spanning the given text position from the mentions array list
	 * @param position - Text position inside the mention
	 */
	public void removeMentionTokenFromArray(int position) {
		MentionToken token = getMentionSpanningPosition(position);
		if (token != null) {
			removeMentionTokenFromArray(token);
		}
	}

	/**
	 * Removes a token from the array of mentions and remove the mention from the view
	 * @param position
	 */
	public void removeMentionToken(int position) {
		MentionToken token = getMentionSpanningPosition(position);
		if (token != null) {
			int tokenStart = token.getStart();
			removeMentionTokenFromArray(token);
			// Adjust all mentions so the render and save maintain congruence
			shiftMentionTokens(position, -(1 + token.getName().length()));
			// Since this is formal deletion, we can go ahead and remove the extra text manually
			String fullText = mEditText.getText().toString();
			StringBuilder stringBuilder = new StringBuilder(fullText);
			// Removes name-length characters starting at the '@'.
			stringBuilder.replace(tokenStart - 1, tokenStart + token.getName().length() - 1, "");
			mEditText.setText(stringBuilder.toString());
			// Place the cursor where the removed mention started
			mEditText.setSelection(tokenStart - 1, token.getStart() - 1);
		}
	}

	public int getMentionCount() {
		return mMentionTokens.size();
	}

	public void setExistingMentionsFromText(String content) {
		mMentionTokens.clear();
		mEditText.setText(storeAndReplaceMentions(content));
		sortMentions();
	}

	/**
	 * Sorts the mentions by the order that they appear in the description
	 */
	private void sortMentions() {
		Collections.sort(mMentionTokens, new Comparator<MentionToken>() {
			@Override
			public int compare(MentionToken lhs, MentionToken rhs) {
				// Ascending by start. Starts are text offsets, so the subtraction cannot overflow.
				return lhs.getStart() - rhs.getStart();
			}
		});
	}

	/**
	 * Recursive function that parses a string for tokenized mentions and inserts them into the token array
	 * @param description - Descriptions to scan for tokens
	 * @return String to be used for the EditText field
	 */
	private String storeAndReplaceMentions(String description) {
		// Matches stored mentions of the form "@[id:name]", where a name holds word characters,
		// letters of any script, whitespace, dots, apostrophes and hyphens.
		Pattern regexPattern = Pattern.compile("(?:@\\[)(\\d+):([\\w\\p{L}\\p{M}\\s.'-]+)\\]");
		Matcher regMatcher = regexPattern.matcher(description);
		if (regMatcher.find()) {
			String mentionString = description.substring(regMatcher.start(0), regMatcher.end(0)).replace("[", "").replace("]", "").replace("@", "");
			String[] tokens = mentionString.split(":");

			// Add an extra to offset the mentions startPosition because that doesn't account for @ symbols
			mMentionTokens.add(new MentionToken(regMatcher.start(0) + 1, tokens[1], Integer.parseInt(tokens[0])));

			// Only this occurrence is replaced, so each occurrence gets its own token. The
			// recursion ends once no match is left.
			return storeAndReplaceMentions(description.substring(0, regMatcher.start(0)) + "@" + tokens[1] + description.substring(regMatcher.end(0)));
		}
		return description;
	}

	/**
	 * Updates the text colors for all the current mentions inside the TextView. This should
	 * only be set when the mentions are rendered to the display.
	 * @param context
	 */
	public void updateMentionBackgroundColorSpans(Context context, Spannable spannable) {
		// Clears all character styles, not only the ones for mentions, before painting the current
		// tokens.
		CharacterStyle[] characterStyleList = spannable.getSpans(0, spannable.length(), CharacterStyle.class);
		for (CharacterStyle characterStyle : characterStyleList) {
			spannable.removeSpan(characterStyle);
		}
		for (MentionToken token : mMentionTokens) {
			spannable.setSpan(
				new ForegroundColorSpan(ResourcesCompat.getColor(context.getResources(), R.color.colorPrimary, context.getTheme())),
				token.getStart() - 1,
				token.getStart() + token.getName().length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
			);
			spannable.setSpan(
				new StyleSpan(Typeface.BOLD),
				token.getStart() - 1,
				token.getStart() + token.getName().length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
			);
		}
	}

	/**
	 * Prevents the mentions helper from fetching random mentions when the parent is in a state that
	 * can cause side effects.
	 */
	public void clearSearch() {
		closePopupWindow();
		// An empty query matches no response that is still in flight, so late results are never
		// shown.
		mCurrentQuery = "";
	}

	/**
	 * Set group id for context sensitive suggestions
	 * @param group
	 */
	public void setGroup(@NonNull Group group) {
		this.mGroupId = group.id;
	}

	/**
	 * Set group id for context sensitive suggestions
	 * @param id
	 */
	public void setGroupId(int id) {
		this.mGroupId = id;
	}
}
