/*
 * Immutable holder for an outgoing request: a label, a key and two JSON objects, criteria and
 * extras. Each static factory fills one object and leaves the other empty. createSettings writes
 * its arguments into criteria, while the id-list factories write an id array and two integers into
 * extras. Optional settings are written only when supplied.
 */
package app.net;

import java.util.Optional;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RequestPayload
{
    public final String label;
    public final String key;
    public final JSONObject criteria;
    public final JSONObject extras;

    /**
     * Keeps the given objects by reference, so later changes to them show in the payload.
     */
    public RequestPayload(String name, String group, JsonBase params, JsonBase details)
    {
        this.label = name;
        this.key = group;
        this.criteria = params;
        this.extras = details;
    }

    public static RequestPayload createSettings(int maxQuestionCount, int maxAgeDays,
        String tagName, int active, String blacklistTags, long shuffleTag, int autoFetch,
        int answerDelay, int newQuestionPercent, int themeId, int practiceMode, int practiceTime,
        int lifelines, Optional<Long> birthday, Optional<Integer> age)
    {
        final JsonBase params = new JsonBase();
        final JsonBase details = new JsonBase();

        params.putInt("", maxQuestionCount);
        params.putInt("", maxAgeDays);
        params.putString("", tagName);

        params.putInt("", active);
        params.putString("", blacklistTags);
        // shuffleTag goes in as a long under "top", the key that TagList.getTopLimit reads as bit
        // flags.
        params.putLong("top", shuffleTag);

        params.putInt("", autoFetch);
        params.putInt("", answerDelay);
        params.putInt("", newQuestionPercent);

        params.putInt("", themeId);
        params.putInt("", practiceMode);
        params.putInt("", practiceTime);

        // Lifelines are included only when positive; zero or a negative value leaves the key out.
        if(lifelines > 0)
        {
            params.putInt("", lifelines);
        }

        // An absent Optional leaves the key out entirely rather than sending zero.
        if(birthday.isPresent())
        {
            params.putLong("", birthday.orElse(0L));
        }

        if(age.isPresent())
        {
            params.putInt("", age.orElse(0));
        }

        return new RequestPayload("", "", params, details);
    }

    public static RequestPayload createFromIds(List<Integer> ids, int cid, int tid)
    {
        final JsonBase params = new JsonBase();
        final JsonBase details = new JsonBase();

        // Builds the same sequence toJsonArray would, but as a plain JSONArray.
        final JSONArray values = new JSONArray();
        for(Integer id : ids)
        {
            values.put(id);
        }

        details.putArray("", values);
        details.putInt("", cid);
        details.putInt("", tid);

        return new RequestPayload("", "", params, details);
    }

    public static RequestPayload createFromList(ArrayList<Integer> ids, int cid, int tid)
    {
        final JsonBase params = new JsonBase();
        final JsonBase details = new JsonBase();

        details.putArray("", toJsonArray(ids));
        details.putInt("", cid);
        details.putInt("", tid);

        return new RequestPayload("", "", params, details);
    }

    /**
     * Copies ids into an IntJsonArray in list order; an empty list gives an empty array, and a
     * null list throws when iterated.
     */
    public static IntJsonArray toJsonArray(List<Integer> items)
    {
        final IntJsonArray values = new IntJsonArray();
        for(Integer id : items)
        {
            values.put(id);
        }

        return values;
    }

    public static RequestPayload createForDevice(List<Integer> ids, int cid, int tid)
    {
        final JsonBase params = new JsonBase();
        final JsonBase details = new JsonBase();

        // Unlike the other list factories, this one puts the id array under "did".
        details.putArray("did", toJsonArray(ids));
        details.putInt("", cid);
        details.putInt("", tid);

        return new RequestPayload("", "", params, details);
    }
}
