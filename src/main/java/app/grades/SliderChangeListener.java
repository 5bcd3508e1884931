package app.grades;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.slider.Slider;

import app.slider.ValueChangeListener;
import app.util.StringUtils;
import org.dorralia.tqmobclient.GradeListActivity;

public final class SliderChangeListener implements ValueChangeListener {
    public final GradeListActivity activity;
    public SliderChangeListener(GradeListActivity activity) { this.activity = activity; }

    @Override
    public void onValueChanged(Object object, float value) {
        Slider slider = (Slider) object;
        String label = GradeListActivity.testNameLabel;
        GradeListActivity act = activity;
        // The value is clamped to 0 to 2, so 2.5 becomes 2.0 and -1 becomes 0.
        float scale = Math.min(2.0f, Math.max(0.0f, value));
        act.scale = scale;

        for (ScoreItem item : (Iterable<ScoreItem>) act.grades) {
            // Every grade gets the same weight and is marked scored before the adapter refreshes.
            item.weight = act.scale;
            item.scored = true;
        }
        act.gradeAdapter.notifyDataSetChanged();
        float scaleVal = act.scale;
        String title = "";
        title = StringUtils.getResString(title, org.dorralia.tqmobclient.R.string.label_scale);
        // The value is shown with two decimals, so 1.5 appears as "1.50".
        String scaleMsg = String.format("%s %.2f", title, scaleVal);
        androidx.appcompat.widget.i3_2 bar = (androidx.appcompat.widget.i3_2) act.v().m;
        bar.g = true;
        bar.h = scaleMsg;
        if ((bar.b & 8) != 0) {
            Toolbar tb = bar.a;
            tb.setTitle(scaleMsg);
            if (bar.g) {
                androidx.core.view.e1_2.s(tb.getRootView(), scaleMsg);
            }
        }
    }
}
