/*
 * Dispatches a toolbar action to the fragment by its id, hiding the activity's contextual menu
 * first for every action.
 */
package app.audioextractor.handlers;

import com.pellania.audioextractor.R;
import com.pellania.audioextractor.fragments.MainFragment;

import app.media.ToolbarAction;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class NavigationItemSelectedHandler extends Lambda<Unit> implements Function1<ToolbarAction, Unit> {
    public final MainFragment fragment;

    public NavigationItemSelectedHandler(MainFragment mainFragment) {
        super(1);
        this.fragment = mainFragment;
    }

    @Override
    public final Unit invoke(ToolbarAction toolbarAction) {
        this.fragment.getMainActivity().hideContextualMenu();
        int id = toolbarAction.id;
        if (id == R.id.action_show_voice_markers) {
            this.fragment.handleActionMenuItem(id);
        } else if (id == R.id.nav_clear_voice_filters) {
            this.fragment.handleNavFilterItem(id);
        } else {
            this.fragment.handleQuickButton(id);
            this.fragment.updatePanels();
            this.fragment.updateMenuItems(true);
        }
        return Unit.INSTANCE;
    }
}
