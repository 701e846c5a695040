/*
 * Binds a tips card. The constructor attaches a FortuneTipsAdapter to a MeasureListView once, and
 * bind sets the card title, gives the adapter the tips list from FortuneTips and notifies the
 * list. Data of any other type is ignored, and exceptions during bind are swallowed.
 */
package com.rj.huangli.home.ui.fragment.fortune.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.rj.huangli.R;
import com.rj.huangli.http.entity.tab.fortune.FortuneTips;
import com.rj.huangli.http.entity.tab.fortune.FortuneTipsAdapter;
import com.rj.huangli.view.CardTitleView;
import com.rj.huangli.view.MeasureListView;

/**
 * desc: 运势-今日正义、运势-今日冲煞
 */

public class FortuneTipsViewHolder extends RecyclerView.ViewHolder {

    private CardTitleView titleView;
    private FortuneTipsAdapter adapter;

    public FortuneTipsViewHolder(View itemView) {
        super(itemView);

        titleView = itemView.findViewById(R.id.card_title_fortune_tips);

        MeasureListView listView = itemView.findViewById(R.id.lv_fortune_tips);
        // The adapter lives as long as the holder, so binding again only swaps its data.
        adapter = new FortuneTipsAdapter(itemView.getContext());
        listView.setAdapter(adapter);
    }

    public void bind(Object data) {
        try {
            if (data instanceof FortuneTips) {
                FortuneTips tips = (FortuneTips) data;

                titleView.setTitleText(tips.getTitle());

                adapter.setData(tips.getTipsList());
                // Without this notify, the list view would keep drawing the previous rows.
                adapter.notifyDataSetChanged();
            }
        } catch (Exception ignored) {
        }
    }

}
