/*
 * Strategy callback for a RewardVideoAd. It keeps the owner's earlier strategy when the new one is
 * null and fails with code 1005 when the ad switch is -1. Otherwise it drops ad items whose source
 * is outside 1 to 4. An empty result fails with 1006; a non-empty one arms the owner's total
 * timeout and then starts loading from the strategy.
 */
package app.ad.strategy.listener;

import ad.tracking.AdStrategyLoader;
import app.report.ErrorMessages;

import android.os.Handler;

import com.rj.adsdk.entity.AdStrategy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.ranges.IntRange;

import org.jetbrains.annotations.Nullable;

public final class StrategyListener implements AdStrategyLoader.StrategyCallback<AdStrategy> {
   public final RewardVideoAd owner;

   @Override
   public void onResult(@Nullable AdStrategy entity) {
      // With a null result and no earlier strategy on the owner, nothing happens at all.
      if (entity != null) {
         owner.adStrategy = entity;
      }

      AdStrategy strategy = owner.adStrategy;
      if (strategy != null) {
         if (strategy.getAdSwitch() != -1) {
            // only ad sources 1..4 are supported
            IntRange range = new IntRange(1, 4);
            Iterable adList = strategy.getAdList();
            Object filtered;
            if (adList != null) {
               Collection collection = new ArrayList();
               // Null items and items with a null source are dropped; sources 1, 5 and 3 leave
               // only 1 and 3.
               for(Object element : adList) {
                  AdStrategy.AdItem it = (AdStrategy.AdItem)element;
                  Integer adSource=null;
                  if(it!=null){
                   adSource=it.getAdSource();
                  }
                  if(adSource!=null && range.contains(adSource.intValue())){
                    collection.add(element);
                  }
               }

               filtered = collection;
            } else {
               filtered = null;
            }

            // The filtered list replaces the strategy's own list, so the loader sees only
            // supported sources.
            strategy.setAdList((List)filtered);
            Collection remaining = strategy.getAdList();
            boolean isEmpty = true;
            if (remaining != null) {
               if (!remaining.isEmpty()) {
                  isEmpty = false;
               }
            }

            // Both a null and an empty list count as empty here.
            if (!(isEmpty ^ true)) {
               this.owner.handleFailure(1006, (String)ErrorMessages.messages.get(1006), true);
            } else {
               long timeout;
               AdStrategy current = owner.adStrategy;
               if (current != null) {
                  timeout = current.getTotalTimeout();
               } else {
                  timeout = 0L;
               }

               if (owner == null) {
                  throw null;
               }

               // A timeout of 0 or less, or a missing handler, starts the load with no timeout;
               // the timeout is posted before the load so it covers the whole attempt.
               if (timeout > 0L) {
                  Handler timeoutHandler = owner.timeoutHandler;
                  if (timeoutHandler != null) {
                     timeoutHandler.postDelayed(owner.timeoutTask, timeout);
                  }
               }

               RewardVideoAd.loadFromStrategy(this.owner);
            }

         } else {
            this.owner.handleFailure(1005, (String)ErrorMessages.messages.get(1005), false);
         }
      }
   }

   public StrategyListener(RewardVideoAd rvAd) {
      this.owner = rvAd;
   }

}
