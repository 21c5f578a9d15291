/*
 * Holds the app's route strings and web addresses, and matches links against them. Activity routes
 * are compile-time constants of the form "/ar/activity/<name>", so they are inlined where used.
 * WebUrl fields and every ProtocolUrl field except FILING are read from string resources through
 * AppRuntime's context when that interface is first touched, so the context must already be set by
 * then. buildUrl and getVipUrl put DebugConfig's base URL in front of a string, and isCameraLink
 * and isArRoute match a link by substring against the Activity routes.
 */
package com.telrovik.constants;

import com.lib.http.DebugConfig;

import android.text.TextUtils;

import com.telrovik.R;
import com.telrovik.os.AppRuntime;

public class RouteConst {
    public static final String SCAN_TAG = "{scan_2345}";

    public static final String APP_SEGMENT = "app";
    public static final String AR_SEGMENT = "ar";

    public interface Activity {
        String MAIN_PAGE = "/" + AR_SEGMENT + "/activity/main";
        String SUB_FEATURES = "/" + AR_SEGMENT + "/activity/subfeatures";
        String RECORD_TO_TEXT = "/" + AR_SEGMENT + "/activity/recordtotext";
        String VOICE_CHANGER = "/" + AR_SEGMENT + "/activity/voicechanger";
        String TEXT_TO_AUDIO = "/" + AR_SEGMENT + "/activity/texttoaudio";
        String AUDIO_PICK = "/" + AR_SEGMENT + "/activity/audiopick";
        String AUDIO_FADE = "/" + AR_SEGMENT + "/activity/audiofade";
        String CHANGE_SPEED_PITCH = "/" + AR_SEGMENT + "/activity/speedpitch";
        String AUDIO_CUT = "/" + AR_SEGMENT + "/activity/audiocut";
        String IMAGE_PICK = "/" + AR_SEGMENT + "/activity/imagepick";
        String TEXT_TRANS = "/" + AR_SEGMENT + "/activity/texttrans";
        String CAMERA_PAGE = "/" + AR_SEGMENT + "/activity/camera";
        String RULER_PAGE = "/" + AR_SEGMENT + "/activity/ruler";
        String NOISE_PAGE = "/" + AR_SEGMENT + "/activity/noise";
        String RELATION_PAGE = "/" + AR_SEGMENT + "/activity/relation";
        String VIBRATION_PAGE = "/" + AR_SEGMENT + "/activity/vibration";
        String FILE_PICK_PAGE = "/" + AR_SEGMENT + "/activity/filepick";
        String AUDIO_TRANS_PAGE = "/" + AR_SEGMENT + "/activity/audiotrans";

    }

    public interface WebUrl {
        String VIP = AppRuntime.getContext().getString(R.string.url_vip);
        String CALL_CENTER = AppRuntime.getContext().getString(R.string.url_call_center);
    }

    public interface ProtocolUrl {
        String FILING = "https://beian.miit.gov.cn";
        String PRIVACY = AppRuntime.getContext().getString(R.string.url_privacy);
        String PRIVACY_SUMMARY = AppRuntime.getContext().getString(R.string.url_privacy_summary);
        String USER_PROTOCOL = AppRuntime.getContext().getString(R.string.url_user_protocol);
        String TEENAGER_PROTOCOL = AppRuntime.getContext().getString(R.string.url_teenager_protocol);
    }

    /**
     * Plain concatenation with the base returned for argument false. No separator is added, so the
     * given string must carry any slash it needs.
     */
    public static String buildUrl(String url) {
        return DebugConfig.UrlConfig.getBaseUrl(false) + url;
    }

    /**
     * Reading WebUrl.VIP initializes WebUrl, so the resource context must be available at this
     * point.
     */
    public static String getVipUrl() {
        return buildUrl(WebUrl.VIP);
    }


    /**
     * This is a substring match, so a link with a query, such as "/ar/activity/camera?from=home",
     * also counts. An empty or null link gives false.
     */
    public static boolean isCameraLink(String link) {
        if (TextUtils.isEmpty(link)) {
            return false;
        }
        return link.contains(Activity.CAMERA_PAGE);
    }

    /**
     * These are the routes isArRoute accepts. MAIN_PAGE and SUB_FEATURES are not listed, so
     * "/ar/activity/main" yields false.
     */
    public static final String[] AR_ROUTES = {
            Activity.RECORD_TO_TEXT, Activity.VOICE_CHANGER, Activity.TEXT_TO_AUDIO, Activity.AUDIO_PICK,
            Activity.AUDIO_FADE, Activity.CHANGE_SPEED_PITCH, Activity.AUDIO_CUT, Activity.IMAGE_PICK,
            Activity.TEXT_TRANS, Activity.CAMERA_PAGE, Activity.RULER_PAGE, Activity.NOISE_PAGE,
            Activity.RELATION_PAGE, Activity.VIBRATION_PAGE, Activity.FILE_PICK_PAGE, Activity.AUDIO_TRANS_PAGE
    };

    public static boolean isArRoute(String link) {
        // Anything starting with "http", including "https", is treated as a web link and rejected
        // before route matching.
        if (TextUtils.isEmpty(link) || link.startsWith("http")) {
            return false;
        }
        // The first substring hit returns true; for example, "/ar/activity/noise?x=1" contains
        // NOISE_PAGE.
        for (String route : AR_ROUTES) {
            if (link.contains(route)) {
                return true;
            }
        }
        return false;
    }

}
