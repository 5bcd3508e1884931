/*
 * Names the fifteen setting fields of a test, from its name, grades and dates to the test options
 * and public setting.
 */
package app.grades;

public enum SettingField {
    TEST_NAME,
    GRADES,
    DISCARDS,
    EXEMPTIONS,
    DATE_ASSIGNED,
    DATE_EXPIRES,
    TIME_LIMIT,
    TESTOPTIONS_STRICT_CLOCK,
    TESTOPTIONS_MINSCORE,
    TESTOPTIONS_ALLOW_RETRIES,
    TESTOPTIONS_RESULTS,
    TESTOPTIONS_NAVIGATION,
    TESTOPTIONS_STATUS,
    TESTOPTIONS_ANIMATION,
    PUBLIC_SETTING;
}
