/*
 * Lists saved strings, one row each, with a delete icon beside the text. getView inflates rows in
 * a context themed by the SDK's dark-mode flag and caches the two child views in a ViewHolder.
 * Clicking the icon removes that row's string from the adapter, optionally after a confirmation
 * dialog, and then reports it to the OnDeleteListener if one was set. setNeedConfirm and
 * setDeleteListener take effect on the next click, since the click handler reads both fields only
 * when a click happens.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.CustomAlertDialog;

import java.util.List;

public class HistoryListAdapter extends ArrayAdapter<String> {

    private Activity mActivity;
    private List<String> mList;
    private int mResource;
    private int textViewId;
    private int delButtonId;

    private boolean mNeedConfirm = false;

    private OnDeleteListener mOnDeleteListener;

    public void setDeleteListener(OnDeleteListener listener) {
        this.mOnDeleteListener = listener;
    }

    public HistoryListAdapter(Activity activity, int resource, int textViewResourceId, List<String> objects) {
        super(activity, resource, textViewResourceId, objects);
        // The delete icon is looked up by the resource name user_del in the host app's package
        // rather than passed in; getIdentifier yields 0 if no such id exists, and findViewById
        // then finds no view.
        delButtonId = activity.getResources().getIdentifier("user_del", "id", activity.getPackageName());
        mActivity = activity;
        textViewId = textViewResourceId;
        mResource = resource;
        // ArrayAdapter keeps this same list, so remove() in deleteItem also shrinks mList, keeping
        // position lookups in step with the rows shown.
        mList = objects;
    }

    public void setNeedConfirm(boolean needConfirm) {
        mNeedConfirm = needConfirm;
    }

    private static class ViewHolder {
        public ImageView delBtn;
        public TextView textView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        try {
            ViewHolder holder;
            // Only a fresh row pays for theming, inflation and the two view lookups; a recycled
            // row reuses the holder stored in its tag.
            if (view == null) {
                holder = new ViewHolder();
                Context context;
                //区分主题
                if (SdkConfigManager.getInstanse().isDarkMode()) {
                    context = new ContextThemeWrapper(mActivity, ResUtil.getResId(mActivity, "style", "LtDialogNight"));
                } else {
                    context = new ContextThemeWrapper(mActivity, ResUtil.getResId(mActivity, "style", "LtDialogNormal"));
                }

                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(mResource, null);
                holder.textView = view.findViewById(textViewId);
                holder.delBtn = view.findViewById(delButtonId);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            String data = mList.get(position);

            holder.textView.setText(data);
            // The listener is set again on every bind because a recycled row may now show a
            // different position; the item is read at click time, so if a deletion has shifted the
            // list, the string removed is whichever now sits at that position.
            holder.delBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String item = mList.get(position);
                    if (mNeedConfirm) {
                        CustomAlertDialog builder = new CustomAlertDialog(mActivity);
                        builder.setTitle(ResUtil.getString(mActivity, ResId.string.lt_hint_text));
                        builder.setMessage(ResUtil.getString(mActivity, ResId.string.lt_delete_msg));
                        builder.setPositiveButton(ResUtil.getString(mActivity, ResId.string.lt_delete_text), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteItem(item);
                                if (mOnDeleteListener != null) {
                                    mOnDeleteListener.delete(item);
                                }
                            }
                        });
                        builder.setNegativeButton(ResUtil.getString(mActivity, ResId.string.lt_cancel_text), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.create().show();
                    } else {
                        deleteItem(item);
                        if (mOnDeleteListener != null) {
                            mOnDeleteListener.delete(item);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Any failure while binding is only printed, and the method still returns whatever
            // view it has, the recycled one or null.
            e.printStackTrace();
        }
        return view;
    }

    public void deleteItem(String item) {
        // ArrayAdapter.remove drops the first string equal to item, so with duplicates only one
        // entry goes.
        remove(item);
        notifyDataSetChanged();
    }

    public interface OnDeleteListener {
        void delete(String item);
    }

}
