package com.dalrador.androidnative.util;

import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.classes.StringSpan;
import com.dalrador.androidnative.models.Mention;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static string helpers for HTML, format-string spans and mentions.
 */
public class StringUtils {

    private StringUtils() {
        throw new InstantiationError("Creating instances of this class is not allowed.");
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        // The one-argument fromHtml is deprecated from API 24, where FROM_HTML_MODE_LEGACY keeps
        // the old parsing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }

    public static String wrapWithBoldTag(String s) {
        return wrapWithHtmlTag(s, "b");
    }

    /**
     * s is inserted as-is, so any markup in it stays live when parsed.
     */
    public static String wrapWithHtmlTag(String s, String htmlTag) {
        return String.format("<%s>%s</%s>", htmlTag, s, htmlTag);
    }

    /**
     * Turns "@[12:Ann]" into "Ann" and leaves all other text as it is.
     */
    public static String removeMentionSyntax(String mentionText) {
        return mentionText.replaceAll("(?:@\\[)(\\d+):([\\w\\p{L}\\p{M}\\s.'-]+)\\]", "$2");
    }

    /**
     * Formats a string preserving the bold formatting of the passed in strings.
     *
     * @param stringFormat The string format, should include format specifiers.
     * @param replacements The strings that should be used to replace the format specifiers.
     * @return The formatted string.
     */
    public static Spannable formatStringWithSpans(String stringFormat, List<StringSpan> replacements) {
        // Spans only work with explicit positional specifiers like %1$s; every replacement should
        // appear exactly once.
        String[] formats = new String[replacements.size()];

        for (int i = 0, size = replacements.size(); i < size; i++) {
            formats[i] = replacements.get(i).getText();
        }

        String formattedString = String.format(stringFormat, (Object[]) formats);
        Spannable spannable = new SpannableString(formattedString);

        ArrayList<Integer> specifierStartingPositions = new ArrayList<>();
        ArrayList<Integer> correctedSpecifierStartingPositions = new ArrayList<>();

        ArrayList<Integer> indexesOfSpecifiers = new ArrayList<>();

        // Records where each %N$s starts in the format, in text order, and its 1-based argument
        // number.
        Matcher specifierMatcher = Pattern.compile("(%([\\d]+)\\$s)").matcher(stringFormat);
        while (specifierMatcher.find()) {
            specifierStartingPositions.add(specifierMatcher.start());
            indexesOfSpecifiers.add(Integer.valueOf(specifierMatcher.group(2)));
        }

        // Reorders replacements into the order their specifiers appear in the text.
        ArrayList<StringSpan> correctOrderedReplacements = updateStringSpanOrdering(replacements, indexesOfSpecifiers);

        // With one replacement the raw start position is already right, since nothing before it
        // has changed length.
        if (correctOrderedReplacements.size() > 1) {
            for (int i = 0, size = correctOrderedReplacements.size(); i < size; i++) {
                correctedSpecifierStartingPositions.add(getUpdatedSpecifierPositionForIndex(correctOrderedReplacements, specifierStartingPositions, i));
            }

            specifierStartingPositions = correctedSpecifierStartingPositions;
        }

        for (int i = 0, size = correctOrderedReplacements.size(); i < size; i++) {
            // Spans are set on the formatted text, so each start must already reflect the length
            // changes of the earlier replacements.
            spannable.setSpan(new StyleSpan(correctOrderedReplacements.get(i).getTypeface()), specifierStartingPositions.get(i), specifierStartingPositions.get(i) + correctOrderedReplacements.get(i).getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannable;
    }

    /**
     * Shifts a specifier's start by how much each earlier replacement grew or shrank. Example:
     * "%1$s and %2$s" with "Bob" gives %2$s at 9, and 9 + (3 - 4) = 8.
     */
    private static Integer getUpdatedSpecifierPositionForIndex(List<StringSpan> replacements, ArrayList<Integer> specifierStartingPositions, int index) {
        if (index > 0) {
            int diff = 0;

            for (int i = 0; i < index; i++) {
                diff += getFormatSpecifierDifferenceForIndex(replacements, i);
            }

            return specifierStartingPositions.get(index) + diff;
        } else {
            return specifierStartingPositions.get(index);
        }
    }

    private static int getFormatSpecifierDifferenceForIndex(List<StringSpan> replacements, int index) {
        // Length from the specifier's position in the text, not its argument number; for indices 9
        // and up the widths match only if they line up.
        return replacements.get(index).getText().length() - getSpecifierLength(index);
    }

    /**
     * Get the length of a format specifier for an index.
     *
     * Such as for: Replaced %1$s and %2$s
     *
     * size1 = getSpecifierLength(0) -> %1$s -> should return 4
     * size2 = getSpecifierLength(21) -> %22$s -> should return 5
     *
     * @param index The index in which the format specifier is associated with.
     * @return The length of the format specifier.
     */
    private static int getSpecifierLength(int index) {
        // "%", "$" and "s" add 3 to the digits: index 0 gives 4, index 21 gives 5.
        return String.valueOf(index + 1).length() + 3;
    }

    private static ArrayList<StringSpan> updateStringSpanOrdering(List<StringSpan> replacements, ArrayList<Integer> ordering) {
        ArrayList<StringSpan> updated = new ArrayList<>();

        for (int i = 0, size = replacements.size(); i < size; i++) {
            // Argument numbers are 1-based; a list shorter than the replacements throws.
            updated.add(replacements.get(ordering.get(i) - 1));
        }

        return updated;
    }

    /**
     * Finds the mentions in the text.
     *
     * A mention is a section in the text that is in the format: @[ID:NAME] where ID is the membership ID and NAME is the membership name
     *
     * @param content The content to find the mentions in.
     * @return A List of mentions.
     */
    public static ArrayList<Mention> findMentions(String content) {
        ArrayList<Mention> mentions = new ArrayList<>();

        // Same pattern as removeMentionSyntax; keep the two in step.
        Pattern pattern = Pattern.compile("(?:@\\[)(\\d+):([\\w\\p{L}\\p{M}\\s.'-]+)\\]");
        Matcher matcher = pattern.matcher(content);
        // Characters dropped by earlier mentions when their syntax is removed.
        int removed = 0;

        while (matcher.find()) {
            String matchedContent = content.substring(matcher.start(0), matcher.end(0));
            // Splitting on ":" puts a name that has none at [1], and the name's character class
            // keeps ":" out of names.
            String[] extractedData = matchedContent.replace("[", "").replace("]", "").replace("@", "").split(":");

            // The end is start plus name length plus 1, an offset for "@Name" after the syntax is
            // removed, not the end of the raw match.
            int start = matcher.start(0) - removed;
            Mention mention = new Mention(Integer.parseInt(extractedData[0]), extractedData[1], start, start + extractedData[1].length() + 1);
            mentions.add(mention);
            removed += (matcher.end(0) - matcher.start(0)) - (extractedData[1].length() + 1);
        }

        return mentions;
    }

    /**
     * Determines if the user with the ID is mentioned in the content.
     *
     * @param content The content to check with.
     * @param id      The ID of the membership to check.
     * @return True if the user is mentioned in the content, false if not.
     */
    public static boolean isUserMentioned(String content, int id) {
        ArrayList<Mention> mentions = findMentions(content);

        for (int i = 0, size = mentions.size(); i < size; i++) {
            if (mentions.get(i).id == id) {
                return true;
            }
        }

        return false;
    }

    /**
     * Determines if the current user is mentioned in the content.
     *
     * @param content The content to check with.
     * @return True if the current user is mentioned in the content, false if not.
     */
    public static boolean isCurrentUserMentioned(String content) {
        // Compares against the signed-in membership ID.
        return isUserMentioned(content, Dalrador.getMembershipId());
    }
}
