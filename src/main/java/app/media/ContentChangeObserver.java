/*
 * Forwards each change notification's selfChange flag to a Kotlin callback, delivered through the
 * Handler given to the constructor.
 */
package app.media;

import android.database.ContentObserver;
import android.os.Handler;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ContentChangeObserver extends ContentObserver {
    public final Function1<Boolean, Unit> callback;

    public ContentChangeObserver(Function1<? super Boolean, Unit> block, Handler handler) {
        super(handler);
        this.callback = (Function1<Boolean, Unit>) block;
    }

    @Override
    public final void onChange(boolean selfChange) {
        Function1<Boolean, Unit> callback = this.callback;
        // A null callback turns notifications into no-ops instead of throwing.
        if (callback != null) {
            callback.invoke(selfChange);
        }
    }
}
