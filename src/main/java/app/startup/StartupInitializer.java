package app.startup;

import android.content.Context;

import java.util.List;

/**
 * A component that {@link StartupManager} creates once, after the initializers it depends on.
 */
public interface StartupInitializer<T> {

    /**
     * Creates the component; the values of its dependencies are already cached by then.
     */
    T create(Context context);

    /**
     * The initializer classes to create before this one; an empty list if none.
     */
    List<Class<? extends StartupInitializer<?>>> dependencies();
}
