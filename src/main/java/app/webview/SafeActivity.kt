/*
 * Activity base that resets resource configuration to defaults and guards state saving.
 */
package app.webview

import android.app.Activity
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle

open class SafeActivity : Activity() {
    /**
     * Every call overwrites the configuration with defaults, so returned Resources use default
     * values (for example font scale 1) instead of the device's settings. Any exception is
     * swallowed and the resources are returned unchanged.
     */
    override fun getResources(): Resources {
        val resources = super.getResources()
        try {
            val configuration = Configuration()
            configuration.setToDefaults()
            resources.updateConfiguration(configuration, resources.getDisplayMetrics())
        } catch (ignore:Throwable) {
            // ignore on purpose
        }
        return resources
    }

    override fun onSaveInstanceState(outState: Bundle) {
        try {
            // A non-empty entry is written before super, and any exception from saving is
            // swallowed.
            outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE")
            super.onSaveInstanceState(outState)
        } catch (ignore:Throwable) {
            // ignore on purpose
        }
    }
}
