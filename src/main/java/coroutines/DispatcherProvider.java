package coroutines;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

/**
 * Dispatcher for short work started from a screen: the main thread.
 */
public final class DispatcherProvider {
    public static final CoroutineDispatcher dispatcher = Dispatchers.getMain();

    private DispatcherProvider() {
    }
}
