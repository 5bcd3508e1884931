/*
 * Handles two kinds of click on the teacher account deletion screen. Mode 0 is the delete action:
 * it checks that no request is in progress and that the connection check passes, then disables the
 * button, shows progress and sends a request carrying the teacher id and auth key. Any other mode
 * copies the confirmation checkbox state onto the delete button's enabled state.
 */
package app.grades;

import android.view.View;

import app.net.JsonBase;
import app.net.ListQuery;
import app.net.RequestPayload;
import app.util.AppUtils;
import app.util.StringUtils;
import org.dorralia.tqmobclient.DeleteTeacherAccountActivity;

public final class DeleteAccountClickListener implements View.OnClickListener {
    public final int mode;
    public final DeleteTeacherAccountActivity activity;

    public DeleteAccountClickListener(DeleteTeacherAccountActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0:
                DeleteTeacherAccountActivity act = activity;

                // Nothing happens while the progress dialog is up or while checkNetworkConnection
                // returns true, so repeated taps don't send a second request.
                if (!WaitDialog.isDialogShowing(act.progressDialog) && !act.checkNetworkConnection()) {
                    // A teacher id of 0 or less, or an empty auth key, shows an error toast
                    // instead of sending.
                    if (act.teacherId > 0 && StringUtils.isNotEmpty(act.authKey)) {
                        // The button stays disabled after the send; this listener never enables it
                        // again.
                        act.deleteButton.setEnabled(false);
                        act.showProgress(false);

                        ApiRequests loader = ApiRequests.create(act);
                        int teacherId = act.teacherId;
                        String authKey = act.authKey;
                        JsonBase params = new JsonBase();
                        JsonBase request = new JsonBase();
                        params.putInt("tid", teacherId);
                        request.putString("prq", "uts");
                        // params carries the teacher id and request carries the prq value. Both go
                        // into one payload, which is added to the loader before send.
                        loader.addListener(new RequestPayload("tis", "ktu", request, params));
                        ListQuery query = new ListQuery();
                        query.auth = authKey;
                        loader.send(ApiRequests.buildUrl(query), null);
                    } else {
                        AppUtils.showErrorToast(act);
                    }
                }
                break;
            default:
                DeleteTeacherAccountActivity activity1 = activity;
                boolean checked = activity1.confirmCheckBox.isChecked();
                // The delete button is enabled only while the confirmation box is checked.
                activity1.deleteButton.setEnabled(checked);
                break;
        }
    }
}
