package app.grades;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.quiz.Section;
import org.dorralia.tqmobclient.TQApplication;

public final class UpdateRecorder {
	public static final HashMap sidUpdaters = new HashMap();
	public static final HashMap cidUpdaters = new HashMap();
	public static final HashMap cidUpdatersByClass = new HashMap();
	public static final HashMap instructorUpdaters = new HashMap();
	public static final HashMap instructorKeyUpdaters = new HashMap();

	
	/**
	 * Synchronization gives one recorder per key in each map. This method and getCidClassUpdater
	 * build the same key but use different maps, so they return different recorders for one dbn
	 * and cid.
	 */
	public synchronized static UpdateRecorder getClassUpdater(int dbn, int cid) {
		String key = buildKey("cid", dbn, cid);
		final HashMap updaters = cidUpdaters;
		if (!updaters.containsKey(key)) {
			UpdateRecorder updater = new UpdateRecorder(key);
			updaters.put(key, updater);
		}
		UpdateRecorder updater = (UpdateRecorder)(updaters.get(key));
		return updater;
	}

	
	public synchronized static UpdateRecorder getCidClassUpdater(int dbn, int cid) {
		
		String key = buildKey("cid", dbn, cid);
		final HashMap updaters = cidUpdatersByClass;
		if (!updaters.containsKey(key)) {
			UpdateRecorder updater = new UpdateRecorder(key);
			updaters.put(key, updater);
		}
		UpdateRecorder updater = (UpdateRecorder)(updaters.get(key));
		return updater;
	}
	
	
	public synchronized static UpdateRecorder getSidUpdater(int dbn, int sid) {
		
		String key = buildKey("sid", dbn, sid);
		final HashMap updaters = sidUpdaters;
		if (!updaters.containsKey(key)) {
			UpdateRecorder updater = new UpdateRecorder(key);
			updaters.put(key, updater);
		}
		final UpdateRecorder updater = (UpdateRecorder)(updaters.get(key));
		return updater;
	}
	
	
	/**
	 * Returns the updater used to report activity related to all the sections
	 * associated by the current instructor.
	 */
	public synchronized static UpdateRecorder getInstructorUpdater(List sections) {
		final String key = buildInstructorKey(sections);
		final HashMap updaters = instructorKeyUpdaters;
		if (!updaters.containsKey(key)) {
			UpdateRecorder updater = new UpdateRecorder(key);
			updaters.put(key, updater);
		}
		final UpdateRecorder updater = (UpdateRecorder)(updaters.get(key));
		return updater;
	}

	public static long now() {
		return new Date().getTime();
	}

	public static String buildKey(String fieldName, int path, int value) {
		// For example, buildKey("cid", 3, 42) gives "cid_3_42". The key is also the
		// SharedPreferences entry read by getLastUpdate.
		return fieldName + "_" + Integer.toString(path) + "_" + Integer.toString(value);
	}


	/**
	 * Returns the key for an updater that records updates of any of a specific set of instructor sections.
	 * The key is built in such a way that the value should be same regardless of the order of the instructor classes.
	 */
	public static String buildInstructorKey(Collection instructorSections) {
		/*
		 * The same key must be built regardless of the order of the instructor classes, so the
		 * sections are sorted first.
		 */
		final ArrayList list = new ArrayList(instructorSections);
		// Sorting requires the sections to be mutually comparable. Two sections with order 2 and
		// 5, sorted that way, give "InstructorClassesUpdaterKey_2_5". An empty collection gives
		// just the prefix.
		Collections.sort(list);
		String result = "InstructorClassesUpdaterKey";
		for (Iterator iter = list.iterator(); iter.hasNext(); ) {
			final Section section = (Section)iter.next();
			result += "_" + section.order;
		}
		return result;
	}



	public Long lastUpdated;
	public final String key;


	public UpdateRecorder(String key) {
		this.key = key;
	}

	public synchronized long getLastUpdate() {
		// The stored time is read once from "UpdateRecorderPrefs" and then cached. A key never
		// stored reads as 0, so elapsed time is the full current time and the recorder is stale.
		if (lastUpdated == null) {
			SharedPreferences cache = TQApplication.appContext.getSharedPreferences("UpdateRecorderPrefs", Context.MODE_PRIVATE);
			this.lastUpdated = Long.valueOf(cache.getLong(key, 0));
		}
		return lastUpdated.longValue();
	}

	/** Stores now as the time of the last update under this recorder's key. */
	public synchronized void recordUpdate() {
		this.lastUpdated = Long.valueOf(now());
		TQApplication.appContext.getSharedPreferences("UpdateRecorderPrefs", Context.MODE_PRIVATE)
				.edit().putLong(key, lastUpdated.longValue()).apply();
	}

	/**
	 * Returns whether the associated content should be considered stale since it has been
	 * more than a minute since last updated.
	 */
	public synchronized boolean isStale() {
		// 60 * 1000 = 60,000 ms. Content counts as stale only when strictly more time than that
		// has passed.
		long minute = 60 * 1000;
		long elapsed = elapsedSinceUpdate();
		boolean stale = elapsed > minute;
		return stale;
	}

	public synchronized long elapsedSinceUpdate() {
		long stored = getLastUpdate();
		long now = now();
		// Both times are in milliseconds. If the clock moves back, elapsed is negative and the
		// content does not count as stale.
		long elapsed = now - stored;
		return elapsed;
	}
}
