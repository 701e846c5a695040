/*
 * Feeds a ListView two kinds of rows. A HuangliTrans becomes a text row with a title, an optional
 * description and up to two title and content pairs, while any other item is treated as a List and
 * shown in a HuangliYiJiTransView. getItemViewType decides the kind per position and
 * getViewTypeCount reports two, so the ListView recycles each kind only into rows of the same
 * kind; this keeps the casts in getView valid. Text rows cache their child views in a TransHolder
 * tag.
 */
package com.rj.huangli.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rj.huangli.R;
import com.rj.huangli.bean.HuangliTrans;
import com.rj.huangli.view.HuangliYiJiTransView;

import java.util.List;

public class HuangliTransAdapter extends BaseAdapter {
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_YIJI = 1;

    /**
     * Must equal the number of distinct values getItemViewType can return, or recycled views could
     * reach the wrong branch.
     */
    public static final int TYPE_COUNT = 2;
    private Context context;
    private List<Object> items;

    public HuangliTransAdapter(Context context, List<Object> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        // A null list or an out-of-range position falls back to the text type.
        if (items == null || position < 0 || position >= items.size()) {
            return TYPE_NORMAL;
        }
        // Any item that is not a HuangliTrans, including null, is taken as the list type and later
        // cast to List.
        if (items.get(position) instanceof HuangliTrans) {
            return TYPE_NORMAL;
        } else {
            return TYPE_YIJI;//宜忌
        }
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        if (items != null && position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if(type == TYPE_YIJI){
            List yiJiCategories = null;
            if(convertView == null){
                convertView = new HuangliYiJiTransView(context);
                // A null item leaves yiJiCategories null, and that null is passed to setItems as
                // it is.
                Object o = getItem(position);
                if (o != null){
                    yiJiCategories = (List) o;
                }
                ((HuangliYiJiTransView)convertView).setItems(yiJiCategories);
            }else {
                convertView = (HuangliYiJiTransView)convertView;
            }
        }else {
            TransHolder transHolder = null;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.huangli_trans_normal_item_layout, null);
                transHolder = new TransHolder();
                transHolder.titleView = (TextView) convertView.findViewById(R.id.tv_huangli_title);
                transHolder.descView = (TextView) convertView.findViewById(R.id.tv_huangli_desc);
                transHolder.dividerView = convertView.findViewById(R.id.huangli_trans_divider);
                transHolder.trans1Title = (TextView) convertView.findViewById(R.id.tv_trans_title1);
                transHolder.trans1Content = (TextView) convertView.findViewById(R.id.tv_trans_content1);
                transHolder.trans2Title = (TextView) convertView.findViewById(R.id.tv_trans_title2);
                transHolder.trans2Content = (TextView) convertView.findViewById(R.id.tv_trans_content2);
                convertView.setTag(transHolder);
            } else {
                transHolder = (TransHolder) convertView.getTag();
            }

            Object item = getItem(position);
            if (item != null && item instanceof HuangliTrans) {
                HuangliTrans tran = (HuangliTrans) item;
                transHolder.titleView.setText(tran.getTitle());
                // The divider goes with the description, and both hide when it is empty. Every
                // optional field below sets its visibility in both branches, because a recycled
                // row may arrive with fields hidden by an earlier item.
                if (TextUtils.isEmpty(tran.getTitleDesc())) {
                    transHolder.descView.setVisibility(View.GONE);
                    transHolder.dividerView.setVisibility(View.GONE);
                } else {
                    transHolder.descView.setVisibility(View.VISIBLE);
                    transHolder.descView.setText(tran.getTitleDesc());
                    transHolder.dividerView.setVisibility(View.VISIBLE);
                }

                if (TextUtils.isEmpty(tran.getTransTitle1())) {
                    transHolder.trans1Title.setVisibility(View.GONE);
                } else {
                    transHolder.trans1Title.setVisibility(View.VISIBLE);
                    transHolder.trans1Title.setText(tran.getTransTitle1());
                }

                if (TextUtils.isEmpty(tran.getTransContent1())) {
                    transHolder.trans1Content.setVisibility(View.GONE);
                } else {
                    transHolder.trans1Content.setVisibility(View.VISIBLE);
                    transHolder.trans1Content.setText(tran.getTransContent1());
                }

                if (TextUtils.isEmpty(tran.getTransTitle2())) {
                    transHolder.trans2Title.setVisibility(View.GONE);
                } else {
                    transHolder.trans2Title.setVisibility(View.VISIBLE);
                    transHolder.trans2Title.setText(tran.getTransTitle2());
                }

                if (TextUtils.isEmpty(tran.getTransContent2())) {
                    transHolder.trans2Content.setVisibility(View.GONE);
                } else {
                    transHolder.trans2Content.setVisibility(View.VISIBLE);
                    transHolder.trans2Content.setText(tran.getTransContent2());
                }
            }
        }

        return convertView;
    }

    /**
     * Caches the text row's child views so that findViewById runs only once per inflated row.
     */
    public class TransHolder {
        TextView titleView; // 标题
        TextView descView; // 描述
        View dividerView; // 分割线
        TextView trans1Title; // 解密标题1
        TextView trans1Content; // 解密内容1

        TextView trans2Title; // 解密标题2
        TextView trans2Content; // 解密内容2
    }
}
