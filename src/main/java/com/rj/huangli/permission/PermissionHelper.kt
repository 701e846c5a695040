/*
 * Wraps PermissionFacade so callers can check or request storage, phone and location permissions
 * and show the privacy dialog, without handling nulls or exceptions themselves. Each request
 * builds PermissionConfig objects whose WarningConfig dialogs take text, icons and colours from
 * CalendarApplication.getContext(), not from the caller's context. Before a result reaches the
 * caller's callback, a private wrapper callback pushes the granted state into RjAdPermission, so
 * the ad SDK flags change first. Null arguments and any exception from the facade end the call
 * silently, and in those cases the caller's callback is not invoked by this code.
 */
package com.rj.huangli.permission

import android.Manifest
import android.app.Application
import android.content.Context
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.galdetix.epermission.Permission
import com.galdetix.epermission.PermissionFacade
import com.galdetix.permissionsdk.model.DialogConfig
import com.galdetix.permissionsdk.model.PermissionConfig
import com.galdetix.permissionsdk.ui.model.PrivacyConfig
import com.galdetix.permissionsdk.ui.model.WarningConfig
import com.galdetix.permissionsdk.callback.IPermissionCallback
import com.galdetix.permissionsdk.callback.IPermissionCheckCallback
import com.galdetix.permissionsdk.listener.OnPrivacyCallback
import com.rj.adsdk.open.RjAdPermission
import com.rj.huangli.R
import com.rj.huangli.app.CalendarApplication

object PermissionHelper {

    /**
     * Gives PermissionFacade the Application. Any exception is caught and dropped, so a failure
     * here is not reported and later facade calls run on whatever state the facade holds.
     */
    fun init(app: Application?) {
        try {
            PermissionFacade.setApplication(app)
        } catch (_: Exception) {
        }
    }

    fun requestStorageAndPhonePermissions(ctx: FragmentActivity?, callback: IPermissionCallback?) {
        // A null activity or callback returns at once, and nothing is ever reported back to the
        // caller.
        if (ctx == null || callback == null) {
            return
        }
        try {
            // Storage and phone are requested in one call, in that order, with
            // ExternalStorageRequestCallback between the facade and the caller. If either builder
            // caught an exception, null is passed in its place.
            PermissionFacade.requestPermissions(
                ctx,
                ExternalStorageRequestCallback(callback),
                buildStoragePermissionConfig(),
                buildPhonePermissionConfig()
            )
        } catch (_: Exception) {
        }
    }

    fun checkStorageAndPhonePermissions(ctx: Context?, callback: IPermissionCheckCallback?) {
        if (ctx == null || callback == null) {
            return
        }
        try {
            // Checks both storage permissions and READ_PHONE_STATE together, so
            // StoragePhoneCheckCallback sees one combined granted/denied split for all three.
            PermissionFacade.checkPermissions(
                ctx,
                StoragePhoneCheckCallback(callback),
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE
            )
        } catch (_: Exception) {
        }
    }

    fun checkLocationPermissions(ctx: Context?, callback: IPermissionCheckCallback?) {
        if (ctx == null || callback == null) {
            return
        }
        try {
            // The location group array is spread into the vararg parameter, and
            // LocationCheckCallback updates the ad SDK's location flag.
            PermissionFacade.checkPermissions(
                ctx,
                LocationCheckCallback(callback),
                *Permission.Group.LOCATION
            )
        } catch (_: Exception) {
        }
    }

    /**
     * Uses requestPermissionsRetry with a single location config, unlike the storage/phone
     * request, which passes two configs to requestPermissions.
     */
    fun requestLocationPermissions(ctx: FragmentActivity?, callback: IPermissionCallback?) {
        if (ctx == null || callback == null) {
            return
        }
        try {
            val builder = PermissionConfig()
            val rationaleConfig = WarningConfig().apply {
                icon = ContextCompat.getDrawable(CalendarApplication.getContext(), R.drawable.ic_permission_location)
                warningContent = CalendarApplication.getContext().getString(R.string.permission_desc_location)
                positiveBackgroundColor = ContextCompat.getColor(CalendarApplication.getContext(), R.color.main_color)
                backgroundImage =
                    ContextCompat.getDrawable(CalendarApplication.getContext(), R.drawable.permission_location)
            }
            val settingConfig = WarningConfig().apply {
                warningContent = CalendarApplication.getContext()
                    .getString(R.string.permission_tips_location_operation)
                negativeVisible = true
                positiveBackgroundColor = ContextCompat.getColor(CalendarApplication.getContext(), R.color.main_color)
            }
            builder.permissionTitle = "location"
            builder.permissions = Permission.Group.LOCATION
            // Location is requested with showRationale off and showPrivacy on. The storage and
            // phone configs turn rationale on and never set showPrivacy.
            builder.showRationale = false
            builder.showPrivacy = true
            builder.rationaleDialog = rationaleConfig
            builder.settingDialog = settingConfig
            PermissionFacade.requestPermissionsRetry(
                ctx,
                LocationRequestCallback(callback),
                builder
            )
        } catch (_: Exception) {
        }
    }

