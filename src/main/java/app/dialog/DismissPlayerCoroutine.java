/*
 * Coroutine body that dismisses a CustomPlayerDialog when launched; it has no suspension points,
 * so invoke creates a fresh instance and runs invokeSuspend straight to completion.
 */
package app.dialog;

import app.util.CommonUtils;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

@DebugMetadata(c = "com.pellania.audioextractor.dialogs.CustomPlayerDialog$onViewCreated$1$1", f = "CustomPlayerDialog.kt", l = {}, m = "invokeSuspend")
public final class DismissPlayerCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {

    public DismissPlayerCoroutine(CustomPlayerDialog dialog, Continuation<? super DismissPlayerCoroutine> continuation) {
        // Arity 2 matches the Function2 signature of scope plus continuation.
        super(2, (Continuation) continuation);
        this.dialog = dialog;
    }

    public final CustomPlayerDialog dialog;

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        // The value argument is ignored; each call gets a new instance bound to the same dialog.
        return (Continuation<Unit>) (Continuation) new DismissPlayerCoroutine(this.dialog, (Continuation<? super DismissPlayerCoroutine>) completion);
    }

    @Override
    public final Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        return ((DismissPlayerCoroutine) (Continuation) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CommonUtils.throwOnFailure(result);
        // Dismissing leads to the dialog's onDismiss, which stops and releases its player.
        dialog.dismiss();
        return Unit.INSTANCE;
    }
}
