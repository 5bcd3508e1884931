/*
 * Runs a database query off the main thread and hands the result to a callback on the main
 * handler. Kind 0 loads the rows into a TestListLoader, and any other kind collects them into a
 * CursorRowList.
 */
package app.grades;

import app.db.QuizDatabase;

public final class BackgroundQueryTask implements Runnable {
	public final int queryKind;
	public final String query;
	public final Callback callback;
	
	
	
	public BackgroundQueryTask(String query, Callback
			callback, int queryKind) {
		this.queryKind = queryKind;
		this.query = query;
		this.callback = callback;
	}
	
	
	@Override
	public final void run() {
		switch (queryKind) {
		case 0:
			int callbackId = OpenTestListFragment.NO_REQUEST;

			final TestListLoader loader = new TestListLoader(callbackId);
			QuizDatabase.getInstance().consumeQuery(loader, query);

			// The callback is posted rather than called directly, so it runs on the main handler's
			// thread after the query has finished filling the loader.
			BackgroundTask.mainHandler.post(() -> this.callback.onResult(loader));
			break;
				
		default:
			final CursorRowList results = new CursorRowList();
			QuizDatabase.getInstance().consumeQuery(results, query);

			BackgroundTask.mainHandler.post(new ListCallbackRunner(this.callback, results, 2));
			break;
		}
	}
}
