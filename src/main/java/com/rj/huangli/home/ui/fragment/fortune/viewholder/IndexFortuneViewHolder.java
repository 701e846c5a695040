/*
 * Binds an index card. The constructor attaches a FortuneIndexAdapter to a MeasureListView once,
 * and bind sets the card title, gives the adapter the index list from FortuneIndex and notifies
 * the list. Data of any other type is ignored, and exceptions during bind are swallowed.
 */
package com.rj.huangli.home.ui.fragment.fortune.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.rj.huangli.R;
import com.rj.huangli.http.entity.tab.fortune.FortuneIndex;
import com.rj.huangli.http.entity.tab.fortune.FortuneIndexAdapter;
import com.rj.huangli.view.CardTitleView;
import com.rj.huangli.view.MeasureListView;

/**
 * desc: 运势-指数
 */

public class IndexFortuneViewHolder extends RecyclerView.ViewHolder {

    private CardTitleView titleView;
    private FortuneIndexAdapter adapter;

    public IndexFortuneViewHolder(View itemView) {
        super(itemView);

        titleView = itemView.findViewById(R.id.card_title_fortune_index);

        MeasureListView listView = itemView.findViewById(R.id.lv_fortune_index);
        // The adapter lives as long as the holder, so binding again only swaps its data.
        adapter = new FortuneIndexAdapter(itemView.getContext());
        listView.setAdapter(adapter);
    }

    public void bind(Object data) {
        try {
            if (data instanceof FortuneIndex) {
                FortuneIndex index = (FortuneIndex) data;

                titleView.setTitleText(index.getTitle());

                adapter.setData(index.getIndexList());
                // Without this notify, the list view would keep drawing the previous rows.
                adapter.notifyDataSetChanged();
            }
        } catch (Exception ignored) {
        }
    }

}
