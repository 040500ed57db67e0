/*
 * A coroutine body that reads a saved session bundle from session.txt in the app's files directory
 * and, if one is found, restores it into the activity. It returns Unit when a session was restored
 * or when reading or restoring threw. It returns null when no bundle was read. create and invoke
 * each build a fresh task on the same activity.
 */
package app.media;

import android.content.Context;
import android.os.Bundle;

import com.pellania.audioextractor.MainActivity;

import java.io.File;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

@DebugMetadata(
        c = "com.pellania.audioextractor.MainActivity$restoreSessionSuspender$2",
        f = "MainActivity.kt",
        l = {}, m = "invokeSuspend")
public final class RestoreSessionTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;

    @Override
    public final Object invokeSuspend(final Object result) {
        ResultKt.throwOnFailure(result);
        Unit unitHolder = null;
        try {
            Context context = activity;
            Intrinsics.checkNotNullParameter(context, "context");
            Bundle session = MainActivity.SessionHelper.readSessionBundle(new File(context.getFilesDir(), "session.txt"));
            if (session != null) {
                MainActivity.restoreSession(activity, session);
                unitHolder = Unit.INSTANCE;
            }
        } catch (Exception e) {
            e.printStackTrace();
            unitHolder = Unit.INSTANCE;
        }
        return unitHolder;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        return (Continuation) (new RestoreSessionTask(activity, (Continuation) completion));
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        return new RestoreSessionTask(activity, (Continuation) completion).invokeSuspend(Unit.INSTANCE);
    }

    public RestoreSessionTask(MainActivity mainActivity, Continuation<? super RestoreSessionTask> completion) {
        super(2, (Continuation) completion);
        activity = mainActivity;
    }
}
