/*
 * Holds Android manifest permission names as constants and common groups of them as arrays. The
 * group arrays can be passed directly to EPermission.runtime(Context, String[]...), which joins
 * them into one request. isLocationPermission tells whether a name is one of the two location
 * permissions.
 */
package com.galdetix.epermission;

public final class Permissions {
    public static final String recordAudio = "android.permission.RECORD_AUDIO";
    public static final String readCalendar = "android.permission.READ_CALENDAR";
    public static final String writeCalendar = "android.permission.WRITE_CALENDAR";
    public static final String camera = "android.permission.CAMERA";
    public static final String readContacts = "android.permission.READ_CONTACTS";
    public static final String getAccounts = "android.permission.GET_ACCOUNTS";
    public static final String writeContacts = "android.permission.WRITE_CONTACTS";
    public static final String accessFineLocation = "android.permission.ACCESS_FINE_LOCATION";
    public static final String accessCoarseLocation = "android.permission.ACCESS_COARSE_LOCATION";
    public static final String readPhoneState = "android.permission.READ_PHONE_STATE";
    public static final String callPhone = "android.permission.CALL_PHONE";
    public static final String readCallLog = "android.permission.READ_CALL_LOG";
    /**
     * Unlike the others, this name lives under the com.android.voicemail namespace rather than
     * android.permission.
     */
    public static final String addVoicemail = "com.android.voicemail.permission.ADD_VOICEMAIL";
    public static final String writeCallLog = "android.permission.WRITE_CALL_LOG";
    public static final String useSip = "android.permission.USE_SIP";
    public static final String processOutgoingCalls = "android.permission.PROCESS_OUTGOING_CALLS";
    public static final String sendSms = "android.permission.SEND_SMS";
    public static final String bodySensors = "android.permission.BODY_SENSORS";
    public static final String receiveSms = "android.permission.RECEIVE_SMS";
    public static final String writeExternalStorage = "android.permission.WRITE_EXTERNAL_STORAGE";
    public static final String receiveWapPush = "android.permission.RECEIVE_WAP_PUSH";
    public static final String readSms = "android.permission.READ_SMS";
    public static final String receiveMms = "android.permission.RECEIVE_MMS";
    public static final String readExternalStorage = "android.permission.READ_EXTERNAL_STORAGE";
    public static final String manageExternalStorage = "android.permission.MANAGE_EXTERNAL_STORAGE";

    public static boolean isLocationPermission(String permission) {
        // Comparison ignores case, and a null argument returns false because
        // equalsIgnoreCase(null) is false.
        return accessFineLocation.equalsIgnoreCase(permission) || accessCoarseLocation.equalsIgnoreCase(permission);
    }

    /**
     * Each array lists related names; passing several arrays that share a name to runtime requests
     * it twice, since joining does not remove duplicates.
     */
    public static final class PermissionGroups {

        public static final String[] calendarPermissions = new String[]{
            readCalendar,
            writeCalendar
        };

        public static final String[] cameraPermissions = new String[]{
            camera
        };

        public static final String[] contactsPermissions = new String[]{
            readContacts,
            writeContacts,
            getAccounts
        };

        public static final String[] locationPermissions = new String[]{
            accessFineLocation,
            accessCoarseLocation
        };

        public static final String[] microphonePermissions = new String[]{
            recordAudio
        };

        /**
         * Holds only the phone-state read permission; calling and call-log permissions sit in
         * callPermissions instead.
         */
        public static final String[] phonePermissions = new String[]{
            readPhoneState
        };

        /**
         * Mixes calling, call-log, voicemail, SIP and outgoing-call permissions in one array.
         */
        public static final String[] callPermissions = new String[]{
            callPhone,
            readCallLog,
            writeCallLog,
            addVoicemail,
            useSip,
            processOutgoingCalls
        };

        public static final String[] sensorPermissions = new String[]{
            bodySensors
        };

        /**
         * Covers sending, receiving and reading SMS plus WAP push and MMS receipt.
         */
        public static final String[] smsPermissions = new String[]{
            sendSms,
            receiveSms,
            readSms,
            receiveWapPush,
            receiveMms
        };

        /**
         * Read and write storage only; manageExternalStorage is requested separately through
         * EPermission.requestExternalStorageManager.
         */
        public static final String[] storagePermissions = new String[]{
            readExternalStorage,
            writeExternalStorage
        };

    }
}
