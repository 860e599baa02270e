/*
 * Each get call asks the delegate for a Context and wraps it in a new ContextBoundObject; if the
 * delegate returns anything other than a Context, the cast fails.
 */
package unnamed;

import android.content.Context;

public final class ContextBoundFactory implements Provider {
    public final Provider delegate;

    @Override
    public final Object get() {
        Context context = (Context) delegate.get();
        return new ContextBoundObject(context);
    }

    public ContextBoundFactory(DelegateProvider delegate) {
        this.delegate = delegate;
    }
}
