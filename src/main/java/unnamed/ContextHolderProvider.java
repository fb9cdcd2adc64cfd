/*
 * Wraps the Context from a delegate provider in a fresh ContextHolder on each get call.
 */
package unnamed;

import android.content.Context;

public final class ContextHolderProvider implements ValueProvider {
    public final ValueProvider<Context> provider;

    public ContextHolderProvider(ValueProvider<Context> provider) {
        this.provider = provider;
    }

    @Override
    public final Object get() {
        // The cast throws ClassCastException unless provider is a ContextSupplier.
        Context context = ((ContextSupplier) provider).get();
        return new ContextHolder(context);
    }
}
