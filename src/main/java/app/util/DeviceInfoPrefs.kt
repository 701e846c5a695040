/*
 * Stores and reads device-info strings in a single preferences file through AdUtils. Null or blank
 * keys are ignored on write and return "" on read.
 */
package app.util

object DeviceInfoPrefs {
    private const val SP_DEVICE_INFO = "preferences_device_info"

    fun putDeviceInfo(key: String?, value: String?) {
        if (key.isNullOrBlank()) return
        AdUtils.putToEditor(AdUtils.getPreferencesEditor(SP_DEVICE_INFO), key, value)?.apply()
    }

    fun getDeviceInfo(key: String?): String {
        if (key.isNullOrBlank()) return ""
        return AdUtils.getPreference(SP_DEVICE_INFO, key, "") as String
    }
}
