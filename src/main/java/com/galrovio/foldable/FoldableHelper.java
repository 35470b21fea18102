/*
 * Tracks the fold posture of a foldable screen and reports each change to a callback supplied by
 * the caller. init must run first: it builds the window tracker, the metrics calculator and the
 * listener, and it stores the callback. start registers that listener with an executor that posts
 * to the main thread, and stop removes it. Each update flows from LayoutStateChangeCallback.accept
 * through updateLayout, which turns the first folding feature into a FoldableLayoutInfo, then to
 * OnLayoutChanged, which keeps it as the latest state and passes it to the callback. All state is
 * static, so a second init replaces the tracker, listener and callback of the first.
 */
package com.galrovio.foldable;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.util.Consumer;
import androidx.window.java.layout.WindowInfoTrackerCallbackAdapter;
import androidx.window.layout.DisplayFeature;
import androidx.window.layout.FoldingFeature;
import androidx.window.layout.WindowInfoTracker;
import androidx.window.layout.WindowLayoutInfo;
import androidx.window.layout.WindowMetricsCalculator;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;

public class FoldableHelper {

    private static WindowInfoTrackerCallbackAdapter windowInfoTracker;
    private static WindowMetricsCalculator windowMetricsCalculator;
    private static LayoutStateChangeCallback layoutStateChangeCallback;

    private static FoldableStatusChangeCallback foldableStatusChangeCallback;

    private static FoldableLayoutInfo foldableLayoutInfo = new FoldableLayoutInfo();

    /**
     * Called on the main thread by the listener. It replaces the stored layout before notifying,
     * and it relies on init having set the callback.
     */
    public static void OnLayoutChanged(FoldableLayoutInfo info) {
        foldableLayoutInfo = info;
        foldableStatusChangeCallback.onChange(info);
        return;
    }

    public static void init(Activity activity,
                            FoldableStatusChangeCallback callback) {
        windowInfoTracker =
                new WindowInfoTrackerCallbackAdapter(WindowInfoTracker.Companion.getOrCreate(activity));
        windowMetricsCalculator = WindowMetricsCalculator.Companion.getOrCreate();
        layoutStateChangeCallback = new LayoutStateChangeCallback(activity);

        foldableStatusChangeCallback = callback;
    }

    public static void start(Activity activity) {
        // The listener computes window metrics from the activity given to init, not the one passed
        // here.
        windowInfoTracker.addWindowLayoutInfoListener(activity,
                runOnUiThreadExecutor(),
                layoutStateChangeCallback);
    }

    /**
     * Returns a new executor on each call; each one posts work to the main looper.
     */
    static Executor runOnUiThreadExecutor() {
        return new MainThreadExecutor();
    }

    public static void stop() {
        // Unregisters the listener object created in init, which is the same one start registered.
        windowInfoTracker.removeWindowLayoutInfoListener(layoutStateChangeCallback);
    }


    private static FoldableLayoutInfo updateLayout(WindowLayoutInfo info,
                                                   Activity activity){
        // Window bounds are filled on every update, even when no folding feature is reported. In
        // that case the other fields keep UNDEFINED, false and an empty Rect.
        FoldableLayoutInfo retInfo = new FoldableLayoutInfo();
        retInfo.currentMetrics = windowMetricsCalculator.computeCurrentWindowMetrics(activity).getBounds();
        retInfo.maxMetrics = windowMetricsCalculator.computeMaximumWindowMetrics(activity).getBounds();

        List<DisplayFeature> displayFeatures = info.getDisplayFeatures();

        if (!displayFeatures.isEmpty()) {
            // Only the first folding feature is used
            for (Iterator<DisplayFeature> i = displayFeatures.iterator();
                 i.hasNext(); ) {
                DisplayFeature displayFeature = i.next();
                FoldingFeature foldingFeature = (FoldingFeature) displayFeature;
                if (foldingFeature != null) {
                    // 折叠方向
                    if (foldingFeature.getOrientation() == FoldingFeature.Orientation.HORIZONTAL){
                        retInfo.hingeOrientation = FoldableLayoutInfo.HINGE_ORIENTATION_HORIZONTAL;
                    } else {
                        retInfo.hingeOrientation = FoldableLayoutInfo.HINGE_ORIENTATION_VERTICAL;
                    }
                    // 展开折叠
                    if (foldingFeature.getState() == FoldingFeature.State.FLAT) {
                        //展开
                        retInfo.state = FoldableLayoutInfo.STATE_FLAT;
                    } else {
                        // 半折叠
                        retInfo.state = FoldableLayoutInfo.STATE_HALF_OPENED;
                    }
                    // 折叠盖遮挡类型
                    if (foldingFeature.getOcclusionType() == FoldingFeature.OcclusionType.NONE) {
                        retInfo.occlusionType = FoldableLayoutInfo.OCCLUSION_TYPE_NONE;
                    } else {
                        retInfo.occlusionType = FoldableLayoutInfo.OCCLUSION_TYPE_FULL;
                    }
                    // 分隔
                    retInfo.isSeparating = foldingFeature.isSeparating();
                    // The hinge's position, in the window's coordinates as reported by the folding
                    // feature.
                    retInfo.bounds = foldingFeature.getBounds();
                    break;
                }
            }
        }

        return retInfo;

    }


    public boolean isAutoRotateOn(Activity activity) {
        // Reads the system auto-rotate setting with a default of 0 when it is absent, so only a
        // stored value of 1 returns true.
        return (Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1);
    }

    /**
     * Snapshot of one layout update. The int constants are the values the getters return, and each
     * field stays UNDEFINED (-1) until a folding feature is seen.
     */
    public static class FoldableLayoutInfo {
        public static int UNDEFINED = -1;
        // 折叠方向
        public static int HINGE_ORIENTATION_HORIZONTAL = 0;
        public static int HINGE_ORIENTATION_VERTICAL = 1;
        // 展开折叠
        public static int STATE_FLAT = 0;
        public static int STATE_HALF_OPENED = 1;
        // 折叠盖遮挡类型
        public static int OCCLUSION_TYPE_NONE = 0;
        public static int OCCLUSION_TYPE_FULL = 1;

        /**
         * currentMetrics and maxMetrics hold the window's current and largest possible bounds.
         * They and the hinge bounds have no getters, so only code in this package can read them.
         */
        Rect currentMetrics = new Rect();
        Rect maxMetrics = new Rect();
        int hingeOrientation =  UNDEFINED;
        int state = UNDEFINED;
        int occlusionType = UNDEFINED;
        boolean isSeparating = false;
        Rect  bounds = new Rect();

        public int getFoldState() {
            return state;
        }
        public int getHingeOrientation() {
            return hingeOrientation;
        }
        public int getOcclusionType() {
            return occlusionType;
        }
    }


    static class MainThreadExecutor implements Executor {

        /**
         * Bound to the main looper when constructed, so commands run on the UI thread whichever
         * thread calls execute.
         */
        Handler handler = new Handler(Looper.getMainLooper());
        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    }

    static class LayoutStateChangeCallback implements Consumer<WindowLayoutInfo> {

        private final Activity activity;

        public LayoutStateChangeCallback(Activity activity){
            this.activity = activity;
        }

        @Override
        public void accept(WindowLayoutInfo windowLayoutInfo) {
            // Converts the raw window layout info before forwarding it, so the user callback only
            // ever sees FoldableLayoutInfo.
            OnLayoutChanged(updateLayout(windowLayoutInfo, activity));
        }
    }

}
