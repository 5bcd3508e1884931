/*
 * Uploads image bytes as a Base64 JPEG item in a single request, then puts the stored image name
 * on the question being edited. uploadImage checks the "aut" argument and the busy state, shows
 * progress and starts a SearchFetchTask with this object as the callback. onResult dismisses
 * progress, reads the image name and refreshes the image. The empty-data path and onResult cast
 * this to EditMultipleChoiceQuestionActivity.
 */
package app.grades;

import android.util.Base64;
import android.widget.Toast;

import java.util.Arrays;
import java.util.List;

import org.dorralia.tqmobclient.EditMultipleChoiceQuestionActivity;
import org.dorralia.tqmobclient.ErrorMessageActivity;
import org.dorralia.tqmobclient.R;

import app.net.JsonBase;
import app.net.ListQuery;
import app.net.RequestPayload;
import app.net.ResultItem;
import app.net.RequestCallback;
import app.quiz.ImageUrl;
import app.util.AppUtils;
import app.util.StringUtils;

public abstract class QuizImageUploadBase extends BaseQuizActivity implements RequestCallback {
    public static final int DEFAULT_VALUE = 0;

    public final void uploadImage(byte[] imageData) {
        String auth = this.getStringArgument("aut");
        // A blank or missing "aut" value shows the error screen, and nothing is sent.
        if (!StringUtils.isNotBlank(auth)) {
            ErrorMessageActivity.show(this, StringUtils.getString(
                        "", R.string.message_dorralia_error));
            return;
        }
        // Empty image data sends no request and shows the upload-failed toast instead.
        if (imageData.length > 0) {
            // While busy, the call returns without a message, and this image is not sent.
            if (isBusy()) {
                return;
            }
            // URL_SAFE uses '-' and '_' in place of '+' and '/'. Because NO_WRAP is not set, the
            // output includes line breaks.
            String imageData64 = Base64.encodeToString(imageData, Base64.URL_SAFE);
            JsonBase params = new JsonBase();
            JsonBase imageData1 = new JsonBase();
            imageData1.putString("img", imageData64);
            imageData1.putString("flt", "image/jpeg");
            RequestPayload payload = new RequestPayload(
                                                    "tim", "kti", imageData1, params);
            ListQuery urlParams = new ListQuery();
            urlParams.auth = auth;
            List payloads = Arrays.asList(payload);
            SearchFetchTask task = new SearchFetchTask(
                this, payloads, false);
            showProgress(false);
            task.execute(ApiRequests.buildUrl(urlParams));
            return;
        }
        EditMultipleChoiceQuestionActivity activity = (EditMultipleChoiceQuestionActivity)this;
        AppUtils.showToast(Toast.LENGTH_LONG, activity, StringUtils.getString("", R.string.message_image_upload_failed));
        activity.refreshImage();
    }

    /**
     * The upload's answer names the stored image ("img" of the tim item); the question then shows
     * it.
     */
    @Override
    public final void onResult(Result result) {
        dismissProgress();
        EditMultipleChoiceQuestionActivity activity = (EditMultipleChoiceQuestionActivity)this;
        String name = "";
        if (!result.hasError() && result.response != null) {
            // If several items carry "img", the last one is used. An error result or a missing
            // response leaves the name empty, which leads to the failure toast.
            for (ResultItem item : result.response.items) {
                if (item.indexMap.containsKey("img")) {
                    name = item.getValue("img");
                }
            }
        }
        if (StringUtils.isNotEmpty(name)) {
            activity.question.image = new ImageUrl(name);
            activity.invalidateOptionsMenu();
        } else {
            AppUtils.showToast(Toast.LENGTH_LONG, activity, StringUtils.getString("", R.string.message_image_upload_failed));
        }
        // The image is refreshed whether the upload succeeded or failed.
        activity.refreshImage();
    }

    @Override
    public final void onProgress(Float value) {
    }
}
