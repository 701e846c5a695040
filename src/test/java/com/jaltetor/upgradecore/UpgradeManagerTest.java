package com.jaltetor.upgradecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltetor.commonlib.bean.UpgradeResponse;
import com.jaltetor.commonlib.interfacz.IUpgradeCallback;
import com.jaltetor.upgradecore.bean.UnityUpdateResponse;
import com.jaltetor.upgradecore.engine.UpdateRequester;
import com.jaltetor.upgradecore.manager.UpgradeManager;
import com.jaltetor.upgradecore.ui.DialogAppInstallForUpdateActivity;
import com.rj.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/** The upgrade check, dialog, download and install, against the upgrade server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeManagerTest {
    private Application app;
    private StubServer server;
    private final List<String> events = new ArrayList<>();
    /**
     * Events are recorded in order for the awaits and for assertion messages; onStaticDownload is
     * left out.
     */
    private final IUpgradeCallback callback = new IUpgradeCallback() {
        public void onUpdateDialogShow() { events.add("show"); }
        public void onErrorUpgrade(int code, String msg) { events.add("error " + code); }
        public void onUpdateDialogDismiss(boolean a, boolean b, boolean c) { events.add("dismiss"); }
        public void onStartUpgrade() { events.add("start"); }
        public void onStaticDownload(boolean b) { }
        public void onWifiDialogDismiss(boolean b) { events.add("wifiDismiss"); }
        public void onFinishUpgrade() { events.add("finish"); }
        public void onResponseUpgrade(UpgradeResponse response) { events.add("response"); }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StubServer.start();
        // The URL is static and failedRequestShowsErrorToast points it elsewhere, so every test
        // sets it again.
        UpdateRequester.url = server.baseUrl() + "/upgrade/check";
        Robolectric.buildActivity(Activity.class).setup(); // the app is in front
        // FileProvider caches its roots per authority in a static map, which outlives each test's files dir
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The type is a ConnectivityManager.TYPE_* constant; the flow asks before downloading when not
     * on wifi.
     */
    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the main looper until the app starts an activity of the dialog type (or, type -1, the installer). */
    private Intent awaitStarted(int type) throws InterruptedException {
        // Polls about 500 × 10 ms plus idle time. The download runs on other threads, so idling
        // alone is not enough.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent;
            // Drains every started intent. Intents of other types are discarded, so an awaited
            // type must not have been skipped by an earlier call.
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                // The installer is started with ACTION_VIEW. Dialogs carry the int extra "type",
                // and an absent extra reads 0, which matches no awaited type.
                if (type == -1 ? Intent.ACTION_VIEW.equals(intent.getAction()) : intent.getIntExtra("type", 0) == type) {
                    return intent;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no activity of type " + type + " started; events " + events);
    }

    private void awaitEvent(String event) throws InterruptedException {
        for (int i = 0; i < 500 && !events.contains(event); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(events + " has " + event, events.contains(event));
    }

    private String awaitToast() throws InterruptedException {
        for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Toast toast = ShadowToast.getLatestToast();
        assertNotNull("a toast", toast);
        // The toast uses its own layout, so the text is read from its title view.
        return ((TextView) toast.getView().findViewById(R.id.update2345_toast_title)).getText().toString();
    }

    private DialogAppInstallForUpdateActivity open(Intent intent) {
        return Robolectric.buildActivity(DialogAppInstallForUpdateActivity.class, intent).setup().get();
    }

    @Test
    public void newerVersionShowsNotesAndUpgradeDownloadsAndInstalls() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        UpgradeManager.checkUpdate(app, true, callback);

        // Type 3 is the upgrade dialog and type 4 the not-wifi dialog, as used in these tests.
        DialogAppInstallForUpdateActivity dialog = open(awaitStarted(3));
        assertEquals("发现新版本 2.6", ((TextView) dialog.findViewById(R.id.update2345_version_title)).getText().toString());
        assertEquals("1. 黄历宜忌更新\n2. 修复已知问题", ((TextView) dialog.findViewById(R.id.update2345_update_log)).getText().toString());

        dialog.findViewById(R.id.update2345_confirm).performClick();
        awaitStarted(2); // the download screen
        Intent install = awaitStarted(-1);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The version code 207 from the server's answer names the download folder under the files
        // dir.
        assertEquals("content://com.runji.calendar.upgrade.fileprovider/upgrade/207/download.apk", install.getData().toString());
        assertTrue(new File(app.getFilesDir(), "upgrade/207/download.apk").length() > 0);
        awaitEvent("finish");
    }

    @Test
    public void onWifiTheAutomaticCheckDownloadsFirstAndTheDialogInstallsWithoutTraffic() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        // The automatic check on wifi downloads before showing the dialog, so the dialog offers to
        // install without traffic.
        UpgradeManager.checkUpdate(app, false, callback);

        DialogAppInstallForUpdateActivity dialog = open(awaitStarted(3));
        assertEquals(android.view.View.VISIBLE, dialog.findViewById(R.id.update2345_download_finish).getVisibility());
        TextView confirm = dialog.findViewById(R.id.update2345_confirm);
        assertEquals("免流量升级", confirm.getText().toString());
        confirm.performClick();
        // No wait: the file is already downloaded, so the click starts the installer at once.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.runji.calendar.upgrade.fileprovider/upgrade/207/download.apk", install.getData().toString());
    }

    @Test
    public void ignoredVersionIsNotShownAgain() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        UpgradeManager.checkUpdate(app, false, callback);
        DialogAppInstallForUpdateActivity dialog = open(awaitStarted(3));
        dialog.findViewById(R.id.update2345_ignore_version).performClick();
        assertTrue(dialog.isFinishing());

        events.clear();
        Thread.sleep(2); // past the check interval (0 ms)
        UpgradeManager.checkUpdate(app, false, callback);
        // "finish" without "show" means the second check ran but skipped the ignored version.
        awaitEvent("finish");
        assertFalse(events.contains("show"));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void noNewerVersionShowsNothing() throws Exception {
        // The installed version code now equals the offered one. The manager then reports error
        // 204 and shows nothing.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 207;
        network(ConnectivityManager.TYPE_WIFI);
        UpgradeManager.checkUpdate(app, false, callback);
        awaitEvent("error 204");
        assertFalse(events.contains("show"));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void onMobileDataTheNotWifiDialogAsksBeforeDownloading() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        UpgradeManager.checkUpdate(app, true, callback);
        open(awaitStarted(3)).findViewById(R.id.update2345_confirm).performClick();

        DialogAppInstallForUpdateActivity notWifi = open(awaitStarted(4));
        // On mobile data nothing is downloaded before the user confirms.
        assertFalse(new File(app.getFilesDir(), "upgrade/207/download.apk").exists());
        notWifi.findViewById(R.id.update2345_confirm).performClick();
        awaitStarted(2); // the download screen
        awaitStarted(-1);
    }

    @Test
    public void failedRequestShowsErrorToast() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        UpdateRequester.url = "http://127.0.0.1:" + closedPort() + "/upgrade/check";
        UpgradeManager.checkUpdate(app, true, callback);
        assertEquals("检查更新失败，请稍后重试", awaitToast());
    }

    @Test
    public void failedDownloadShowsErrorToast() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        // The answer is built by hand so the dialog opens directly with a download URL on a closed
        // port.
        UnityUpdateResponse response = new UnityUpdateResponse();
        response.setUser_version("2.6");
        response.setVersion("207");
        response.setDownurl("http://127.0.0.1:" + closedPort() + "/207.apk");
        Intent intent = new Intent(app, DialogAppInstallForUpdateActivity.class);
        intent.putExtra("unityUpdateResponse", response);
        intent.putExtra("type", 3);
        open(intent).findViewById(R.id.update2345_confirm).performClick();
        assertEquals("下载失败，请稍后重试", awaitToast());
    }

    private static int closedPort() throws Exception {
        // Port 0 takes a free port, and closing the socket leaves nothing listening there.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
