/*
 * Carries the accept and remove actions handed to confirmation dialogs, casting owner and payload
 * according to the method called. onAccept sends the selected grade ids as one device payload
 * through the activity's saveGrades. remove either sets the refresh state and defers to a wrapped
 * Removable, or starts a request chain built from the keys of a map.
 */
package app.grades;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.net.RequestPayload;
import app.quiz.Section;
import app.util.StringUtils;
import org.dorralia.tqmobclient.GradeListActivity;

/**
 * Uses owner and payload according to the method called. onAccept needs a GradeListActivity and a
 * list of Integer ids. remove uses mode 0 for an exam list activity and any other mode for a
 * ApiRequests.
 */
public final class GradeListAction implements Removable, AcceptCallback {
    public final int mode;
    public final Object owner;
    public final Object payload;

    public GradeListAction(Object owner, int mode, Object payload) {
        this.mode = mode;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public void onAccept() {
        GradeListActivity activity = (GradeListActivity) owner;
        List<Integer> list = (List<Integer>) payload;
        String label = GradeListActivity.testNameLabel;

        // A missing cid or tid argument reads as -1 and fails the checks below, so nothing is
        // sent.
        int cid = activity.getIntArgument("cid", -1);
        int tid = activity.getIntArgument("tid", -1);
        String authKey = activity.getStringArgument("aut");
        // All six conditions must hold; otherwise the accept is dropped without any message.
        if (!list.isEmpty() && cid > 0 && tid > 0 && StringUtils.isNotEmpty(authKey) && !WaitDialog.isDialogShowing(activity.progressDialog) && !activity.checkNetworkConnection()) {
            RequestPayload payloadObj = RequestPayload.createForDevice(list, cid, tid);
            ArrayList<RequestPayload> payloads = new ArrayList<>();
            payloads.add(payloadObj);
            // The single payload is wrapped in a list because saveGrades takes a list.
            activity.saveGrades(payloads, true, true);
        }

    }

    @Override
    public void remove() {
        switch (mode) {
            case 0:
                ExamListActivityBase act = (ExamListActivityBase) owner;
                Removable listener = (Removable) payload;
                // The refresh state is set before the listener runs, so the indicator shows while
                // the removal happens.
                act.setRefreshState(true, true);
                listener.remove();
                break;
            default:
                ApiRequests requests = (ApiRequests) owner;
                // payload must be a HashMap here. Its keys become the first catalog, the whole map
                // is passed along, and the section catalog is empty.
                Map map1 = (HashMap) payload;
                Set set = map1.keySet();
                Section[] sections = new Section[0];
                requests.requestChain(new CatalogList(set), new CatalogList(sections), map1, ApiRequests.examKind);
                break;
        }
    }
}
