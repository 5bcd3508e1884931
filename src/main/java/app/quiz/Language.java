/*
 * Pairs a language code with a display name; ALL is a fixed list that also holds the shared
 * ENGLISH and UNKNOWN instances.
 */
package app.quiz;

public final class Language {
    public static final Language ENGLISH = new Language("", "English");

    public static final Language UNKNOWN = new Language("", "");

    public static final Language[] ALL = new Language[] {
        new Language("", "Catal\u00e0"),
        new Language("", "Deutsch"),
        ENGLISH,
        new Language("", "Espa\u00f1ol"),
        new Language("", "Euskara"),
        new Language("", "Fran\u00e7ais"),
        new Language("", "Italiano"),
        new Language("", "Magyar"),
        new Language("", "Polski"),
        new Language("", "Portugu\u00eas"),
        new Language("", "Sloven\u0161\u010dina"),
        new Language("", ""),
        new Language("", ""),
        new Language("", ""),
        new Language("", ""),
        UNKNOWN,
        new Language("", "Bahasa Indonesia")
    };

    public final String code;
    public final String displayName;

    public Language(String code, String displayName) {
        this.code = code;
        this.displayName = displayName;
    }

    /**
     * Upper-cases the code unless it matches one of three excluded values. In that case the
     * display name's first two letters are used, upper-cased, so Deutsch gives DE, and the display
     * name needs at least two characters.
     */
    public String getCode() {
        return !code.equals("") && !code.equals("") && !code.equals("") ?
            code.toUpperCase() : displayName.substring(0, 2).toUpperCase();
    }

}
