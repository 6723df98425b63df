package unnamed;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

/**
 * Base of the *IntentBuilder classes: holds an intent for the given activity class, collects
 * extras and starts it from the given context. Each extra setter returns the concrete builder
 * for chaining.
 */
public abstract class IntentBuilder<I extends IntentBuilder<I>> {

    protected final Context context;
    protected final Intent intent;

    public IntentBuilder(Context context, Class<?> clazz) {
        this.context = context;
        this.intent = new Intent(context, clazz);
    }

    @SuppressWarnings("unchecked")
    public I put(String name, Serializable value) {
        intent.putExtra(name, value);
        return (I) this;
    }

    public I extra(String name, Serializable value) {
        return put(name, value);
    }

    public void start() {
        context.startActivity(intent);
    }
}
