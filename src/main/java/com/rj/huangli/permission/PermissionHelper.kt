package com.rj.huangli.permission

import android.Manifest
import android.app.Application
import android.content.Context
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.galdetix.epermission.b_2
import com.galdetix.epermission.d_2
import com.galdetix.permissionsdk.model.b
import com.galdetix.permissionsdk.model.c
import com.galdetix.permissionsdk.callback.IPermissionCallback
import com.galdetix.permissionsdk.callback.IPermissionCheckCallback
import com.galdetix.permissionsdk.listener.OnPrivacyCallback
import com.rj.adsdk.open.RjAdPermission
import com.rj.huangli.R
import com.rj.huangli.app.CalendarApplication

object PermissionHelper {

    fun init(app: Application?) {
        try {
            d_2.a(app)
        } catch (_: Exception) {
        }
    }

    fun requestStorageAndPhonePermissions(ctx: FragmentActivity?, callback: IPermissionCallback?) {
        if (ctx == null || callback == null) {
            return
        }
        try {
            d_2.a(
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
            d_2.a(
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
            d_2.a(
                ctx,
                LocationCheckCallback(callback),
                *b_2.a_2.d
            )
        } catch (_: Exception) {
        }
    }

    fun requestLocationPermissions(ctx: FragmentActivity?, callback: IPermissionCallback?) {
        if (ctx == null || callback == null) {
            return
        }
        try {
            val builder = b()
            val rationaleConfig = com.galdetix.permissionsdk.ui.a.a_2().apply {
                c = ContextCompat.getDrawable(CalendarApplication.getContext(), R.drawable.ic_permission_location)
                b = CalendarApplication.getContext().getString(R.string.permission_desc_location)
                l = ContextCompat.getColor(CalendarApplication.getContext(), R.color.main_color)
                d =
                    ContextCompat.getDrawable(CalendarApplication.getContext(), R.drawable.permission_location)
            }
            val settingConfig = com.galdetix.permissionsdk.ui.a.a_2().apply {
                b = CalendarApplication.getContext()
                    .getString(R.string.permission_tips_location_operation)
                e = true
                l = ContextCompat.getColor(CalendarApplication.getContext(), R.color.main_color)
            }
            builder.g = "location"
            builder.b = b_2.a_2.d
            builder.c = false
            builder.d = true
            builder.h = rationaleConfig
            builder.i = settingConfig
            d_2.b(
                ctx,
                LocationRequestCallback(callback),
                builder
            )
        } catch (_: Exception) {
        }
    }

    private fun buildStoragePermissionConfig(): b? {
        return try {
            val rationaleConfig = com.galdetix.permissionsdk.ui.a.a_2().apply {
                c = ContextCompat.getDrawable(CalendarApplication.getContext(), R.drawable.ic_permission_storage)
                b = CalendarApplication.getContext().getString(R.string.permission_item_desc_storage)
                e = true
                l = ContextCompat.getColor(CalendarApplication.getContext(), R.color.main_color)
            }
            val settingConfig = com.galdetix.permissionsdk.ui.a.a_2().apply {
                a =
                    CalendarApplication.getContext().getString(R.string.permission_desc_storage)
                b = (CalendarApplication.getContext().getString(R.string.permission_tips_storage_header)
                        + CalendarApplication.getContext().getString(R.string.permission_tips_storage_operation))
                e = true
                s = CalendarApplication.getContext().getString(R.string.permission_denied)
                l = ContextCompat.getColor(CalendarApplication.getContext(), R.color.main_color)
            }
            val builder = b()
            builder.b = b_2.a_2.j
            builder.c = true
            builder.h = rationaleConfig
            builder.i = settingConfig
            builder
        } catch (_: Exception) {
            null
        }
    }

    private fun buildPhonePermissionConfig(): b? {
        return try {
            val rationaleConfig = com.galdetix.permissionsdk.ui.a.a_2().apply {
                c = ContextCompat.getDrawable(CalendarApplication.getContext(), R.drawable.ic_permission_phone)
                b = CalendarApplication.getContext().getString(R.string.permission_item_desc_phone)
                e = true
                l = ContextCompat.getColor(CalendarApplication.getContext(), R.color.main_color)
            }
            val settingConfig = com.galdetix.permissionsdk.ui.a.a_2().apply {
                a =
                    CalendarApplication.getContext().getString(R.string.permission_desc_phone)
                b = (CalendarApplication.getContext().getString(R.string.permission_tips_phone_header)
                        + CalendarApplication.getContext().getString(R.string.permission_tips_phone_operation))
                e = true
                s = CalendarApplication.getContext().getString(R.string.permission_denied)
                l = ContextCompat.getColor(CalendarApplication.getContext(), R.color.main_color)
            }
            val builder = b()
            builder.a = Manifest.permission.READ_PHONE_STATE
            builder.c = true
            builder.h = rationaleConfig
            builder.i = settingConfig
            builder
        } catch (_: Exception) {
            null
        }
    }

    fun showPrivacyDialog(act: FragmentActivity?, callback: OnPrivacyCallback?) {
        if (act == null || callback == null) {
            return
        }
        try {
            val dialogBuilder = c()
            val fistPageConfig = com.galdetix.permissionsdk.ui.a.b().apply {
                a = CalendarApplication.getContext().getString(R.string.privacy_policy_desc)
                // 文案中的占位符，由SDK替换为隐私政策链接
                b = "#HOLDER#"
                c = CalendarApplication.getContext().getString(R.string.privacy_policy)
                d = CalendarApplication.getContext().getString(R.string.register_licence_label)
                e = ContextCompat.getColor(CalendarApplication.getContext(), R.color.main_color)
                f = true
                l = ContextCompat.getColor(CalendarApplication.getContext(), R.color.main_color)
            }
            val secondPageConfig = com.galdetix.permissionsdk.ui.a.b().apply {
                a = CalendarApplication.getContext().getString(R.string.privacy_policy_hint)
                b = "#HOLDER#"
                c = CalendarApplication.getContext().getString(R.string.privacy_policy)
                d = CalendarApplication.getContext().getString(R.string.register_licence_label)
                e = ContextCompat.getColor(CalendarApplication.getContext(), R.color.main_color)
                l = ContextCompat.getColor(CalendarApplication.getContext(), R.color.main_color)
            }
            dialogBuilder.a = false
            dialogBuilder.c = fistPageConfig
            dialogBuilder.d = secondPageConfig
            d_2.a(act, dialogBuilder, callback)
        } catch (_: Exception) {
        }
    }

    fun requestPermissions(ctx: Context?, permissions: Array<String?>?) {
        if (ctx == null || permissions.isNullOrEmpty()) {
            return
        }
        try {
            d_2
                .a(ctx, *permissions)
                .e(null)
        } catch (_: Throwable) {
        }
    }

    /** 将已授予的存储/电话权限同步给广告SDK */
    private class ExternalStorageRequestCallback(private val mCallback: IPermissionCallback) :
        IPermissionCallback {
        override fun onRequestPermissionResult(
            grantedPermissions: Array<b?>?,
            deniedPermissions: Array<b?>?,
            hasBridge: Boolean
        ) {
            var writeExternalStorage = false
            var readPhoneState = false
            if (grantedPermissions != null) {
                for (config in grantedPermissions) {
                    if (config == null) {
                        continue
                    }
                    if (config.a == Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                        writeExternalStorage = true
                    }
                    if (config.a == Manifest.permission.READ_PHONE_STATE) {
                        readPhoneState = true
                    }
                }
            }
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
            RjAdPermission.setPermissionLocation(
                !grantedPermissions.isNullOrEmpty() && deniedPermissions.isNullOrEmpty()
            )
            mCallback.onCheckResult(grantedPermissions, deniedPermissions)
        }
    }

    private class LocationRequestCallback(private val mCallback: IPermissionCallback) :
        IPermissionCallback {
        override fun onRequestPermissionResult(
            grantedPermissions: Array<b?>?,
            deniedPermissions: Array<b?>?,
            hasBridge: Boolean
        ) {
            RjAdPermission.setPermissionLocation(
                !grantedPermissions.isNullOrEmpty() && deniedPermissions.isNullOrEmpty()
            )
            mCallback.onRequestPermissionResult(grantedPermissions, deniedPermissions, hasBridge)
        }
    }
}
