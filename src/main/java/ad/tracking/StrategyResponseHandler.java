/*
 * Handles the HTTP result of an ad strategy request for one ad type. A successful response with
 * data is cached on disk, reported as an event and passed to the callback. A null, unsuccessful or
 * data-less response, or a transport failure, is logged and answered with the fallback strategy
 * given at construction. Each path calls the callback exactly once.
 */
package ad.tracking;

import app.ads.util.StatisticLogger;
import app.ad.cache.AdCache;
import app.http.Call2;
import app.http.Callback2;
import app.http.ServiceMethodCache;
import app.report.EventReporter;

import com.rj.adsdk.entity.AdInterstitialStrategy;
import com.rj.adsdk.http.bean.Response;

import org.jetbrains.annotations.Nullable;

public final class StrategyResponseHandler implements Callback2<Response<AdInterstitialStrategy>> {
   public final String slotId;
   public final AdStrategyLoader.StrategyCallback callback;
   public final int adType;
   public final AdInterstitialStrategy strategy;

   @Override
   public void onSuccess(@Nullable Call2<Response<AdInterstitialStrategy>> call, @Nullable Response<AdInterstitialStrategy> result) {
      Response<AdInterstitialStrategy> response = result;
      if (response != null) {
         AdInterstitialStrategy data = null;
         // An unsuccessful response is treated like a missing one, so its data is never read.
         if (!ServiceMethodCache.isSuccessful(response)) {
            response = null;
         }

         if (response != null) {
            data = response.getData();
         }

         if (data != null) {
            int type = this.adType;
            // The key carries the ad type, so for type 3 the entry is cache_key_ad_strategy_3; the
            // private part goes to one key shared by all types.
            AdCache.instance.writeCache("cache_key_ad_strategy_" + type, data);
            AdCache.instance.writeCache("cache_key_ad_interstitial_private", data.getAdPrivate());
            EventReporter.INSTANCE.report(this.slotId, this.adType, data.getAdRuleId(), -1, (String)null, 3, null);
            StatisticLogger logger = StatisticLogger.instance;
            StringBuilder message = new StringBuilder();
            message.append("广告策略-");
            message.append(this.adType);
            message.append("-成功");
            logger.logEvent(message.toString());
            this.callback.onResult(data);
            return;
         }
      }

      StatisticLogger logger = StatisticLogger.instance;
      StringBuilder message = new StringBuilder();
      message.append("广告策略-");
      message.append(this.adType);
      message.append("-数据异常");
      logger.logEvent(message.toString());
      // The fallback may be null and is passed on as is.
      this.callback.onResult(strategy);
   }

   public StrategyResponseHandler(int adType, String slotId, AdStrategyLoader.StrategyCallback callback, AdInterstitialStrategy strategy) {
      this.adType = adType;
      this.slotId = slotId;
      this.callback = callback;
      this.strategy = strategy;
   }

   @Override
   public void onFailure(@Nullable Call2<Response<AdInterstitialStrategy>> call, @Nullable Throwable error) {
      StatisticLogger logger = StatisticLogger.instance;
      StringBuilder message = new StringBuilder();
      message.append("广告策略-");
      message.append(this.adType);
      message.append("-失败");
      logger.logEvent(message.toString());
      this.callback.onResult(strategy);
   }
}
