/*
 * Drives FoldableHelper with window layouts published through WindowLayoutInfoPublisherRule and
 * records every FoldableLayoutInfo it delivers in changes. A test calls init, then start, then
 * idles the main looper before publishing. publish idles again so the delivery lands, then returns
 * the newest info. After stop, further publishes must add nothing, which the size of changes
 * checks.
 */
package com.galrovio.foldable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.window.layout.FoldingFeature;
import androidx.window.testing.layout.DisplayFeatureTesting;
import androidx.window.testing.layout.WindowLayoutInfoPublisherRule;
import androidx.window.testing.layout.WindowLayoutInfoTesting;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FoldableHelperTest {
    @Rule
    public final WindowLayoutInfoPublisherRule publisher = new WindowLayoutInfoPublisherRule();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Every info the helper passes to its callback, in order of arrival; publish reads the last
     * entry.
     */
    private final List<FoldableHelper.FoldableLayoutInfo> changes = new ArrayList<>();

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private FoldableHelper.FoldableLayoutInfo publish(FoldingFeature... features) {
        publisher.overrideWindowLayoutInfo(WindowLayoutInfoTesting.createWindowLayoutInfo(Arrays.asList(features)));
        idle();
        // Returns null when nothing has arrived yet, so a missed subscription fails at the first
        // assertion that reads the info.
        return changes.isEmpty() ? null : changes.get(changes.size() - 1);
    }

    private void initAndStart() {
        FoldableHelper.init(activity, changes::add);
        FoldableHelper.start(activity);
        idle(); // the listener subscribes on the main thread
    }

    @Test
    public void layoutChangesReachCallbackUntilStop() {
        initAndStart();
        // A half-opened horizontal fold with a nonzero size, which the helper reports as
        // separating and fully occluding.
        FoldingFeature half = DisplayFeatureTesting.createFoldingFeature(activity, -1, 20,
                FoldingFeature.State.HALF_OPENED, FoldingFeature.Orientation.HORIZONTAL);
        FoldableHelper.FoldableLayoutInfo info = publish(half);
        assertEquals(FoldableHelper.FoldableLayoutInfo.STATE_HALF_OPENED, info.getFoldState());
        assertEquals(FoldableHelper.FoldableLayoutInfo.HINGE_ORIENTATION_HORIZONTAL, info.getHingeOrientation());
        assertEquals(FoldableHelper.FoldableLayoutInfo.OCCLUSION_TYPE_FULL, info.getOcclusionType());
        // The bounds come through unchanged from the feature that the rule published.
        assertEquals(half.getBounds(), info.bounds);
        assertTrue(info.isSeparating);
        assertFalse(info.currentMetrics.isEmpty());

        // A flat vertical fold of size 0 maps to no occlusion, the counterpart of the half-open
        // case above.
        info = publish(DisplayFeatureTesting.createFoldingFeature(activity, -1, 0,
                FoldingFeature.State.FLAT, FoldingFeature.Orientation.VERTICAL));
        assertEquals(FoldableHelper.FoldableLayoutInfo.STATE_FLAT, info.getFoldState());
        assertEquals(FoldableHelper.FoldableLayoutInfo.HINGE_ORIENTATION_VERTICAL, info.getHingeOrientation());
        assertEquals(FoldableHelper.FoldableLayoutInfo.OCCLUSION_TYPE_NONE, info.getOcclusionType());

        // After stop, publishing the half-open fold again delivers nothing, so the list holds only
        // the two earlier infos.
        FoldableHelper.stop();
        publish(half);
        assertEquals(2, changes.size());
    }

    @Test
    public void noFoldingFeatureLeavesStateUndefined() {
        initAndStart();
        // An empty feature list still delivers an info: fold state and hinge orientation come back
        // UNDEFINED, while the window metrics are still filled in.
        FoldableHelper.FoldableLayoutInfo info = publish();
        // stop comes before the asserts so the listener is dropped even when one of them fails.
        FoldableHelper.stop();
        assertEquals(FoldableHelper.FoldableLayoutInfo.UNDEFINED, info.getFoldState());
        assertEquals(FoldableHelper.FoldableLayoutInfo.UNDEFINED, info.getHingeOrientation());
        assertFalse(info.maxMetrics.isEmpty());
    }
}
