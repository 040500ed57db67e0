package app.audioextractor.handlers;

import android.view.View;

import com.pellania.audioextractor.fragments.MainFragment;

/**
 * Mode 0 routes the clicked view's id to handleQuickButton. Any other mode passes the view itself
 * to dismissSliderView.
 */
public final class ViewClickHandler implements View.OnClickListener {
    public final int mode;
    public final MainFragment fragment;

    public ViewClickHandler(MainFragment mainFragment, int mode) {
        this.mode = mode;
        this.fragment = mainFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                fragment.handleQuickButton(view.getId());
                break;
            }
            default: {
                fragment.dismissSliderView(view);
                break;
            }
        }
    }
}
