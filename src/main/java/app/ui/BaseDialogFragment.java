package app.ui;

import androidx.appcompat.app.AppCompatDialogFragment;

/**
 * Base of the app's dialogs, over AppCompat's dialog fragment.
 */
public class BaseDialogFragment extends AppCompatDialogFragment {
}
