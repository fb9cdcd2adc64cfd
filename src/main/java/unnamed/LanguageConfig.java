package unnamed;

/**
 * The content languages the app offers puzzles in.
 */
public class LanguageConfig {

    private static final String[] LANGUAGES = {"en", "es"};

    public static String[] getLanguages() {
        return LANGUAGES;
    }

    public static int getLanguageCount() {
        return LANGUAGES.length;
    }
}
