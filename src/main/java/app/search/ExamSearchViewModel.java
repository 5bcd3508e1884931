/*
 * ViewModel for the exam search screen. Typing, through TextWatcher, or a language change updates
 * the query and calls refresh(). refresh() shows the cached ItemList for the current language and
 * query key, or an empty list while it asks for page 0. loadMore() asks for the next offset while
 * the last page reported more. Requests go out through SearchLoadTask, and pendingRequests keeps
 * one request per language, offset and query.
 */
package app.search;

import android.text.Editable;
import android.text.TextWatcher;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.grades.SearchLoadTask;
import app.quiz.ItemList;
import app.quiz.Language;
import app.util.StringUtils;

import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The public exam search: the typed query and the language, and the results loaded so far, page
 * by page, for each search.
 */
public class ExamSearchViewModel extends ViewModel implements TextWatcher {
    public final MutableLiveData<ItemList> results = new MutableLiveData<>();
    /**
     * Keyed by buildCacheKey, so each language and query pair keeps its own loaded pages.
     */
    public final ConcurrentHashMap<String, ItemList> resultCache = new ConcurrentHashMap<>();
    // Pages asked for and not yet answered.
    public final HashSet<String> pendingRequests = new HashSet<>();
    public Language currentLanguage = Language.ENGLISH;
    /**
     * The language code starts as "" while currentLanguage starts as ENGLISH.
     */
    public String language = "";
    public String query = "";

    public static String buildCacheKey(String language, String query) {
        // For example, ("de", "cats") gives "de-cats".
        return language + "-" + query;
    }

    public static String buildPendingKey(String language, String query, int offset) {
        // The offset sits between language and query, so every page of a search has its own key.
        // For example, ("de", "cats", 20) gives "de-20-cats".
        return language + "-" + offset + "-" + query;
    }

    public final boolean isCurrent(String key) {
        // Lets an answer that arrives late be told apart from the search now on screen.
        return key.equals(buildCacheKey(language, query));
    }

    public final void setLanguage(String code) {
        language = code;
        // An unknown code falls back to ENGLISH, while language keeps the raw code and so still
        // keys the cache.
        currentLanguage = Language.ENGLISH;
        for (Language l : Language.ALL) {
            if (l.code.equals(code)) {
                currentLanguage = l;
                break;
            }
        }
        refresh();
    }

    @Override
    public final void afterTextChanged(Editable text) {
        // The text is normalized and trimmed, so "  cat " and "cat" share one cache key.
        query = StringUtils.trimToEmpty(StringUtils.normalize(text.toString()));
        refresh();
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Shows what is loaded for the current search, and asks for its first page if nothing is.
     */
    public final void refresh() {
        ItemList list = resultCache.get(buildCacheKey(language, query));
        // An empty list replaces the old search's results while the new ones load. LiveData
        // requires setValue to be called on the main thread.
        results.setValue(list != null ? list : new ItemList());
        if (list == null) {
            // Only the first page is requested here; later pages come from loadMore().
            request(0);
        }
    }

    /**
     * Asks for the next page of the current search while the last one came full.
     */
    public final void loadMore() {
        ItemList list = resultCache.get(buildCacheKey(language, query));
        if (list == null) {
            request(0);
        } else if (list.hasMore) {
            request(list.nextOffset);
        }
    }

    public final void request(int offset) {
        // add() returns false for a key already pending, so a duplicate request for the same page
        // is skipped. This class never removes the keys.
        if (pendingRequests.add(buildPendingKey(language, query, offset))) {
            new SearchLoadTask(query, language, offset, this).execute(query);
        }
    }
}
