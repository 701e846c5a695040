/*
 * Identifies the device's ROM family and version by reading system properties through a spawned
 * getprop process, and answers brand questions against that result. The first call to isRom, made
 * directly or through a brand predicate, getRomName or getRomVersion, runs the probe. It caches
 * romName and romVersion in static fields for the life of the process, and later calls only do a
 * substring test on romName. hasUiVersion keeps its own cached uiVersion, read from a separate
 * property.
 */
package com.galdetix.epermission.util;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class RomUtils {
    private static final String LETV_VERSION_PROP = "ro.letv.release.version";
    private static final String GN_ROM_VERSION_PROP = "ro.gn.gnromvernumber";
    private static final String UI_VERSION_PROP = "ro.build.uiversion";
    private static String romName;
    private static String romVersion;
    /**
     * Brand constants are matched as substrings of romName, so each predicate is true whenever the
     * cached name contains its constant.
     */
    public static final String XIAOMI = "XIAOMI";
    public static final String HUAWEI = "HUAWEI";
    public static final String MEIZU = "MEIZU";
    public static final String OPPO = "OPPO";
    public static final String VIVO = "VIVO";
    public static final String QIKU = "QIKU";
    public static final String SMARTISAN = "SMARTISAN";
    public static final String SAMSUNG = "SAMSUNG";
    public static final String SONY = "SONY";
    public static final String LETV = "LETV";
    public static final String ZTE = "ZTE";
    public static final String YULONG = "YULONG";
    public static final String LENOVO = "LENOVO";
    public static final String LG = "LG";
    public static final String GIONEE = "GIONEE";
    public static final String ONEPLUS = "ONEPLUS";

    private static final String TAG = "RomUtil";

    private static String uiVersion;

    private static final String MIUI_VERSION_PROP = "ro.miui.ui.version.name";
    private static final String EMUI_VERSION_PROP = "ro.build.version.emui";
    private static final String OPPO_VERSION_PROP = "ro.build.version.opporom";
    private static final String SMARTISAN_VERSION_PROP = "ro.smartisan.version";
    private static final String VIVO_VERSION_PROP = "ro.vivo.os.version";
    private static final String GN_SV_VERSION_PROP = "ro.gn.sv.version";
    private static final String LENOVO_VERSION_PROP = "ro.lenovo.lvp.version";
    private static final String DISPLAY_ID_PROP = "ro.build.display.id";

    public RomUtils() {
    }

    public static boolean isHuawei() {
        return isRom(HUAWEI);
    }

    public static boolean isXiaomi() {
        return isRom(XIAOMI);
    }

    public static boolean isVivo() {
        return isRom(VIVO);
    }

    public static boolean isOppo() {
        return isRom(OPPO);
    }

    public static boolean isMeizu() {
        return isRom(MEIZU);
    }

    public static boolean isQiku() {
        // Either of two strings is accepted, so a name containing the second string also counts.
        return isRom(QIKU) || isRom("360");
    }

    public static boolean is360UI(){
        return hasUiVersion("360UI");
    }

    public static boolean isSmartisan() {
        return isRom(SMARTISAN);
    }

    public static boolean isSamsung() {
        return isRom(SAMSUNG);
    }

    public static boolean isGionee() {
        return isRom(GIONEE);
    }

    public static boolean isLg() {
        return isRom(LG);
    }

    public static boolean isLenovo() {
        return isRom(LENOVO);
    }

    public static boolean isZte() {
        return isRom(ZTE);
    }

    public static boolean isLetv() {
        return isRom(LETV);
    }

    public static boolean isSony() {
        return isRom(SONY);
    }

    public static boolean isYulong() {
        return isRom(YULONG);
    }

    public static boolean isOneplus(){
        return isRom(ONEPLUS);
    }

    public static String getRomName() {
        if (romName == null) {
            // isRom with an empty string only triggers the probe, since every string contains the
            // empty string; its boolean result is discarded.
            isRom("");
        }

        return romName;
    }

    public static String getRomVersion() {
        if (romVersion == null) {
            isRom("");
        }

        return romVersion;
    }

    public static boolean isRom(String rom) {
        if (romName != null) {
            // This is the cached path; romName is never reset, so once a result is stored no
            // further probe runs.
            return romName.contains(rom);
        } else {
            // Properties are tried in a fixed order and the first non-empty one decides. Each
            // assignment overwrites romVersion, so it ends as the value of the winning property,
            // and a device that sets two of them is named after the earlier one.
            if (!TextUtils.isEmpty(romVersion = getSystemProperty(MIUI_VERSION_PROP))) {
                romName = XIAOMI;
            } else if (!TextUtils.isEmpty(romVersion = getSystemProperty(EMUI_VERSION_PROP))) {
                romName = HUAWEI;
            } else if (!TextUtils.isEmpty(romVersion = getSystemProperty(OPPO_VERSION_PROP))) {
                romName = OPPO;
            } else if (!TextUtils.isEmpty(romVersion = getSystemProperty(VIVO_VERSION_PROP))) {
                romName = VIVO;
            } else if (!TextUtils.isEmpty(romVersion = getSystemProperty(SMARTISAN_VERSION_PROP))) {
                romName = SMARTISAN;
            } else {
                // With none of the five properties set, Build.DISPLAY is kept as the version only
                // if it contains the brand constant tested next.
                romVersion = Build.DISPLAY;
                if (romVersion.toUpperCase().contains(MEIZU)) {
                    romName = MEIZU;
                } else {
                    romVersion = Build.UNKNOWN;
                    // In the fallback the version becomes Build.UNKNOWN and the name the
                    // upper-cased manufacturer, so a manufacturer Acme gives romName ACME, and
                    // isRom("ACM") is then true.
                    romName = Build.MANUFACTURER.toUpperCase();
                }
            }

            return romName.contains(rom);
        }
    }

    public static String getSystemProperty(String propName) {
        BufferedReader input = null;
        String result;
        try {
            // Runs getprop as a child process and reads only the first line of its output; null
            // comes back if that output is empty or if the exec or the read throws.
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            String line = input.readLine();
            result = line;
        } catch (Exception readError) {
            readError.printStackTrace();
            return null;
        } finally {
            // Closing the reader is attempted even after a failure, and a close error is only
            // printed, not returned.
            try {
                if (input != null) {
                    input.close();
                }
            } catch (Exception closeError) {
                closeError.printStackTrace();
            }

        }
        return result;
    }

    private static boolean hasUiVersion(String prefixStr) {
        // Only a non-empty value is cached, so while the property is missing each call starts a
        // new getprop process.
        if (TextUtils.isEmpty(uiVersion)) {
            uiVersion = getSystemProperty(UI_VERSION_PROP);
        }

        return !TextUtils.isEmpty(uiVersion) && uiVersion.contains(prefixStr);
    }



    /**
     * ROMs whose app-op state is not kept for permissions without an op. No ROM is listed.
     */
    public static boolean skipsOpCheck() {
        return false;
    }

    /**
     * ROMs where a cell location proves location access when there is no cached fix. No ROM is
     * listed.
     */
    public static boolean usesCellLocation() {
        return false;
    }

    /**
     * ROMs whose own checkPermission answer is taken over the probes when checking. No ROM is
     * listed.
     */
    public static boolean useSystemCheckOnQuery() {
        return false;
    }

    /**
     * ROMs whose own checkPermission answer is taken over the probes when requesting. No ROM is
     * listed.
     */
    public static boolean useSystemCheckOnRequest() {
        return false;
    }
}
