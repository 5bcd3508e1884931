package org.dorralia.tqmobclient;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import app.grades.CodeLookupTask;
import app.grades.ResponseCallback;
import app.grades.ShareType;

import app.content.CallbackHandler;

import app.net.ApiResponse;
import app.net.TagList;

import app.quiz.Section;

import app.util.AppUtils;
import app.util.StringUtils;

import app.util.AppUtil;

import java.util.ArrayList;

/**
 * Public variant of the {@link ExamIndividualActivity} class.
 */
public class PublicExamIndividualActivity extends ExamIndividualActivity implements ResponseCallback {

    /**
     * NONE is the class id 0 in the question URL: a public exam belongs to no class.
     */
    public static final int NONE = 0;
    public boolean practiceLoaded = false;

    @Override
    public final ExamRecyclerViewAdapter createAdapter() {
        final ArrayList<Section> sections = getQuizzes();
        // When there are no sections, aut is empty.
        aut = sections.isEmpty() ? "" : sections.get(0).subtitle;

        final boolean showPagesOnly = true;
        final boolean isOfficial = false;
        final ExamRecyclerViewAdapter adapter = new ExamRecyclerViewAdapter(exam, NONE, aut, showPagesOnly, isOfficial, this, this, this);
        adapter.setLoadedPageProgressBarVisibility(View.VISIBLE);
        return adapter;
    }

    @Override
    public final int getMenuResId() {
        return R.menu.exam_individual_import_menu;
    }

    @Override
    public final Bundle buildArguments() {

        final Bundle b = new Bundle();
        final String code = getStringArgument("ccd");
        b.putString("ccd", code);
        return b;
    }

    @Override
    public final TagList buildTestConfig() {
        final String testName = getStringArgument("tnm");

        // This is the starting config. onResult overwrites ttp, lbs, tdf, nky, mjl, lvl and nmq
        // from the lookup response and adds atr and pek.
        final TagList kei = new TagList();
        kei.putString("tnm", testName);
        kei.putInt("ttp", 24);
        kei.putInt("eid", 0);
        kei.putInt("cid", 0);
        kei.putInt("tlt", 864000000);
        kei.putInt("lbs", 264192);
        kei.putLong("top", 0l);
        kei.putInt("art", 0);
        kei.putString("tdf", "ZF{\"t\":21,\"s\":{\"h\":300,\"w\":450,\"f\":16,\"bgc\":\"transparent\",\"x\":\"border:0;\"}}");
        kei.putInt("nky", 0);
        kei.putInt("mjl", 557);
        kei.putInt("lvl", 1);
        kei.putInt("nmq", 1);
        kei.ensureDefaults();
        kei.buildKey();

        final String lookupCode = getStringArgument("ccd");
        if (StringUtils.hasContent(lookupCode)) {
            // The lookup runs only for a non-empty ccd, and its response comes back through
            // onResult.
            new CodeLookupTask(lookupCode, this, true);
        }

        return kei;
    }

    @Override
    public final void onResult(final String callType, final ApiResponse response) {
        /*
         * This is the callback for requests in this activity.
         */
        if (adapter != null) {
            adapter.setLoadedPageProgressBarVisibility(View.INVISIBLE);
        }

        final TagList prax = TagList.fromJson(response.optJSONObject("kei"));
        final String pek = prax.getRawValue();
        final boolean nopek = !StringUtils.hasText(pek);
        // A missing kei value counts as failure even when the response reports no error. Errors
        // are shown only while the screen is in the foreground.
        if (nopek || response.hasError()) {

            if (resumed) {
                String body;
                // Error code 9009 maps to the test-not-found message. Any other error uses the
                // server's message.
                final boolean is9009 = response.getErrorCode() == 9009;
                if (is9009) {
                    body = StringUtils.getLabelResource("", R.string.err_test_not_found);
                } else {
                    body = response.getErrorMessage();
                }

                /*
                 * If the error message is blank, then really show the generic
                 * dorralia error message
                 */
                if (StringUtils.isBlank(body)) {
                    body = StringUtils.getLabelResource("", R.string.message_dorralia_error);
                }
                ErrorMessageActivity.show(this, body);
            }

            return;
        }

        /*
         * Copy the received practice settings into the test config.
         */
        practiceLoaded = true;

        exam.putInt("lbs", prax.optInt("lbs", 0));
        // tdf takes the raw kei value itself.
        exam.putString("tdf", prax.getRawValue());
        exam.putInt("nky", prax.optInt("nky", 0));
        exam.putInt("ttp", prax.optInt("ttp", 24));
        exam.putInt("mjl", prax.optInt("mjl", 0));
        exam.putInt("lvl", prax.optInt("lvl", 1));
        // A missing nmq defaults to the number of entries in kei.
        exam.putInt("nmq", prax.optInt("nmq", prax.getCount()));
        exam.putInt("atr", prax.optInt("atr", 0));
        // pek defaults to empty, which leaves hasPracticeKey false and the practice path ending in
        // "?".
        exam.putString("pek", prax.optString("pek", ""));
        exam.ensureDefaults();

        final int nob = exam.getCount();
        // Notifies only when the config has entries.
        if (nob > 0) {
            adapter.notifyQuestionNumberChanged(0);
        }

        // Re-runs onPrepareOptionsMenu so the import item sees practiceLoaded.
        invalidateOptionsMenu();
        refreshPage();
    }

    @Override
    public final String getPracticePath(final ShareType shareType) {
        return StringUtils.resolveUrl("/practicetest?" + exam.optString("pek", ""));
    }

    @Override
    public final boolean hasPracticeKey() {
        return StringUtils.hasText(exam.optString("pek", ""));
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {

        String body;

        final int itemId = item.getItemId();
        if (itemId == R.id.menu_item_share) {
            share(ShareType.SHARE_PRACTICE);
            return true;
        } else if (itemId == R.id.exam_individual_import) {
            /*
             * This is the code for choosing the section of a test to import.
             */
            final ArrayList<Section> sections = getQuizzes();
            // With no sections, a warning that a teacher account is required is shown instead of
            // importing.
            if (sections.isEmpty()) {

                body = StringUtils.getLabelResource("", R.string.warning_teacher_account_required);
                AppUtils.showToast(Toast.LENGTH_LONG, this, body);

                finishActivity(12);
            } else if (sections.size() == 1) {
                /*
                 * Only one section: automatically import it without a section
                 * dialog.
                 */
                final Section selectedSection = sections.get(0);
                if (selectedSection != null) {
                    // The tid and aut are set before saveToChosenSection() so it saves into this section.
                    tid = selectedSection.order;
                    aut = selectedSection.subtitle;
                    saveToChosenSection();
                }
            } else {
                /*
                 * More than one section: show the popup dialog for choice of
                 * import sections.
                 */
                AppUtil.showSectionPicker(this, sections, new CallbackHandler(6, this)).show();
            }

            return true;
        }
        /*
         * Let super method process menu item
         */
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final boolean onPrepareOptionsMenu(final Menu menu) {
        /*
         * Enables the import item once the practice settings are loaded.
         */
        super.onPrepareOptionsMenu(menu);

        final int size = menu.size();
        for (int i = 0; i < size; i++) {
            final MenuItem menuItem = menu.getItem(i);
            final int itemId = menuItem.getItemId();
            if (itemId == R.id.exam_individual_import) {
                // Disabled while loading, before a practice response arrives, or when the config
                // is empty.
                final boolean enabled = !loading && practiceLoaded && exam.getCount() > 0;
                menuItem.setEnabled(enabled);
            }
        }

        return true;
    }

}
