/*
 * Singleton zero-argument callback, used as the cancel dialog's dismiss handler, that resets the
 * shared AudioCreatorService.cancelled flag to false and returns Unit.
 */
package com.pellania.audioextractor.fragments;

import com.pellania.audioextractor.AudioCreatorService;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class CancelDismissAction extends Lambda<Unit> implements Function0<Unit> {
    public static final CancelDismissAction INSTANCE;

    public CancelDismissAction() {
        super(0);
    }

    static {
        INSTANCE = new CancelDismissAction();
    }

    @Override
    public final Unit invoke() {
        // No native cancel call is made here, so dismissing only resets the flag.
        AudioCreatorService.cancelled = false;
        return Unit.INSTANCE;
    }
}
