/*
 * Registers the media provider, grants media permissions and, for each existing file named in
 * -Dvideos, inserts a MediaStore video row holding its path, names, size, MIME type, added time
 * and, when ffprobe reports one, its duration. It then starts MainActivity and idles the main
 * looper until the please-wait overlay hides or ten seconds pass. Next, print walks the decor view
 * depth-first, writing each visible text or content description. Last, the decor is measured and
 * laid out at a fixed 1080×1920 and drawn into a bitmap that is compressed to PNG.
 */
package com.pellania.audioextractor;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.android.providers.media.MediaProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: hosts MainActivity the way Robolectric does, with the stubs/ media
 * provider holding the videos named by -Dvideos (comma separated), then prints the texts the
 * screen shows (the video list, or the editor when a saved session holds a sound) and saves a PNG
 * of it to -Dpng (target/screen.png by default).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // An unset property gives one empty entry; File("") is not a file, so that entry is
        // skipped like any other missing path.
        for (String path : System.getProperty("videos", "").split(",")) {
            File file = new File(path.trim());
            if (!file.isFile()) continue;
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
            values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
            // Drops the last extension only: "trip.final.mp4" becomes "trip.final".
            values.put(MediaStore.Video.Media.TITLE, file.getName().replaceFirst("\\.[^.]*$", ""));
            values.put(MediaStore.Video.Media.SIZE, file.length());
            // Keeps the text after the last dot: "trip.mp4" gives "video/mp4". A name without a
            // dot is kept whole, so "trip" gives "video/trip".
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/" + file.getName().replaceFirst(".*\\.", ""));
            // lastModified is in milliseconds, while the column is stored in seconds.
            values.put(MediaStore.Video.Media.DATE_ADDED, file.lastModified() / 1000);
            Long duration = durationMs(file);
            // The duration column is left out when ffprobe gives no usable number.
            if (duration != null) values.put(MediaStore.Video.Media.DURATION, duration);
            app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The list loads the videos in the background, under the please-wait overlay.
        long end = System.currentTimeMillis() + 10000;
        // The do-while idles at least once, even if the overlay is already hidden.
        do {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (controller.get().isPleaseWaitVisible() && System.currentTimeMillis() < end);
        View root = controller.get().getWindow().getDecorView();
        System.out.println("== " + controller.get().getClass().getSimpleName() + " shows:");
        print(root);
        // Measuring and laying out with exact specs gives the views the same 1080×1920 size as the
        // bitmap drawn below.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("png", "target/screen.png"));
        // getAbsoluteFile gives a bare file name a parent directory, so mkdirs can create the
        // output folder.
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen saved to " + png.getAbsolutePath());
    }

    /** The file's length in ms, which the media scanner would store; ffprobe reads it here. */
    private static Long durationMs(File file) throws Exception {
        // Asks ffprobe for the container duration alone, printed as one CSV value without a key.
        // If ffprobe cannot be started, start() throws and the run fails.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", file.getAbsolutePath()).start();
        // Standard output is read before waitFor, so the process never blocks on a full output
        // pipe.
        String out = new String(probe.getInputStream().readAllBytes()).trim();
        // An output of "4.021" gives 4021 ms. A non-zero exit, or output such as "N/A", gives
        // null.
        return probe.waitFor() == 0 && out.matches("[0-9.]+") ? Math.round(Double.parseDouble(out) * 1000) : null;
    }

    private static void print(View view) {
        // A view that is gone or invisible is skipped along with all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Non-empty text takes precedence; a TextView with empty text falls through to its content
        // description.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println(view.getClass().getSimpleName() + " [" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
