/*
 * Singleton zero-argument callback, wired as the "yes" button of the cancel dialog, that clears
 * AudioCreatorService.cancelled and then calls JNI.Companion.cancelAudioCreation.
 */
package com.pellania.audioextractor.fragments;

import com.pellania.audioextractor.AudioCreatorService;
import com.pellania.audioextractor.JNI;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class CancelYesAction extends Lambda<Unit> implements Function0<Unit> {
    public static final CancelYesAction INSTANCE;

    public CancelYesAction() {
        super(0);
    }

    static {
        INSTANCE = new CancelYesAction();
    }

    @Override
    public final Unit invoke() {
        // The flag is cleared before the native call, the same reset the other two dialog actions
        // make.
        AudioCreatorService.cancelled = false;
        JNI.Companion.cancelAudioCreation();
        return Unit.INSTANCE;
    }
}
