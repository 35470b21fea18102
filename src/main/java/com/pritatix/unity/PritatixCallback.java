package com.pritatix.unity;

import com.pritatix.sdk.callback.IPritaTixCallback;
import com.unity3d.player.UnityPlayer;

/**
 * Sends each SDK result to Unity's "PritatixSdk" object as "<Action>CallBack" with the result.
 */
public class PritatixCallback implements IPritaTixCallback {

    @Override
    public void onResult(String action, String result) {
        UnityPlayer.UnitySendMessage("PritatixSdk", action + "CallBack", result);
    }
}
