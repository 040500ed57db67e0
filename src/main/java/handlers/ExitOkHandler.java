/*
 * Calls finish on the fragment's main activity when invoked, then returns Unit.
 */
package handlers;

import com.pellania.audioextractor.fragments.ChooseVideoFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Yes of the exit prompt: closes the activity.
 */
public final class ExitOkHandler extends Lambda<Unit> implements Function0<Unit> {
    public final ChooseVideoFragment fragment;

    public ExitOkHandler(ChooseVideoFragment fragment) {
        // The 0 is the arity Lambda records, matching Function0's lack of arguments.
        super(0);
        this.fragment = fragment;
    }

    @Override
    public final Unit invoke() {
        fragment.getMainActivity().finish();
        // Unit.INSTANCE is the single value Function0<Unit> must return.
        return Unit.INSTANCE;
    }
}
