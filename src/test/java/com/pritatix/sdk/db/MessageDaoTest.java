/*
 * Exercises MessageDao through a shared instance from the Robolectric application, building each
 * Message from a map of string values and checking what add, lookup, update and delete return. One
 * test checks the stored values after an update; another checks the refusals for a duplicate
 * msgid, a reused audio URL and a Message that fails checkParams. Each test deletes the rows it
 * stored, and one test runs add, query and delete from two threads at once to see that interleaved
 * calls all succeed.
 */
package com.pritatix.sdk.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MessageDaoTest {
    /**
     * Fetched for each test object JUnit creates; all tests go through this one dao.
     */
    private final MessageDao dao = MessageDao.getInstance(RuntimeEnvironment.getApplication());

    /**
     * Builds a complete Message whose create and modify dates are equal and whose msgid is part of
     * both the audio URL and the pcm path, so that lookups by URL or by local file find the same
     * row. Example: message("m1", 1000) gives an audio URL ending in m1.amr and the pcm path
     * /sdcard/m1.pcm.
     */
    private static Message message(String id, long created) {
        Map<String, Object> data = new HashMap<>();
        // Every value goes in as text, including the dates, send_status and time; the reads below
        // compare the dates and send_status as numbers.
        String[][] values = {{"msgid", id}, {"create_date", "" + created}, {"modify_date", "" + created},
                {"sessionid", "s1"}, {"session_name", "世界"}, {"userid", "u1"}, {"roleid", "r1"},
                {"audio_url", "http://oss/" + id + ".amr"}, {"file_formats", "amr"}, {"send_status", "1"},
                {"notify_url", "http://game/notify"}, {"content", "你好"}, {"time", "3"}};
        for (String[] kv : values) {
            data.put(kv[0], kv[1]);
        }
        Message m = new Message(data);
        // The pcm path is not among the map keys, so it is set afterwards; the update step later
        // checks that it survives.
        m.setPcm_path("/sdcard/" + id + ".pcm");
        return m;
    }

    @Test
    public void addQueryUpdateDelete() {
        Message m = message("m1", 1000);
        assertTrue(m.checkParams());
        // An add that stores the row answers 1; the three lookups then find it by msgid, by pcm
        // path and by audio URL.
        assertEquals(1, dao.addMessage(m));
        assertTrue(dao.queryById("m1"));
        assertTrue(dao.queryByLocalfile("/sdcard/m1.pcm"));
        assertTrue(dao.queryByOss("http://oss/m1.amr"));
        assertEquals("m1", dao.getMessageByOss("http://oss/m1.amr").getMsgid());

        // Only content, send_status and modify_date change; the reads below show that create_date
        // and the pcm path keep their stored values.
        m.setContent("改过");
        m.setSend_status(2);
        m.setModify_date(2000);
        assertTrue(dao.updateMessage(m));
        Message read = dao.getMessageByMsgid("m1");
        assertEquals("改过", read.getContent());
        assertEquals(2, read.getSend_status());
        assertEquals(1000, read.getCreate_date());
        assertEquals(2000, read.getModify_date());
        assertEquals("/sdcard/m1.pcm", read.getPcm_path());

        // After the delete, the lookups by msgid and by URL report absence with false or null.
        assertTrue(dao.deleteMessage(m));
        assertFalse(dao.queryById("m1"));
        assertNull(dao.getMessageByMsgid("m1"));
        assertFalse(dao.queryByOss("http://oss/m1.amr"));
    }

    @Test
    public void duplicatesAndUnknownIdsAreRefused() {
        // A second add with a msgid already stored answers 0.
        assertEquals(1, dao.addMessage(message("d1", 1)));
        assertEquals(0, dao.addMessage(message("d1", 2)));
        // A new msgid with an audio URL that is already stored answers 2, and so does a Message
        // that fails checkParams (here a null sessionid); the lookups below show that neither d2
        // nor d3 was stored.
        Message sameUrl = message("d2", 3);
        sameUrl.setAudio_url("http://oss/d1.amr");
        assertEquals(2, dao.addMessage(sameUrl));
        Message noSession = message("d3", 4);
        noSession.setSessionid(null);
        assertFalse(noSession.checkParams());
        assertEquals(2, dao.addMessage(noSession));
        // updateMessage on a msgid that was never added returns false.
        assertFalse(dao.updateMessage(message("unknown", 5)));
        assertFalse(dao.queryById("d2"));
        assertFalse(dao.queryByLocalfile("/sdcard/d3.pcm"));
        // A freshly built Message with the same values as the stored d1 is enough to delete it.
        assertTrue(dao.deleteMessage(message("d1", 1)));
    }

    @Test
    public void twoThreadsAtOnceBothSucceed() throws Exception {
        // Synchronized because both worker threads append to it; it collects each failed id and
        // each RuntimeException.
        List<Object> failures = Collections.synchronizedList(new ArrayList<>());
        Thread[] threads = new Thread[2];
        for (int t = 0; t < threads.length; t++) {
            // The prefixes t0_ and t1_ give the two threads 100 distinct msgids each, so a
            // duplicate refusal cannot explain a failure.
            String prefix = "t" + t + "_";
            threads[t] = new Thread(() -> {
                try {
                    for (int i = 0; i < 100; i++) {
                        Message m = message(prefix + i, i);
                        // The || stops at the first failing step, so later steps are skipped and
                        // the id is recorded only once.
                        if (dao.addMessage(m) != 1 || !dao.queryById(prefix + i) || !dao.deleteMessage(m)) {
                            failures.add(prefix + i);
                        }
                    }
                } catch (RuntimeException e) {
                    // An exception thrown inside the thread would otherwise end only that thread,
                    // and the test would not see it; it is recorded as a failure instead.
                    failures.add(e);
                }
            });
            threads[t].start();
        }
        // join waits for both threads to finish before the list is read.
        for (Thread thread : threads) {
            thread.join();
        }
        // Comparing the printed list puts any failed ids or exceptions into the assertion message.
        assertEquals("[]", failures.toString());
    }

    @Test
    public void queryAllNewestFirst() {
        // The ids are added out of order, and each create date is the id's char code ('a' 97, 'b'
        // 98, 'c' 99), so newest first must read c, b, a.
        for (String id : new String[]{"a", "c", "b"}) {
            dao.addMessage(message(id, id.charAt(0)));
        }
        List<String> ids = new ArrayList<>();
        for (Message m : dao.queryAllMessage()) {
            ids.add(m.getMsgid());
            // Each row is deleted as it is read, so the test leaves no rows behind.
            dao.deleteMessage(m);
        }
        assertEquals("[c, b, a]", ids.toString());
    }
}
