/*
 * Decides whether permissions are actually usable, in two ways. hasPermissions runs the platform
 * check and then the app-op check for each permission, and stops at the first failure.
 * checkStrictly dispatches a single permission name to a probe that tries to use the feature: it
 * opens the camera, records audio, queries or writes contacts, touches external storage, or reads
 * location or phone identifiers. A Throwable from any probe counts as not granted. Several probes
 * report true when the device lacks the hardware or feature, since there is then nothing to deny,
 * and failures are logged and reported through DebugEventReporter.
 */
package com.galdetix.epermission.runtime;

import com.galdetix.epermission.Permissions;

import permission.util.RomDetector;
import permission.util.DebugEventReporter;
import permission.util.Logger;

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
import android.os.Environment;
import android.os.Process;
import android.provider.ContactsContract;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.util.List;

public class PermissionChecker {

    /**
     * Returns false for a null context or array, and for any empty name met in the loop. When
     * PermissionHelper.isGrantedAll(permissions) is false, the array is reported as granted
     * without further checks. Otherwise each permission must pass checkPermission for this pid and
     * uid. If it maps to an app op, checkOpNoThrow must also give MODE_ALLOWED; any other mode,
     * such as MODE_IGNORED, counts as denied.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context == null || permissions == null) {
            return false;
        }
        if (!PermissionHelper.isGrantedAll(permissions)) {
            return true;
        }
        for (String permission : permissions) {
            if (TextUtils.isEmpty(permission)) {
                return false;
            }
            int result = context.checkPermission(permission, Process.myPid(), Process.myUid());
            Logger.logInfo("checkPermission:" + result + ":" +  permission);
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
            // When isQihoo360Ui is true, a location permission that passed checkPermission ends
            // the loop with true, so permissions after it in the array are not checked.
            if (RomDetector.isQihoo360Ui() && Permissions.isLocationPermission(permission)) {
                return true;
            }
            String op = AppOpsManager.permissionToOp(permission);
            if (!TextUtils.isEmpty(op)) {
                AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                String packageName = context.getPackageName();
                // The app-op check needs a package name. If the context has none, the first
                // package sharing this uid is used, and no package for the uid means denied.
                if (packageName == null) {
                    final PackageManager packageManager = context.getPackageManager();
                    if (packageManager != null) {
                        String[] pkgs = packageManager.getPackagesForUid(Process.myUid());
                        if (pkgs == null || pkgs.length <= 0) {
                            return false;
                        }
                        packageName = pkgs[0];
                    }
                }
                // If the AppOpsManager service is unavailable, result still holds the
                // checkPermission value. Here that value is PERMISSION_GRANTED (0), which equals
                // MODE_ALLOWED (0), so the op check passes.
                if (appOpsManager != null) {
                    result = appOpsManager.checkOpNoThrow(op, Process.myUid(), packageName);
                }
                Logger.logInfo("checkOpNoThrow:" + result + ":" + permission);
                if (result != AppOpsManager.MODE_ALLOWED) {
                    DebugEventReporter.reportCheckPermissionOp(context);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Probes the microphone by starting a 44.1 kHz stereo 16-bit recording. It returns true only
     * if the recorder actually enters the recording state. The recorder is released on every path,
     * and any exception means false.
     */
    private static boolean canRecordAudio() throws Throwable {
        AudioRecord audioRecord = null;
        try {
            int recBufSize = AudioRecord.getMinBufferSize(44100,AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, recBufSize);
            audioRecord.startRecording();
            if(audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING){
                audioRecord.release();
                return false;
            }

            audioRecord.stop();
            audioRecord.release();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            if (audioRecord != null) {
                audioRecord.release();
            }
            return false;
        }
    }

