/*
 * Static helpers used from activities, fragments and views. They show yes/no and OK dialogs
 * through MyAlertDialog, and read and write default preferences through PreferenceStore on the
 * application context. They also measure the display across API levels, and show, hide, fade or
 * dim views and menu items. Show, hide and fade also set the view's enabled state, so hidden views
 * stop taking input.
 */
package app.media;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.fragment.app.FragmentActivity;

import app.checks.NullChecks;
import app.dialog.MyAlertDialog;
import app.prefs.PreferenceStore;

import com.pellania.audioextractor.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * A few useful extension functions and other functions for views
 */

public final class ViewUtilsKt {
	
	/**
	 * Resolves the message from resources, then defers to showConfirmation.
	 */
	public static void showConfirmationRes(FragmentActivity fragment, int messageId, Function0<Unit> callback) {
		String string = fragment.getString(messageId);
		showConfirmation(fragment, string, callback);
	}
	
	public static void showAlertRes(FragmentActivity fragment, Integer titleId, Integer messageId) {
		NullChecks.checkParameter(fragment, "<this>");
		// A null resource id yields a null title or message, not a lookup. The alert is cancelable
		// and has no callback.
		showAlert(fragment,
		        titleId != null ? fragment.getResources().getString(titleId.intValue()) : null,
		        messageId != null ? fragment.getResources().getString(messageId.intValue()) : null,
		        true, null);
	}

	/**
	 * Yes and No labels come from resources. callback is stored as the dialog's confirm action,
	 * and the dialog is shown with the tag ConfirmationDialog.
	 */
	public static void showConfirmation(FragmentActivity fragment, String message, final Function0<Unit> callback) {
		MyAlertDialog dialog = new MyAlertDialog();
		dialog.okText = fragment.getString(R.string.yes);
		dialog.cancelText = fragment.getString(R.string.no);
		dialog.message = message;
		dialog.onConfirm = callback;

		dialog.show(fragment.getSupportFragmentManager(), "ConfirmationDialog");

	}

	public static void showAlert(FragmentActivity fragment, String title, String message, boolean cancelable, final Function0<Unit> callback) {
		NullChecks.checkParameter(fragment, "<this>");

		MyAlertDialog dialog = new MyAlertDialog();
		dialog.okText = fragment.getString(R.string.ok);
		dialog.title = title;
		dialog.message = message;
		dialog.onConfirm = callback;
		// cancelable decides whether the dialog can be dismissed without pressing OK.
		dialog.setCancelable(cancelable);

		dialog.show(fragment.getSupportFragmentManager(), "FinalAlertDialog");
	}

	public static boolean getBooleanPref(Context context, String key, boolean defaultValue) {
		NullChecks.checkParameter(context, "<this>");
		// The application context is used, so every caller reads the same default store whatever
		// context it passes.
		return PreferenceStore.getDefault(context.getApplicationContext()).getBoolean(key, defaultValue);
	}

	public static float getDensity(Activity activity) {
		NullChecks.checkParameter(activity, "<this>");
		// From API 17, getRealMetrics measures the full display; older levels fall back to
		// getMetrics.
		if (Build.VERSION.SDK_INT >= 17) {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			getDisplay(activity).getRealMetrics(displayMetrics);
			return displayMetrics.density;
		} else {
			DisplayMetrics displayMetrics2 = new DisplayMetrics();
			getDisplay(activity).getMetrics(displayMetrics2);
			return displayMetrics2.density;
		}
	}

	public static Display getDisplay(Activity activity) {
		NullChecks.checkParameter(activity, "<this>");
		// From API 30, the activity's own display is used; below that, the window manager's
		// default display.
		if (Build.VERSION.SDK_INT >= 30) {
			Display display = activity.getDisplay();
			NullChecks.checkNotNull(display);
			return display;
		}
		Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
		NullChecks.checkExpression(defaultDisplay, "windowManager.defaultDisplay");
		return defaultDisplay;
	}

	public static Point getScreenSize(Activity activity) {
		NullChecks.checkParameter(activity, "<this>");
		Point point = new Point();
		if (Build.VERSION.SDK_INT >= 17) {
			// If reading real metrics throws, the size falls back to getMetrics, the same call
			// used below API 17.
			try {
				DisplayMetrics displayMetrics = new DisplayMetrics();
				getDisplay(activity).getRealMetrics(displayMetrics);
				point.set(displayMetrics.widthPixels, displayMetrics.heightPixels);
			} catch (Exception unused) {
				DisplayMetrics displayMetrics2 = new DisplayMetrics();
				getDisplay(activity).getMetrics(displayMetrics2);
				point.set(displayMetrics2.widthPixels, displayMetrics2.heightPixels);
			}
		}
		else {
			DisplayMetrics displayMetrics3 = new DisplayMetrics();
			getDisplay(activity).getMetrics(displayMetrics3);
			point.set(displayMetrics3.widthPixels, displayMetrics3.heightPixels);
		}
		return point;
	}

