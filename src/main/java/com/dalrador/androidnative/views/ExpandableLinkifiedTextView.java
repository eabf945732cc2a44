/*
 * A linkified text view that, given a line limit, cuts long text to that many lines and ends it
 * with an ellipsis and a tappable "see more" suffix. When expanded, it shows the full text with a
 * "see less" suffix. setMaxLines only records the limit. setExpandableText sets the text and then
 * waits for a layout pass to count lines, so the limit must be set first for truncation to happen.
 * Taps on a suffix go to an attached listener if one exists. Otherwise they toggle mExpanded and
 * rewrite the text in place.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.interfaces.ExpandableTextListener;
import com.dalrador.androidnative.layout.LinkifiedTextView;
import com.dalrador.androidnative.models.Mention;
import com.dalrador.androidnative.util.StringUtils;

import java.util.ArrayList;

public class ExpandableLinkifiedTextView extends LinkifiedTextView {
  /**
   * A value of -1 means no limit. In that case setExpandableText skips the layout check and shows
   * the text as given.
   */
  private int mMaxLines = -1;
  private String mAssignedText;
  /**
   * A custom suffix that replaces the default "see more" string when it is non-null and non-empty.
   */
  private String mEllipsizedText;
  private ExpandableTextListener mListener;
  /**
   * Chooses which form the next qualifying layout pass renders. Internal suffix taps change it.
   */
  private boolean mExpanded = false;

  public ExpandableLinkifiedTextView(Context context) {
    super(context);
    initView();
  }

  public ExpandableLinkifiedTextView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  public ExpandableLinkifiedTextView(Context context, @Nullable AttributeSet attrs,
                                  int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView();
  }

  private void initView() {
  }

  public void setExpandableText(String text) {
      mAssignedText = text;
      setLinkifiedText(text);
      if (mMaxLines != -1) {
          // The line count is known only after layout, so the check runs in a global layout
          // callback rather than right after the text is set.
          getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
              @Override
              public void onGlobalLayout() {
                  Layout l = getLayout();
                  if (l != null) {
                      int lines = l.getLineCount();
                      if (lines > 0) {
                          if (lines > mMaxLines) {
                              if (mExpanded) {
                                  updateExpandedText();
                              } else {
                                  updateCollapsedText();
                              }
                              // The listener removes itself only after it has rewritten the text.
                              // While the text fits within the limit, it stays registered and
                              // checks again on each layout pass.
                              if (getViewTreeObserver() != null && getViewTreeObserver().isAlive()) {
                                  getViewTreeObserver().removeOnGlobalLayoutListener(this);
                              }
                          }
                      }
                  }

              }
          });
      }
  }

  /**
   * Stores the limit for the collapse logic only. Super is not called, so the TextView applies no
   * line limit of its own.
   */
  @Override
  public void setMaxLines(int maxLines) {
    mMaxLines = maxLines;
  }

  /**
   * Runs only once layout has more than mMaxLines lines, so the line indices used below exist.
   */
  private void updateCollapsedText() {
    ArrayList<Mention> mentions = StringUtils.findMentions(mAssignedText);
    Layout layout = getLayout();
    int start = layout.getLineStart(0);
    // Takes the text from the start of the first line to the end of the last allowed line, giving
    // the characters visible when collapsed.
    int end = layout.getLineEnd(mMaxLines - 1);
    String lineText = getLinkifiedText(mAssignedText).toString().substring(start, end);
    // Measures those characters as one run. That width is the budget the shortened text plus the
    // ellipsis must fit into.
    int width = getTextWidth(lineText, getTextSize());
    String suffix;
    if (mEllipsizedText != null && !mEllipsizedText.isEmpty()) {
        suffix = mEllipsizedText;
    } else {
        suffix = getResources().getString(R.string.see_more_suffix);
    }
    String ellipsizeText = String.format("%1$s %2$s",
        getResources().getString(R.string.horizontal_ellipsis), suffix);
    int ellipsizeWidth = getTextWidth(lineText + ellipsizeText, getTextSize());
    // Drops one trailing character at a time, trimming whitespace, until the text plus the
    // ellipsis fits. For example, with a 900px budget and a 120px ellipsis, characters are removed
    // until the text measures at most 780px.
    while (ellipsizeWidth > width && lineText.length() > 0) {
      lineText = lineText.substring(0, lineText.length() - 1).trim();
      ellipsizeWidth = getTextWidth(lineText + ellipsizeText, getTextSize());
    }

    //Check if we need to shorten our text due to a mention that spans on the edge of where
    //the truncated text will occur.
    int mentionEnd = lineText.length();
    // If the cut falls inside a mention's range, it moves back to just before the mention's start,
    // so no mention is split.
    for (Mention m : mentions) {
      if (mentionEnd <= m.end && mentionEnd >= m.start) {
        mentionEnd = m.start - 1;
        break;
      }
    }

    String updatedText = mAssignedText;
    // A cut point of zero or less leaves the full text with no suffix. The suffix search then
    // finds nothing and no span is added.
    if (mentionEnd > 0) {
      updatedText = String.format("%1$s%2$s",
              mAssignedText.substring(0, mentionEnd), ellipsizeText);
    }

    Spannable spannable = getLinkifiedText(updatedText);

    String updatedTextString = spannable.toString();
    // lastIndexOf finds the appended suffix even if the same words also appear earlier in the
    // text.
    int seeText = updatedTextString.lastIndexOf(suffix);
    int seeTextEnd = seeText + suffix.length();
    if (seeText > 0 && seeTextEnd > 0) {
      spannable.setSpan(new NoUnderlineClickableSpan() {
        @Override
        public void onClick(View widget) {
          // With a listener attached, the tap is only reported and this view's text is left alone.
          // Without one, the view expands itself.
          if (mListener != null) {
            mListener.onTextExpanded();
          } else {
            mExpanded = true;
            updateExpandedText();
          }
        }
      }, seeText, seeTextEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      spannable.setSpan(
          new ForegroundColorSpan(
              ResourcesCompat.getColor(getResources(), R.color.secondary_black, null)), seeText,
          seeTextEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    // The shortened text is set with the clickable suffix in the secondary black color and without
    // an underline.
    setLinkifiedText(spannable);
  }

  /**
   * Appends a space and the "see less" suffix to the full assigned text, then makes that suffix a
   * colored, tappable span.
   */
  private void updateExpandedText() {
    String suffix = getResources().getString(R.string.see_less_suffix);
    String updatedText = String.format("%1$s %2$s", mAssignedText, suffix);
    Spannable spannable = getLinkifiedText(updatedText);

    String updatedTextString = spannable.toString();
    // The last occurrence is used so that the span lands on the appended suffix, not on matching
    // words earlier in the text.
    int seeLess = updatedTextString.lastIndexOf(suffix);
    int seeLessEnd = seeLess + suffix.length();

    spannable.setSpan(new NoUnderlineClickableSpan() {
      @Override
      public void onClick(View widget) {
        if (mListener != null) {
          mListener.onTextCollapsed();
        } else {
          mExpanded = false;
          updateCollapsedText();
        }
      }
    }, seeLess, seeLessEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    spannable.setSpan(
        new ForegroundColorSpan(
            ResourcesCompat.getColor(getResources(), R.color.secondary_black, null)), seeLess,
        seeLessEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    setLinkifiedText(spannable);
  }

  /**
   * Uses a new Paint that carries only the text size, not the view's typeface. The result is the
   * width of the text's bounding box in pixels.
   */
  private int getTextWidth(String text, float textSize) {
    Rect bounds = new Rect();
    Paint paintText = new Paint();
    paintText.setTextSize(textSize);
    paintText.getTextBounds(text, 0, text.length(), bounds);
    return (int)Math.ceil(bounds.width());
  }

  /**
   * Only changes which form the next qualifying layout pass draws. It does not redraw the current
   * text.
   */
  public void setExpanded(boolean expanded) {
      mExpanded = expanded;
  }

  /**
   * Once set, suffix taps are forwarded to this listener, and the view no longer toggles its own
   * text.
   */
  public void setExpandListener(ExpandableTextListener listener) {
    mListener = listener;
  }

  public String getAssignedText() { return mAssignedText; }

  public void setEllipsizedText(String ellipsizedText) {
      this.mEllipsizedText = ellipsizedText;
  }
}
