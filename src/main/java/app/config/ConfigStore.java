/*
 * Persists selected fields of an InitConfig into the preferences_init_config store. It writes only
 * values that pass their checks and commits once if anything was written. A null config or a
 * missing editor does nothing.
 */
package app.config;

import android.content.SharedPreferences;

import app.util.AdUtils;

import com.rj.adsdk.entity.InitConfig;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.Nullable;

public final class ConfigStore {
    public static final ConfigStore instance = new ConfigStore();

    public final void saveInitConfig(@Nullable InitConfig config) {
        if (config == null) {
            return;
        }
        SharedPreferences.Editor editor = AdUtils.getPreferencesEditor("preferences_init_config");
        if (editor != null) {
            // The commit is skipped when no field qualifies, so values stored from an earlier
            // config remain.
            boolean requireCommit = false;
            String serverDomain = config.getServerDomain();
            if (!(serverDomain == null || StringsKt.isBlank(serverDomain))) {
                AdUtils.putToEditor(editor, "key_server_domain", config.getServerDomain());
                requireCommit = true;
            }
            // Stored only when AdUtils.isUnitSign accepts the value. LinkOpener reads this key and
            // treats 1 as direct download allowed.
            if (AdUtils.isUnitSign(config.getCanTrafficDirectDownload())) {
                AdUtils.putToEditor(editor, "key_can_traffic_direct_download", config.getCanTrafficDirectDownload());
                requireCommit = true;
            }
            // Zero is a valid install period, but the channel must be positive. For example, a
            // period of -1 or a channel of 0 leaves the previously stored value in place.
            if (config.getAdInstallPeriod() >= 0) {
                AdUtils.putToEditor(editor, "key_ad_install_period", config.getAdInstallPeriod());
                requireCommit = true;
            }
            if (config.getGdtChannel() > 0) {
                AdUtils.putToEditor(editor, "key_gdt_channel", config.getGdtChannel());
                requireCommit = true;
            }
            if (requireCommit) {
                // commit writes synchronously, and its success result is ignored.
                editor.commit();
            }
        }
    }
}
