/*
 * Runs DataChannel against a UDP socket on the loopback address. The listener echoes each text
 * back through channel.send, and the test checks three things: the echo reaches the sender, a
 * listener that throws leaves the channel running, and close ends the channel's thread.
 */
package com.tencent.tcr.micro.cloudsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class DataChannelTest {
    private DataChannel channel;

    /**
     * Binding port 0 lets the system pick a free port; the probe is closed before returning, so
     * the channel can bind that port.
     */
    private static int freePort() throws Exception {
        try (DatagramSocket probe = new DatagramSocket(0)) {
            return probe.getLocalPort();
        }
    }

    private static String exchange(DatagramSocket peer, int port, String text) throws Exception {
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        peer.send(new DatagramPacket(out, out.length, InetAddress.getLoopbackAddress(), port));
        DatagramPacket in = new DatagramPacket(new byte[256], 256);
        peer.receive(in);
        // Only the received length is decoded; replies longer than the 256-byte buffer would be
        // cut off.
        return new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8);
    }

    @Test
    public void answersTheSenderAndEndsOnClose() throws Exception {
        int port = freePort();
        channel = new DataChannel(new DataChannel.Listener() {
            @Override
            public void onReceive(byte[] data, int len) {
                String text = new String(data, 0, len, StandardCharsets.UTF_8);
                if (text.equals("boom")) {
                    throw new IllegalStateException(text);
                }
                try {
                    // The echo is sent without an address; the test expects it to reach the socket
                    // that sent the text.
                    channel.send(("echo:" + text).getBytes(StandardCharsets.UTF_8));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onException(Exception e) {
            }
        }, port);
        assertFalse(channel.send(new byte[]{1}));
        channel.open();
        try (DatagramSocket peer = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            // The 5 s receive timeout turns a missing reply into a SocketTimeoutException instead
            // of a hang.
            peer.setSoTimeout(5000);
            assertEquals("echo:hello", exchange(peer, port, "hello"));
            // a listener that throws does not stop the channel
            byte[] boom = "boom".getBytes(StandardCharsets.UTF_8);
            peer.send(new DatagramPacket(boom, boom.length, InetAddress.getLoopbackAddress(), port));
            // boom gets no reply, so the next reply read belongs to hi; had the exception stopped
            // the channel, this receive would time out.
            assertEquals("echo:hi", exchange(peer, port, "hi"));
        }
        channel.close();
        // Waits up to 5 s for the channel's thread to end after close.
        channel.join(5000);
        assertFalse(channel.isAlive());
    }
}
