/*
 * Static permission checks at two depths. hasPermissions combines the standard grant check with an
 * app-op check on API 23 and later, or a per-permission AppOpsChecker lookup on API 18 to 22. It
 * fails on the first permission that does not pass. checkStrict instead exercises the resource
 * itself: it opens the camera, reads location or phone ids, touches external storage, queries or
 * inserts contacts, or starts audio recording, and reports failures to PermissionReporter.
 * PermissionFilter.shouldCheck and the RomUtils flags decide where these checks are loosened.
 */
package com.galdetix.epermission.request;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.galdetix.epermission.PermissionUtils;
import com.galdetix.epermission.util.AppOpsChecker;
import com.galdetix.epermission.util.Logger;
import com.galdetix.epermission.util.PermissionReporter;
import com.galdetix.epermission.util.RomUtils;

import java.io.File;
import java.util.List;

public class PermissionCompat {

    /**
     * 判断permission是否有权限
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // Null inputs count as not granted. An empty array that the filter lets through returns
        // true, because the loop never runs.
        if (context == null || permissions == null) {
            return false;
        }
        // When PermissionFilter.shouldCheck rejects the list, no check runs and the whole list is
        // reported as granted.
        if (!PermissionFilter.shouldCheck(permissions)) {
            return true;
        }
        for (String permission : permissions) {
            // An empty entry fails the whole call rather than being skipped.
            if (TextUtils.isEmpty(permission)) {
                return false;
            }
            // The check uses this process's pid and uid, so the answer is for the calling app
            // itself.
            int nResult = context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
            Logger.log("checkPermission:" + nResult + ":" + permission);

            // A denied grant ends the call at once, and later entries are never examined.
            if (nResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }

            // On API 23 and later, a granted permission can still be blocked by its app op, so the
            // op is checked as well.
            if (Build.VERSION.SDK_INT >= 23) {
                // On ROMs flagged by skipsOpCheck, an exempt permission skips its op check, and
                // entries after it in the array are still checked.
                if (RomUtils.skipsOpCheck() && PermissionUtils.isOpExempt(permission)) {
                    continue;
                }
                // A permission with no associated op gets an empty result here and passes on the
                // grant check alone.
                String strOp = AppOpsManager.permissionToOp(permission);
                if (!TextUtils.isEmpty(strOp)) {
                    AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                    String strPkgName = context.getPackageName();
                    // When the Context has no package name, the first package sharing this uid is
                    // used, and a uid with no packages fails the check. If the PackageManager is
                    // null, the name stays null.
                    if (strPkgName == null) {
                        PackageManager packageManager = context.getPackageManager();
                        if (packageManager != null) {
                            String[] strPkgArr = packageManager.getPackagesForUid(android.os.Process.myUid());
                            if (strPkgArr == null || strPkgArr.length <= 0) {
                                return false;
                            }
                            strPkgName = strPkgArr[0];
                        }
                    }

                    // With no AppOpsManager, nResult still holds the grant result,
                    // PERMISSION_GRANTED (0). That equals MODE_ALLOWED (0), so the op check
                    // passes.
                    if (appOpsManager != null) {
                        nResult = appOpsManager.checkOpNoThrow(strOp, android.os.Process.myUid(), strPkgName);
                    }
                    Logger.log("checkOpNoThrow:" + nResult + ":" + permission);
                    // Any mode other than allowed, such as ignored or errored, counts as denied
                    // and is reported before the call returns.
                    if (nResult != AppOpsManager.MODE_ALLOWED) {
                        PermissionReporter.reportCheckPermissionOp(context);
                        return false;
                    }
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // On API 18 to 22, only the six permissions below get an op lookup. Any other
                // permission passes on the grant check alone.
                boolean bCanGetAppOps = true;
                //android.permission.READ_PHONE_STATE
                if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
                    bCanGetAppOps = AppOpsChecker.isOpAllowed(context, "OP_READ_PHONE_STATE");
                }
                //android.permission.CAMERA
                else if (Manifest.permission.CAMERA.equals(permission)) {
                    bCanGetAppOps = AppOpsChecker.isOpAllowed(context, "OP_CAMERA");
                }
                //android.permission.ACCESS_FINE_LOCATION
                else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
                    bCanGetAppOps = AppOpsChecker.isOpAllowed(context, "OP_FINE_LOCATION");
                }
                //android.permission.ACCESS_COARSE_LOCATION
                else if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
                    bCanGetAppOps = AppOpsChecker.isOpAllowed(context, "OP_COARSE_LOCATION");
                }
                //android.permission.READ_EXTERNAL_STORAGE
                else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
                    bCanGetAppOps = AppOpsChecker.isOpAllowed(context, "OP_READ_EXTERNAL_STORAGE");
                }
                //android.permission.WRITE_EXTERNAL_STORAGE
                else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                    bCanGetAppOps = AppOpsChecker.isOpAllowed(context, "OP_WRITE_EXTERNAL_STORAGE");
                }
                // A disallowed op fails the whole call, just as a denied grant does.
                if (!bCanGetAppOps) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 严格检测权限
     */
    public static boolean checkStrict(Context context, String permission) {
        boolean result = false;

        try {
            if (TextUtils.isEmpty(permission)) {
                return false;
            }

            // Each case exercises the resource itself instead of reading grant state. Both
            // location permissions share one probe.
            switch (permission) {
                case Manifest.permission.CAMERA:
                    result = checkCamera(context);
                    break;
                case Manifest.permission.ACCESS_FINE_LOCATION:
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                    result = checkLocation(context, permission);
                    break;
                case Manifest.permission.READ_PHONE_STATE:
                    result = checkPhone(context);
                    break;
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    result = checkStorageWritable();
                    break;
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                    result = checkStorageReadable();
                    break;
                case Manifest.permission.READ_CONTACTS:
                    result = checkContacts(context);
                    break;
                case Manifest.permission.WRITE_CONTACTS:
                    result = checkContactsWrite(context);
                    break;
                case Manifest.permission.RECORD_AUDIO:
                    result = checkMicrophone();
                    break;
                default:
                    // A permission with no probe is treated as passing.
                    result = true;
                    break;
            }
            Logger.log("strictChecker:" + result + "_" + permission);
            if (!result) {
                // A false result is reported with the plain permission name.
                PermissionReporter.reportStrictCheckFailed(context, permission);
            }
        } catch (Throwable ignore) {
            // Any Throwable from a probe is reported with its message appended to the permission
            // name, and the result becomes false.
            PermissionReporter.reportStrictCheckFailed(context, permission+ignore.getMessage());
            Logger.log("strictChecker:" + false + "_" + permission + ignore.toString());
            result = false;
        }

        return result;
    }

