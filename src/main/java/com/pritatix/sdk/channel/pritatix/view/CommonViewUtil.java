package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.ResUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Parts shared by the login dialogs: the phone row, the agreement checkbox, the code button's
 * countdown.
 */
public class CommonViewUtil {
    /** The agreement checkbox of each dialog, by dialog name. */
    private static final Map<String, CheckBox> AGREEMENTS = new HashMap<>();

    /**
     * The phone row's views: "phoneNumEdit" (the number) and "ivIcon" (its left icon). With
     * showHistory its history button is shown and gets the click.
     */
    public static Map<String, View> getPhoneItem(Activity activity, View item, boolean showHistory, View.OnClickListener click) {
        Map<String, View> views = new HashMap<>();
        views.put("phoneNumEdit", item.findViewById(ResUtil.getId(activity, "lt_et_phone")));
        views.put("ivIcon", item.findViewById(ResUtil.getId(activity, "lt_iv_phone_icon")));
        View history = item.findViewById(ResUtil.getId(activity, "lt_tv_history"));
        history.setVisibility(showHistory ? View.VISIBLE : View.GONE);
        history.setOnClickListener(showHistory ? click : null);
        return views;
    }

    /**
     * Binds the agreement checkbox of the view: ticked as given, each change to the callable.
     */
    public static void setAgreement(Activity activity, View view, String dialogName, Boolean agreed, final Callable<Boolean> callable) {
        CheckBox checkBox = view.findViewById(ResUtil.getId(activity, "lt_cb_agreement"));
        checkBox.setChecked(agreed);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                callable.call(isChecked);
            }
        });
        AGREEMENTS.put(dialogName, checkBox);
    }

    /** Ticks (or clears) the agreement checkbox of the named dialog. */
    public static void setAgreementBtn(Activity activity, String dialogName, boolean agreed) {
        CheckBox checkBox = AGREEMENTS.get(dialogName);
        if (checkBox != null) {
            checkBox.setChecked(agreed);
        }
    }

    /** Disables the code button for the seconds, showing those left, then enables it again. */
    public static void startCountDown(final TextView codeBtn, long seconds) {
        final CharSequence text = codeBtn.getText();
        codeBtn.setEnabled(false);
        new CountDownTimer(seconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                codeBtn.setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                codeBtn.setText(text);
                codeBtn.setEnabled(true);
            }
        }.start();
    }
}
