/*
 * Receives a string through android.webkit.ValueCallback, stores it in the activity's arguments,
 * and starts ExamIndividualActivity for a result with those arguments as extras.
 */
package app.grades;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.ValueCallback;

import org.dorralia.tqmobclient.AssignCommonActivity;
import org.dorralia.tqmobclient.ExamIndividualActivity;

public final class ExamBundleCallback implements ValueCallback
{
    public final AssignCommonActivity activity;
    public final Context              context;
    public ExamBundleCallback(AssignCommonActivity activity, Context context)
    {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onReceiveValue(Object value)
    {
        // The value must be a String; any other type throws ClassCastException on this cast.
        String bundle = (String) value;

        // Writes into the activity's own arguments, so these keys stay there for later launches.
        Bundle bundleValues = activity.arguments;

        // The same string is stored under both keys, so the launched activity finds it under
        // either name.
        bundleValues.putString("ExamBundledInitialJson", bundle);
        bundleValues.putString("ExamBundledIndividualJson", bundle);

        Intent grammarPractice = new Intent(context, ExamIndividualActivity.class);

        grammarPractice.putExtras(bundleValues);

        // Tell ExamIndividualActivity which action to run

        grammarPractice.putExtra("ExamIndividualAction", 2);

        // Request code 1 identifies this launch when the result comes back to the activity.
        activity.startActivityForResult(grammarPractice, 1);

    }

}
