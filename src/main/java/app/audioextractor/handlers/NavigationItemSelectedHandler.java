package app.audioextractor.handlers;

import com.pellania.audioextractor.R;
import com.pellania.audioextractor.fragments.MainFragment;

import app.media.ToolbarAction;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class NavigationItemSelectedHandler extends Lambda<Unit> implements Function1<ToolbarAction, Unit> {
    public final MainFragment this$0;

    public NavigationItemSelectedHandler(MainFragment mainFragment) {
        super(1);
        this.this$0 = mainFragment;
    }

    @Override
    public final Unit invoke(ToolbarAction toolbarAction) {
        // The contextual menu is hidden for every action, whichever branch handles it.
        this.this$0.getMainActivity().hideContextualMenu();
        int i = toolbarAction.id;
        if (i == R.id.action_show_voice_markers) {
            this.this$0.handleActionMenuItem(i);
        } else if (i == R.id.nav_clear_voice_filters) {
            this.this$0.handleNavFilterItem(i);
        } else {
            // Only ids that fall through to handleQuickButton refresh the panels and menu items.
            // The two special ids skip that refresh.
            this.this$0.handleQuickButton(i);
            this.this$0.updatePanels();
            this.this$0.updateMenuItems(true);
        }
        return Unit.INSTANCE;
    }
}
