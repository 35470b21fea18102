package com.pritatix.sdk.channel.pritatix.presenter;

import android.app.Activity;

import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.channel.pritatix.model.CommonHttpService;

import java.util.Map;

/**
 * A third-party account without a phone (login status 15003): binding a phone (type TAPTAP_BIND)
 * ties its union id to that phone's account and logs in as the provider that started it
 * (TaptapLogin from the login dialog). A login step, so on DialogStack.
 */
public class OtherAccountBindPhonePresenter extends BindPhonePresenter {
    private final Map<String, Object> mUnionMap;
    private final String mLoginMode;

    public OtherAccountBindPhonePresenter(Activity activity, Map<String, Object> unionMap) {
        this(activity, unionMap, "TaptapLogin");
    }

    public OtherAccountBindPhonePresenter(Activity activity, Map<String, Object> unionMap, String loginMode) {
        super(activity, null, "TaptapBindPhone", null);
        mUnionMap = unionMap;
        mLoginMode = loginMode;
        mStacked = true;
    }

    @Override
    protected String sendType() {
        return CommonHttpService.TAPTAP_BIND_SEND_CODE;
    }

    @Override
    protected void bind(String phone, String code) {
        CommonHttpService.otherAccountBindPhone(mActivity, String.valueOf(mUnionMap.get("unionId")), phone, code,
                String.valueOf(mUnionMap.get("type")), new Callable<BaseBean>() {
            @Override
            public void call(BaseBean baseBean) {
                PritatixUserManager.getInstance().handleLoginResponse(mActivity, baseBean, mLoginMode);
            }
        });
    }
}
