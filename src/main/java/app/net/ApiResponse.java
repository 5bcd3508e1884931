/*
 * Wraps a server JSON reply as a JSONObject and, at construction, turns each JSON object in its
 * result array into a ResultItem. It also exposes error checks and localized error text. parse is
 * the entry point: empty input becomes an empty object, and malformed JSON yields a response
 * carrying an error flag and code 8006 instead of throwing. getErrorMessage reads the numeric code
 * and maps it through errorMessage to a string resource. items is fixed when the object is built,
 * so later puts into the object do not change it.
 */
package app.net;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.dorralia.tqmobclient.R;

import app.util.StringUtils;

public final class ApiResponse extends JsonBase
{
    /**
     * Result entries built once by the string constructor; empty for a response made by the
     * no-argument constructor, which includes the parse fallback.
     */
    public final ArrayList<ResultItem> items;

    /**
     * Maps a known error code to its localized text. Code 9008 joins two resources with " - " and
     * lower-cases the second, 9011 uses the account-specific message, and any other code gives an
     * empty string.
     */
    public static String errorMessage(int errorCode)
    {
        String message;
        if(errorCode == 9002)
        {
            message = StringUtils.getString("", R.string.err_invalid_login);
        }
        else if(errorCode == 9003)
        {
            message = StringUtils.getString("", R.string.err_too_many_failed_logins);
        }
        else if(errorCode == 8006)
        {
            message = StringUtils.getString("", R.string.err_json_parsing);
        }
        else if(errorCode == 8004)
        {
            message = StringUtils.getString("", R.string.message_dorralia_error);
        }
        else if(errorCode == 9005)
        {
            message = StringUtils.getString("", R.string.err_over_quota);
        }
        else if(errorCode == 9004)
        {
            message = StringUtils.getString("", R.string.err_update_required);
        }
        else if(errorCode == 9006)
        {
            message = StringUtils.getString("", R.string.err_login_exists);
        }
        else if(errorCode == 9008)
        {
            message = StringUtils.getString("", R.string.err_service_unavailable) +
                " - " + StringUtils.getString("", R.string.err_try_again_later).toLowerCase();
        }
        else if(errorCode == 9009)
        {
            message = StringUtils.getString("", R.string.label_test_code_invalid);
        }
        else if(errorCode == 9010)
        {
            message = StringUtils.getString("", R.string.err_expired);
        }
        else if(errorCode == 9011)
        {
            message = StringUtils.getAccountErrorMessage();
        }
        else if(errorCode == 9014)
        {
            message = StringUtils.getString("", R.string.err_duplicate_public_exam);
        }
        else if(errorCode == 9018)
        {
            message = StringUtils.getString("", R.string.message_incorrect_security_question_response);
        }
        else
        {
            message = "";
        }
        return message;
    }

    public static ApiResponse parse(String contents)
    {
        ApiResponse response;
        // Empty input is replaced by an empty object, so it parses to a response with no items and
        // no error rather than failing.
        contents = (StringUtils.isEmpty(contents)) ? "{}" : contents;

        try
        {
            response = new ApiResponse(contents);
        }
        catch(JSONException e)
        {
            e.getLocalizedMessage();
            // The fallback sets both the flag and code 8006, so hasError is true and
            // getErrorMessage returns the parsing-error text.
            response = new ApiResponse();
            response.putInt("error", 1);
            response.putInt("error_code", 8006);
        }

        return response;
    }

    public int getErrorCode()
    {
        return this.optInt("error_code", 0);
    }

    public String getErrorMessage()
    {
        String error = "";
        if(this.has("error_code"))
        {
            int code = this.getErrorCode();
            Integer.toString(code);
            // A missing key, zero or a negative code all give an empty message.
            if(code > 0)
            {
                error = errorMessage(code);
            }
        }
        return error;
    }

    public int getResultCount()
    {
        // A non-empty array yields its first element as an int, or 0 if that element isn't
        // numeric. Otherwise a scalar value is read; a -1 from getIntSafe, like any other
        // non-positive value, is clamped to 0.
        final JSONArray resultArray = this.getArray("");
        int count = 0;

        if(resultArray.length() > 0)
        {
            return resultArray.optInt(0, 0);
        }
        else
        {
            count = (this.has("")) ? this.getIntSafe("", this) : 0;
        }

        return (count > 0) ? count : 0;
    }

    public ApiResponse(String contents) throws JSONException
    {
        super(contents);

        final ArrayList<ResultItem> items = new ArrayList<>();
        final JSONArray resultList = this.optJSONArray("");

        // Entries that are not JSON objects are skipped, so items can be shorter than the array.
        for(int i = 0; (resultList != null) && (i < resultList.length()); i++)
        {
            final JSONObject resultItem = resultList.optJSONObject(i);
            if(resultItem != null)
            {
                items.add(new ResultItem(resultItem));
            }
        }

        // With no result array, or an empty one, but a non-empty value present, the response
        // itself becomes the sole item.
        if(((resultList == null) || (resultList.length() == 0)) &&
            StringUtils.isNotEmpty(this.optString("", "")))
        {
            items.add(new ResultItem(this));
        }

        this.items = items;
    }

    public ApiResponse()
    {
        items = new ArrayList<>();
    }

    public boolean hasError()
    {
        // True if an error flag is present whatever its value, or if the code is positive.
        return this.has("error") || (this.optInt("error_code", 0) > 0);
    }
}
