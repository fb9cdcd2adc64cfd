/*
 * Holds a mutable on/off flag, set at construction.
 */
package unnamed;

public final class FeatureFlag {
    public boolean enabled;

    public FeatureFlag(boolean enabled) {
        this.enabled = enabled;
    }
}
