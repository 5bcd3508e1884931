/*
 * Parses one question string into its mode, optional image, text, correct options, wrong options
 * and trailing order code, keeps them as editable fields, and rebuilds the string with
 * serialize(). Parsing removes pieces from the part list in a fixed order: the order code from the
 * end first, then the image from the front. Only then do the remaining parts line up as text,
 * correct options and wrong options. normalize() cleans the fields before serializing.
 */
package app.quiz;

import java.util.ArrayList;

import app.util.StringUtils;

/**
 * One multiple-choice question of an exam, read from and written back to its question string
 * (format in {@link QuestionStrings}).
 */
public final class QuizQuestion
{
    /**
     * An item that is not a question leaves these defaults: mode ZC, empty text, no options and no
     * order code.
     */
    public String mode = "ZC";
    public String text = "";
    public ImageUrl image = new ImageUrl();
    public final ArrayList<String> correctOptions = new ArrayList<>();
    public final ArrayList<String> wrongOptions = new ArrayList<>();
    // The trailing choice-order number, kept so that an edit writes it back.
    public String orderCode = "";

    public QuizQuestion(String item)
    {
        if (QuestionStrings.isQuestion(item))
        {
            mode = item.substring(0, 2);
            // The two-letter type is cut off before splitting, so parts start with the image or
            // the text.
            ArrayList<String> parts = StringUtils.split(item.substring(2), "|");
            // The trailing number is removed first, so it cannot be read as a wrong option.
            if (!parts.isEmpty() && StringUtils.isValidInteger(parts.get(parts.size() - 1)))
                orderCode = parts.remove(parts.size() - 1);
            // An image is taken only when the first part matches ImageUrl.PATTERN. Removing it
            // makes the text the new first part.
            if (!parts.isEmpty() && !parts.get(0).isEmpty() && ImageUrl.PATTERN.matcher(parts.get(0)).matches())
                image = new ImageUrl(parts.remove(0));
            text = QuestionStrings.questionText(parts);
            if (parts.size() > 1)
                correctOptions.addAll(QuestionStrings.choiceList(StringUtils.split(parts.get(1), "`")));
            if (parts.size() > 2)
                wrongOptions.addAll(QuestionStrings.choiceList(new ArrayList<>(parts.subList(2, parts.size()))));
        }
    }

    public boolean hasImage()
    {
        // A null image counts as no image.
        return image != null && image.isValid();
    }

    /**
     * Trims the text and drops blank options, so equal questions serialize alike.
     */
    public void normalize()
    {
        // trimToEmpty trims the text and leaves "" when there is nothing left.
        text = StringUtils.trimToEmpty(text);
        // Each list is rebuilt in place because the option lists are final.
        ArrayList<String> correct = QuestionStrings.choiceList(correctOptions);
        correctOptions.clear();
        correctOptions.addAll(correct);
        ArrayList<String> wrong = QuestionStrings.choiceList(wrongOptions);
        wrongOptions.clear();
        wrongOptions.addAll(wrong);
    }

    public String serialize()
    {
        ArrayList<String> parts = new ArrayList<>();
        if (hasImage())
            parts.add(image.type + image.path);
        parts.add(text);
        // An empty correct list still writes its own part, so the wrong options keep their
        // positions when the string is read again.
        parts.add(StringUtils.join(correctOptions, "`", false));
        parts.addAll(wrongOptions);
        // The order code is written last, matching where the parser looks for it.
        if (!orderCode.isEmpty())
            parts.add(orderCode);
        // The mode prefix is followed directly by the "|"-joined parts, which is the form the
        // constructor parses.
        return mode + StringUtils.join(parts, "|", false);
    }
}
