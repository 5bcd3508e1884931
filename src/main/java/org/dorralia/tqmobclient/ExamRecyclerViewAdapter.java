package org.dorralia.tqmobclient;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import app.db.BitFlags;
import app.dialog.IndexedButtonTouchListener;
import app.dialog.QuestionAction;
import app.grades.ConsumeTouchListener;
import app.grades.QuizWebViewClient;
import app.grades.RowViewHolder;
import app.grades.SettingField;
import app.grades.TitleValueViewHolder;
import app.grades.ToggleViewHolder;
import app.grades.WebViewChromeClient;
import app.grades.WebViewHolder;
import app.net.TagList;
import app.quiz.ImageUrl;
import app.quiz.QuestionStrings;
import app.util.AppUtil;
import app.util.AppUtils;
import app.util.StringUtils;
import app.util.TimeFormatUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.dorralia.tqmobclient.view.IndexedImageButton;

/**
* Adapter for a RecyclerView containing rows of exam options and question webview thumbnails.
* Handles RecyclerView binding and caching of layout items by creating different item types for:
*   - single row headers describing the exam options
*   - a toggle row for the public setting of the exam
*   - web views cached to display the exam questions
*   - a footer row containing a single add question button at the bottom of the displayed rows
*/
public class ExamRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    // view types for the rows of the list
    private static final int TYPE_EXAM_TITLE_VALUE_ROW = 1;
    private static final int TYPE_EXAM_QUESTION_ROW = 2;
    private static final int TYPE_EXAM_APPEND_QUESTION_ROW = 3;
    private static final int TYPE_EXAM_PUBLIC_SETTING_ROW = 4;
    public final View.OnClickListener appendClickListener;
    public final CompoundButton.OnCheckedChangeListener publicSettingListener;
    public final IndexedButtonTouchListener questionButtonListener;
    public final QuizWebViewClient webViewHelper;

    // data representing a quiz or an exam created from a quiz
    public final TagList examData;
    public final boolean isTemplate;
    public final boolean hasAppendRow;
    public final boolean hasGrades;
    public final boolean hasDiscards;
    public final String baseUrl;
    public int questionCount = 0;
    /**
     * Starts as the number of SettingField values and is replaced in the constructor by the count
     * of displayed rows.
     */
    public int headerItemCount = SettingField.values().length;
    public int footerItemCount = 0;
    public boolean publicToggleShown = false;
    public boolean useFixedWebviewHeight = false;

    /**
     * Constructor that creates an ExamRecyclerViewAdapter
     * @param data                  data about test or exam expressed as JSON
     * @param cid                   id used to build the question URL
     * @param mode                  mode used to build the question URL
     * @param canAppendMoreAtEnd    true if this object should add a footer row containing a button allowing user to add or create a question
     */
    public ExamRecyclerViewAdapter(TagList data, int cid, String mode, boolean isTemplate, boolean canAppendMoreAtEnd,
                                   View.OnClickListener appendListener,
                                   CompoundButton.OnCheckedChangeListener publicSettingListener,
                                   IndexedButtonTouchListener buttonListener)
    {
        // A null data argument becomes an empty TagList, so later optInt and optString calls fall
        // back to their defaults.
        examData = data != null ? data : new TagList();
        this.isTemplate = isTemplate;
        hasAppendRow = canAppendMoreAtEnd;
        appendClickListener = appendListener;
        this.publicSettingListener = publicSettingListener;
        // Falls back to the default listener when none is given, so the edit and delete buttons
        // always have one.
        questionButtonListener = buttonListener != null ? buttonListener : IndexedButtonTouchListener.DEFAULT;
        QuizWebViewClient client = new QuizWebViewClient(data);
        // A main-looper handler, so work the client posts runs on the UI thread.
        client.handler = new Handler(Looper.getMainLooper());
        // Progress bars start invisible until setLoadedPageProgressBarVisibility changes this.
        client.progressVisibility = View.INVISIBLE;
        client.isTemplate = isTemplate;
        client.loadedViews = new HashSet<>();
        client.pageReady = new HashMap<>();
        client.questionIndexes = new HashMap<>();
        client.progressBars = new HashMap<>();
        webViewHelper = client;
        // hasGrades and hasDiscards must be set before updateHeaderItemCount, because
        // doesDisplayExamRow reads both. isTemplate must also be set first, since the date and
        // time-limit rows depend on it.
        hasGrades = gradeCount() > 0;
        hasDiscards = discardCount() > 0;
        updateQuestionCount();
        // Header and footer counts are computed only here. Later notify calls refresh
        // questionCount alone, so a row that starts or stops being displayed does not change
        // headerItemCount.
        updateHeaderItemCount();
        updateFooterItemCount();
        baseUrl = StringUtils.questionPageUrl(mode, cid);
        // This must be set before any view holder is created, because
        // adjustedExamIndividualWebview reads it.
        useFixedWebviewHeight = isTemplate || examData.optInt("lbs", 0) == 2048;
    }


    // the toggle is shown for unassigned templates that are enabled, or whose questions look suitable for public use
    private boolean doesDisplayPublicToggleOption()
    {
        // A true result is cached and never recomputed. A false result is recomputed on every
        // call, and doesDisplayExamRow and position() call this repeatedly.
        if(!publicToggleShown)
        {
            boolean shown = false;
            // The toggle applies only to templates whose "cid" key is present and equal to 0. A
            // missing key fails the has() test even though optInt would give -1.
            if(isTemplate && examData.has("cid") && examData.optInt("cid", -1) == 0)
            {
                if(examData.isEnabled())
                    shown = true;
                else if(examData.optInt("eid", 0) > 0)
                {
                    // With any item that normalizes to a string starting with "ZA", the toggle is
                    // shown without the size check.
                    ArrayList<String> items = examData.getItems();
                    Iterator<String> i  = items.iterator();
                    while(i.hasNext())
                    {
                        String item = i.next();
                        item = StringUtils.normalize(item);
                        // Normalizing first means the prefix test is done on the normalized form.
                        if(item.startsWith("ZA"))
                        {
                            shown = true;
                            break;
                        }
                    }
                    // The per-question scan only runs for exams of at least 10 items. The first
                    // item that is not a question makes the toggle visible at once.
                    if(!shown && items.size() >= 10)
                    {
                        i  = items.iterator();
                        while(i.hasNext())
                        {
                            String item = i.next();
                            if(!QuestionStrings.isQuestion(item))
                            {
                                shown = true;
                                break;
                            }
                            if(!QuestionStrings.isQuestion(item))
                                item = "ZC";
                            String type = item.substring(0, 2);
                            String text = item.substring(2);
                            ArrayList<String> parts = StringUtils.split(text, "|");
                            if(!parts.isEmpty())
                            {
                                int last = parts.size()-1;
                                String lastPart = parts.get(last);
                                // A trailing integer part is taken as the choice order code and
                                // removed from the choices.
                                if(StringUtils.isValidInteger(lastPart))
                                {
                                    parts.remove(last);
                                    int choiceOrderCode = 0;
                                    if(StringUtils.isValidInteger(lastPart))
                                    {
                                        try
                                        {
                                            choiceOrderCode = Integer.parseInt(lastPart);
                                        }
                                        catch(NumberFormatException e)
                                        {
                                            // order code stays zero
                                        }
                                    }
                                    // Reorder choices according to the bits of the order code
                                    int field = 1;
                                    // Each bit of the order code, lowest first, picks a call to
                                    // swapItems for the current field: a set bit pairs it with
                                    // index 0, a clear bit with the last index. Field runs from 1
                                    // up to the last index and then wraps back to 1. The loop
                                    // stops once the remaining bits are zero. For example, code 5
                                    // (binary 101) on three parts visits field 1 with index 0,
                                    // then field 2 with the last index, then field 1 with index 0
                                    // again. With one part or none the loop never runs.
                                    for(int mask = choiceOrderCode, size = parts.size()-1; field <= size && size >= 0 && mask != 0; mask >>>= 1)
                                    {
                                        if((mask & 1) > 0)
                                            QuestionStrings.swapItems(parts, 0, field);
                                        else
                                            QuestionStrings.swapItems(parts, size, field);
                                        field++;
                                        if(field >= parts.size())
                                            field = 1;
                                    }
                                }
                            }
                            if(!parts.isEmpty() && ImageUrl.PATTERN.matcher(parts.get(0)).matches())
                            {
                                new ImageUrl(parts.remove(0));
                            }
                            else
                            {
                                new ImageUrl();
                            }
                            String flattenedQuestion = StringUtils.plainText(QuestionStrings.questionText(parts));
                            QuestionStrings.choiceList(StringUtils.split(QuestionStrings.questionText(parts), "`"));
                            QuestionStrings.choiceList(parts);
                            // Only digits and whitespace are stripped, so punctuation also counts
                            // toward the 5 characters. For example, "12 + 3 = 15" leaves "+=",
                            // which is too short, while "Name 3 cities" leaves "Namecities".
                            String alphabets = flattenedQuestion.replaceAll("[0-9\\s]", "");
                            if(alphabets.length() >= 5)
                            {
                                shown = true;
                                break;
                            }
                        }
                    }
                }
            }
            // The result is stored even when false, but only true short-circuits later calls.
            publicToggleShown = shown;
        }
        return publicToggleShown;
    }


    // the append row is hidden once the exam holds 100 questions
    private void onBindExamInfoViewHolder(RowViewHolder holder, int position)
    {
        // The append row stays counted in getItemCount at 100 questions or more and is only
        // collapsed.
        holder.itemView.setVisibility(questionCount < 100 ? View.VISIBLE : View.GONE);
    }


    private void onBindExamInfoViewHolder(TitleValueViewHolder holder, int position)
    {
        String title = "";
        String value = "";
        if (position(SettingField.TEST_NAME) == position) {
            title = StringUtils.getString("", R.string.label_test_name);
            // A missing "tnm" shows an empty name.
            value = examData.optString("tnm", "");
        } else if (position(SettingField.GRADES) == position) {
            title = StringUtils.getString("", R.string.label_grades);
            if (hasGrades) {
                // we have data to display
                String s = Integer.toString(gradeCount());
                String t = StringUtils.getString("", R.string.label_grades) + ": " + s;
                s = Integer.toString(gradeAverage()) + "%";
                String u = StringUtils.getString("", R.string.label_average) + ": " + s;
                value = t + "  " + u;
            } else {
                // no exam grades found
                value = StringUtils.getString("", R.string.message_no_grades_found);
            }
        } else if (position(SettingField.DISCARDS) == position) {
            // might not see this if no discarded grades
            int count = discardCount();
            title = StringUtils.getString("", R.string.label_discarded);
            String s = Integer.toString(count);
            value = StringUtils.getString("", R.string.label_discarded_grades) + ": " + s;
        } else if (position(SettingField.EXEMPTIONS) == position) {
            int count = exemptionCount();
            title = StringUtils.getString("", R.string.label_exemptions);
            value = count > 0
                    ? StringUtils.getString("", R.string.label_exempt) + ": " + Integer.toString(count)
                    : StringUtils.getString("", R.string.label_none);
        } else if (position(SettingField.DATE_ASSIGNED) == position) {
            // date assigned
            title = StringUtils.getString("", R.string.label_assigned);
            // A missing "cdt" gives -1, shown as not yet assigned.
            int time = examData.optInt("cdt", -1);
            value = time == -1
                    ? StringUtils.getString("", R.string.label_time_not_yet)
                    : time == AppUtils.getStartOfDaySeconds()
                    ? TimeFormatUtils.formatDate(time)
                    : TimeFormatUtils.formatDateTime(time);
        } else if (position(SettingField.DATE_EXPIRES) == position) {
            // date expires
            title = StringUtils.getString("", R.string.label_expires);
            // A missing "exp" gives -1, shown as never.
            int time = examData.optInt("exp", -1);
            value = time == -1
                    ? StringUtils.getString("", R.string.label_time_never)
                    : TimeFormatUtils.formatDateTime(time);
        } else if (position(SettingField.TIME_LIMIT) == position) {
            title = StringUtils.getString("", R.string.label_time_limit);
            int limit = examData.optInt("tlt", 864000000);
            // The default when "tlt" is absent equals the second sentinel, so a missing key, 0 and
            // that value all show "none".
            value = limit == 0 || limit == 864000000
                    ? StringUtils.getString("", R.string.label_time_limit_none)
                    : TimeFormatUtils.formatDuration(limit / 1000);
        } else if (position(SettingField.TESTOPTIONS_RESULTS) == position) {
            title = StringUtils.getString("", R.string.testoptions_class_options);
            int textId = R.string.testoptions_results_detailed;
            BitFlags options = examData.getTopLimit();
            // The do-not-show flag is checked first, so it wins when both result flags are set.
            if(options.hasFlags(134217728L))
                textId = R.string.testoptions_results_do_not_show;
            else if(options.hasFlags(128L))
                textId = R.string.testoptions_results_hide_answers;
            value = StringUtils.getString("", textId);
        } else if (position(SettingField.TESTOPTIONS_STRICT_CLOCK) == position) {
            title = StringUtils.getString("", R.string.testoptions_class_options);
            value = StringUtils.getString("", examData.getTopLimit().hasFlags(536870912L) ?
                    R.string.testoptions_clock_never_pauses :
                    R.string.testoptions_clock_pauses_on_exit);
        } else if (position(SettingField.TESTOPTIONS_MINSCORE) == position) {
            title = StringUtils.getString("", R.string.testoptions_class_options);
            // Bits 9 through 15 hold the minimum score, clamped to 100. For example, flags 0x6400
            // give (0x6400 & 0xfe00) >> 9 = 50, and a raw value of 127 shows as 100.
            long score = Math.min((examData.getTopLimit().flags & 0xfe00L) >> 9, 100L);
            value = score > 0L ?
                    StringUtils.getString("", R.string.testoptions_save_grades_when) + " \u2265 " + Long.toString(score) + "%"
                    : StringUtils.getString("", R.string.testoptions_save_grade_always);
        } else if (position(SettingField.TESTOPTIONS_ALLOW_RETRIES) == position) {
            title = StringUtils.getString("", R.string.label_allow_retries);
            long minScorePercent = Math.min((examData.getTopLimit().flags & 0xfe00L) >> 9, 100L);
            // A non-zero minimum score makes retries not applicable, so this row must be refreshed
            // whenever the minimum score changes.
            if(minScorePercent != 0L)
                value = StringUtils.getString("", R.string.label_not_applicable);
            else {
                // number of retries allowed
                int retriesAvailable = examData.getLimitValue();
                // Zero or negative retry counts show "no".
                value = retriesAvailable > 0? Integer.toString(retriesAvailable) : StringUtils.getString("", R.string.label_no);
            }
        } else if (position(SettingField.TESTOPTIONS_NAVIGATION) == position) {
            int textId = R.string.testoptions_navigate_forward;
            title = StringUtils.getString("", R.string.testoptions_class_options);
            BitFlags options = examData.getTopLimit();
            // Forward-only navigation is shown only when this flag is set. Otherwise backward
            // navigation is shown.
            if(!options.hasFlags(256L))
                textId = R.string.testoptions_navigate_backward;
            value = StringUtils.getString("", textId);
        } else if (position(SettingField.TESTOPTIONS_STATUS) == position) {
            int textId = R.string.testoptions_show_right_wrong;
            BitFlags options = examData.getTopLimit();
            // Right/wrong status is shown only when this flag is set.
            if(!options.hasFlags(64L))
                textId = R.string.testoptions_show_complete;
            title = StringUtils.getString("", R.string.testoptions_class_options);
            value = StringUtils.getString("", textId);
        } else if (position(SettingField.TESTOPTIONS_ANIMATION) == position) {
            int textId = R.string.label_yes;
            BitFlags options = examData.getTopLimit();
            if(!options.hasFlags(2147483648L))
                textId = R.string.label_no;
            title = StringUtils.getString("", R.string.testoptions_animate);
            value = StringUtils.getString("", textId);
        }
        holder.titleView.setText(title);
        holder.valueView.setText(value);
    }


    private void onBindExamInfoViewHolder(ToggleViewHolder holder, int position)
    {
        // The switch mirrors the enabled state on each bind, so it must be rebound after the state
        // changes.
        boolean isEnabled = examData.isEnabled();
        holder.toggleSwitch.setChecked(isEnabled);
    }


    public static String showCorrectAnswerQuery(int questionIndex)
    {
        // Builds the query for one question, for example 4 gives "ksc=4".
        return "ksc=" + Integer.toString(questionIndex);
    }


    /**
     * Binds a question view holder to the data for each view, adjusting visibility of modification buttons
     * @param holder    the view holder
     * @param position  the position of the view in the linear arrangement
     */
    private void onBindQuestionViewHolder(WebViewHolder holder, int position)
    {
        // get exam data at this position
        int index = position - headerItemCount;
        // show or hide question mutability buttons if authorized to alter (edit only if the item is a question)
        boolean isQuestion = QuestionStrings.isQuestion(examData.getItem(index));
        holder.prevButton.setIndex(index);
        holder.prevButton.setVisibility(hasAppendRow && isQuestion ? View.VISIBLE : View.GONE);
        holder.nextButton.setIndex(index);
        holder.nextButton.setVisibility(hasAppendRow ? View.VISIBLE : View.GONE);
        WebView webView = holder.webView;
        if(webView == null)
            return;
        // Recycled web views get a new question index on every bind, so the map is updated before
        // loading or showing.
        webViewHelper.questionIndexes.put(webView, index);
        HashMap<WebView, Boolean> views = webViewHelper.pageReady;
        // a page already loaded only needs to show the question, otherwise the page is loaded
        if(views.containsKey(webView) && views.get(webView))
            webViewHelper.showQuestion(webView, index);
        else
            webView.loadUrl(baseUrl + "&" + showCorrectAnswerQuery(index));
    } // end method bindQuestionViewHolder()


    /**
     * Determines if row associated with a SettingField enumerated value should be shown
     * @param fieldType
     * @return      true if the row should be displayed
     */
    public boolean doesDisplayExamRow(SettingField fieldType)
    {
        if(fieldType.equals(SettingField.TEST_NAME))
            return true;
        boolean displayed = true;
        // Date assigned and time limit rows show only for non-templates. Grades and discards
        // follow their counts. Every other field except TEST_NAME and PUBLIC_SETTING is hidden
        // when "cid" is 0 or missing.
        if(!fieldType.equals(SettingField.DATE_ASSIGNED) && !fieldType.equals(SettingField.TIME_LIMIT)) {
            if (fieldType.equals(SettingField.GRADES) && !hasGrades)
                displayed = false;
            else if (fieldType.equals(SettingField.DISCARDS) && !hasDiscards)
                displayed = false;
            else if (fieldType.equals(SettingField.PUBLIC_SETTING))
                displayed = doesDisplayPublicToggleOption();
            else if(isUnassignedCustomExam())
                displayed = false;
        }
        else displayed = !isTemplate;
        return displayed;
    }


    private int calculateFooterItemCount()
    {
        // The footer exists only for templates that allow appending. A non-template never gets the
        // append row, even with canAppendMoreAtEnd.
        return isTemplate && hasAppendRow ? 1 : 0;
    }


    private int calculateHeaderItemCount()
    {
        int count = 0;
        for(SettingField fieldType : SettingField.values())
        {
            if(doesDisplayExamRow(fieldType))
                ++count;
        }
        return count;
    }


    /**
     * Creates and sizes the webview for displaying an exam question
     * @param parent    the ViewGroup into which the new View will be added after it is bound to an adapter position
     * @return          the webview
     */
    private View adjustedExamIndividualWebview(ViewGroup parent)
    {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_individual_webview, parent, false);
        WebView webView = itemView.findViewById(R.id.standalone_webview);
        webView.setContentDescription("Exam question");
        Context context = parent.getContext();
        float width = AppUtil.getScreenWidth();
        // When there is no context, 600 is used as the optimum width.
        float optimumWebviewWidth = context != null ? context.getResources().getDimension(R.dimen.webview_width_dp) : 600.0F;
        float factor = width / optimumWebviewWidth;
        // scale the webview down when it does not fit the screen
        if(optimumWebviewWidth > width)
        {
            // fMargin is negative here. For example, a width of 400 against an optimum of 600
            // gives margins of -50, a scale factor of about 0.667 and an unscaled height of 360.
            // The view keeps its optimum width and is shrunk by scaling rather than by layout.
            int fMargin = (int)((width - optimumWebviewWidth)/4.0F);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) webView.getLayoutParams();
            layoutParams.setMargins(0, fMargin, 0, fMargin);
            layoutParams.width = (int) optimumWebviewWidth;
            // With a fixed height the layout's own height is kept and only the width is
            // overridden.
            if (!useFixedWebviewHeight) {
                layoutParams.height = (int) (optimumWebviewWidth * 3.0 / 5.0);
            }
            webView.setLayoutParams(layoutParams);
            webView.setScaleX(factor);
            webView.setScaleY(factor);
        }
        return itemView;
    }


    private int discardCount()
    {
        // Missing count columns read as 0, which hides the grades and discards rows.
        return examData.optInt("DiscardCountColumn", 0);
    }


    private int exemptionCount()
    {
        return examData.optInt("ExemptionCountColumn", 0);
    }


    private int gradeAverage()
    {
        return examData.optInt("GradeAverageColumn", 0);
    }


    private int gradeCount()
    {
        return examData.optInt("GradeCountColumn", 0);
    }


    private boolean isUnassignedCustomExam()
    {
        // A missing "cid" also counts as unassigned here.
        return examData.optInt("cid", 0) == 0;
    }


    public void notifyItemChanged(SettingField fieldType)
    {
        // Maps the field to its current display position before notifying.
        notifyItemChanged(position(fieldType));
    }


    /**
     * Notifies the recycler view that the indexed question number item has been changed.
     * Notification makes the binder redisplay the indexed question because the number refers
     * to a question that has been changed by the user.
     * @param questionNumber
     */
    public int notifyQuestionNumberChanged(int questionNumber)
    {
        int viewPosition = headerItemCount + questionNumber;
        // questionCount must be refreshed before notifying, so getItemCount matches the new data
        // when the RecyclerView queries it.
        updateQuestionCount();
        webViewHelper.setExam(examData);
        // Every web view seen so far is recorded as loaded in the client.
        webViewHelper.loadedViews.addAll(webViewHelper.pageReady.keySet());
        examData.getItem(questionNumber);
        notifyItemChanged(viewPosition);
        return viewPosition;
    }


    public int notifyQuestionNumberInserted(int questionNumber)
    {
        int originalViewPosition = headerItemCount + questionNumber;
        updateQuestionCount();
        webViewHelper.setExam(examData);
        webViewHelper.loadedViews.addAll(webViewHelper.pageReady.keySet());
        // After the insert, every later row is rebound because its question index has shifted by
        // one. For example, 5 headers and question 2 give view position 7, and rows 7 through the
        // end are refreshed.
        notifyItemInserted(originalViewPosition);
        int total = getItemCount();
        for(int i = originalViewPosition; i < total; i++)
            notifyItemChanged(i);
        return originalViewPosition;
    }


    public int notifyQuestionNumberRemoved(int questionNumber)
    {
        int viewPosition = headerItemCount + questionNumber;
        updateQuestionCount();
        webViewHelper.setExam(examData);
        webViewHelper.loadedViews.addAll(webViewHelper.pageReady.keySet());
        // Rows after the removed one are rebound because their question index has dropped by one.
        notifyItemRemoved(viewPosition);
        int total = getItemCount();
        for(int i = viewPosition; i < total; i++)
            notifyItemChanged(i);
        return viewPosition;
    }


    public void notifyGradesChanged()
    {
        notifyItemChanged(SettingField.GRADES);
        notifyItemChanged(SettingField.DISCARDS);
    }


    public void notifyExemptionsChanged()
    {
        notifyItemChanged(SettingField.EXEMPTIONS);
    }


    public void notifyTestNameChanged()
    {
        notifyItemChanged(SettingField.TEST_NAME);
    }


    public void notifyDateAssignedChanged()
    {
        notifyItemChanged(SettingField.DATE_ASSIGNED);
    }


    public void notifyDateExpiresChanged()
    {
        notifyItemChanged(SettingField.DATE_EXPIRES);
    }


    public void notifyTestOptionsChanged()
    {
        notifyItemChanged(SettingField.TESTOPTIONS_STRICT_CLOCK);
        notifyItemChanged(SettingField.TESTOPTIONS_ALLOW_RETRIES);
        notifyItemChanged(SettingField.TESTOPTIONS_RESULTS);
        notifyItemChanged(SettingField.TESTOPTIONS_NAVIGATION);
        notifyItemChanged(SettingField.TESTOPTIONS_STATUS);
        notifyItemChanged(SettingField.TESTOPTIONS_ANIMATION);
    }



    public void notifyTestOptionsMinScoreChanged()
    {
        notifyItemChanged(SettingField.TESTOPTIONS_MINSCORE);
        // This keeps the retries row in step with the minimum score it depends on.
        notifyItemChanged(SettingField.TESTOPTIONS_ALLOW_RETRIES);  // this one depends on the minimum score
    }


    public void notifyTimeLimitChanged()
    {
        notifyItemChanged(SettingField.TIME_LIMIT);
    }


    /**
     * Returns a view position for a SettingField enum or -1 if not shown
     * @param fieldType
     * @return    position (zero offset) or -1 if not displayed
     */
    public int position(SettingField fieldType)
    {
        // Positions follow SettingField declaration order and count only displayed fields before
        // this one. A hidden field gives -1.
        if(!doesDisplayExamRow(fieldType)) return -1;
        int pos = 0;
        for(SettingField field : SettingField.values())
        {
            if(field.equals(fieldType))
                break;
            if(doesDisplayExamRow(field))
                pos++;
        }
        return pos;
    }


    /**
     * Sets visibility of the progress bar icon associated with each webview displayed
     * @param visibility    one of View.VISIBLE, View.GONE or View.INVISIBLE
     */
    public void setLoadedPageProgressBarVisibility(int visibility)
    {
        // loop through all the webviews loaded
        Iterator<WebView> keyIterator = webViewHelper.pageReady.keySet().iterator();
        // The visibility is stored before the loop, so the client holds the latest value. Only
        // bars of views whose page is ready are changed here.
        webViewHelper.progressVisibility = visibility;
        while(keyIterator.hasNext())
        {
            WebView view = keyIterator.next();
            // proceed only if the webview has a progress bar and its page is ready
            if(webViewHelper.progressBars.containsKey(view) && webViewHelper.pageReady.get(view))
            {
                ProgressBar progressBar = webViewHelper.progressBars.get(view);
                progressBar.setVisibility(visibility);
            }
        }
    }


    public int appendQuestionViewPosition()
    {
        // Returns the slot just after the last question, or -1 when appending is not allowed.
        return footerItemCount > 0 ? headerItemCount + questionCount : -1;
    }


    /**
     * Returns the number of items contained in this view.
     * The top of the list contains the displayed rows describing the exam characteristics (see SettingField enum).
     * Then there are rows containing webviews that show the questions and finally the footer rows.
     * @return the item count
     */
    @Override
    public int getItemCount()
    {
        // Headers, then one row per question, then the footer.
        return headerItemCount + questionCount + footerItemCount;
    }


    /**
     * Returns a value representing a view item type
     * @param position  the position of the view in the linear arrangement
     * @return the view item type
     */
    @Override
    public int getItemViewType(int position)
    {
        // Only the last header position is tested for the toggle, so PUBLIC_SETTING must be the
        // last displayed SettingField. Otherwise its row would be bound as a title/value row.
        if(position < headerItemCount)
            return position == headerItemCount - 1 && doesDisplayExamRow(SettingField.PUBLIC_SETTING) ? TYPE_EXAM_PUBLIC_SETTING_ROW : TYPE_EXAM_TITLE_VALUE_ROW;
        else if(position < headerItemCount + questionCount)
            return TYPE_EXAM_QUESTION_ROW;
        // Positions past the questions are the footer append row.
        return TYPE_EXAM_APPEND_QUESTION_ROW;
    }


    /**
     * Binds a data item to a view holder
     * @param holder    the view holder
     * @param position  the position of the view in the linear arrangement
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
      int viewType = getItemViewType(position);
      if(viewType == TYPE_EXAM_TITLE_VALUE_ROW)
      {
          TitleValueViewHolder titleHolder = (TitleValueViewHolder) holder;
          onBindExamInfoViewHolder(titleHolder, position);
      }
      else if(viewType == TYPE_EXAM_APPEND_QUESTION_ROW)
      {
          RowViewHolder viewHolder = (RowViewHolder) holder;
          onBindExamInfoViewHolder(viewHolder, position);
      }
      else if(viewType == TYPE_EXAM_PUBLIC_SETTING_ROW)
      {
          ToggleViewHolder toggleHolder = (ToggleViewHolder) holder;
          onBindExamInfoViewHolder(toggleHolder, position);
      }
      else
      {
          WebViewHolder questionHolder = (WebViewHolder) holder;
          onBindQuestionViewHolder(questionHolder, position);
      }
    } // end method onBindViewHolder


    /**
     * Updates the footer item count. There is one append row if this is a template and questions can be appended,
     * zero otherwise.
     */
    private void updateFooterItemCount()
    {
        footerItemCount = calculateFooterItemCount();
    }


    private void updateHeaderItemCount()
    {
        // Depends on hasGrades, hasDiscards and isTemplate already being set.
        headerItemCount = calculateHeaderItemCount();
    }


    private void updateQuestionCount()
    {
        examData.getCount();
        questionCount = examData.getCount();
    }


    /**
     * Creates the proper type of ViewHolder for an item view type
     * @param parent    the ViewGroup into which the new View will be added after it is bound to an adapter position
     * @param viewType an item view type presumed to have already
     *                 been determined using getItemViewType()
     * @return the view holder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        if(viewType == TYPE_EXAM_TITLE_VALUE_ROW)
        {
            View itemView = LayoutInflater.from(parent.getContext()).inflate((R.layout.title_value_pair), parent, false);
            return new TitleValueViewHolder(this, itemView);
        }
        if(viewType == TYPE_EXAM_APPEND_QUESTION_ROW)
        {
            View itemView = LayoutInflater.from(parent.getContext()).inflate((R.layout.exam_individual_append_question_item), parent, false);
            RowViewHolder holder = new RowViewHolder(itemView);
            if (appendClickListener != null)
                itemView.setOnClickListener(appendClickListener);
            return holder;
        }
        if(viewType == TYPE_EXAM_PUBLIC_SETTING_ROW)
        {
            View itemView = LayoutInflater.from(parent.getContext()).inflate((R.layout.exam_individual_public_setting), parent, false);
            return new ToggleViewHolder(this, itemView);
        }
        else
        {
            View item = adjustedExamIndividualWebview(parent);
            WebViewHolder holder = new WebViewHolder(item);
            IndexedImageButton editButton = (IndexedImageButton) item.findViewById(R.id.exam_individual_edit_button);
            holder.prevButton = editButton;
            editButton.setOnIndexedClickListener(questionButtonListener);
            editButton.setButtonType(QuestionAction.EDIT_QUESTION);
            editButton.setContentDescription("Edit question");
            IndexedImageButton discardButton = (IndexedImageButton) item.findViewById(R.id.exam_individual_delete_button);
            holder.nextButton = discardButton;
            holder.nextButton.setOnIndexedClickListener(questionButtonListener);
            discardButton.setButtonType(QuestionAction.DELETE_QUESTION);
            discardButton.setContentDescription("Remove question from exam");
            WebView webView = (WebView) item.findViewById(R.id.standalone_webview);
            holder.webView = webView;
            // Touches on the web view go to this listener instead of the page.
            webView.setOnTouchListener(new ConsumeTouchListener());
            WebChromeClient chromeClient = new WebViewChromeClient();
            webView.setWebChromeClient(chromeClient);
            // All question web views share one client, which holds the per-view maps.
            webView.setWebViewClient(webViewHelper);
            webView.setBackgroundColor(Color.TRANSPARENT);
            // The web view starts invisible. Its progress bar is registered next so it can be
            // found by web view.
            webView.setVisibility(View.INVISIBLE);
            ProgressBar progressBar = item.findViewById(R.id.exam_individual_progress_bar);
            // Registered per web view so setLoadedPageProgressBarVisibility can reach each bar.
            webViewHelper.progressBars.put(webView, progressBar);
            WebSettings settings = webView.getSettings();
            settings.setSaveFormData(false);
            settings.setJavaScriptEnabled(true);
            settings.setSupportZoom(false);
            settings.setBuiltInZoomControls(false);
            return holder;
        }
    }

}
