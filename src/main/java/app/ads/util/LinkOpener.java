/*
 * Routes an ad link by action code to an in-app web view, to an external app through an
 * ACTION_VIEW intent, or to a download through Downloader. Before downloading, it checks that the
 * context is a live Activity, the url is non-empty and the network is available, and it reports
 * failure to the listener otherwise. A stored init-config flag then decides whether to download at
 * once or, on a mobile connection, to ask first through a traffic dialog. Showing the dialog and
 * confirming it are logged as statistic events.
 */
package app.ads.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.rj.app.AppContext;
import app.download.DownloadListenerAdapter;
import app.download.Downloader;
import app.util.AdUtils;

import com.rj.adsdk.view.TrafficDialog;
import com.rj.adsdk.view.web.WebViewActivity;

import java.util.List;

/**
 * 该类用于处理打开链接的问题，被处理的链接支持的方式有
 * webview，外部应用，流量下载，wifi下载
 */
public class LinkOpener {

	/**
	 * The listener may be null. Every early exit calls onFailed(null, null) on it when present.
	 */
	public static void openAdUrl(Context context, String url, DownloadListenerAdapter listener) {
		if (!(context instanceof Activity) || !AdUtils.isActivityAlive((Activity) context) || TextUtils.isEmpty(url)) {
			if (listener != null) {
				listener.onFailed(null, null);
			}
			return;
		}
		if (!AdUtils.isNetworkAvailable()) {
			if (listener != null) {
				listener.onFailed(null, null);
			}
			ToastCompat.showToast("当前网络不可用，请检查网络设置");
			return;
		}
		// The flag defaults to 1, so with nothing stored, direct download is allowed on any
		// network. ConfigStore writes this key from the init config.
		Integer canTrafficDirectDownload = AdUtils.getPreference("preferences_init_config", "key_can_traffic_direct_download", 1);
		boolean canDirectDownload = canTrafficDirectDownload != null && canTrafficDirectDownload == 1;
		if (canDirectDownload) {
			Downloader.enqueue(url, listener, true);
			return;
		} else {
			boolean isMobileNetwork;
			// The type is read from the app context, not the passed one. A result of -1, meaning
			// no usable active network, counts as non-mobile, so the download starts without the
			// dialog.
			int type = getActiveNetworkType(AppContext.context);
			isMobileNetwork = type == ConnectivityManager.TYPE_MOBILE;
			if (!isMobileNetwork) {
				Downloader.enqueue(url, listener, true);
			} else {
				// On mobile data, only the dialog's confirm button enqueues the download here.
				TrafficDialog dialog = new TrafficDialog(context);
				dialog.setOnConfirmListener(new TrafficDialog.OnDialogClickListener() {
					@Override
					public void onClick(TrafficDialog dialog) {
						StatisticLogger.instance.logEvent("流量下载弹窗-确定");
						Downloader.enqueue(url, listener, true);
					}
				});
				dialog.show();
				StatisticLogger.instance.logEvent("流量下载弹窗-展示");
			}
		}
	}

	/**
	 * Returns ConnectivityManager's type for the active network. It returns -1 when there is no
	 * context, no manager, no active network, an unavailable one, or when any call throws.
	 */
	private static int getActiveNetworkType(Context context) {
		int type = -1;
		try {
			ConnectivityManager cm = (ConnectivityManager) (context != null ? context.getSystemService(Context.CONNECTIVITY_SERVICE) : null);
			NetworkInfo activeInfo = cm != null ? cm.getActiveNetworkInfo() : null;
			NetworkInfo networkInfo = activeInfo != null ? (!activeInfo.isAvailable() ? null : activeInfo) : null;
			type = networkInfo != null ? networkInfo.getType() : -1;
		} catch (Throwable t) {
			type = -1;
		}
		return type;
	}

	/**
	 * A null context, an empty url or any other action code does nothing. The boolean from
	 * openExternalApp is dropped.
	 */
	public static void handleAction(Context context, int action, String url) {
		if (context == null || TextUtils.isEmpty(url)) {
			return;
		}
		switch (action) {
			case 1: // in-app browser
				openInWebView(context, url);
				break;
			case 3: // download
				openAdUrl(context, url, null);
				break;
			case 2: // external app
				openExternalApp(context, url);
				break;
		}
	}

	/**
	 * Returns true only when a url that AdUtils.isHttpUrl rejects resolves to at least one
	 * activity and that activity starts. Any exception gives false.
	 */
	public static boolean openExternalApp(Context context, String url) {
		if (context == null || TextUtils.isEmpty(url) || AdUtils.isHttpUrl(url)) {
			return false;
		}
		try {
			// FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the activity.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, 0);
			if (resolveInfos != null && resolveInfos.size() > 0) {
				context.startActivity(intent);
				return true;
			} else {
				return false;
			}
		} catch (Throwable e) {
			return false;
		}
	}

	public static void openInWebView(Context context, String url) {
		if (context == null || TextUtils.isEmpty(url)) {
			return;
		}
		WebViewActivity.Launcher.start(context, url);
	}
}
