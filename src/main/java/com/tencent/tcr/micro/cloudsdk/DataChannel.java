/*
 * A UDP channel bound to a local port, running its receive loop on its own thread: open() starts
 * the loop, which hands each datagram to the listener and records who sent it. send() replies to
 * the latest sender and returns false until a packet has arrived. A SocketException from receive,
 * as when close() shuts the socket, ends the loop; other I/O errors go to onException and the loop
 * keeps going.
 */
package com.tencent.tcr.micro.cloudsdk;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;
import java.net.SocketException;

public class DataChannel extends Thread {
    private static final String TAG = "DataChannel";

    private final Listener mListener;
    private volatile SocketAddress mRemoteAddress; // 在onReceive的时候赋值,在Send的时候使用
    private final DatagramSocket mDatagramSocket;

    public DataChannel(Listener listener, int localPort) throws SocketException {
        this.mListener = listener;
        this.mDatagramSocket = new DatagramSocket(localPort);
    }

    public void close() {
        Log.i(TAG, "close()");
        this.mDatagramSocket.close();
    }

    public void open() {
        Log.i(TAG, "open()");
        // Thread.start may run only once, so a second open() throws IllegalThreadStateException.
        super.start();
    }

    @Override
    public void run() {
        Log.i(TAG, "run() start");

        final int UDP_MTU = 1024 * 4;
        // One buffer serves every receive, so the array given to onReceive is overwritten by the
        // next datagram; longer datagrams are cut to 4096 bytes.
        final byte[] buffer = new byte[UDP_MTU];

        while(true) {
            IOException err = null;
            int len = -1;
            // A fresh packet each pass restores the full buffer length, since receive shrinks a
            // packet's length to the last datagram's size.
            final DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                this.mDatagramSocket.receive(packet);
                len = packet.getLength();
            } catch (SocketException e) {
                Log.w(TAG, "run() e=" + e.getMessage());
                break;
            } catch (IOException e) {
                err = e;
                Log.e(TAG, "run() e=" + e.getMessage());
            }

            if (err != null) {
                try {
                    this.mListener.onException(err);
                } catch (Throwable e) {
                    Log.w(TAG, "run() catch mListener.onException=" + e.getMessage());
                }
            } else {
                // Interruption is only noticed after a datagram arrives; it does not wake a
                // blocked receive.
                if (isInterrupted()) {
                    Log.i(TAG, "run() thread interrupted.");
                    break;
                } else {
                    this.mRemoteAddress = packet.getSocketAddress();
                    try {
                        Log.v(TAG, "run() onReceive len=" + len);
                        this.mListener.onReceive(packet.getData(), len); // 这里有个关键点,packet.getLength()返回的实际长度比MTU小
                    } catch (Throwable e) {
                        Log.w(TAG, "run() catch mListener.onReceive=" + e.getMessage());
                    }
                }
            }
        }

        close();

        Log.i(TAG, "run() end");
    }

    public boolean send(byte[] data) throws IOException {
        // Reading the volatile field once keeps the null check and the send on the same address.
        final SocketAddress socketAddress = this.mRemoteAddress;
        if (socketAddress == null) {
            Log.w(TAG, "sendData() remoteAddress=null");
            return false;
        }
        final DatagramPacket packet = new DatagramPacket(data, data.length, socketAddress);
        this.mDatagramSocket.send(packet);
        Log.v(TAG, "sendData() len=" + data.length);
        return true;
    }

    public interface Listener {
        void onReceive(byte[] data, int len);

        void onException(Exception e);
    }
}
