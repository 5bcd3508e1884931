/*
 * Text-input dialog for a name. With matchByName it looks up an existing class whose name matches
 * case-insensitively and opens it. If none matches, it duplicates a section into a class with that
 * name. Without matchByName it starts a new exam with that name. In both fallback cases a single
 * section is used directly, and with several sections a chooser is shown whose
 * ClassSelectionCallback carries out the same action.
 */
package app.grades;

import android.app.Activity;

import app.dialog.TextInputDialog;
import app.util.AppUtil;
import app.quiz.Section;
import app.util.StringUtils;
import org.dorralia.tqmobclient.ClassTabbedActivity;
import org.dorralia.tqmobclient.TeacherTabbedActivity;

import java.util.ArrayList;
import java.util.Iterator;

public final class JoinCodeListener extends TextInputDialog {
    public final TeacherTabbedActivity activity;
    public final boolean matchByName;
    
    public JoinCodeListener(TeacherTabbedActivity activity, 
            Activity refActivity, String title, String hint, boolean matchByName) {

        super(refActivity, title, hint);
        this.activity = activity;
        this.matchByName = matchByName;
    }

    @Override
    public final void onTextEntered(String newTestName) {
        if (StringUtils.hasText(newTestName)) {
            if (matchByName) {
                // The query argument is normalized and lowercased to line up with the SQL
                // "lower(cln) = ?".
                String[] queryArgs = {StringUtils.normalize(newTestName).toLowerCase()};
                TestListLoader testLoader0 = new TestListLoader();
                testLoader0.runQuery("lower(cln) = ?", queryArgs);
                // The recheck below lowercases the raw text without normalizing it, so a row the
                // query returned is accepted only if its lowercased title equals the lowercased
                // input.
                String lowerCaseName = newTestName.toLowerCase();
                // The loader's results are copied into a list first, and the scan stops at the
                // first title that matches.
                ArrayList compound = new ArrayList();
                Iterator iterator = testLoader0.iterator();
                while (iterator.hasNext()) {
                    compound.add((TestItem) iterator.next());
                }
                TestItem testItem = null;
                for (Object candidate : compound) {
                    if (lowerCaseName.equals(((TestItem) candidate).title.toLowerCase())) {
                        testItem = (TestItem) candidate;
                        break;
                    }
                }
                if (testItem != null) {
                    activity.startActivity(ClassTabbedActivity.createIntent(activity, testItem));
                } else {
                    // With no sections nothing happens at all.
                    ArrayList accounts = activity.getQuizzes();
                    if (StringUtils.hasText(newTestName) && accounts.size() > 0) {
                        if (accounts.size() == 1) {
                            activity.duplicateClass((Section) accounts.get(0), newTestName);
                        } else {
                            // These flags make ClassSelectionCallback call duplicateClass. This
                            // local matchByName shadows the field only within this block.
                            boolean reloadAll = false, matchByName = true, openDirect = false;
                            ResultListener resultListener = new ClassSelectionCallback(activity, 
                                    reloadAll, matchByName, newTestName, openDirect);
                            AppUtil.sectionChooser(activity, accounts, resultListener).show();
                        }
                    }
                }
            } else {
                ArrayList accounts = activity.getQuizzes();
                if (StringUtils.hasText(newTestName) && accounts.size() > 0) {
                    if (accounts.size() == 1) {
                        activity.startNewExam((Section) accounts.get(0), newTestName);
                    } else {
                        // All flags false make ClassSelectionCallback call startNewExam.
                        boolean reloadAll = false, matchByName = false, openDirect = false;
                        ResultListener resultListener =
                                new ClassSelectionCallback(activity, 
                                        reloadAll, matchByName, newTestName, openDirect);
                        AppUtil.sectionChooser(activity, accounts, resultListener).show();
                    }
                }
            }
        }
    }
}
