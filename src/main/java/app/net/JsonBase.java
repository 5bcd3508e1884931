/*
 * Base JSONObject subclass that adds lenient accessors and writers. Its typed getters return a
 * fallback (-1, -1L, an empty string or a new empty array) instead of throwing, and its put
 * helpers swallow JSONException. ApiResponse and TagList extend it, and RequestPayload uses it to
 * assemble request bodies.
 */
package app.net;

import java.util.Map;

import app.util.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonBase extends JSONObject
{
    public static final int ZERO = 0;

    public JsonBase()
    {
        super();
    }

    public JsonBase(String json) throws JSONException
    {
        super(json);
    }

    public JsonBase(Map map)
    {
        super(map);
    }

    public JsonBase(JSONObject core) throws JSONException
    {
        super(core, namesOf(core));
    }

    // collects all key names of the object so that every value gets copied
    private static String[] namesOf(JSONObject core)
    {
        final JSONArray names = core.names();
        if(names == null)
        {
            // names() gives null for an object with no keys, so that case becomes an empty name
            // list.
            return new String[0];
        }
        final String[] result = new String[names.length()];
        for(int i = 0; i < result.length; i++)
        {
            result[i] = names.optString(i);
        }
        return result;
    }

    /**
     * Static so it can read from any JSONObject, such as an object nested in an array. It returns
     * -1 when the key is missing or the value can't be read as an int, so a stored -1 looks the
     * same as a failure.
     */
    public static int getIntSafe(String key, JSONObject json)
    {
        int value;
        try
        {
            value = json.getInt(key);
        }
        catch(JSONException e)
        {
            e.getLocalizedMessage();
            value = -1;
        }
        return value;
    }

    public final JSONArray getArray(String key)
    {
        JSONArray result = this.optJSONArray(key);
        // Returns a fresh empty array when the key is absent or not an array, so callers can use
        // length() without a null check. Adding to that array does not store it in this object.
        return (result != null) ? result : new JSONArray();
    }

    public final long getLongSafe(String key)
    {
        long value;
        try
        {
            value = this.getLong(key);
        }
        catch(JSONException e)
        {
            e.getLocalizedMessage();
            value = -1L;
        }
        return value;
    }

    public final String getStringSafe(String key)
    {
        String value;
        try
        {
            value = this.getString(key);
        }
        catch(JSONException e)
        {
            e.getLocalizedMessage();
            value = "";
        }
        // A failed read becomes an empty string, so StringUtils.clean runs on the result either
        // way.
        return StringUtils.clean(value);
    }

    public final void putInt(String key, int value)
    {
        try
        {
            this.put(key, value);
        }
        catch(JSONException e)
        {
            e.getLocalizedMessage();
        }
    }

    public final void putArray(String key, JSONArray value)
    {
        try
        {
            this.put(key, value);
        }
        catch(JSONException e)
        {
            e.getLocalizedMessage();
        }
    }

    public final void putLong(String key, long value)
    {
        try
        {
            this.put(key, value);
        }
        catch(JSONException e)
        {
            e.getLocalizedMessage();
        }
    }

    public final void putString(String key, String value)
    {
        try
        {
            this.put(key, value);
        }
        catch(JSONException e)
        {
            e.getLocalizedMessage();
        }
    }

    /**
     * Wraps the given objects in a new array in argument order. putOpt stores nothing when the key
     * is null, and the array passed here is never null.
     */
    public final void putObjects(String key, JSONObject... objects)
    {
        final JSONArray values = new JSONArray();
        for(int i = 0; i < objects.length; i++)
        {
            values.put(objects[i]);
        }
        try
        {
            this.putOpt(key, values);
        }
        catch(JSONException e)
        {
            e.getLocalizedMessage();
        }
    }
}