    /**
     * Builds the storage request config. Any exception while building it, such as a resource
     * lookup throwing, makes it return null instead of a partial config.
     */
    private fun buildStoragePermissionConfig(): PermissionConfig? {
        return try {
            val rationaleConfig = WarningConfig().apply {
                icon = ContextCompat.getDrawable(CalendarApplication.getContext(), R.drawable.ic_permission_storage)
                warningContent = CalendarApplication.getContext().getString(R.string.permission_item_desc_storage)
                negativeVisible = true
                positiveBackgroundColor = ContextCompat.getColor(CalendarApplication.getContext(), R.color.main_color)
            }
            val settingConfig = WarningConfig().apply {
                warningTitle =
                    CalendarApplication.getContext().getString(R.string.permission_desc_storage)
                // The setting dialog body is the header string followed directly by the operation
                // string, with no separator added here.
                warningContent = (CalendarApplication.getContext().getString(R.string.permission_tips_storage_header)
                        + CalendarApplication.getContext().getString(R.string.permission_tips_storage_operation))
                negativeVisible = true
                title = CalendarApplication.getContext().getString(R.string.permission_denied)
                positiveBackgroundColor = ContextCompat.getColor(CalendarApplication.getContext(), R.color.main_color)
            }
            val builder = PermissionConfig()
            // Storage fills the permissions array with a whole group, while the phone config below
            // sets the single permission field instead.
            builder.permissions = Permission.Group.STORAGE
            builder.showRationale = true
            builder.rationaleDialog = rationaleConfig
            builder.settingDialog = settingConfig
            builder
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Same shape as the storage builder, but for READ_PHONE_STATE alone, with the phone icon and
     * texts; it also returns null on any exception.
     */
    private fun buildPhonePermissionConfig(): PermissionConfig? {
        return try {
            val rationaleConfig = WarningConfig().apply {
                icon = ContextCompat.getDrawable(CalendarApplication.getContext(), R.drawable.ic_permission_phone)
                warningContent = CalendarApplication.getContext().getString(R.string.permission_item_desc_phone)
                negativeVisible = true
                positiveBackgroundColor = ContextCompat.getColor(CalendarApplication.getContext(), R.color.main_color)
            }
            val settingConfig = WarningConfig().apply {
                warningTitle =
                    CalendarApplication.getContext().getString(R.string.permission_desc_phone)
                warningContent = (CalendarApplication.getContext().getString(R.string.permission_tips_phone_header)
                        + CalendarApplication.getContext().getString(R.string.permission_tips_phone_operation))
                negativeVisible = true
                title = CalendarApplication.getContext().getString(R.string.permission_denied)
                positiveBackgroundColor = ContextCompat.getColor(CalendarApplication.getContext(), R.color.main_color)
            }
            val builder = PermissionConfig()
            builder.permission = Manifest.permission.READ_PHONE_STATE
            builder.showRationale = true
            builder.rationaleDialog = rationaleConfig
            builder.settingDialog = settingConfig
            builder
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Shows a two-page privacy dialog through the facade and passes the caller's OnPrivacyCallback
     * straight through without a wrapper.
     */
    fun showPrivacyDialog(act: FragmentActivity?, callback: OnPrivacyCallback?) {
        if (act == null || callback == null) {
            return
        }
        try {
            val dialogBuilder = DialogConfig()
            val fistPageConfig = PrivacyConfig().apply {
                titleText = CalendarApplication.getContext().getString(R.string.privacy_policy_desc)
                // 文案中的占位符，由SDK替换为隐私政策链接
                subtitleText = "#HOLDER#"
                linkText = CalendarApplication.getContext().getString(R.string.privacy_policy)
                footerText = CalendarApplication.getContext().getString(R.string.register_licence_label)
                contentGravity = ContextCompat.getColor(CalendarApplication.getContext(), R.color.main_color)
                negativeVisible = true
                positiveBackgroundColor = ContextCompat.getColor(CalendarApplication.getContext(), R.color.main_color)
            }
            // The second page repeats the first page's link and footer but sets no
            // negativeVisible, so only the first page asks for that flag.
            val secondPageConfig = PrivacyConfig().apply {
                titleText = CalendarApplication.getContext().getString(R.string.privacy_policy_hint)
                subtitleText = "#HOLDER#"
                linkText = CalendarApplication.getContext().getString(R.string.privacy_policy)
                footerText = CalendarApplication.getContext().getString(R.string.register_licence_label)
                contentGravity = ContextCompat.getColor(CalendarApplication.getContext(), R.color.main_color)
                positiveBackgroundColor = ContextCompat.getColor(CalendarApplication.getContext(), R.color.main_color)
            }
            // The flag is set to false and the two pages are attached as privacyDialog and
            // guideDialog before the facade is asked to show the dialog.
            dialogBuilder.showPrivacyDialog = false
            dialogBuilder.privacyDialog = fistPageConfig
            dialogBuilder.guideDialog = secondPageConfig
            PermissionFacade.showPrivacyDialog(act, dialogBuilder, callback)
        } catch (_: Exception) {
        }
    }

    /**
     * A null context or a null or empty array returns without a request. createDirectRequest gets
     * null rather than a callback, so no result is handed back here, and Throwable is caught, not
     * only Exception.
     */
    fun requestPermissions(ctx: Context?, permissions: Array<String?>?) {
        if (ctx == null || permissions.isNullOrEmpty()) {
            return
        }
        try {
            PermissionFacade
                .createRequest(ctx, *permissions)
                .createDirectRequest(null)
        } catch (_: Throwable) {
        }
    }

    /** 将已授予的存储/电话权限同步给广告SDK */
    private class ExternalStorageRequestCallback(private val mCallback: IPermissionCallback) :
        IPermissionCallback {
        /**
         * Scans the granted configs for the two permissions the ad SDK tracks, then forwards all
         * three arguments unchanged.
         */
        override fun onRequestPermissionResult(
            grantedPermissions: Array<PermissionConfig?>?,
            deniedPermissions: Array<PermissionConfig?>?,
            hasBridge: Boolean
        ) {
            // Both flags start false and become true only when a non-null granted entry matches.
            // READ_EXTERNAL_STORAGE is not looked at, so the storage flag depends on
            // WRITE_EXTERNAL_STORAGE alone.
            var writeExternalStorage = false
            var readPhoneState = false
            if (grantedPermissions != null) {
                for (config in grantedPermissions) {
                    if (config == null) {
                        continue
                    }
                    if (config.permission == Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                        writeExternalStorage = true
                    }
                    if (config.permission == Manifest.permission.READ_PHONE_STATE) {
                        readPhoneState = true
                    }
                }
            }
            // The ad SDK is told before the caller hears the result. For example, granted
            // [WRITE_EXTERNAL_STORAGE] sets storage true and phone false, and a null granted array
            // sets both false.
            RjAdPermission.setPermissionExternalStorage(writeExternalStorage)
            RjAdPermission.setPermissionReadPhoneState(readPhoneState)
            mCallback.onRequestPermissionResult(grantedPermissions, deniedPermissions, hasBridge)
        }
    }

    /** 全部授予时才向广告SDK标记存储和电话权限可用 */
    private class StoragePhoneCheckCallback(private val mCallback: IPermissionCheckCallback) :
        IPermissionCheckCallback {
        override fun onCheckResult(
            grantedPermissions: Array<String?>?,
            deniedPermissions: Array<String?>?
        ) {
            // Granted must be non-empty and denied null or empty. For example, denied
            // [READ_PHONE_STATE] makes this false, so storage is also marked unavailable, because
            // both flags share one value.
            val allGranted = !grantedPermissions.isNullOrEmpty() && deniedPermissions.isNullOrEmpty()
            RjAdPermission.setPermissionExternalStorage(allGranted)
            RjAdPermission.setPermissionReadPhoneState(allGranted)
            mCallback.onCheckResult(grantedPermissions, deniedPermissions)
        }
    }

    /** 全部授予时才向广告SDK标记定位权限可用 */
    private class LocationCheckCallback(private val mCallback: IPermissionCheckCallback) :
        IPermissionCheckCallback {
        override fun onCheckResult(
            grantedPermissions: Array<String?>?,
            deniedPermissions: Array<String?>?
        ) {
            // Uses the same rule for the location group. Any denied location permission, or an
            // empty granted list, marks location as unavailable.
            RjAdPermission.setPermissionLocation(
                !grantedPermissions.isNullOrEmpty() && deniedPermissions.isNullOrEmpty()
            )
            mCallback.onCheckResult(grantedPermissions, deniedPermissions)
        }
    }

    /**
     * A request-side twin of LocationCheckCallback. It sets the location flag from the counts of
     * the two arrays, not from which permissions they hold, then forwards all three arguments.
     */
    private class LocationRequestCallback(private val mCallback: IPermissionCallback) :
        IPermissionCallback {
        override fun onRequestPermissionResult(
            grantedPermissions: Array<PermissionConfig?>?,
            deniedPermissions: Array<PermissionConfig?>?,
            hasBridge: Boolean
        ) {
            RjAdPermission.setPermissionLocation(
                !grantedPermissions.isNullOrEmpty() && deniedPermissions.isNullOrEmpty()
            )
            mCallback.onRequestPermissionResult(grantedPermissions, deniedPermissions, hasBridge)
        }
    }
}
