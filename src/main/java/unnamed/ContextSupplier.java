/*
 * Lets a Context be passed wherever a ValueProvider of Context is expected.
 */
package unnamed;

import android.content.Context;

/**
 * Supplies the Context it was given.
 */
public final class ContextSupplier implements ValueProvider<Context> {
    /**
     * Fixed at construction, so get returns the same instance every time.
     */
    private final Context context;

    public ContextSupplier(Context context) {
        this.context = context;
    }

    @Override
    public Context get() {
        return context;
    }
}
