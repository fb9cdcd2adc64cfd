/*
 * Names the four screen kinds: main, splash, initial and game.
 */
package unnamed;

public enum FragmentTypes {
    MAIN, SPLASH, INITIAL, GAME
}
