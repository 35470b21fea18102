/*
 * Binds each LoginDeviceBean of the list to a reused or newly inflated row, and the list position
 * also serves as the item id. A row counts as this device when its device id equals the SDK's
 * stored device UUID. That row shows the current-device label and hides the cancel button, and
 * every other row does the reverse. Cancel clicks report the row position to the IDeviceItemClick
 * given at construction.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.channel.pritatix.bean.LoginDeviceBean;
import com.pritatix.sdk.channel.pritatix.listener.IDeviceItemClick;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.ClickProxy;

import java.util.List;

/**
 * The rows of the login device list: name, place, time, and a cancel-authorisation button, which
 * this device's own row shows as "本机" instead.
 */
public class LoginDeviceAdapter extends BaseAdapter {
    private final Activity mActivity;
    private final List<LoginDeviceBean> mList;
    private final IDeviceItemClick mItemClick;

    public LoginDeviceAdapter(Activity activity, List<LoginDeviceBean> list, IDeviceItemClick itemClick) {
        mActivity = activity;
        mList = list;
        mItemClick = itemClick;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Android hands back rows that showed another device, so every text, visibility and
        // listener below is set on each call, not just after inflation.
        View view = convertView != null ? convertView
                : View.inflate(parent.getContext(), ResUtil.getLayoutId(mActivity, "lt_login_device_item"), null);
        LoginDeviceBean bean = mList.get(position);
        text(view, "lt_tv_device_name", bean.getDeviceName());
        // A blank or null location becomes an empty string, clearing whatever text the reused row
        // last showed.
        text(view, "lt_tv_device_location", PreCheck.isAnyBlankOrNull(bean.getLocation()) ? "" : bean.getLocation());
        text(view, "lt_tv_device_time", bean.getLoginTime());
        boolean self = SdkConfigManager.getInstanse().getLtDeviceUUID(mActivity).equals(bean.getDeviceId());
        view.findViewById(ResUtil.getId(mActivity, "lt_tv_device_current")).setVisibility(self ? View.VISIBLE : View.GONE);
        View cancel = view.findViewById(ResUtil.getId(mActivity, "lt_tv_device_cancel"));
        cancel.setVisibility(self ? View.GONE : View.VISIBLE);
        // A new listener is set on each bind because the captured position changes when the row is
        // reused.
        cancel.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemClick.cancelItem(position);
            }
        }));
        return view;
    }

    private void text(View row, String idName, String text) {
        ((TextView) row.findViewById(ResUtil.getId(mActivity, idName))).setText(text);
    }
}
