package unnamed;

/**
 * Receives the letters typed on the keyboard.
 */
public interface GameFragmentListener {
    void onLetterEntered(String letter);
}
