/*
 * Rx action that starts a splash ad load from a config and a shared SplashState. It derives the
 * strategy id and placement key from the config and records a start event. It then checks the id,
 * the activity and the views in that order, and reports the first failing check's code to the
 * callback. When all checks pass, it resets the state's progress and hands a SplashAdLoader to
 * AdStrategyLoader, which receives the strategy and drives the rest of the load.
 */
package ad.splash.load;

import ad.base.util.AdCodeUtil;
import ad.tracking.AdStrategyLoader;
import app.ads.util.task.ThreadPool2;
import app.report.ErrorMessages;
import app.report.EventInsertTask;
import app.util.AdUtils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.rj.adsdk.adsplash.callback.RjAdSplashCallback;
import com.rj.adsdk.adsplash.config.RjAdSplashConfig;

import io.reactivex.functions.Action;

public final class SplashLoadTask implements Action {
   public final RjAdSplashConfig config;
   public final SplashState splash;

   @Override
   public final void run() {
      SplashState splash1 = this.splash;
      final RjAdSplashConfig config1 = this.config;
      if (splash1 == null) {
         throw null;
      } else if (config1 != null) {
         // The placement key is built from the strategy id, so the id must be set first; both are
         // kept on the state for the loader and later events.
         splash1.strategyId = config1.adPos;
         splash1.placementId = AdCodeUtil.buildKey(splash1.strategyId);
         ThreadPool2.executor.execute(new EventInsertTask(splash1.placementId, splash1.strategyId, splash1.adRuleId, -1, (String)null, 1, null));
         RjAdSplashCallback callback = config1.callback;
         // A zero or negative id fails with code 1002; for id 0 the logged text is the failure
         // prefix, message 1002, a dash and 0.
         if (splash1.strategyId <= 0) {
            StringBuilder message = new StringBuilder();
            message.append("-失败");
            message.append((String)ErrorMessages.messages.get(1002));
            message.append("-");
            message.append(splash1.strategyId);
            splash1.logMessage(message.toString());
            if (callback != null) {
               callback.onAdFail(1002);
            }

         } else {
            Activity activity = config1.activity;
            // A dead activity fails with 1004 before the views are checked, so a finished activity
            // with no container reports 1004, not 1001.
            if (AdUtils.isActivityAlive(activity)) {
               ViewGroup container = config1.container;
               View skipView = config1.skipView;
               if (container != null && skipView != null) {
                  // Index 0 and a cleared expired flag keep a reused state from carrying over a
                  // previous load's progress.
                  splash1.nextIndex = 0;
                  splash1.expired = false;
                  int bottomSpace = config1.bottomSpace;
                  AdStrategyLoader.INSTANCE.loadStrategy(splash1.placementId, splash1.strategyId, new SplashAdLoader(splash1, config1, callback, activity, container, skipView, bottomSpace));
               } else {
                  StringBuilder message = new StringBuilder();
                  message.append("-失败");
                  message.append((String)ErrorMessages.messages.get(1001));
                  message.append("-");
                  message.append(splash1.strategyId);
                  splash1.logMessage(message.toString());
                  if (callback != null) {
                     callback.onAdFail(1001);
                  }

               }
            } else {
               StringBuilder message = new StringBuilder();
               message.append("-失败");
               message.append((String)ErrorMessages.messages.get(1004));
               message.append("-");
               message.append(splash1.strategyId);
               splash1.logMessage(message.toString());
               if (callback != null) {
                  callback.onAdFail(1004);
               }

            }
         }
      }
   }

   public SplashLoadTask(SplashState splash, RjAdSplashConfig config) {
      this.splash = splash;
      this.config = config;
   }
}
