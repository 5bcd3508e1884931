/*
 * Wraps one result object from a response. It exposes the object's positional value array, the
 * column names listed in it, and a map from each name to its position. getValue looks a value up
 * by name in the first row of the array. The class also checks whether all of a Filter's keys are
 * present, finds the Filter whose transaction matches an id stored in the shared QuizDatabase
 * tables, and builds a SQL WHERE fragment from id lists and fields of a nested object.
 */
package app.net;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import app.db.Filter;
import app.db.FilterItem;
import app.db.QuizDatabase;
import org.json.JSONArray;
import org.json.JSONObject;

public final class ResultItem
{
    public final JSONObject json;
    public final JSONArray array;
    public final ArrayList<String> keys;
    public final HashMap<String, Integer> indexMap;

    public ResultItem(JSONObject json)
    {
        this.json = json;
        final JSONArray array = json.optJSONArray("");
        // A missing array becomes an empty one, so getValue never sees null.
        this.array = (array != null) ? array : new JSONArray();

        this.keys = new ArrayList<>();
        this.indexMap = new HashMap<>();

        final JSONArray keysArray = json.optJSONArray("");
        for(int i = 0; (keysArray != null) && (i < keysArray.length()); i++)
        {
            final String key = keysArray.optString(i);
            // Empty names are skipped, but the others keep their original position. With names
            // ["a", "", "b"] the map holds a→0 and b→2, while keys holds two entries.
            if(key.length() > 0)
            {
                this.keys.add(key);
                this.indexMap.put(key, i);
            }
        }
    }

    /**
     * True when every non-empty filter key appears among this item's keys; order and duplicates
     * don't matter, and a filter with no keys always matches.
     */
    public boolean matches(Filter filter)
    {
        final ArrayList<String> itemKeys = new ArrayList<>();
        for(FilterItem item : filter.items)
        {
            if(!item.key.equals(""))
            {
                itemKeys.add(item.key);
            }
        }
        return keys.containsAll(itemKeys);
    }

    public JSONObject getObject()
    {
        final JSONObject obj = json.optJSONObject("");
        return (obj != null) ? obj : new JSONObject();
    }

    public ArrayList<String> getIds(String index)
    {
        final ArrayList<String> result = new ArrayList<>();
        final JSONArray arr = this.getObject().optJSONArray(index);
        for(int i = 0; (arr != null) && (i < arr.length()); i++)
        {
            // Entries that can't be read as an int become -1 and are dropped, so only non-negative
            // ids are kept, as decimal strings for SQL.
            final int id = arr.optInt(i, -1);
            if(id > -1)
            {
                result.add(Integer.toString(id));
            }
        }
        return result;
    }

    /**
     * Joins its parts with AND: the inclusion ids become a clause on filter.column and the
     * exclusion ids a NOT IN clause on it. If no level, author, creator or inclusion part was
     * added, it returns an empty string before elapsed time or exclusions are looked at, so
     * exclusions alone never produce a clause.
     */
    public String buildWhere(Filter filter)
    {
        final ArrayList<String> exclusions = this.getIds("");
        final ArrayList<String> inclusions = this.getIds("");

        final ArrayList<String> filterParts = new ArrayList<>();

        final String level = this.getObject().optString("");
        final String author = this.getObject().optString("");
        final String creator = this.getObject().optString("");
        final String elapsed = this.getObject().optString("");

        if((level.length() > 0) && filter.questionSources.contains("")
            && !("".equals(filter.column)))
        {
            filterParts.add("".concat(level));
        }

        if((author.length() > 0) && filter.questionSources.contains("")
            && !("".equals(filter.column)))
        {
            // An author value of "0" produces an IS NULL test instead of an equality.
            filterParts.add("" + ((!author.equals("0")) ? " = ".concat(author) : " IS NULL"));
        }

        if((creator.length() > 0) && filter.questionSources.contains("")
            && !("".equals(filter.column)))
        {
            filterParts.add("".concat(creator));
        }

        if(inclusions.size() > 0)
        {
            filterParts.add(filter.column + "" + TextUtils.join(", ", inclusions) + ")");
        }

        if(filterParts.size() == 0)
        {
            return "";
        }

        if((elapsed.length() > 0) && filter.questionSources.contains(""))
        {
            filterParts.add("".concat(elapsed));
        }

        if(exclusions.size() > 0)
        {
            filterParts.add(filter.column + " NOT IN (" + TextUtils.join(", ", exclusions) + ")");
        }

        return TextUtils.join(" AND ", filterParts);
    }

    public Filter findFilter()
    {
        final String uuid = this.json.optString("");
        Filter filter = null;
        if(uuid != null)
        {
            // Linear scan of the shared database tables: the first Filter whose transaction equals
            // the id wins, and null is returned when none does.
            final Iterator filters = QuizDatabase.getInstance().tables.iterator();

            while(filters.hasNext())
            {
                final Filter f = (Filter)filters.next();
                if(f.transaction.equals(uuid))
                {
                    filter = f;
                    break;
                }
            }
        }
        return filter;
    }

    public String getValue(String key)
    {
        String result = "";

        // Only the first row of the array is read. If that element isn't an array, or the position
        // is past its end, the result is an empty string.
        if(indexMap.containsKey(key) && array.length() > 0)
        {
            final int index = indexMap.get(key);
            final JSONArray arr = array.optJSONArray(0);
            result = ((arr != null) ? arr : new JSONArray()).optString(index);
        }

        return result;
    }
}
