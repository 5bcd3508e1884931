/*
 * JSON-backed record of a tag list whose entries are kept as one string joined with "~", with the
 * count field tracking how many there are. The map and string constructors, and fromJson, derive a
 * composite key from four positive ids through buildKey. isValid checks the required keys, the
 * count against a nested result, and the key, version, start date and raw value. removeItems and
 * putItem edit the split list and write it back joined, keeping the count in step. The "top" long
 * is read as bit flags for getLimitValue.
 */
package app.net;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import app.db.BitFlags;
import app.util.AppUtils;
import app.util.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TagList extends JsonBase
{
    public static final String ZERO_STRING = Integer.toString(0);

    public static final class KEYS
    {
        public static final String ID = "";
        public static final String VERSION = "";
        public static final String START_DATE = "";
        public static final String COUNT = "";
        public static final String MAX_AGE = "";
        public static final String ENABLED = "";
        public static final String NAME = "";
        public static final String DESC = "";
        public static final String COLOR = "";

        //holds the combined key that buildKey makes from four id values
        private static final String KEY = "";
    }

    /**
     * Keys that must all be present for isValid to go on; the first missing one makes it return
     * false.
     */
    public static final String[] requiredKeys = new String[]{
            KEYS.VERSION, KEYS.START_DATE, KEYS.COUNT, KEYS.MAX_AGE, KEYS.ENABLED,
            KEYS.NAME, KEYS.DESC, KEYS.COLOR,
        "",
        "",
        ""
    };

    public TagList(HashMap map)
    {
        super(map);
        this.buildKey();
    }

    public TagList()
    {
        super();
    }

    public TagList(String json) throws JSONException
    {
        super(json);
        this.buildKey();
    }

    public TagList(JSONObject obj) throws JSONException
    {
        super(obj);
    }

    /**
     * Never returns null: null input or a failed copy gives an empty TagList, which has no
     * composite key.
     */
    public static TagList fromJson(JSONObject json)
    {
        TagList item = null;
        if(json != null)
        {
            try
            {
                item = new TagList(json);
                item.buildKey();
            }
            catch(JSONException e)
            {
                e.getLocalizedMessage();
            }
        }

        return (item != null) ? item : new TagList();
    }

    public void buildKey()
    {
        final int subj = this.optInt(KEYS.ID, 0);
        final int school = this.optInt("", 0);
        final int author = this.optInt("", 0);
        final int content = this.optInt("", 0);

        // The key is written only when all four ids are positive; for example 3, 7, 12 and 5 give
        // "3_7_12_5". Otherwise any key already stored is left as it was.
        if((subj > 0) && (school > 0) && (author > 0) && (content > 0))
        {
            this.putString(KEYS.KEY, Integer.toString(subj) + '_' +
                Integer.toString(school) + '_' + Integer.toString(author) +
                '_' + Integer.toString(content));
        }
    }

    public int getLimitValue()
    {
        // bits 9 to 15 of the "top" value, capped at 100
        final long cutoff = Math.min(
            (this.getTopLimit().flags & 0xfe00L) >> 9, 100L);
        // Example: a top value of 0x1400 gives field 10, so the result is 0. The stored integer is
        // returned only when the field is zero.
        return (cutoff == 0L) ? this.optInt("", 0) : 0;
    }

    public String getItem(int index)
    {
        final ArrayList list = this.getItems();
        // A negative or out-of-range index gives an empty string. Either way the result goes
        // through StringUtils.pad with the count field as its length argument.
        return StringUtils.pad(
            (index >= 0) && (list.size() > index) ? (String)list.get(index) : "",
            this.optInt(KEYS.COUNT, 0));
    }

    public int getCount()
    {
        return this.getItems().size();
    }

    /**
     * Splits the raw value on each call; changes to the returned list are not stored until joined
     * and written back, as removeItems and putItem do.
     */
    public ArrayList getItems()
    {
        return StringUtils.split(this.getRawValue(), "~");
    }

    public String getRawValue()
    {
        return this.optString("", "");
    }

    public BitFlags getTopLimit()
    {
        final String key = "top";
        final long flags = (this.has(key)) ? this.optLong(key, 0L) : 0L;
        return new BitFlags(flags);
    }

    public int getMaxAge()
    {
        // The default applies both when the key is missing and when its value isn't a number.
        return (this.has(KEYS.MAX_AGE)) ? this.optInt(KEYS.MAX_AGE, 864000000) :
            864000000;
    }

    public boolean isEnabled()
    {
        return this.optInt(KEYS.ENABLED, 0) > 0;
    }

    public boolean isValid()
    {
        for(int i = 0; i < requiredKeys.length; i++)
        {
            if(!this.has(requiredKeys[i]))
            {
                final String missingKey = requiredKeys[i];
                return false;
            }
        }

        JSONArray items = this.getArray("");
        items.length();
        if(items.length() == 0)
        {
            items = this.getArray("");
            items.length();
        }

        final JSONObject resultObj = items.optJSONObject(0);
        // The count must be positive and equal the integer in the first nested result object. A
        // missing object gives -1, which never equals a positive count.
        final int count = this.getIntSafe(TagList.KEYS.COUNT, this);
        final int resultCount = (resultObj != null) ? this.getIntSafe("", resultObj) : -1;

        boolean result = (count > 0) && (resultCount == count);

        if(result)
        {
            final String key = this.optString(KEYS.KEY, "");
            result = StringUtils.isNotEmpty(key);
            if(result)
            {
                result = key.matches("") &&
                    (this.getIntSafe(TagList.KEYS.VERSION, this) > 0) &&
                    (this.getIntSafe(TagList.KEYS.START_DATE, this) > 0) &&
                    StringUtils.isNotEmpty(this.getRawValue());
            }
        }

        return result;
    }

    public boolean removeItems(HashSet<Integer> indexes)
    {
        final ArrayList items = this.getItems();
        final int oldCount = items.size();

        // Walks from the end so that each removal doesn't shift the indexes still to be checked;
        // indexes outside the list are simply never matched.
        for(int i = oldCount - 1; i >= 0; i--)
        {
            if(indexes.contains(i))
            {
                items.remove(i);
            }
        }

        // The string and count are rewritten only when something was removed, and the return value
        // reports whether that happened.
        if(items.size() < oldCount)
        {
            this.putString("", StringUtils.join(items, "~", false));
            this.putInt(KEYS.COUNT, items.size());
            return true;
        }
        return false;
    }

    public void ensureDefaults()
    {
        // Fills only missing fields, so an existing start date and max age are kept.
        if(!this.has(KEYS.START_DATE))
        {
            this.putLong(KEYS.START_DATE, AppUtils.getStartOfDaySeconds());
        }

        if(!this.has(KEYS.MAX_AGE))
        {
            this.putInt(KEYS.MAX_AGE, 864000000);
        }
    }

    public int putItem(String item, boolean doReplace, int index)
    {
        final int sortLen = this.optInt(KEYS.COUNT, 0);
        // The pad length is 10 minus the count when the count is 1 to 9, so a count of 4 gives 6;
        // otherwise it is 0. The count is read before any entry is added.
        final int padLen = ((sortLen > 0) && (sortLen < 10)) ?
            10 - sortLen : 0;

        // Any "~" in the item text is replaced by StringUtils.escape's form of it before the
        // entries are joined with "~".
        final String tag = StringUtils.pad(item.replace("~", StringUtils.escape("~")), padLen);

        final ArrayList items = this.getItems();
        // An index outside the list appends the item and returns the new last position. An
        // in-range index replaces or inserts there, and the count is updated whenever the list
        // grows.
        if((index < 0) || (index >= items.size()))
        {
            items.add(tag);
            this.putInt(KEYS.COUNT, items.size());
            index = items.size() - 1;
        }
        else
        {
            if(doReplace)
            {
                items.set(index, tag);
            }
            else
            {
                items.add(index, tag);
                this.putInt(KEYS.COUNT, items.size());
            }
        }
        this.putString("", StringUtils.join(items, "~", false));

        return index;
    }
}
