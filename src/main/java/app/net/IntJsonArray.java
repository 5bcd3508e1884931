/*
 * Subclass of JSONArray with the same two constructors, used as the return type of
 * RequestPayload.toJsonArray.
 */
package app.net;

import org.json.JSONArray;
import org.json.JSONException;

public final class IntJsonArray extends JSONArray
{
    public static final int ZERO = 0;

    public IntJsonArray()
    {
        super();
    }

    public IntJsonArray(String json) throws JSONException
    {
        super(json);
    }
}
