/*
 * Exposes the SDK's features as public methods that Unity calls by name on this activity, and
 * passes Android lifecycle events on to the SDK. Most calls are posted with runOnUiThread and
 * return at once. Their outcome reaches Unity later in one of two ways: through the shared
 * IPritaTixCallback built in the constructor, or through a Callable that sends the result to a
 * Unity method whose name the caller supplies. The property and device-info getters answer
 * synchronously on the calling thread. onCreate starts initialization with the static initSDK, and
 * every other SDK call goes through PritatixSDK.getInstance().
 */
package com.pritatix.unity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.util.PhoneUtil;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Bridge between Unity and PritatixSDK. Results go back through UnitySendMessage to the GameObject
 * "PritatixSdk", with the method name as the second argument. Renaming that object or those method
 * names stops delivery on the Unity side.
 */
public class AppActivity extends UnityPlayerActivity {
    /**
     * One callback object serves every login, pay, account, report and quit call, so all of their
     * results go through the same handler instead of a per-call listener.
     */
    private IPritaTixCallback callback;

    /**
     * Holds this same instance once onCreate has run. It is null before that and is read only by
     * the initSDK call.
     */
    private Activity activity;

    /**
     * The callback is created here, before onCreate runs, so the field is already set when initSDK
     * receives it.
     */
    public AppActivity() {
        callback = new PritatixCallback();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass sets up the Unity player first, and the SDK is initialised only after
        // that.
        super.onCreate(savedInstanceState);
        activity = this;

        Log.d("com.pritatix.sdk", "游戏调用 initSdk方法");

        PritatixSDK.initSDK(activity, this.callback,
                new Callable<Boolean>() {
                    @Override
                    public void call(Boolean object) {
                        Log.d("com.pritatix.sdk", "initSdk方法回调完成");
                        // Boolean.TRUE.equals treats a null result like false, so Unity receives
                        // "fail" unless the SDK reports exactly true.
                        UnityPlayer.UnitySendMessage("PritatixSdk", "InitCallBack", Boolean.TRUE.equals(object) ? "success" : "fail");
                    }
                });
    }

