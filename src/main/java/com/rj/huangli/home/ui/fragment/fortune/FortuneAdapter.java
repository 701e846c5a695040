/*
 * Renders a mixed list of fortune entities and ad feed items as RecyclerView rows. getItemViewType
 * picks a row type from each item's runtime class, or from the ad position for an AdFeedItem.
 * onCreateViewHolder builds a holder for that type, and onBindViewHolder casts the holder back and
 * passes the item in. Each of the two ad slots keeps a closed flag and the position of its last
 * failed load, which callers read through the getters.
 */
package com.rj.huangli.home.ui.fragment.fortune;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rj.huangli.R;
import com.rj.huangli.ad.AdFeedView;
import com.rj.huangli.home.base.model.AdFeedItem;
import com.rj.huangli.home.base.binder.BaseAdFeedBinder;
import com.rj.huangli.home.ui.fragment.fortune.viewholder.CurveFortuneViewHolder;
import com.rj.huangli.home.ui.fragment.fortune.viewholder.FortuneTipsViewHolder;
import com.rj.huangli.home.ui.fragment.fortune.viewholder.IndexFortuneViewHolder;
import com.rj.huangli.home.ui.fragment.fortune.viewholder.WholeFortuneViewHolder;
import com.rj.huangli.home.ui.fragment.fortune.viewholder.YearFortuneViewHolder;
import com.rj.huangli.http.entity.tab.fortune.FortuneIndex;
import com.rj.huangli.http.entity.tab.fortune.FortuneTips;
import com.rj.huangli.http.entity.tab.fortune.FortuneWeekIndex;
import com.rj.huangli.http.entity.tab.fortune.FortuneWhole;
import com.rj.huangli.http.entity.tab.fortune.YearFortuneContent;

import java.util.List;

/**
 * setItems only swaps the list reference and does not notify RecyclerView, so the caller must
 * request the redraw itself.
 */
public class FortuneAdapter extends RecyclerView.Adapter {
    private List<Object> items;

    /**
     * Row type ids returned by getItemViewType. The same values drive both switches below, so a
     * new type needs a case in each.
     */
    private static final int TYPE_WHOLE = 1;
    private static final int TYPE_INDEX = 2;
    private static final int TYPE_CURVE = 3;
    private static final int TYPE_TIPS = 4;
    private static final int TYPE_YEAR = 8;
    private static final int TYPE_AD_FIRST = 10;
    private static final int TYPE_AD_SECOND = 11;
    /**
     * Set to true when the user closes the matching ad, after which bindAdFeed skips that slot.
     * Nothing in this class sets them back to false.
     */
    private boolean secondAdClosed = false;
    private boolean firstAdClosed = false;
    /**
     * A value of -1 means no failure is recorded. Otherwise it holds the adapter position of the
     * ad row whose load last failed. Each new bind of the slot resets it to -1 before loading.
     */
    private int secondAdFailedPos = -1;
    private int firstAdFailedPos = -1;

    public FortuneAdapter(List<Object> items) {
        this.items = items;
    }

    public void setItems(List<Object> items) {
        this.items = items;
    }

    public int getSecondAdFailedPos() {
        return secondAdFailedPos;
    }

