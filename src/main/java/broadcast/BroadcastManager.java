/*
 * getInstance builds one shared manager on the application context. sendBroadcast finds the
 * records for the intent's action in actions and matches each filter while holding the receivers
 * lock. It then posts a single runnable that delivers to the matched records later.
 */
package broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app's own local broadcast manager: broadcasts stay inside the process and are delivered on
 * the main thread. Registration edits receivers and actions under the receivers lock.
 */
public final class BroadcastManager {

    public static final class ReceiverRecord {
        public final IntentFilter filter;
        public final BroadcastReceiver receiver;
        /**
         * Read at delivery time, so a record marked dead after a send but before delivery receives
         * nothing.
         */
        public boolean dead;

        public ReceiverRecord(IntentFilter filter, BroadcastReceiver receiver) {
            this.filter = filter;
            this.receiver = receiver;
        }
    }

    private static BroadcastManager instance;

    public final HashMap<BroadcastReceiver, ArrayList<ReceiverRecord>> receivers = new HashMap<>();
    public final HashMap<String, ArrayList<ReceiverRecord>> actions = new HashMap<>();
    private final Context appContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BroadcastManager(Context context) {
        this.appContext = context;
    }

    public static BroadcastManager getInstance(Context context) {
        synchronized (BroadcastManager.class) {
            if (instance == null) {
                // The application context is kept rather than the passed one, so the singleton
                // does not hold on to an activity.
                instance = new BroadcastManager(context.getApplicationContext());
            }
            return instance;
        }
    }

    /**
     * Queues the intent for every live receiver whose filter matches it. Returns false when none
     * matches.
     */
    public boolean sendBroadcast(final Intent intent) {
        // matched is filled under the lock and then handed to the runnable. Later edits to actions
        // do not change who gets this broadcast.
        final ArrayList<ReceiverRecord> matched = new ArrayList<>();
        synchronized (receivers) {
            ArrayList<ReceiverRecord> entries = actions.get(intent.getAction());
            if (entries == null) {
                return false;
            }
            for (ReceiverRecord record : entries) {
                // IntentFilter.match returns a negative code on a mismatch, so >= 0 accepts any
                // kind of match; the last argument is only a log tag.
                if (record.filter.match(intent.getAction(), intent.resolveTypeIfNeeded(appContext.getContentResolver()),
                        intent.getScheme(), intent.getData(), intent.getCategories(), "BroadcastManager") >= 0) {
                    matched.add(record);
                }
            }
        }
        if (matched.isEmpty()) {
            return false;
        }
        // Delivery waits for a later pass of the main loop, even when called on the main thread.
        // So sendBroadcast returns before any onReceive runs.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ReceiverRecord record : matched) {
                    // A receiver unregistered after the send is skipped.
                    if (!record.dead) {
                        record.receiver.onReceive(appContext, intent);
                    }
                }
            }
        });
        return true;
    }
}
