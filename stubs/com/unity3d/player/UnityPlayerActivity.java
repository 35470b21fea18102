package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for Unity's activity (the engine is not part of this build): its content is the
 * player view.
 */
public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer player = new UnityPlayer(this);
        setContentView(player);
        player.requestFocus();
    }
}
