/*
 * Copies the pixels of a SurfaceView into a scaled ARGB_8888 bitmap with Android's PixelCopy,
 * which exists from API 24. Each of the three entry points runs the same guards, sizes the bitmap
 * as the view size times scale, and starts a dedicated HandlerThread whose looper receives the
 * copy callback. The blocking variant joins that thread and returns the bitmap or null. The other
 * two return at once and deliver the result from the callback, to native code or to a JPEG file,
 * then recycle the bitmap and stop the thread.
 */
package com.syvibex.screenshot.pixelcopy;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.PixelCopy;
import android.view.SurfaceView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

// An util for taking screenshot using 'PixelCopy' on Android devices starting from 24.
public class PixelCopier {
    private static final String logTag = "UWA_AAR_PixelCopier";
    public static final boolean enableLog = true;

    // Logging sink; currently does nothing.
    public static void doLog(String tag, int level, String message) {
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static Bitmap captureBitmap(SurfaceView view, float scale) {
        // @TargetApi only silences lint, so this runtime check is what keeps PixelCopy from being
        // called below API 24.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            doLog(logTag, Log.WARN, "Unsupported Usage: VERSION_CODES must be >= 24");
            return null;
        }

        // PixelCopy needs a valid surface, so a view whose surface is not yet created or already
        // destroyed is rejected here.
        if (view == null || !view.getHolder().getSurface().isValid()) {
            doLog(logTag, Log.WARN, "Invalid SurfaceView");
            return null;
        }

        // For a 1080x1920 view at scale 0.5 this gives 540x960, and the int cast truncates, so
        // 1081 * 0.5 = 540.5 becomes 540. A zero scale or an unlaid-out view yields a zero
        // dimension, which createBitmap rejects with an exception.
        final Bitmap bitmap = Bitmap.createBitmap((int) (view.getWidth() * scale), (int) (view.getHeight() * scale), Bitmap.Config.ARGB_8888);

        final HandlerThread handlerThread = new HandlerThread("UWA_T_PixelCopier");
        // Uses a one-element array because the listener can only capture effectively final locals.
        // It is written on the handler thread and read after join, which makes the write visible.
        final boolean[] copied = new boolean[1];
        long startTime = System.currentTimeMillis();
        // The thread must be started before getLooper, which returns null on a thread that has not
        // started.
        handlerThread.start();

        PixelCopy.request(view, bitmap, new PixelCopy.OnPixelCopyFinishedListener() {
            @Override
            public void onPixelCopyFinished(int copyResult) {
                if (copyResult == PixelCopy.SUCCESS) {
                    copied[0] = true;
                    doLog(logTag, Log.DEBUG, "PixelCopy.SUCCESS:" + bitmap.toString() + " size:" + bitmap.getByteCount());
                } else {
                    doLog(logTag, Log.ERROR, "PixelCopy Error" + copyResult);
                }
                // Ending the looper lets the thread finish, which is what releases the join below.
                // Without it, join would never return.
                handlerThread.quitSafely();
            }
        }, new Handler(handlerThread.getLooper()));

        // Block until the copy callback has stopped the thread.
        try {
            handlerThread.join();
        } catch (Exception e) {
            // An interrupted join falls through, so copied[0] may still be false and null is
            // returned.
            e.printStackTrace();
        }

        long currentTime = System.currentTimeMillis();
        doLog(logTag, Log.DEBUG, "Time elapsed ms:" + (currentTime - startTime));
        // A failed copy returns null, as an invalid view does.
        return copied[0] ? bitmap : null;
    }

    // An async wrapper.
    // The result will be passed to NativeCallBack();
    @TargetApi(Build.VERSION_CODES.N)
    public static void captureBitmapAsync(SurfaceView view, float scale) {
        // With either guard failing, the method returns silently and NativeCallBack is never
        // invoked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            doLog(logTag, Log.WARN, "Unsupported Usage: VERSION_CODES must be >= 24");
            return;
        }

        if (view == null || !view.getHolder().getSurface().isValid()) {
            doLog(logTag, Log.WARN, "Invalid SurfaceView");
            return;
        }

        final Bitmap bitmap = Bitmap.createBitmap((int) (view.getWidth() * scale), (int) (view.getHeight() * scale), Bitmap.Config.ARGB_8888);

        final HandlerThread handlerThread = new HandlerThread("UWA_PixelCopier");
        handlerThread.start();

        PixelCopy.request(view, bitmap, new PixelCopy.OnPixelCopyFinishedListener() {
            @Override
            public void onPixelCopyFinished(int copyResult) {
                if (copyResult == PixelCopy.SUCCESS) {
                    doLog(logTag, Log.DEBUG, "PixelCopy.SUCCESS:" + bitmap.toString() + " size:" + bitmap.getByteCount());
                    // Runs on the handler thread, and the bitmap is recycled as soon as this
                    // returns, so native code must be done with the pixels before returning.
                    NativeCallBack(bitmap);
                } else {
                    doLog(logTag, Log.ERROR, "PixelCopy Error" + copyResult);
                }
                // Recycles on both success and failure, because no one else holds this bitmap.
                bitmap.recycle();
                handlerThread.quitSafely();
            }
        }, new Handler(handlerThread.getLooper()));

    }

    /**
     * Returns before the file exists, because writing happens later on the handler thread and
     * nothing reports completion to the caller.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static void captureAndSave(SurfaceView view, float scale, final String filePath) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            doLog(logTag, Log.WARN, "Unsupported Usage: VERSION_CODES must be >= 24");
            return;
        }

        if (view == null || !view.getHolder().getSurface().isValid()) {
            doLog(logTag, Log.WARN, "Invalid SurfaceView");
            return;
        }

        final Bitmap bitmap = Bitmap.createBitmap((int) (view.getWidth() * scale), (int) (view.getHeight() * scale), Bitmap.Config.ARGB_8888);

        final HandlerThread handlerThread = new HandlerThread("UWA_T_PixelCopier");
        handlerThread.start();

        PixelCopy.request(view, bitmap, new PixelCopy.OnPixelCopyFinishedListener() {
            @Override
            public void onPixelCopyFinished(int copyResult) {
                if (copyResult == PixelCopy.SUCCESS) {
                    doLog(logTag, Log.DEBUG, "PixelCopy.SUCCESS:" + bitmap.toString() + " size:" + bitmap.getByteCount());
                    FileOutputStream output = null;
                    try {
                        output = new FileOutputStream(filePath);
                        // JPEG has no alpha channel, so transparency from the ARGB_8888 bitmap is
                        // lost; 80 is the quality setting.
                        if (bitmap.compress(Bitmap.CompressFormat.JPEG, 80, output)) {
                            doLog(logTag, Log.DEBUG, "Image Saved to: " + filePath);
                        } else {
                            doLog(logTag, Log.ERROR, "Image Save Failed: " + filePath);
                        }
                    } catch (FileNotFoundException e) {
                        // An unwritable or missing path lands here, and nothing is saved, but the
                        // bitmap is still recycled and the thread stopped.
                        e.printStackTrace();
                    } finally {
                        // output stays null when opening the stream threw, so there is nothing to
                        // close.
                        if (output != null) {
                            try {
                                output.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    doLog(logTag, Log.ERROR, "PixelCopy Error" + copyResult);
                }
                bitmap.recycle();
                handlerThread.quitSafely();
            }
        }, new Handler(handlerThread.getLooper()));
    }

    // Implemented in native code.
    public static native void NativeCallBack(Bitmap bitmap);
}
