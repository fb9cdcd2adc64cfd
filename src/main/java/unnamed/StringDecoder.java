package unnamed;

/**
 * Stands where the app decodes its hidden strings. It decodes nothing: the hidden strings stay
 * hidden, and decode returns its argument unchanged.
 */
public final class StringDecoder {
    private StringDecoder() {
    }

    public static String decode(String value) {
        return value;
    }
}
