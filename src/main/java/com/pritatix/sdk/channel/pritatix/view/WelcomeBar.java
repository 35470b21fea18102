/*
 * Shows a short banner at the top of the screen greeting the logged-in user, then slides it away
 * and dismisses itself. The constructor fixes the window's theme, flags, vertical offset and size
 * once. show(UserBean) inflates the banner, picks the greeting text and icon from the user's login
 * data, and shows the dialog; onStart then sizes the window and attaches a slide animation whose
 * end calls close. mWelcomeView is set in show(UserBean) and read in onStart, so the banner must
 * be shown through show(UserBean).
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatix.notchlib.NotchScreenManager;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.StringUtil;

public class WelcomeBar extends Dialog {
    /**
     * Length of one slide in milliseconds; the animation plays forward and then reversed, so the
     * banner is visible about twice this long, 4000 ms at the default.
     */
    private int durationTime = 2000;
    private int mScreenOrientation;
    private int mWidth;
    private int mHeight;
    private Activity mActivity;
    private View mWelcomeView;

    public WelcomeBar(Activity activity) {
        super(activity, SdkConfigManager.getInstanse().isDarkMode() ? ResUtil.getResId(activity, "style", // 设置主题
                "LtWelcomeBarNight") : ResUtil.getResId(activity, "style", // 设置主题
                "LtWelcomeBarNormal"));
        mActivity = activity;
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        // An empty ColorDrawable has color 0, so the window behind the banner layout is
        // transparent; FLAG_NOT_FOCUSABLE keeps input focus with the activity and lets touches
        // outside the banner reach the windows behind it.
        window.setBackgroundDrawable(new ColorDrawable());
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.setGravity(Gravity.TOP);
        // The property must hold an integer, or parseInt throws and construction fails; 2 is
        // replaced by the activity's current orientation, which Configuration gives as 1 for
        // portrait and 2 for landscape.
        mScreenOrientation = Integer.parseInt(PropertiesUtil.getPropertiesValue("screenOrientation"));
        if (mScreenOrientation == 2) {
            mScreenOrientation = mActivity.getResources().getConfiguration().orientation;
        }
        // Only in portrait with a full-screen activity is the banner pushed down, using a positive
        // value from getRect() as the window's y offset under its top gravity, with notch display
        // enabled on the window.
        if (mScreenOrientation == 1 && PhoneUtil.isFullscreen(activity.getWindow())) {
            int heightInFullscreen = SdkConfigManager.getInstanse().getRect();
            if (heightInFullscreen > 0) {
                NotchScreenManager.getInstance().setDisplayInNotch(window);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.x = 0;
                lp.y = heightInFullscreen;
                window.setAttributes(lp);
            }
        }
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Width is a share of the screen's: 55% when wider than tall, 85% otherwise; for example,
        // 1920×1080 gives 1056 px and 1080×2340 gives 918 px.
        if (dm.widthPixels > dm.heightPixels) {
            mWidth = (int) (dm.widthPixels * 0.55);
        } else {
            mWidth = (int) (dm.widthPixels * 0.85);
        }
        mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        applyCompat();
    }

    public void show(UserBean user) {
        try {
            int welcome_bar = ResUtil.getLayoutId(mActivity, "lt_welcome_bar");
            Context context = null;
            if (SdkConfigManager.getInstanse().isDarkMode()) {
                context = new ContextThemeWrapper(mActivity, ResUtil.getResId(mActivity, "style", // 设置主题
                        "LtWelcomeBarNight"));
            } else {
                context = new ContextThemeWrapper(mActivity, ResUtil.getResId(mActivity, "style", // 设置主题
                        "LtWelcomeBarNormal"));
            }
            mWelcomeView = View.inflate(context, welcome_bar, null);
            String text;
            int text_id = ResUtil.getResId(mActivity, "id", "welcome_text");
            int logo_id = 0;
            TextView welcome_text_view = mWelcomeView.findViewById(text_id);
            welcome_text_view.setSingleLine(true);
            // Precedence: AuthLogin mode gets a fixed greeting with no name and no icon change;
            // otherwise a non-blank ddid wins over a non-blank mmid, and the username is the last
            // fallback. Each named branch puts StringUtil.getAccountName's result in place of the
            // XXX marker in its string resource.
            if ("AuthLogin".equals(user.getLoginMode())) {
                text = "亲爱的玩家，欢迎回来！";
            } else if (!PreCheck.isAnyBlankOrNull(user.getDdid())) {
                logo_id = ResUtil.getResId(mActivity, "id", "welcome_logo");
                ImageView image = mWelcomeView.findViewById(logo_id);
                image.setImageResource(ResUtil.getMipmapId(mActivity, "lt_aobi_welcome_icon"));
                String userAccount = user.getDdid();
                userAccount = StringUtil.getAccountName(userAccount);
                text = ResUtil.getString(mActivity, "lt_aobi_welcome_msg").replace("XXX", userAccount);
            } else if (!PreCheck.isAnyBlankOrNull(user.getMmid())) {
                logo_id = ResUtil.getResId(mActivity, "id", "welcome_logo");
                ImageView image = mWelcomeView.findViewById(logo_id);
                image.setImageResource(ResUtil.getMipmapId(mActivity, "lt_mole_welcome_icon"));
                String userAccount = user.getMmid();
                // replace strips every occurrence, not just the prefix, so test_a_test_b becomes
                // ab.
                if(userAccount.startsWith("test_")) {
                    userAccount = userAccount.replace("test_", "");
                }
                userAccount = StringUtil.getAccountName(userAccount);
                text = ResUtil.getString(mActivity, "lt_mole_welcome_msg").replace("XXX", userAccount);
            } else {
                String userAccount = user.getUsername();
                userAccount = StringUtil.getAccountName(userAccount);
                text = ResUtil.getString(mActivity, "lt_welcome_msg").replace("XXX", userAccount);
            }
            welcome_text_view.setText(text);
            setContentView(mWelcomeView);
            // The content is swapped even when the dialog is already up, so a repeat call only
            // changes the text.
            if (!this.isShowing()) {
                show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs when the animation ends: it dismisses through super, then calls PhoneUtil.setFullScreen
     * on the host activity.
     */
    private void close() {
        super.dismiss();
        PhoneUtil.setFullScreen(mActivity);
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.getWindow().setLayout(mWidth, mHeight);
        mWelcomeView.setAnimation(getAnimation());
    }

    private Animation getAnimation() {
        View needAnimationView = this.getWindow().getDecorView();
        // The decor view is measured without limits so its height is known before layout; starting
        // the slide that far above its place makes the banner enter fully hidden.
        needAnimationView.measure(View.MeasureSpec.makeMeasureSpec(0, // 设宽
                        View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, // 设高
                        View.MeasureSpec.UNSPECIFIED));
        int height = needAnimationView.getMeasuredHeight();
        TranslateAnimation ta = new TranslateAnimation(0, 0, -height, 0);
        // One repeat in REVERSE mode plays the slide down and then back up; DecelerateInterpolator
        // with factor 3 makes the descent slow sharply as it settles.
        ta.setRepeatCount(1);
        ta.setRepeatMode(TranslateAnimation.REVERSE);
        ta.setDuration(durationTime);
        ta.setInterpolator(new DecelerateInterpolator(3.0f));
        ta.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                close();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return ta;
    }

    private void applyCompat() {
        // Below API 19 nothing is set; from API 19 the banner window is marked full-screen, so the
        // status bar stays hidden while it shows.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // 4.4
            return;
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
