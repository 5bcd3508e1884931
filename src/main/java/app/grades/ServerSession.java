/*
 * Holds a list's sort column, sort direction and search text in mutable holders. Screens change
 * the state through the setters. currentSession() takes an independent snapshot for background
 * sorting. saveState and restoreState carry all three values through a Bundle under fixed keys.
 */
package app.grades;

import android.os.Bundle;

import java.util.concurrent.atomic.AtomicBoolean;

import app.quiz.CleanString;

/**
 * Sort and search state of a list: the column key it sorts on, the direction and the search text.
 */
public class ServerSession {

    public final CleanString sortKey;
    // ExamRow reads the sort key under this name.
    public final CleanString sortField;
    public final AtomicBoolean descending;
    /**
     * Search text starts as "", not null.
     */
    public final CleanString mQuestion = new CleanString("");

    public ServerSession(String sortKey, boolean descending) {
        this.sortKey = new CleanString(sortKey);
        // sortField and sortKey are one object, so a set through either shows through both.
        this.sortField = this.sortKey;
        this.descending = new AtomicBoolean(descending);
    }

    /**
     * A copy of the present state, for sorting off the main thread.
     */
    public ServerSession currentSession() {
        // The copy gets new holders, so later changes to this session do not reach a sort already
        // running on the copy.
        ServerSession copy = new ServerSession(sortKey.get(), descending.get());
        copy.mQuestion.set(mQuestion.get());
        return copy;
    }

    public void setQuery(String query) {
        mQuestion.set(query);
    }

    public void setSortKey(String key) {
        sortKey.set(key);
    }

    public String getSortKey() {
        // Returns the normalized key, while saveState stores the raw value from get().
        return sortKey.normalized();
    }

    public void saveState(Bundle state) {
        state.putString("ServerSessionSortKey", sortKey.get());
        state.putBoolean("ServerSessionDescending", descending.get());
        state.putString("ServerSessionQuery", mQuestion.get());
    }

    public void restoreState(Bundle state) {
        // A null Bundle leaves the constructor's values in place.
        if (state == null) {
            return;
        }
        // Each default is the current value, so a key missing from the Bundle leaves that part
        // unchanged.
        sortKey.set(state.getString("ServerSessionSortKey", sortKey.get()));
        descending.set(state.getBoolean("ServerSessionDescending", descending.get()));
        mQuestion.set(state.getString("ServerSessionQuery", mQuestion.get()));
    }
}
