package app.dialog;

/**
 * Actions that can be taken on a question
 */
public enum QuestionAction {
	/**
	 * First constant, so its ordinal is 0; names neither edit nor delete.
	 */
	UNKNOWN_TYPE,
	/**
	 * Edit question action
	 */
	EDIT_QUESTION,
	/**
	 * Delete question action
	 */
	DELETE_QUESTION
}
