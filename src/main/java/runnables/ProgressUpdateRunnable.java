package runnables;

import com.pellania.audioextractor.fragments.ChooseVideoFragment;

/**
 * Back press of the choose-video screen deferred while its list was scrolling (kind 4): the scroll
 * has been stopped, so the back press now runs.
 */
public final class ProgressUpdateRunnable implements Runnable {
    public final ChooseVideoFragment fragment;
    public final int kind;

    public ProgressUpdateRunnable(ChooseVideoFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void run() {
        fragment.searching = false;
        fragment.onRefresh();
    }
}
