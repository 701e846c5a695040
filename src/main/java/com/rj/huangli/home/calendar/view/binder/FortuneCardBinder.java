package com.rj.huangli.home.calendar.view.binder;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rj.huangli.R;
import com.rj.huangli.bean.FortuneGeneralInterface;
import com.rj.huangli.bean.UserInformation;
import com.rj.huangli.data.FortuneDataManager;
import com.rj.huangli.data.UserInformationPrefs;
import com.rj.huangli.home.base.binder.ItemBinder;
import com.rj.huangli.home.calendar.model.FortuneCardItem;
import com.rj.huangli.view.OneFortuneView;
import com.rj.huangli.widget.multitype.BaseViewHolder;

/**
 * The fortune card of the calendar tab: the user's fortune of the selected date in a
 * {@link OneFortuneView}; without a profile or a fortune for that date the card is hidden.
 */
public class FortuneCardBinder extends ItemBinder<FortuneCardItem, BaseViewHolder> {

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        OneFortuneView view = new OneFortuneView(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position, @NonNull FortuneCardItem item) {
        UserInformation user = UserInformationPrefs.getUserInformation(holder.itemView.getContext());
        // Without a profile, no fortune is looked up. The item's selected date is passed, not the
        // current day.
        Object fortune = user == null ? null : FortuneDataManager.getTodayFortune(user, item.getSelectedDate());
        // Visibility is set on every bind, so a recycled holder is hidden for a date that has no
        // fortune.
        holder.setItemVisible(fortune instanceof FortuneGeneralInterface);
        // Anything that is not a FortuneGeneralInterface, null included, leaves the old content in
        // place under a hidden row.
        if (fortune instanceof FortuneGeneralInterface) {
            ((OneFortuneView) holder.itemView).bindFortune(holder.itemView.getContext().getString(R.string.home_card_fortune_title),
                    (FortuneGeneralInterface) fortune);
        }
    }
}