    /**
     * 检测Camera权限
     */
    private static boolean checkCamera(Context context) throws Throwable {
        Camera camera = null;
        try {
            // Opening the camera, setting its parameters and starting a preview form the probe. A
            // failure at any step throws into the catch below.
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            camera.setParameters(parameters);
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                }
            });
            camera.startPreview();
            return true;
        } catch (Throwable e) {
            // On failure, the check passes only when the device reports no camera feature. For
            // example, on a device without a back camera, Camera.open returns null and
            // getParameters throws, so the result depends on FEATURE_CAMERA.
            return !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
        } finally {
            // The finally block runs after either return, so an opened camera is stopped, unhooked
            // and released.
            if (camera != null) {
                camera.stopPreview();
                camera.setPreviewCallback(null);
                camera.release();
            }
        }
    }

    /**
     * 检测定位权限
     */
    @SuppressLint("MissingPermission")
    private static boolean checkLocation(Context context, String permission) throws Throwable {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager == null ? null : locationManager.getProviders(true);
        // With no enabled providers there is nothing to read, so the check passes only when the
        // device lacks network location hardware.
        if (providers == null || providers.size() <= 0) {
            return !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK);
        }
        // Only the passive provider's last fix is read. If the passive provider is not enabled,
        // the check passes.
        if (providers.contains(LocationManager.PASSIVE_PROVIDER)) {
            Location location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            // If the filter exempts this permission, an enabled passive provider is enough to
            // pass.
            if (PermissionFilter.shouldCheck(permission)) {
                if (location != null) {
                    return true;
                }
                // On ROMs flagged by usesCellLocation, a non-null cell location is accepted in
                // place of a missing fix. On other ROMs, a missing fix fails the check.
                if (RomUtils.usesCellLocation()) {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    CellLocation cellLocation = telephonyManager == null ? null : telephonyManager.getCellLocation();
                    return cellLocation != null;
                }
                return false;
            }
        }
        return true;
    }

    /**
     * 检测电话信息权限
     */
    @SuppressLint("MissingPermission")
    private static boolean checkPhone(Context context) throws Throwable {
        // A device without telephony, without a TelephonyManager, or with no phone radio has
        // nothing to probe, so the check passes.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            return true;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return true;
        }
        if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            return true;
        }
        // A SecurityException from either read propagates to checkStrict, which returns false.
        String deviceId = telephonyManager.getDeviceId();
        String subscriberId = telephonyManager.getSubscriberId();
        Logger.log("deviceId:" + deviceId + "_subscriberId:" + subscriberId);
        // The check passes if the filter exempts READ_PHONE_STATE or if either id is non-empty.
        // For example, a null deviceId with a non-empty subscriberId still passes.
        return !PermissionFilter.shouldCheck(Manifest.permission.READ_PHONE_STATE) || !TextUtils.isEmpty(deviceId) || !TextUtils.isEmpty(subscriberId);
    }

    /**
     * 检测存储读权限
     */
    private static boolean checkStorageReadable() throws Throwable {
        // Unmounted storage, or a storage root that does not exist, cannot be probed, so the check
        // passes.
        if (!TextUtils.equals(Environment.MEDIA_MOUNTED, Environment.getExternalStorageState())) {
            return true;
        }
        File storagePath = Environment.getExternalStorageDirectory();
        if (!storagePath.exists()) {
            return true;
        }
        // File.lastModified returns 0 on an I/O error or when the file cannot be seen, so 0 counts
        // as blocked.
        return storagePath.lastModified() > 0;
    }

    /**
     * 检测存储写权限
     */
    private static boolean checkStorageWritable() throws Throwable {
        if (!TextUtils.equals(Environment.MEDIA_MOUNTED, Environment.getExternalStorageState())) {
            return true;
        }
        File storagePath = Environment.getExternalStorageDirectory();
        if (!storagePath.exists()) {
            return true;
        }

        String targetName = "EPermission";
        File tempFile = new File(storagePath, targetName);
        // A plain file already named EPermission is deleted so a directory can take its place. If
        // it cannot be deleted, the check fails.
        if (tempFile.exists() && tempFile.isFile() && !tempFile.delete()) {
            return false;
        }

        // Creating the directory is itself a write, so failing to create it fails the check.
        if (!tempFile.exists() && !tempFile.mkdirs()) {
            return false;
        }

        tempFile = new File(tempFile, "PERMISSION.TEST");
        // Successive calls alternate: an existing test file is deleted, and a missing one is
        // created. Success of either operation counts as writable.
        if (tempFile.exists()) {
            return tempFile.delete();
        } else {
            return tempFile.createNewFile();
        }
    }

    /**
     * 检测通讯录读权限
     */
    private static boolean checkContacts(Context context) throws Throwable {
        ContentResolver contentResolver = context.getContentResolver();
        String[] projection = new String[] {
                    ContactsContract.Contacts._ID,
                    ContactsContract.CommonDataKinds.Phone.NUMBER
                };
        // The query asks for phone numbers with their contact ids. A null cursor fails the check
        // below.
        Cursor cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null);
        if (cursor != null) {
            boolean result = true;
            // Unless the filter exempts READ_CONTACTS, at least one row is required, so a device
            // with no stored phone numbers fails.
            if (PermissionFilter.shouldCheck(Manifest.permission.READ_CONTACTS)) {
                result = cursor.getCount() > 0;
            }
            return result;
        }
        return false;
    }

    /**
     * 检测通讯录写权限
     */
    private static boolean checkContactsWrite(Context context) throws Throwable {
        ContentResolver contentResolver = context.getContentResolver();
        long contactId = 0;

        // Looks for an existing structured-name row whose display name is PERMISSION and returns
        // its raw contact id.
        Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.Contacts.Data.RAW_CONTACT_ID},
                ContactsContract.Data.MIMETYPE + "=? and " + ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME + "=?",
                new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "PERMISSION"}, null);
        if (cursor != null) {
            try {
                // If such a row is found, another name row is inserted on that raw contact. A
                // positive new row id means the write succeeded.
                if (cursor.moveToFirst()) {
                    contactId = cursor.getLong(0);
                    ContentValues values = new ContentValues();
                    values.put(ContactsContract.Data.RAW_CONTACT_ID, contactId);
                    values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, "PERMISSION");
                    values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, "PERMISSION");
                    values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
                    Uri uri = contentResolver.insert(ContactsContract.Data.CONTENT_URI, values);
                    // A null URI from insert makes parseId throw, and checkStrict turns that into
                    // false. A URI with no numeric last segment gives -1 and fails the > 0 test.
                    contactId = ContentUris.parseId(uri);
                    return contactId > 0;
                }
                // Otherwise an empty raw contact is inserted first and its id is used for the name
                // row. The first run therefore leaves a PERMISSION contact that later runs find.
                ContentValues values = new ContentValues();
                Uri rawContactUri = contentResolver.insert(ContactsContract.RawContacts.CONTENT_URI, values);
                contactId = ContentUris.parseId(rawContactUri);
                values.put(ContactsContract.Data.RAW_CONTACT_ID, contactId);
                values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, "PERMISSION");
                values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, "PERMISSION");
                values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
                Uri uri = contentResolver.insert(ContactsContract.Data.CONTENT_URI, values);
                contactId = ContentUris.parseId(uri);
                return contactId > 0;
            } finally {
                // The cursor is closed on every path through the try, including the early returns
                // and any exception.
                cursor.close();
            }
        }
        // A null cursor fails the check.
        return false;
    }

    /**
     * 检测录音权限
     */
    private static boolean checkMicrophone() throws Throwable {
        int iMiniBufferSize;
        AudioRecord mAudioRecord;
        try {
            // Asks for the minimum buffer for 44100 Hz stereo 16-bit PCM and records with exactly
            // that size. A negative error code from getMinBufferSize makes the AudioRecord
            // constructor throw, which ends in false below.
            iMiniBufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, iMiniBufferSize);
            mAudioRecord.startRecording();
            // 状态检查，看看是否录音机是被录音初始化。
            if (mAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                return false;
            }
            mAudioRecord.stop();
            mAudioRecord.release();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
