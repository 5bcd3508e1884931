/*
 * Background request that asks the server for a password reset for a login. doInBackground builds
 * the request URL from the login key, the optional school code and the shared ListQuery
 * parameters, reads it, and parses the body into an ApiResponse. onPostExecute then passes a
 * non-null response, along with the login and schoolCode fields set by the caller, to the callback
 * activity.
 */
package app.grades;

import android.net.Uri;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.dorralia.tqmobclient.ForgotTeacherPasswordActivity;
import org.dorralia.tqmobclient.R;

import app.net.ApiResponse;
import app.net.ListQuery;
import app.util.StringUtils;
import app.util.AppUtil;

public final class ForgotPasswordTask extends BackgroundTask
{
    public PasswordCallback callback;

    public String           login;
    public String           schoolCode;

    @Override
    public Object doInBackground(Object key)
    {
        String response = "";

        String loginKey = (String) key;

        HashMap<String, String> loginParams = ListQuery.commonParams();

        // The "tq" path segment is replaced by the asset directory string resource, and the
        // request path is appended after it.
        Uri.Builder builder = Uri.parse("https://www.testportal.example"
                + "/tq/mob/".replace("tq", StringUtils.appendString("", R.string.asset_directory))).buildUpon();
        builder.appendPath("requestpass");
        builder.appendQueryParameter("lgn", loginKey);

        if (StringUtils.hasText(schoolCode))
            builder.appendQueryParameter("sca", schoolCode);

        for (String authKey : loginParams.keySet())
        {
            String authValue = loginParams.get(authKey);

            builder.appendQueryParameter(authKey, authValue);
        }

        String url = builder.toString();

        try
        {
            URL theUrl = new java.net.URL(url);

            response = AppUtil.readUrl(theUrl);
        }
        catch (MalformedURLException e)
        {
            // On a malformed URL only the URL is logged, and the still-empty response string is
            // passed to ApiResponse.parse.
            StringUtils.logError(url);
        }
        return ApiResponse.parse(response);
    }

    @Override
    public void onPostExecute(Object result)
    {
        ApiResponse response = (ApiResponse) result;

        if (response != null)
        {
            // The callback is cast to ForgotTeacherPasswordActivity, so it must be an instance of
            // that class.
            if (callback != null)
                ((ForgotTeacherPasswordActivity) callback).handlePasswordResponse(login, schoolCode, response);

        }

    }

}
