/*
 * On a dialog button click, writes a minimum score into the exam's option flags, saves the flags
 * under "top" in the exam data and tells the adapter the minimum score changed; which button was
 * pressed is not checked.
 */
package app.grades;

import android.content.DialogInterface;

import app.db.BitFlags;
import app.net.JsonBase;
import org.dorralia.tqmobclient.ExamIndividualActivity;

public final class MinScoreDialogListener implements DialogInterface.OnClickListener {
    public final ExamIndividualActivity activity;
    public final BitFlags scoreOptions;

    public MinScoreDialogListener(ExamIndividualActivity activity, BitFlags scoreOptions) {
        this.activity = activity;
        this.scoreOptions = scoreOptions;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int whichButton) {
        BitFlags options = scoreOptions;
        // The minimum score is kept in bits 9 to 15 of the option flags
        int minScore = Math.max(Math.min(0, 100), 0) << 9;
        // ~0xfe00L clears only bits 9 to 15 and keeps every other bit. The clamped value is at
        // most 100, which fits in those seven bits, so the OR cannot spill into bit 16.
        options.flags = options.flags & ~0xfe00L | minScore;

        ExamIndividualActivity act = activity;
        JsonBase dict = act.exam;
        dict.putLong("top", options.flags);
        act.adapter.notifyTestOptionsMinScoreChanged();
    }
}
