package com.unity3d.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Unity's player (the engine is not part of this build): a FrameLayout holding the
 * SurfaceView the game renders into, whose holder answers getSurface() with the Surface the engine
 * would give it (one on a SurfaceTexture; the rest of the holder is the view's own). A message to
 * the game is printed as one line and kept in MESSAGES for whoever drives the run.
 */
public class UnityPlayer extends FrameLayout {
    public static final List<String> MESSAGES = new CopyOnWriteArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
        final Surface surface = new Surface(new SurfaceTexture(0));
        addView(new SurfaceView(context) {
            @Override
            public SurfaceHolder getHolder() {
                final SurfaceHolder holder = super.getHolder();
                return (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                        new Class<?>[]{SurfaceHolder.class}, (proxy, method, args) -> {
                            if (method.getName().equals("getSurface")) {
                                return surface;
                            }
                            try {
                                return method.invoke(holder, args);
                            } catch (InvocationTargetException e) {
                                throw e.getCause();
                            }
                        });
            }
        }, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = "UnitySendMessage " + gameObject + " " + method + " " + message;
        System.out.println(line);
        MESSAGES.add(line);
    }
}