	public static String getStringPref(Context context, String key, String defaultValue) {
		NullChecks.checkParameter(context, "<this>");
		return PreferenceStore.getDefault(context.getApplicationContext()).getString(key, defaultValue);
	}

	public static void hideView(View view) {
		NullChecks.checkParameter(view, "<this>");
		view.setEnabled(false);
		// setVisibility is called only when the value changes; the view is disabled either way.
		if (view.getVisibility() != View.GONE) {
			view.setVisibility(View.GONE);
		}
	}
	
	public static void fadeOut(final View view, final Function0<Unit> callback) {
		NullChecks.checkParameter(view, "<this>");
		view.clearAnimation();
		view.setEnabled(false);
		// A view that is already transparent or gone is set to GONE at once and returns here
		// without invoking callback.
		if (view.getAlpha() == 0.0f || view.getVisibility() == View.GONE) {
			view.setVisibility(View.GONE);
			return;
		}
		AlphaAnimation alphaAnimation = new AlphaAnimation(view.getAlpha(), 0.0f);
		alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		// The duration scales with the current alpha. For example, alpha 0.5 fades in 100 ms and
		// alpha 1 in 200 ms.
		alphaAnimation.setDuration((long) (view.getAlpha() * 200));
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				// Visibility becomes GONE only when the fade ends, and only then does the optional
				// callback run.
				view.setVisibility(View.GONE);
				Function0<Unit> endCallback = callback;
				if (endCallback != null) {
					endCallback.invoke();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}

		});
		view.setAnimation(alphaAnimation);
	}

	public static void putBooleanPref(Context context, String key, boolean value) {
		NullChecks.checkParameter(context, "<this>");
		SharedPreferences.Editor edit = PreferenceStore.getDefault(context.getApplicationContext()).edit();
		edit.putBoolean(key, value);
		edit.apply();
	}

	public static void putStringPref(Context context, String key, String value) {
		SharedPreferences.Editor edit = PreferenceStore.getDefault(context.getApplicationContext()).edit();
		edit.putString(key, value);
		edit.apply();
	}

	public static void showMenuItem(MenuItem menuItem) {
		menuItem.setVisible(true);
	}

	public static void showView(View view) {
		NullChecks.checkParameter(view, "<this>");
		view.setEnabled(true);
		if (view.getVisibility() != View.VISIBLE) {
			view.setVisibility(View.VISIBLE);
		}
	}

	public static void setShown(View view, boolean shown) {
		NullChecks.checkParameter(view, "<this>");
		if (shown) {
			showView(view);
		} else {
			hideView(view);
		}
	}

	public static void fadeIn(View view) {
		NullChecks.checkParameter(view, "<this>");
		view.clearAnimation();
		float f = 0.0f;
		// A gone view fades from 0; a visible one fades on from its current alpha.
		if (view.getVisibility() == View.GONE) {
		}
		else {
			f = view.getAlpha();
		}
		view.setVisibility(View.VISIBLE);
		view.setEnabled(true);
		AlphaAnimation alphaAnimation = new AlphaAnimation(f, 1.0f);
		alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		// The duration scales with the remaining distance. For example, starting at 0.25 gives 150
		// ms.
		alphaAnimation.setDuration((long) ((1.0f - f) * 200));
		view.setAnimation(alphaAnimation);
	}

	public static void setMenuItemEnabled(MenuItem menuItem, boolean enabled) {
		if (enabled) {
			// Icon alpha is on a 0 to 255 scale, so a disabled item's icon is drawn at 64, about a
			// quarter opacity.
			menuItem.getIcon().setAlpha(255);
			menuItem.setEnabled(true);
			return;
		}
		menuItem.getIcon().setAlpha(64);
		menuItem.setEnabled(false);
	}

	public static void dim(View view) {
		view.setEnabled(false);
		// The view stays visible at quarter opacity but takes no input, until undim restores alpha
		// 1.
		view.setAlpha(0.25f);
	}

	public static void undim(View view) {
		view.setEnabled(true);
		view.setAlpha(1.0f);
	}
}
