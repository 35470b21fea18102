/*
 * Tests PixelCopier on the first child of a UnityPlayer laid out at 400×200, which is cast to
 * SurfaceView. captureBitmap is checked for its scaled size and for null from a released surface,
 * a null view or a failed copy. captureAndSave must write a JPEG, which awaitImage polls for, and
 * must leave no file and no uncaught exception when it can't write. NoDataPixelCopy replaces
 * PixelCopy.request for one test, so every copy there fails.
 */
package com.syvibex.screenshot.pixelcopy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** PixelCopier on the view of Unity's player (the stand-in's, whose holder has a Surface). */
@RunWith(RobolectricTestRunner.class)
public class PixelCopierTest {
    /**
     * A new activity per test, because JUnit creates a fresh instance of the class for each test
     * method.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private SurfaceView laidOut() {
        UnityPlayer player = new UnityPlayer(activity);
        // The fixed 400×200 layout gives the size the scale factors work from; idling the looper
        // lets layout run before anything is captured.
        activity.setContentView(player, new FrameLayout.LayoutParams(400, 200));
        shadowOf(Looper.getMainLooper()).idle();
        return (SurfaceView) player.getChildAt(0);
    }

    private static Bitmap awaitImage(File file) throws InterruptedException {
        Bitmap image = null;
        // Up to 100 tries 50 ms apart, about 5 s, because the file is written on the copy thread;
        // null after that means no readable image appeared.
        for (int i = 0; i < 100 && image == null; i++) {
            Thread.sleep(50);
            image = BitmapFactory.decodeFile(file.getPath());
        }
        return image;
    }

    @Test
    public void capturesScaledBitmapAndSavesJpeg() throws Exception {
        SurfaceView view = laidOut();
        Bitmap bitmap = PixelCopier.captureBitmap(view, 0.5f);
        // Scale 0.5 on 400×200 gives 200×100, and 0.25 below gives 100×50.
        assertEquals(200, bitmap.getWidth());
        assertEquals(100, bitmap.getHeight());

        File file = new File(activity.getCacheDir(), "shot.jpg");
        PixelCopier.captureAndSave(view, 0.25f, file.getPath());
        Bitmap saved = awaitImage(file);
        assertNotNull(saved);
        assertEquals(100, saved.getWidth());
        assertEquals(50, saved.getHeight());
    }

    @Test
    public void invalidViewGivesNothing() throws Exception {
        SurfaceView view = laidOut();
        // Releasing the holder's surface leaves nothing to copy from, so the released view gives
        // null and writes nothing, just as a null view does.
        view.getHolder().getSurface().release();
        File file = new File(activity.getCacheDir(), "none.jpg");
        assertNull(PixelCopier.captureBitmap(view, 1f));
        assertNull(PixelCopier.captureBitmap(null, 1f));
        PixelCopier.captureAndSave(view, 1f, file.getPath());
        PixelCopier.captureAndSave(null, 1f, file.getPath());
        assertFalse(file.exists());
    }

    @Test
    public void unwritableFileEndsTheCopyThreadQuietly() throws Exception {
        List<Throwable> uncaught = Collections.synchronizedList(new ArrayList<>());
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Collects any exception that escapes a thread during the test; finally puts the previous
        // handler back so later tests keep it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            // The folder missing doesn't exist under the cache directory, so writing the JPEG
            // fails.
            PixelCopier.captureAndSave(laidOut(), 1f, new File(activity.getCacheDir(), "missing/shot.jpg").getPath());
            // The copy thread is found by its name and joined, so its failure has already happened
            // when the list is checked.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getName().equals("UWA_T_PixelCopier")) {
                    thread.join(5000);
                }
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        assertEquals("[]", uncaught.toString());
    }

    /** PixelCopy as on a device whose source has no content yet. */
    @Implements(PixelCopy.class)
    public static class NoDataPixelCopy {
        @Implementation
        protected static void request(SurfaceView source, Bitmap dest,
                PixelCopy.OnPixelCopyFinishedListener listener, Handler handler) {
            // Answers through the given handler with ERROR_SOURCE_NO_DATA and never writes to
            // dest.
            handler.post(() -> listener.onPixelCopyFinished(PixelCopy.ERROR_SOURCE_NO_DATA));
        }
    }

    @Test
    @Config(shadows = NoDataPixelCopy.class)
    public void failedCopyGivesNull() {
        assertNull(PixelCopier.captureBitmap(laidOut(), 1f));
    }
}
