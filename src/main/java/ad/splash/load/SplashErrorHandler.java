/*
 * Rx error consumer for a splash load that ignores the error value, logs a failure event with
 * message 1011 and, when config and callback are both set, reports code 1011.
 */
package ad.splash.load;

import app.ads.util.StatisticLogger;
import app.report.ErrorMessages;

import com.rj.adsdk.adsplash.callback.RjAdSplashCallback;
import com.rj.adsdk.adsplash.config.RjAdSplashConfig;

import io.reactivex.functions.Consumer;

public final class SplashErrorHandler<T> implements Consumer {
   public final RjAdSplashConfig config;

   @Override
   public void accept(Object error) {
      StatisticLogger.instance.logEvent("开屏-失败" + (String)ErrorMessages.messages.get(1011));
      RjAdSplashConfig config1 = this.config;
      if (config1 != null) {
         RjAdSplashCallback callback = config1.callback;
         if (callback != null) {
            callback.onAdFail(1011);
         }
      }
   }

   public SplashErrorHandler(RjAdSplashConfig config) {
      this.config = config;
   }
}
