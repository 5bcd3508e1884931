/*
 * Applies the slider value as a grade scale: it clamps the value, stores it on the activity, sets
 * it as the weight of every grade item and shows it in the action bar title.
 */
package app.grades;

import com.google.android.material.slider.Slider;

import app.util.StringUtils;
import org.dorralia.tqmobclient.GradeListActivity;

public final class SliderChangeListener implements Slider.OnChangeListener {
    public final GradeListActivity activity;
    public SliderChangeListener(GradeListActivity activity) { this.activity = activity; }

    @Override
    public void onValueChange(Slider object, float value, boolean fromUser) {
        Slider slider = (Slider) object;
        String label = GradeListActivity.testNameLabel;
        GradeListActivity act = activity;
        // Values are clamped to the range 0 to 2, so 2.5 becomes 2.0 and -0.3 becomes 0.0.
        float scale = Math.min(2.0f, Math.max(0.0f, value));
        act.scale = scale;

        for (ScoreItem item : (Iterable<ScoreItem>) act.grades) {
            item.weight = act.scale;
            // Each item is marked as scored again before the list redraws.
            item.scored = true;
        }
        act.adapter.notifyDataSetChanged();
        float scaleVal = act.scale;
        String title = "";
        title = StringUtils.getResString(title, org.dorralia.tqmobclient.R.string.label_scale);
        // Formats with two decimals in the default locale, so a scale of 1.5 shows the label
        // followed by 1.50.
        String scaleMsg = String.format("%s %.2f", title, scaleVal);
        act.getSupportActionBar().setTitle(scaleMsg);
    }
}
