/*
 * Binds an already inflated fr_my_audios view: bind requires the recycler_view child, throwing
 * with its resource name when it is absent, and keeps it together with the root cast to
 * FrameLayout.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.pellania.audioextractor.R;

/**
 * View binding of fr_my_audios.
 */
public final class FragmentMyAudiosBinding {
    public final FrameLayout mainLayout;
    public final RecyclerView recyclerView;

    public FragmentMyAudiosBinding(FrameLayout mainLayout, RecyclerView recyclerView) {
        this.mainLayout = mainLayout;
        this.recyclerView = recyclerView;
    }

    public static FragmentMyAudiosBinding bind(View root) {
        RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(root, R.id.recycler_view);
        if (recyclerView == null) throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(R.id.recycler_view)));
        // No inflate exists here, so the caller supplies a root whose class is FrameLayout or a
        // subclass, or this cast fails.
        return new FragmentMyAudiosBinding((FrameLayout) root, recyclerView);
    }
}
