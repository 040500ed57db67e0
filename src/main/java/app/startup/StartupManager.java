/*
 * Creates app components at startup from initializer classes listed in metadata, through one
 * lazily created shared instance. discoverInitializers treats each metadata key whose value equals
 * the androidx_startup string as a class name, keeps the classes implementing StartupInitializer,
 * and then initializes each discovered class. initialize builds a component only after its
 * declared dependencies, depth first, and caches each result in initializedValues, so a class
 * requested twice is created once. A set of classes still being built is passed down the recursion
 * to catch dependency cycles.
 */
package app.startup;

import android.content.Context;
import android.os.Bundle;

import androidx.tracing.Trace;

import com.applovin.mediation.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class StartupManager {
    /**
     * Holds the application context, so the singleton never keeps an activity that passed itself
     * in.
     */
    public final Context appContext;

    /**
     * Initializer classes found by discoverInitializers; being a set, it keeps repeated
     * discoveries from adding duplicates.
     */
    public final HashSet discoveredClasses;

    /**
     * Maps each initializer class to the object its create returned. The presence of a key means
     * that component is finished.
     */
    public final HashMap initializedValues;

    public static final Object lock = new Object();

    public static volatile StartupManager instance;

    /**
     * Double-checked locking: the volatile field lets later callers skip the lock, and the second
     * check inside it stops two racing first callers from both constructing. Once the instance
     * exists, the context passed by later calls is ignored.
     */
    public static StartupManager getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new StartupManager(context);
                }
            }
        }
        return instance;
    }

    public StartupManager(Context context) {
        this.appContext = context.getApplicationContext();
        this.discoveredClasses = new HashSet();
        this.initializedValues = new HashMap();
    }

    // Collects initializer classes declared in the given metadata and initializes them
    public final void discoverInitializers(Bundle meta) {
        String startupValue = this.appContext.getString(R.string.androidx_startup);
        if (meta != null) {
            try {
                HashSet initializing = new HashSet();
                Set keys = meta.keySet();
                Iterator iterator = keys.iterator();

                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    // Only entries whose string value equals the startup marker count. getString
                    // with a null default makes entries with non-string values fail the equals
                    // test.
                    if (startupValue.equals(meta.getString(key, null))) {
                        // A listed name with no matching class throws ClassNotFoundException,
                        // which is rethrown below as StartupException and stops discovery.
                        Class clazz = Class.forName(key);
                        if (StartupInitializer.class.isAssignableFrom(clazz)) {
                            this.discoveredClasses.add(clazz);
                        }
                    }
                }

                // One initializing set is shared by all roots. Each component is removed from it
                // when it finishes, so the set holds only the chain currently being built.
                iterator = this.discoveredClasses.iterator();

                while (iterator.hasNext()) {
                    Class clazz = (Class) iterator.next();
                    this.initialize(clazz, initializing);
                }
            } catch (ClassNotFoundException e) {
                throw new StartupException(e);
            }
        }
    }

    // Creates the component after its dependencies; the set tracks components in progress to detect cycles.
    // Synchronized, so threads sharing the singleton create each component once.
    public final synchronized <T> T initialize(Class<? extends StartupInitializer<?>> component, Set<Class<?>> initializing) {
        boolean traced = Trace.isEnabled();

        Object value;
        try {
            if (traced) {
                Trace.beginSection(component.getSimpleName());
            }

            // Example: if A depends on B and B depends on A, initializing A adds A, recursing into
            // B adds B, and B's dependency A is then found in the set. Thrown inside a nested
            // call, this error reaches the caller wrapped in StartupException by that caller's
            // catch.
            if (initializing.contains(component)) {
                String message = String.format("Cannot initialize %s. Cycle detected.", component.getName());
                throw new IllegalStateException(message);
            }

            Object result;
            if (!this.initializedValues.containsKey(component)) {
                initializing.add(component);

                try {
                    // Each initializer needs a no-argument constructor. Reflection failures, and
                    // any error from dependencies or create, are wrapped in StartupException
                    // below.
                    Object created = component.getDeclaredConstructor().newInstance();
                    StartupInitializer initializer = (StartupInitializer) created;
                    List dependencies = initializer.dependencies();
                    if (!dependencies.isEmpty()) {
                        Iterator dependencyIterator = dependencies.iterator();

                        while (dependencyIterator.hasNext()) {
                            Object dependency = dependencyIterator.next();
                            Class dependencyClass = (Class) dependency;
                            // Dependencies that already exist are skipped, so a shared dependency
                            // is built once no matter how many components list it.
                            if (!this.initializedValues.containsKey(dependencyClass)) {
                                this.initialize(dependencyClass, initializing);
                            }
                        }
                    }

                    result = initializer.create(this.appContext);
                    // The class leaves the in-progress set before it is cached, so a later request
                    // finds it in the cache instead of tripping the cycle check, which runs first.
                    initializing.remove(component);
                    this.initializedValues.put(component, result);
                } catch (Throwable throwable) {
                    throw new StartupException(throwable);
                }
            } else {
                result = this.initializedValues.get(component);
            }

            value = result;
        } finally {
            Trace.endSection();
        }

        return (T) value;
    }
}
