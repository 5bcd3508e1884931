/*
 * Builds a removable list item whose value is the given title, with a grade count line added when
 * the count is positive, and whose remove label is the delete string.
 */
package app.grades;

import org.dorralia.tqmobclient.R;

import app.util.StringUtils;

public final class ConfirmDeleteExamDialogFragment extends RemovableListItem {
    public static final int DEFAULT_VALUE = 0;
    public final String tag;

    public ConfirmDeleteExamDialogFragment(String title, int gradeCount) {
        this.tag = "ConfirmDeleteExamDialogFragmentTag";
        this.removeLabel = StringUtils.getString("", R.string.label_delete);
        // With gradeCount 3 the value becomes the title, a newline, the grades label with ": 3",
        // and a final newline; a zero or negative count leaves the title unchanged.
        if (gradeCount > 0) {
            title = title + "\n";
            StringBuilder builder = new StringBuilder(title);
            String[] parts = new String[]{StringUtils.getString(
                                              "", R.string.label_grades), ":", " ", Integer.toString(gradeCount)};
            builder.append(StringUtils.concat(parts));
            builder.append("\n");
            title = builder.toString();
        }
        this.value = title;
    }
}
