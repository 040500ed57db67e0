/*
 * Dismisses a VideoPlayerDialog and then runs its onFailed callback, as a coroutine body launched
 * from the dialog's lifecycle scope. Both invoke and create build a fresh instance bound to the
 * same dialog. invokeSuspend then does all the work in one step, with no suspension points.
 */
package app.dialog;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

@DebugMetadata(
        c = "com.pellania.audioextractor.dialogs.VideoPlayerDialog$onViewCreated$2",
        f = "VideoPlayerDialog.kt",
        l = {},
        m = "invokeSuspend"
)
public final class DismissOnError extends SuspendLambda implements Function2<Object, Object, Object> {

    public final VideoPlayerDialog dialog;

    @Override
    public final Object invoke(Object o, Object o2) {
        VideoPlayerDialog dialog1 = this.dialog;
        // The first argument is ignored; only the continuation is taken from the call and handed
        // to the new instance, which runs at once with Unit as its result.
        Continuation<? super Unit> continuation = (Continuation<? super Unit>) o2;

        return (new DismissOnError(dialog1, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    public DismissOnError(VideoPlayerDialog dialog, Continuation<? super Unit> continuation) {
        super(2, (Continuation) continuation);
        this.dialog = dialog;
    }

    @Override
    public final Continuation<Unit> create(final Object o, final Continuation<?> completion) {
        return (Continuation<Unit>) (Continuation) (new DismissOnError(this.dialog, (Continuation<? super Unit>) completion));
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        // Rethrows the failure carried by $result, if there is one, before the dialog is touched.
        ResultKt.throwOnFailure($result);
        // Dismissal is requested before the callback, so onFailed runs with the dialog already
        // closing; a null onFailed only skips the callback.
        this.dialog.dismiss();
        Function0<Unit> function0 = this.dialog.onFailed;
        if (function0 != null) {
            function0.invoke();
        }
        return Unit.INSTANCE;
    }
}