    /**
     * Opens the default camera and starts a preview, and success means granted. If any step
     * throws, the answer depends on the hardware: a device without the camera feature counts as
     * granted, and one with it counts as denied. The finally block releases the camera whenever
     * open succeeded.
     */
    private static boolean canUseCamera(Context context) throws Throwable {
        boolean hasPermission = true;
        Camera camera = null;
        try {
            camera = Camera.open();
            Camera.Parameters params = camera.getParameters();
            camera.setParameters(params);
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                public void onPreviewFrame(byte[] bytes, Camera camera) {
                }
            });
            camera.startPreview();
        } catch (Throwable throwable) {
            hasPermission = context.getPackageManager().hasSystemFeature("android.hardware.camera");
            hasPermission = !hasPermission;
        } finally {
            if (camera != null) {
                camera.stopPreview();
                camera.setPreviewCallback(null);
                camera.release();
            }
        }
        return hasPermission;
    }

    @SuppressLint("MissingPermission")
    private static boolean canUseLocation(Context context, String permission) throws Throwable {
        // When PermissionHelper.enabled is false, the location probe is skipped and the permission
        // counts as usable.
        if (!PermissionHelper.enabled) {
            return true;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = (lm == null) ? null : lm.getProviders(true);
        // With enabled providers, a permission is tested further only if
        // PermissionHelper.isSpecialPermission is true for it and the passive provider is listed.
        // A last known passive fix means granted. Without one, isMeizu devices fall back to
        // checking for a cell location, and other devices are denied. Every other case with
        // providers returns true.
        if (providers != null && providers.size() > 0) {
            if (providers.contains(LocationManager.PASSIVE_PROVIDER)) {
                Location location = lm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                if (PermissionHelper.isSpecialPermission(permission)) {
                    if (location != null) {
                        return true;
                    } else if (RomDetector.isMeizu()) {
                        CellLocation cellLocation;
                        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        cellLocation = (tm != null) ? tm.getCellLocation() : null;
                        return cellLocation != null;
                    } else {
                        return false;
                    }
                }
            }
            return true;
        } else {
            // With no enabled providers, the permission counts as granted only if the device lacks
            // network location.
            return !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK);
        }
    }

    @SuppressLint("MissingPermission")
    private static boolean canReadPhoneState(Context context) throws Throwable {
        // Devices without telephony, without a TelephonyManager, or without a phone radio cannot
        // be probed and count as granted.
        boolean hasTelephony = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        if (!hasTelephony) {
            return true;
        }
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return true;
        }
        if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            return true;// PERMISSION_GRANTED Device not capable of calling
        }
        // For a special READ_PHONE_STATE, the probe reads the device id and subscriber id. One
        // non-empty value is enough to count as granted.
        if (PermissionHelper.isSpecialPermission(Manifest.permission.READ_PHONE_STATE)) {
            String deviceId = tm.getDeviceId();
            String subscriberId = tm.getSubscriberId();
            Logger.logInfo("deviceId:" + deviceId + "_subscriberId:" + subscriberId);
            return !TextUtils.isEmpty(deviceId) || !TextUtils.isEmpty(subscriberId);
        }
        return true;
    }

    private static boolean canReadExternalStorage() throws Throwable {
        // Only a state that is neither MEDIA_MOUNTED nor MEDIA_MOUNTED_READ_ONLY is probed
        // further. A missing storage root counts as granted. An existing root counts as readable
        // only if lastModified is positive, since File.lastModified returns 0 on an I/O error.
        if (!TextUtils.equals(Environment.MEDIA_MOUNTED, Environment.getExternalStorageState())
                && !TextUtils.equals(Environment.MEDIA_MOUNTED_READ_ONLY, Environment.getExternalStorageState())) {
            File externalStorageDirectory = Environment.getExternalStorageDirectory();
            if (!externalStorageDirectory.exists()) {
                return true;
            } else if (externalStorageDirectory.lastModified() > 0) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    private static boolean canReadContacts(Context context) throws Throwable {
        // A null cursor from the phone query means denied. For a special READ_CONTACTS, at least
        // one phone row is required, so a device with no stored numbers reads as denied.
        ContentResolver resolver = context.getContentResolver();
        String[] phoneProjection = new String[] {ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.NUMBER};
        Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                phoneProjection, null, null, null);
        if (phoneCursor != null) {
            if (PermissionHelper.isSpecialPermission(Manifest.permission.READ_CONTACTS)) {
                return phoneCursor.getCount() > 0;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Probes write access by inserting a structured-name row whose display name is PERMISSION. If
     * the query finds such a row, its raw contact is reused; otherwise an empty raw contact is
     * created first. A positive inserted id means granted, while a null cursor or a non-positive
     * id means denied. The query cursor is closed on every path.
     */
    private static boolean canWriteContacts(Context context) throws Throwable {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        long rawContactId = 0;
        ContentValues contentValues;
        try {
            cursor = resolver.query(ContactsContract.Data.CONTENT_URI,
                    new String[] {ContactsContract.Data.RAW_CONTACT_ID},
                    ContactsContract.Data.MIMETYPE + "=? and " + ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME + "=?",
                    new String[] {ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "PERMISSION"},
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    rawContactId = cursor.getLong(0);
                    contentValues = new ContentValues();
                    contentValues.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                    contentValues.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, "PERMISSION");
                    contentValues.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, "PERMISSION");
                    contentValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
                    Uri uri = resolver.insert(ContactsContract.Data.CONTENT_URI, contentValues);
                    // If an insert returns null, parseId throws, and checkStrictly turns that into
                    // false.
                    if (ContentUris.parseId(uri) > 0) {
                        return true;
                    }
                } else {
                    contentValues = new ContentValues();
                    Uri uri = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, contentValues);
                    rawContactId = ContentUris.parseId(uri);

                    contentValues.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                    contentValues.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, "PERMISSION");
                    contentValues.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, "PERMISSION");
                    contentValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
                    uri = resolver.insert(ContactsContract.Data.CONTENT_URI, contentValues);
                    if (ContentUris.parseId(uri) > 0) {
                        return true;
                    }
                }
            } else {
                return false;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return false;
    }

    private static boolean canWriteExternalStorage() throws Throwable {
        // Already mounted counts as writable without a probe, and so does a missing storage root.
        if (TextUtils.equals(Environment.MEDIA_MOUNTED, Environment.getExternalStorageState())) {
            return true;
        }
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        if (!externalStorageDirectory.exists()) {
            return true;
        }
        // Otherwise the probe writes under EPermission: it deletes a plain file blocking that
        // name, creates the directory, then toggles PERMISSION.TEST. The file is deleted if
        // present and created if not, so repeated checks alternate between the two, and each step
        // must succeed.
        File dir = new File(externalStorageDirectory, "EPermission");
        if (dir.exists() && dir.isFile() && !dir.delete()) {

            return false;
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        File normalFile = new File(dir, "PERMISSION.TEST");
        if (normalFile.exists()) {
            return normalFile.delete();
        } else {
            return normalFile.createNewFile();
        }
    }

    /**
     * An empty name gives false, and a permission without a probe gives true. Any Throwable from a
     * probe, including the Throwable each probe declares, is caught, reported with its message and
     * turned into false. Only a false probe result is reported; true is just logged.
     */
    public static boolean checkStrictly(Context context, String permission) {
        boolean result = false;
        try {
            if (TextUtils.isEmpty(permission)) {
                return false;
            }
            switch (permission) {
                case Manifest.permission.CAMERA:
                    result = canUseCamera(context);
                    break;
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                case Manifest.permission.ACCESS_FINE_LOCATION:
                    result = canUseLocation(context, permission);
                    break;
                case Manifest.permission.READ_PHONE_STATE:
                    result = canReadPhoneState(context);
                    break;
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                    result = canReadExternalStorage();
                    break;
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    result = canWriteExternalStorage();
                    break;
                case Manifest.permission.READ_CONTACTS:
                    result = canReadContacts(context);
                    break;
                case Manifest.permission.WRITE_CONTACTS:
                    result = canWriteContacts(context);
                    break;
                case Manifest.permission.RECORD_AUDIO:
                    result = canRecordAudio();
                    break;
                default:
                    result = true;
                    break;
            }
            Logger.logInfo("strictChecker:" + result + "_" + permission);
            if (!result) {
                DebugEventReporter.reportStrictCheckFailed(context, permission);
            }
            return result;
        } catch (Throwable throwable) {
            DebugEventReporter.reportStrictCheckFailed(context, permission + throwable.getMessage());
            Logger.logInfo("strictChecker:false_" + permission + throwable.toString());
            return false;
        }
    }
}