    public int getFirstAdFailedPos() {
        return firstAdFailedPos;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder;
        // Both ad types share one holder class from BaseAdFeedBinder. Any unknown type falls back
        // to the whole-fortune layout.
        switch (viewType) {
            case TYPE_WHOLE:
                holder = new WholeFortuneViewHolder(inflater.inflate(R.layout.item_fortune_whole, parent, false));
                break;
            case TYPE_INDEX:
                holder = new IndexFortuneViewHolder(inflater.inflate(R.layout.item_fortune_index, parent, false));
                break;
            case TYPE_CURVE:
                holder = new CurveFortuneViewHolder(inflater.inflate(R.layout.item_fortune_curve, parent, false));
                break;
            case TYPE_TIPS:
                holder = new FortuneTipsViewHolder(inflater.inflate(R.layout.item_fortune_tips, parent, false));
                break;
            case TYPE_YEAR:
                holder = new YearFortuneViewHolder(inflater.inflate(R.layout.item_fortune_year, parent, false));
                break;
            case TYPE_AD_FIRST:
            case TYPE_AD_SECOND:
                holder = BaseAdFeedBinder.AdFeedBinderCompanion.createViewHolder(parent);
                break;
            default:
                holder = new WholeFortuneViewHolder(inflater.inflate(R.layout.item_fortune_whole, parent, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Holder, list and range are checked again, so a position that is out of range binds
        // nothing instead of throwing.
        if (holder != null && items != null && position >= 0 && position < items.size()) {
            // Recomputing the type from the same item gives the type the holder was created for,
            // so each cast below matches.
            final int viewType = getItemViewType(position);
            switch (viewType) {
                case TYPE_WHOLE:
                    ((WholeFortuneViewHolder) holder).bind(items.get(position));
                    break;
                case TYPE_INDEX:
                    ((IndexFortuneViewHolder) holder).bind(items.get(position));
                    break;
                case TYPE_CURVE:
                    ((CurveFortuneViewHolder) holder).bind(items.get(position));
                    break;
                case TYPE_TIPS:
                    ((FortuneTipsViewHolder) holder).bind(items.get(position));
                    break;
                case TYPE_YEAR:
                    ((YearFortuneViewHolder) holder).bind(items.get(position), position == getItemCount() - 1, "yunshitab_2019");
                    break;
                case TYPE_AD_FIRST:
                case TYPE_AD_SECOND:
                    bindAdFeed((BaseAdFeedBinder.AdFeedViewHolder) holder, position, viewType);
                    break;
            }
        }
    }

    private void bindAdFeed(BaseAdFeedBinder.AdFeedViewHolder holder, final int position, final int viewType) {
        // A closed slot is left unbound.
        if (viewType == TYPE_AD_SECOND && secondAdClosed) {
            return;
        }
        if (viewType == TYPE_AD_FIRST && firstAdClosed) {
            return;
        }

        // The old failure is cleared before a new load, so the getter reports only a failure from
        // the current attempt.
        if (viewType == TYPE_AD_SECOND) {
            secondAdFailedPos = -1;
        } else if (viewType == TYPE_AD_FIRST) {
            firstAdFailedPos = -1;
        }

        // The callbacks capture position and viewType from this bind, so a failure records the
        // position the row had when it was bound.
        BaseAdFeedBinder.AdFeedBinderCompanion.bind(holder, items.get(position), new AdFeedView.AdFeedCallback() {
            @Override
            public void onAdFeedSuccess() {
            }

            @Override
            public void onAdFeedFail() {
                if (viewType == TYPE_AD_SECOND) {
                    secondAdFailedPos = position;
                } else if (viewType == TYPE_AD_FIRST) {
                    firstAdFailedPos = position;
                }
            }

            @Override
            public void onAdFeedClose() {
                if (viewType == TYPE_AD_SECOND) {
                    secondAdClosed = true;
                } else if (viewType == TYPE_AD_FIRST) {
                    firstAdClosed = true;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (items != null && position >= 0 && position < items.size()) {
            Object item = items.get(position);
            if (item instanceof FortuneWhole) {
                return TYPE_WHOLE;
            } else if (item instanceof FortuneIndex) {
                return TYPE_INDEX;
            } else if (item instanceof FortuneWeekIndex) {
                return TYPE_CURVE;
            } else if (item instanceof FortuneTips) {
                return TYPE_TIPS;
            } else if (item instanceof YearFortuneContent.YearFortuneItem) {
                return TYPE_YEAR;
            } else if (item instanceof AdFeedItem) {
                // Ad items are told apart only by ad position. For example, adPos 1308 gives
                // TYPE_AD_FIRST (10), 1307 gives TYPE_AD_SECOND (11), and any other value falls
                // through to the default below.
                if (((AdFeedItem) item).getAdPos() == 1308) {
                    return TYPE_AD_FIRST;
                } else if (((AdFeedItem) item).getAdPos() == 1307) {
                    return TYPE_AD_SECOND;
                }
            }
        }

        // Out-of-range positions and unmatched items return the base class default.
        return super.getItemViewType(position);
    }
}
