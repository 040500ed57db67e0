/*
 * Singleton zero-argument callback, wired as the "no" button of the cancel dialog, that resets
 * AudioCreatorService.cancelled to false and returns Unit without calling the native cancel.
 */
package com.pellania.audioextractor.fragments;

import com.pellania.audioextractor.AudioCreatorService;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class CancelNoAction extends Lambda<Unit> implements Function0<Unit> {
    public static final CancelNoAction INSTANCE;

    public CancelNoAction() {
        super(0);
    }

    static {
        INSTANCE = new CancelNoAction();
    }

    @Override
    public final Unit invoke() {
        AudioCreatorService.cancelled = false;
        return Unit.INSTANCE;
    }
}
