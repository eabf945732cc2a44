/*
 * Turns raw post text into clickable, colored text. Mention tokens of the form @[id:name] become
 * "@name" links that open a profile. Words starting with # link to search, and web addresses are
 * sent out as an ACTION_VIEW intent. getLinkifiedText first rewrites every mention token and
 * records its id and character range in mMentions. It then wraps the rewritten string and lays
 * color and click spans over it in three independent passes. setLinkifiedText(Spannable) installs
 * the result with a link movement method so the spans receive taps.
 */
package com.dalrador.androidnative.layout;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.ProfileActivity;
import com.dalrador.androidnative.activities.SearchActivity;
import com.dalrador.androidnative.models.Mention;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkifiedTextView extends AppCompatTextView {
    /**
     * Holds the mentions from the latest getLinkifiedText call, with start and end offsets into
     * the rewritten text; the list is replaced on every call, not appended to.
     */
    private ArrayList<Mention> mMentions;

    public LinkifiedTextView(Context context) {
        super(context);
    }

    public LinkifiedTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LinkifiedTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Builds the spans and installs them in one step.
     */
    public void setLinkifiedText(String a_text) {
        setLinkifiedText(getLinkifiedText(a_text));
    }

    public Spannable getLinkifiedText(String a_text) {
        // Must be reset before the rewrite, because storeAndReplaceMentions adds to this list and
        // linkifyMentions reads every entry in it.
        mMentions = new ArrayList<>();

        // The rewrite comes first, so every offset found by all three passes refers to the
        // shortened text that is actually displayed.
        a_text = storeAndReplaceMentions(a_text);
        SpannableString spannableString = new SpannableString(a_text);

        // The three passes run over the same text and do not check one another's ranges.
        linkifyMentions(spannableString, a_text);
        linkifyHashtags(spannableString, a_text);
        linkifyUrls(spannableString, a_text);
        return spannableString;
    }

    public void setLinkifiedText(Spannable a_spannable) {
        // LinkMovementMethod routes taps to ClickableSpans; without it the spans are drawn but
        // never receive clicks.
        setMovementMethod(LinkMovementMethod.getInstance());
        // Highlight color 0 is fully transparent, so a tapped link shows no selection box.
        setHighlightColor(0);
        setText(a_spannable, BufferType.SPANNABLE);

        // Trailing space after the linkified text
        append(" ");
    }

    private String storeAndReplaceMentions(String a_text) {
        Matcher mentionPatternMatcher = Pattern.compile("(?:@\\[)(\\d+):([\\w\\p{L}\\p{M}\\s.'-]+)\\]").matcher(a_text);
        // Only the first match is handled per call. The method recurses on the rewritten text
        // until no token is left, so the recursion depth equals the number of mentions.
        if (mentionPatternMatcher.find()) {
            String mentionText = a_text.substring(mentionPatternMatcher.start(0), mentionPatternMatcher.end(0));
            mentionText = mentionText.replace("[", "");
            mentionText = mentionText.replace("]", "");
            mentionText = mentionText.replace("@", "");

            // The name's character class excludes ':', '[', ']' and '@', so the removals above
            // strip only the delimiters and split yields exactly the id and the name.
            String[] mentionComponents = mentionText.split(":");
            // The end offset is start plus name length plus one for the '@' kept in the output. An
            // id too long for an int makes parseInt throw NumberFormatException.
            mMentions.add(new Mention(Integer.parseInt(mentionComponents[0]),
                    mentionComponents[1],
                    mentionPatternMatcher.start(0),
                    mentionPatternMatcher.start(0) + mentionComponents[1].length() + 1));

            // Only this copy of the token is swapped, so each copy gets its own Mention.
            a_text = a_text.substring(0, mentionPatternMatcher.start(0)) + "@" + mentionComponents[1] + a_text.substring(mentionPatternMatcher.end(0));
            // The next search starts on text where earlier tokens are already shortened, so each
            // later mention's start is measured in displayed positions.
            return storeAndReplaceMentions(a_text);
        }

        return a_text;
    }

    private void linkifyHashtags(final Spannable spannable, String a_text) {
        // Java's \w matches only ASCII letters, digits and underscore unless a Unicode flag is
        // set, so "#café" is linked as "#caf".
        final Matcher matcher = Pattern.compile("#\\w+").matcher(a_text);
        while (matcher.find()) {
            spannable.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(getResources(), R.color.colorAccent, null)), matcher.start(0), matcher.end(0), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The range is read back at click time through this span object, so the search
                    // query is the visible hashtag, including its '#'.
                    if (widget instanceof TextView) {
                        CharSequence wholeText = ((TextView) widget).getText();
                        if (wholeText instanceof Spanned) {
                            Spanned text = (Spanned) wholeText;
                            int start = text.getSpanStart(this);
                            int end = text.getSpanEnd(this);

                            CharSequence hashtagWithHashSign = text.subSequence(start, end);
                            getContext().startActivity(
                                    SearchActivity.newIntent(getContext(), hashtagWithHashSign.toString())
                            );
                        }
                    }
                }
            };

            spannable.setSpan(clickableSpan, matcher.start(0), matcher.end(0), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private void linkifyMentions(final Spannable spannable, String a_text) {
        // Offsets come from mMentions, so this pass only fits text produced by the same
        // getLinkifiedText call.
        for (int mentionCount = 0, noOfMentions = mMentions.size(); mentionCount < noOfMentions; ++mentionCount) {
            // Held in a final local so that each anonymous span opens its own mention's profile.
            final Mention currentMention = mMentions.get(mentionCount);
            spannable.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null)), currentMention.start, currentMention.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (widget instanceof TextView) {
                        CharSequence wholeText = ((TextView) widget).getText();
                        if (wholeText instanceof Spanned) {
                            openProfileActivity(currentMention.id);
                        }
                    }
                }
            };

            spannable.setSpan(clickableSpan, currentMention.start, currentMention.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private void linkifyUrls(final Spannable spannable, String a_text) {
        // Patterns.WEB_URL also matches bare host names such as example.com, which is why the
        // click handler may add a scheme.
        final Matcher matcher = Patterns.WEB_URL.matcher(a_text);
        while (matcher.find()) {
            spannable.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(getResources(), R.color.colorAccent, null)), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (widget instanceof TextView) {
                        CharSequence wholeText = ((TextView) widget).getText();
                        if (wholeText instanceof Spanned) {
                            Spanned text = (Spanned) wholeText;
                            int start = text.getSpanStart(this);
                            int end = text.getSpanEnd(this);

                            String urlText = text.subSequence(start, end).toString();
                            if (!urlText.startsWith("http") && !urlText.startsWith("ftp"))
                                urlText = "http://" + urlText;

                            // ACTION_VIEW leaves the choice of handling app to the system.
                            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlText)));
                        }
                    }
                }
            };

            spannable.setSpan(clickableSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Every mention span calls this, passing the numeric id parsed from its token.
     */
    private void openProfileActivity(int a_userId) {
        getContext().startActivity(
                ProfileActivity.newIntent(getContext(), a_userId)
        );
    }
}
