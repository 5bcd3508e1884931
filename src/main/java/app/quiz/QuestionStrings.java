/*
 * Static helpers used by QuizQuestion and the exam editor. They test whether an item is an
 * editable question and swap two items in range. They also take a question's text from its first
 * part and clean option lists down to trimmed, non-blank entries.
 */
package app.quiz;

import java.util.ArrayList;
import java.util.Collections;

import app.util.StringUtils;

/**
 * Helpers for the question strings an exam holds: a two-letter type ("ZC" one answer, "ZK" several
 * answers) and then "|"-separated parts: an optional image, the question text, the correct
 * options joined by "`", the wrong options, and an optional trailing choice-order number.
 */
public final class QuestionStrings
{
    /**
     * True for the multiple-choice questions this app can edit; other items (figures, pages) are
     * shown only.
     */
    public static boolean isQuestion(String item)
    {
        // The test is only on a case-sensitive prefix, so a null gives false and any text starting
        // with "ZC" or "ZK" counts.
        return item != null && (item.startsWith("ZC") || item.startsWith("ZK"));
    }


    public static void swapItems(ArrayList<String> items, int first, int second)
    {
        // An index that is negative or past the end makes this do nothing instead of throwing.
        if (first >= 0 && second >= 0 && first < items.size() && second < items.size())
            Collections.swap(items, first, second);
    }


    public static String questionText(ArrayList<String> parts)
    {
        // The first part, or "" for an empty list.
        return parts.isEmpty() ? "" : parts.get(0);
    }


    /**
     * The non-blank entries, trimmed.
     */
    public static ArrayList<String> choiceList(ArrayList<String> parts)
    {
        // A new list is returned and the input is left unchanged. For example, [" a ", "", "  ",
        // "b"] gives ["a", "b"].
        ArrayList<String> choices = new ArrayList<>();
        for (String part : parts)
        {
            if (StringUtils.isNotBlank(part))
                choices.add(part.trim());
        }
        return choices;
    }
}
