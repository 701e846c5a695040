/*
 * Lazily created singleton that shows text in a custom toast. The toast layout comes from the
 * config's IAleartToastMaker, which supplies the layout id, binds the inflated view and returns
 * the TextView that receives each message. If the config or maker is absent when the instance is
 * first built, the toast stays null and show calls do nothing. Because the instance is cached, a
 * config set later does not change this.
 */
package com.jaltetor.upgradecore.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltetor.commonlib.interfacz.IAleartToastMaker;
import com.jaltetor.commonlib.utils.CommonUtil;
import com.jaltetor.upgradecore.manager.UpgradeManager;

public class Upgrade2345Toast {

    private static Upgrade2345Toast instance;
    private Toast toast = null;//吐司
    private TextView titleView;


    public static Upgrade2345Toast getInstance() {
        if (instance == null) {
            synchronized (Upgrade2345Toast.class) {
                if (instance == null) {
                    instance = new Upgrade2345Toast();
                }
            }
        }
        return instance;
    }

    /**
     * Reads UpgradeManager's config, so the result depends on whether init ran before the first
     * getInstance call.
     */
    private Upgrade2345Toast() {
        if (UpgradeManager.getUpgradeConfig() != null) {
            IAleartToastMaker maker = UpgradeManager.getUpgradeConfig().getAlertToastMaker();
            if (maker != null) {
                Context context = CommonUtil.getContext();
                View contentView = LayoutInflater.from(context).inflate(maker.getContentViewId(), null);
                maker.bindContentView(contentView);
                titleView = maker.getTitleView();
                toast = new Toast(context);
                // Centered on screen with a vertical offset of 70.
                toast.setGravity(Gravity.CENTER, 0, 70);
                toast.setView(contentView);
            }
        }
    }

    /**
     * Reuses the single toast: the text is replaced and the duration set on each call, so a new
     * message overwrites the previous one.
     */
    private void showMessage(String message, int duration) {
        if (toast != null && titleView != null) {
            titleView.setText(message);
            toast.setDuration(duration);
            toast.show();
        }
    }

    public void showLong(String message) {
        showMessage(message, Toast.LENGTH_LONG);
    }

    public void showShort(String message) {
        showMessage(message, Toast.LENGTH_SHORT);
    }

}