    public void Login() {
        // The call is posted to the UI thread, so Login returns to Unity before the SDK runs and
        // the outcome arrives later through the shared callback. The void wrappers below follow
        // the same pattern.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("com.pritatix.sdk", "游戏调用 Login方法");

                PritatixSDK.getInstance().login(callback);
            }
        });
    }

    public void QQLogin() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // QQLogin and WxLogin differ from Login only in which SDK login method runs, and
                // all three report through the shared callback.
                PritatixSDK.getInstance().qqLogin(callback);
            }
        });
    }

    public void WxLogin() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().wxLogin(callback);
            }
        });
    }

    public void Pay(final String data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("com.pritatix.sdk", "游戏调用 Pay方法");
                // The data string goes to the SDK unchanged, and this bridge does no parsing or
                // checking of it.
                PritatixSDK.getInstance().pay(data, callback);
            }
        });
    }

    public void AccountCenter() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().accountCenter(callback);
            }
        });
    }

    public void SwitchAccount() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().switchAccount(callback);
            }
        });
    }

    public void Logout() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().logout(callback);
            }
        });
    }

    public void Helper(final String roleLevel, final String roleName, final String zone) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Role level, name and zone are all passed as strings, in that order, together
                // with the shared callback.
                PritatixSDK.getInstance().helper(roleLevel, roleName, zone, callback);
            }
        });
    }

    public void Activate() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().activate(callback);
            }
        });
    }

    public void ShowHelpPage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This call takes no callback, so Unity gets no result for it.
                PritatixSDK.getInstance().showHelpPage();
            }
        });
    }

    public void Quit() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This asks the SDK to quit and reports through the shared callback, whereas
                // QuitGame further down ends the process directly.
                PritatixSDK.getInstance().quit(callback);
            }
        });
    }

    /**
     * Runs directly on the caller's thread and returns at once. Four keys are answered here by
     * exact, case-sensitive matching: "terminInfo" gives the model name, "osVer" the release
     * string, and "imei" and "mac" come from PhoneUtil. Any other key, including null, falls
     * through to the SDK's getPropertiesValue.
     */
    public String GetProperties(String param) {

        if ("terminInfo".equals(param)) {
            return Build.MODEL;
        }

        if ("osVer".equals(param)) {
            return Build.VERSION.RELEASE;
        }

        if ("imei".equals(param)) {
            return PhoneUtil.getImei(this);
        }

        if ("mac".equals(param)) {
            return PhoneUtil.getMac(this);
        }

        return PritatixSDK.getInstance().getPropertiesValue(param);
    }

    public void LevelUpReport(final String data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The report wrappers pass the caller's string straight through with the shared
                // callback. Only the four-argument EventReport can route its result to a Unity
                // method by name.
                PritatixSDK.getInstance().levelUpReport(data, callback);
            }
        });
    }

    public void LoginReport(final String data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().loginReport(data, callback);
            }
        });
    }

    public void CreateRoleReport(final String data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().createRoleReport(data, callback);
            }
        });
    }

    @Deprecated
    public void EventReport(final String channelTag, final String action, final String param) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Because no listener is given, this overload never reports back to Unity. The
                // cast selects the eventReport variant that takes a Callable.
                PritatixSDK.getInstance().eventReport(channelTag, action, param, (Callable) null);
            }
        });
    }

    /**
     * In this method and those below, the String parameter callback hides the IPritaTixCallback
     * field. Inside them, callback is the name of the Unity method to invoke. When it is null or
     * empty, the result is dropped.
     */
    public void EventReport(final String channelTag, final String action, final String param, final String callback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().eventReport(channelTag, action, param, new Callable() {
                    @Override
                    public void call(Object object) {
                        if (!TextUtils.isEmpty(callback)) {
                            // String.valueOf turns a null result into the text "null" instead of
                            // throwing.
                            UnityPlayer.UnitySendMessage("PritatixSdk", callback, String.valueOf(object));
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each lifecycle override lets the superclass run first and then forwards the same event
        // to the SDK.
        PritatixSDK.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports window focus as gained before the SDK hears about the resume. onStart makes the
        // same call.
        onWindowFocusChanged(true);
        PritatixSDK.getInstance().onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PritatixSDK.getInstance().onRestart();
        // Android follows onRestart with onStart, so on returning from the stopped state Unity
        // receives "onReStart" and then "onStart", each with the argument "success".
        UnityPlayer.UnitySendMessage("PritatixSdk", "onReStart", "success");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PritatixSDK.getInstance().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PritatixSDK.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code, result code and returned Intent are passed on to the SDK untouched.
        PritatixSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        onWindowFocusChanged(true);
        PritatixSDK.getInstance().onStart();
        UnityPlayer.UnitySendMessage("PritatixSdk", "onStart", "success");
    }

    @Override
    protected void onStop() {
        super.onStop();
        PritatixSDK.getInstance().onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        PritatixSDK.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PritatixSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Share, Invite, Request and GetChannelExtInfo hand the SDK's String result to Unity as is.
     * Connect and Disconnect receive an Integer and convert it with String.valueOf, so a code of 0
     * arrives as "0".
     */
    public void Share(final String channelTag, final String info, final String callback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().share(channelTag, info, new Callable<String>() {
                    @Override
                    public void call(String object) {
                        if (!TextUtils.isEmpty(callback)) {
                            UnityPlayer.UnitySendMessage("PritatixSdk", callback, object);
                        }
                    }
                });
            }
        });
    }

    public void Invite(final String channelTag, final String info, final String callback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().invite(channelTag, info, new Callable<String>() {
                    @Override
                    public void call(String object) {
                        if (!TextUtils.isEmpty(callback)) {
                            UnityPlayer.UnitySendMessage("PritatixSdk", callback, object);
                        }
                    }
                });
            }
        });
    }

    public void Connect(final String channelTag, final String callback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // channelTag selects the channel, and the Integer code the SDK returns reaches
                // Unity as text.
                PritatixSDK.getInstance().connect(channelTag, new Callable<Integer>() {
                    @Override
                    public void call(Integer object) {
                        if (!TextUtils.isEmpty(callback)) {
                            UnityPlayer.UnitySendMessage("PritatixSdk", callback, String.valueOf(object));
                        }
                    }
                });
            }
        });

    }

    public void Disconnect(final String channelTag, final String callback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().disconnect(channelTag, new Callable<Integer>() {
                    @Override
                    public void call(Integer object) {
                        if (!TextUtils.isEmpty(callback)) {
                            UnityPlayer.UnitySendMessage("PritatixSdk", callback, String.valueOf(object));
                        }
                    }
                });
            }
        });

    }

    public void ShowLeaderboards(final String channelTag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().showLeaderboards(channelTag);
            }
        });
    }

    /**
     * The score is a long and goes to the SDK with the board id and channel tag. No result comes
     * back to Unity.
     */
    public void SubmitScore(final String channelTag, final String bordId, final long score) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().submitScore(channelTag, bordId, score);
            }
        });
    }

    public void UnlockAchievement(final String channelTag, final String achivementId, final int step) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // step is forwarded exactly as given, and this bridge applies no range check to
                // it.
                PritatixSDK.getInstance().unlockAchievement(channelTag, achivementId, step);
            }
        });
    }

    public void ShowAchievements(final String channelTag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().showAchievements(channelTag);
            }
        });
    }

    public void Request(final String channelTag, final String info, final String callback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().request(channelTag, info, new Callable<String>() {
                    @Override
                    public void call(String object) {
                        if (!TextUtils.isEmpty(callback)) {
                            UnityPlayer.UnitySendMessage("PritatixSdk", callback, object);
                        }
                    }
                });
            }
        });

    }

    public void GetChannelExtInfo(final String type, final String channelTag, final String callback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().getChannelExtInfo(type, channelTag, new Callable<String>() {
                    @Override
                    public void call(String object) {
                        if (!TextUtils.isEmpty(callback)) {
                            UnityPlayer.UnitySendMessage("PritatixSdk", callback, object);
                        }
                    }
                });
            }
        });
    }

    /**
     * Both GetDeviceInfo overloads return synchronously on the caller's thread. This one passes
     * its key to the SDK, while the other calls the SDK method that takes no argument.
     */
    public String GetDeviceInfo(String param) {
        return PritatixSDK.getInstance().getDeviceInfo(param);
    }

    public String GetDeviceInfo() {
        return PritatixSDK.getInstance().getDeviceInfo();
    }

    /**
     * Every ad result goes to the fixed Unity method "AdCallBack" with no empty-name check. The
     * three-argument overload below lets the caller choose the method name instead.
     */
    @Deprecated
    public void ShowAd(final String channelTag, final String param) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Ads go through the SDK's generic start entry point, with channelTag as the
                // selector and param passed last.
                PritatixSDK.getInstance().start(channelTag, new Callable() {
                    @Override
                    public void call(Object object) {
                        UnityPlayer.UnitySendMessage("PritatixSdk", "AdCallBack",
                                String.valueOf(object));
                    }
                }, param);
            }
        });
    }

    public void ShowAd(final String channelTag, final String param, final String callback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().start(channelTag, new Callable() {
                    @Override
                    public void call(Object object) {
                        if (!TextUtils.isEmpty(callback)) {
                            UnityPlayer.UnitySendMessage("PritatixSdk", callback,
                                    String.valueOf(object));
                        }
                    }
                }, param);
            }
        });
    }

    public void ShowWebView(final String param) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().showWebView(param);
            }
        });
    }


    public void ShowPermissionTip(final String param, final String callback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses start with the fixed tag "ShowPermissionTip". The Callable receives a map
                // whose "AGREE" and "DISAGREE" entries hold arrays of permission names.
                PritatixSDK.getInstance().start("ShowPermissionTip", new Callable<Map<String, String[]>>() {

                    @Override
                    public void call(Map<String, String[]> result) {
                        // Result sent to Unity: agreed permissions joined by ",", then "@", then the disagreed ones, also joined by ","
                        String data = "";
                        // A null or empty map leaves data as the empty string, which is still sent
                        // to Unity when a callback name is given.
                        if (null != result && result.size() > 0) {
                            List<String> acceptKeyList = Arrays.asList(result.get("AGREE"));

                            String args = "";
                            // Example: AGREE ["A","B"] and DISAGREE ["C"] produce "A,B" here, then
                            // "A,B@", and finally "A,B@C". An empty AGREE array yields a string
                            // that starts with "@".
                            for (int i = 0; i < acceptKeyList.size(); i++) {
                                if (i == acceptKeyList.size() - 1) {
                                    args = args + acceptKeyList.get(i);
                                } else {
                                    args = args + acceptKeyList.get(i) + ",";
                                }

                            }
                            data = args+"@";
                            List<String> noAskKeyList = Arrays.asList(result.get("DISAGREE"));

                            for (int i = 0; i < noAskKeyList.size(); i++) {
                                // The separator is placed before every element except the first,
                                // which gives the same comma-joined form as the loop above.
                                data = data + (i == 0 ? "" : ",") + noAskKeyList.get(i);
                            }
                        }

                        if (!TextUtils.isEmpty(callback)) {
                            UnityPlayer.UnitySendMessage("PritatixSdk", callback, data);
                        }
                    }
                }, param);

            }
        });
    }

    /**
     * General entry point where channelTag picks the SDK feature and param carries its input. Any
     * result object is sent back through String.valueOf.
     */
    public void Start(final String channelTag, final String param, final String callback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().start(channelTag, new Callable() {
                    @Override
                    public void call(Object object) {
                        if (!TextUtils.isEmpty(callback)) {
                            UnityPlayer.UnitySendMessage("PritatixSdk", callback,
                                    String.valueOf(object));
                        }
                    }
                }, param);
            }
        });
    }

    /**
     * Runs directly on the caller's thread, not through runOnUiThread. It finishes the activity
     * and then kills the current process at once, so callbacks that finish would normally trigger,
     * such as onDestroy, may never run. System.exit(0) is the fallback if either step throws.
     */
    public void QuitGame(){
        try{
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }catch (Exception e){
            System.exit(0);
        }
    }

    public void SetGlobalNotificationListener(final String callback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Registered through the static setGlobalNotificationListener rather than
                // getInstance(). Each notification the SDK passes in is sent to the named Unity
                // method as text.
                PritatixSDK.setGlobalNotificationListener(new Callable() {
                    @Override
                    public void call(Object object) {
                        if (!TextUtils.isEmpty(callback)) {
                            UnityPlayer.UnitySendMessage("PritatixSdk", callback,
                                    String.valueOf(object));
                        }
                    }
                });
            }
        });
    }
}
