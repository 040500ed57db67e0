package appbar;

import androidx.appcompat.app.ActionBar;

/**
 * The activity's action bar, as the screens reach it through MainActivity.getAppBar().
 */
public final class AppBar {
    public final ActionBar actionBar;

    public AppBar(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public final void setHomeAsUpEnabled(boolean enabled) {
        actionBar.setDisplayHomeAsUpEnabled(enabled);
    }
}
