/*
 * Handles a choice from a swipe-lock control given as a view id: it sets the shared swipe-lock
 * flag, persists it, applies it to the activity and shows a short toast naming the new state.
 */
package app.audioextractor.handlers;

import android.view.Gravity;
import android.widget.Toast;

import com.pellania.audioextractor.MainActivity;
import com.pellania.audioextractor.R;
import com.pellania.audioextractor.fragments.MainFragment;

import app.media.AppViewModel;
import app.media.ViewUtilsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class LockSwipeToggleTask extends Lambda<Unit> implements Function1<Integer, Unit> {
    public final MainFragment fragment;

    public LockSwipeToggleTask(MainFragment mainFragment) {
        super(1);
        this.fragment = mainFragment;
    }

    @Override
    public final Unit invoke(Integer num) {
        MainFragment mainFragment = this.fragment;
        // Only the lock_swipe id locks; any other id, including an unexpected one, is treated as
        // unlocking.
        boolean locked = num.intValue() == R.id.lock_swipe;
        AppViewModel.swipeLocked = locked;
        // Persisted under the "stk_lsw" key from the static flag just written, so after this call
        // the stored value and AppViewModel.swipeLocked agree.
        ViewUtilsKt.putBooleanPref(mainFragment.getMainActivity(), "stk_lsw", AppViewModel.swipeLocked);
        mainFragment.getMainActivity().setSwipeLocked(locked);
        if (locked) {
            MainActivity activity = mainFragment.getMainActivity();
            Toast toast = Toast.makeText(activity, activity.getString(R.string.side_swipe_locked), Toast.LENGTH_SHORT);
            // Both branches place the toast at the top edge, pushed down by the dp64 dimension,
            // and differ only in the message shown.
            toast.setGravity(Gravity.TOP, 0, activity.getResources().getDimensionPixelOffset(R.dimen.dp64));
            toast.show();
        } else {
            MainActivity activity = mainFragment.getMainActivity();
            Toast toast = Toast.makeText(activity, activity.getString(R.string.side_swipe_unlocked), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 0, activity.getResources().getDimensionPixelOffset(R.dimen.dp64));
            toast.show();
        }
        return Unit.INSTANCE;
    }
}
