/*
 * Dismisses a VideoPlayerDialog as a coroutine body; it is launched when the dialog has no media
 * item to play. Like DismissOnError it runs in one step without suspending. Unlike DismissOnError,
 * it calls no failure callback, so only the dialog's own dismiss handling follows.
 */
package app.dialog;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

@DebugMetadata(
        c = "com.pellania.audioextractor.dialogs.VideoPlayerDialog$onViewCreated$1",
        f = "VideoPlayerDialog.kt",
        l = {},
        m = "invokeSuspend"
)
public final class DismissOnMissingMedia extends SuspendLambda implements Function2<Object, Object, Object> {

    public final VideoPlayerDialog dialog;

    @Override
    public final Object invoke(Object o, Object o2) {
        VideoPlayerDialog dialog1 = this.dialog;
        Continuation<? super Unit> continuation = (Continuation<? super Unit>) o2;

        return (new DismissOnMissingMedia(dialog1, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    public DismissOnMissingMedia(VideoPlayerDialog dialog, Continuation<? super Unit> continuation) {
        // Arity 2 matches the Function2 contract; the continuation is where the coroutine resumes
        // after invokeSuspend returns.
        super(2, (Continuation) continuation);
        this.dialog = dialog;
    }

    @Override
    public final Continuation<Unit> create(final Object o, final Continuation<?> completion) {
        return (Continuation<Unit>) (Continuation) (new DismissOnMissingMedia(this.dialog, (Continuation<? super Unit>) completion));
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        // Any failure carried by $result is rethrown here, so the dismissal runs only on a normal
        // resume.
        ResultKt.throwOnFailure($result);
        this.dialog.dismiss();
        return Unit.INSTANCE;
    }
}
