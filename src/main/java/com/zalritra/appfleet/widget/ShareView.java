/*
 * Builds a share panel from a layout: a grid of share targets and a cancel text view, inflated
 * into this LinearLayout. Construction inflates the layout, looks up both views, then wires the
 * cancel click. setShareType later fills the grid through the inner adapter, which maps each
 * ShareType to a drawable found by name and to a title. Cancel clicks go to the OnEventListener
 * set with setOnEventListener, which is read at click time, so the listener may be set after
 * construction.
 */
package com.zalritra.appfleet.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalritra.appfleet.R;

import java.util.List;

/**
 * 分享view
 */
public class ShareView extends LinearLayout {

    private GridView mGridView;
    private TextView mShareCancelView;

    private Context mContext;
    private List<ShareType> mTypeList;

    private ShareTypeAdapter mAdapter;

    /**
     * Exposes the grid so callers can change it directly, for example to adjust spacing or attach
     * their own handlers.
     */
    public GridView getGridView() {
        return mGridView;
    }

    /**
     * Each constant pairs a drawable base name with a display title. The adapter appends
     * "_selector" to the base name, so WECHAT resolves to a drawable named
     * share_icon_wechat_selector.
     */
    public enum ShareType {
        WECHAT("share_icon_wechat", "微信"),
        WECHATMOMENTS("share_icon_wechatmoments", "朋友圈"),
        QQ("share_icon_qq", "QQ"),
        QQZONE("share_icon_qzone", "QQ空间"),
        SHORTMESSAGE("share_icon_message", "短信");

        private String logo;
        private String name;

        ShareType(String logo, String name) {
            this.logo = logo;
            this.name = name;
        }

        public String getLogo() {
            return logo;
        }

        public String getName() {
            return name;
        }
    }

    public ShareView(Context context) {
        super(context);
        init(context);
    }

    public ShareView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ShareView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The layout must be inflated into this view before initView looks up its children, and
     * bindEvent needs the cancel view that initView found, otherwise it would work on null.
     */
    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.view_share, this);
        initView();
        bindEvent();
    }

    private void initView() {
        mGridView = (GridView) findViewById(R.id.gv_share);
        mShareCancelView = (TextView) findViewById(R.id.share_dialog_cancel_view);// 关闭分享弹窗
    }

    /**
     * A null list is ignored and the previous adapter stays. The list is kept by reference and a
     * new adapter is built on every call. The column count equals the list size, so all targets
     * sit in one row; for example, five types give five columns.
     */
    public void setShareType(List<ShareType> shareTypeList) {
        if (shareTypeList != null) {
            this.mTypeList = shareTypeList;
            mAdapter = new ShareTypeAdapter(mContext, mTypeList);
            mGridView.setNumColumns(mTypeList.size());
            mGridView.setAdapter(mAdapter);
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (mTypeList != null && !mTypeList.isEmpty()) {
                        if (position < mTypeList.size()) {
                            return;
                        }
                    }
                }
            });
        }
    }

    private void bindEvent() {
        mShareCancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCancel();
                }
            }
        });
    }

    public interface OnEventListener {

        void onCancel();

    }

    /**
     * Checked for null when cancel is clicked, so clicks made before a listener is set are
     * dropped.
     */
    private OnEventListener mListener;

    public void setOnEventListener(OnEventListener listener) {
        this.mListener = listener;
    }

    /* 分享类型的adapter */
    public class ShareTypeAdapter extends BaseAdapter {

        private Context mContext;
        private List<ShareType> mData;

        /**
         * Caches the two child views of an item layout. It is stored as the row's tag so that
         * recycled rows skip the findViewById lookups.
         */
        private class ShareTypeViewHolder {

            ImageView shareLogoView;
            TextView shareTitleView;

        }

        public ShareTypeAdapter(Context context, List<ShareType> data) {

            this.mContext = context;
            this.mData = data;
        }

        @Override
        public int getCount() {

            return mData == null ? 0 : mData.size();
        }

        /**
         * Returns null for a null list or for a position outside 0..size-1, instead of throwing.
         */
        @Override
        public ShareType getItem(int position) {

            if (mData == null || position < 0 || position >= mData.size()) {
                return null;
            }
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        /**
         * Reuses convertView and its tagged holder when the grid offers one; otherwise it inflates
         * item_share and tags a new holder. Because this adapter is an inner class, getResources
         * here belongs to the enclosing ShareView. getIdentifier looks up the drawable by name in
         * the context's package on every bind.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ShareTypeViewHolder holder = null;
            View view = convertView;
            final ShareType shareType = mData.get(position);

            if (convertView == null) {
                // inflate view
                view = View.inflate(mContext, R.layout.item_share, null);
                holder = new ShareTypeViewHolder();
                holder.shareLogoView = (ImageView) view.findViewById(R.id.iv_share_logo);
                holder.shareTitleView = (TextView) view.findViewById(R.id.tv_share_title);
                view.setTag(holder);
            } else {
                holder = (ShareTypeViewHolder) view.getTag();
            }

            if (!TextUtils.isEmpty(shareType.getLogo())) {
                int drawableId = getResources().getIdentifier(shareType.getLogo() + "_selector", "drawable", mContext.getPackageName());
                holder.shareLogoView.setImageResource(drawableId);
            }
            holder.shareTitleView.setText(shareType.getName());
            return view;
        }

    }
}
