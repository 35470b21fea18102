/*
 * Checks how GiftBeanDiffCallBack matches gift lists under DiffUtil. gifts builds beans from
 * "id:status" strings, and diff records each update sent to a ListUpdateCallback as a short
 * string, so a test can compare the whole sequence at once.
 */
package com.pritatix.sdk.plug.view.adapter;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v7.util.DiffUtil;
import android.support.v7.util.ListUpdateCallback;

import com.pritatix.sdk.plug.bean.GiftBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GiftBeanDiffCallBackTest {
    private static List<GiftBean> gifts(String... idStatus) {
        List<GiftBean> list = new ArrayList<>();
        for (String s : idStatus) {
            GiftBean gift = new GiftBean();
            // The text before the colon becomes the id and the text after it the status, so "b:1"
            // gives id b with status 1; a string with no colon throws
            // ArrayIndexOutOfBoundsException at the status index.
            gift.setGiftId(s.split(":")[0]);
            gift.setGiftStatus(s.split(":")[1]);
            list.add(gift);
        }
        return list;
    }

    private static List<String> diff(List<GiftBean> before, List<GiftBean> after) {
        final List<String> ops = new ArrayList<>();
        DiffUtil.calculateDiff(new GiftBeanDiffCallBack(before, after)).dispatchUpdatesTo(new ListUpdateCallback() {
            public void onInserted(int position, int count) { ops.add("insert " + position + "+" + count); }
            public void onRemoved(int position, int count) { ops.add("remove " + position + "+" + count); }
            public void onMoved(int from, int to) { ops.add("move " + from + ">" + to); }
            public void onChanged(int position, int count, Object payload) {
                // A change with no payload is recorded as "change N null"; otherwise the payload
                // is read as a Bundle and only its GIF_STATUS entry is kept.
                ops.add("change " + position + " " + (payload == null ? null : ((Bundle) payload).getString("GIF_STATUS")));
            }
        });
        return ops;
    }

    @Test
    public void statusChangeBecomesPayloadAndGiftsMatchById() {
        // c at position 2 is removed and d is inserted there. b keeps its id while its status goes
        // from 0 to 1, so it is reported as a change at 1 with the new status as payload.
        assertEquals(Arrays.asList("remove 2+1", "insert 2+1", "change 1 1"),
                diff(gifts("a:0", "b:0", "c:0"), gifts("a:0", "b:1", "d:0")));
    }

    @Test
    public void nullListsCountAsEmpty() {
        assertEquals(Arrays.asList("insert 0+2"), diff(null, gifts("a:0", "b:0")));
        assertEquals(Arrays.asList("remove 0+1"), diff(gifts("a:0"), null));
    }
}
