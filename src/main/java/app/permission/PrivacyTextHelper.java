/*
 * Builds the clickable privacy statement text. It formats a string resource with the app's label,
 * replaces up to four placeholders with link titles in order, and marks each title with a
 * PrivacyLinkSpan whose first argument, 0 to 3, tells which title it is. A PermissionPageConfig
 * can replace the template, the placeholder, the link color and the titles. getAppName supplies
 * the label for the resource's format arguments. Failures are printed, and whatever has been built
 * so far is returned, never null.
 */
package app.permission;

import permission.config.PermissionPageConfig;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.galdetix.permissionsdk.callback.InnerPrivacyCallback;
import com.galdetix.permissionsdk.listener.OnConfirmClickListener;
import com.galdetix.permissionsdk.ui.dialog.PrivacyLinkSpan;

public class PrivacyTextHelper {

    /**
     * Default link titles, in the order their placeholders are filled; PLACEHOLDER is the default
     * marker searched for in the template.
     */
    private static final String TITLE_1 = "《Example隐私政策》";
    private static final String TITLE_2 = "《用户协议》";
    private static final String TITLE_3 = "《青少年信息保护协议》";
    private static final String TITLE_4 = "《隐私政策摘要》";
    private static final String PLACEHOLDER = "#HOLDER#";

    public static SpannableStringBuilder buildPrivacyText(Context context, int privacyTextRes,
                                                          PermissionPageConfig customizeConfig, OnConfirmClickListener listener) {
        // This builder is always the return value, so a null context or a failure gives empty or
        // partly spanned text rather than null.
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if (context == null) {
            return ssb;
        }
        // 提取InnerPrivacyCallback接口（如果listener实现了）
        InnerPrivacyCallback innerPrivacyCallback = null;
        // The spans receive null as their callback when the listener does not implement
        // InnerPrivacyCallback.
        if (listener instanceof InnerPrivacyCallback) {
            innerPrivacyCallback = (InnerPrivacyCallback) listener;
        }
        try {
            String appName = getAppName(context);
            // The app label fills up to three format arguments of the resource; if getAppName
            // returns null, string formatting writes the text "null".
            String sampleText = context.getString(privacyTextRes, appName, appName, appName);
            String title1 = TITLE_1;
            String title2 = TITLE_2;
            String title3 = TITLE_3;
            String title4 = TITLE_4;
            String holder = PLACEHOLDER;
            int linkColor = Color.parseColor("#3097FD");

            // 使用自定义配置覆盖文本、占位符、颜色和标题
            if (customizeConfig != null) {
                // The template and the placeholder are replaced only as a pair, when pageTitle and
                // positiveText are both non-empty, so a custom placeholder is never searched for
                // in the default template.
                if (!TextUtils.isEmpty(customizeConfig.pageTitle) && !TextUtils.isEmpty(customizeConfig.positiveText)) {
                    sampleText = customizeConfig.pageTitle;
                    holder = customizeConfig.positiveText;
                }
                // A requestCode of 0 keeps the default color; any other value is used directly as
                // the color int.
                linkColor = customizeConfig.requestCode != 0 ? customizeConfig.requestCode : linkColor;
                title1 = !TextUtils.isEmpty(customizeConfig.description) ? customizeConfig.description : title1;
                title2 = !TextUtils.isEmpty(customizeConfig.negativeText) ? customizeConfig.negativeText : title2;
                title3 = !TextUtils.isEmpty(customizeConfig.cancelText) ? customizeConfig.cancelText : title3;
                title4 = !TextUtils.isEmpty(customizeConfig.tip) ? customizeConfig.tip : title4;
            }

            // 替换占位符并创建 span
            int index1, index2, index3, index4;

            // 替换标题1
            int replaceIndex = sampleText.indexOf(holder);
            // The placeholder at replaceIndex is replaced as plain text, so custom values are
            // used literally.
            if (replaceIndex != -1) {
                // Each step replaces only the first remaining placeholder, so the Nth placeholder
                // gets title N. Example: "read #HOLDER# and #HOLDER#" becomes "read 《Example隐私政策》
                // and 《用户协议》" with index1 = 5 and index2 = 23, because the first title is 13
                // characters long.
                sampleText = sampleText.substring(0, replaceIndex) + title1 + sampleText.substring(replaceIndex + holder.length());
            }
            // indexOf finds the first occurrence of the title anywhere in the text. A title
            // written literally in the template therefore also gets a span, and a title that never
            // appears gives -1 and no span.
            index1 = sampleText.indexOf(title1);

            // 替换标题2
            replaceIndex = sampleText.indexOf(holder);
            if (replaceIndex != -1) {
                sampleText = sampleText.substring(0, replaceIndex) + title2 + sampleText.substring(replaceIndex + holder.length());
            }
            index2 = sampleText.indexOf(title2);

            // 替换标题3
            replaceIndex = sampleText.indexOf(holder);
            if (replaceIndex != -1) {
                sampleText = sampleText.substring(0, replaceIndex) + title3 + sampleText.substring(replaceIndex + holder.length());
            }
            index3 = sampleText.indexOf(title3);

            // 替换标题4
            replaceIndex = sampleText.indexOf(holder);
            if (replaceIndex != -1) {
                sampleText = sampleText.substring(0, replaceIndex) + title4 + sampleText.substring(replaceIndex + holder.length());
            }
            index4 = sampleText.indexOf(title4);

            // The text is appended before the spans are set, so their offsets point into this
            // builder's content. The exclusive flags keep text later inserted at either edge
            // outside the link.
            ssb.append(sampleText);
            if (index1 != -1) {
                ssb.setSpan(new PrivacyLinkSpan(0, linkColor, innerPrivacyCallback), index1, index1 + title1.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (index2 != -1) {
                ssb.setSpan(new PrivacyLinkSpan(1, linkColor, innerPrivacyCallback), index2, index2 + title2.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (index3 != -1) {
                ssb.setSpan(new PrivacyLinkSpan(2, linkColor, innerPrivacyCallback), index3, index3 + title3.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (index4 != -1) {
                ssb.setSpan(new PrivacyLinkSpan(3, linkColor, innerPrivacyCallback), index4, index4 + title4.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ssb;
    }

    /**
     * Returns the application label as a string, or null for a null context, an empty package
     * name, or a lookup that throws.
     */
    public static String getAppName(Context context) {
        String applicationId = null;
        if (context == null) {
            return null;
        }
        String packageName = context.getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo appinfo = packageManager.getApplicationInfo(packageName, 0);
            CharSequence applicationName = packageManager.getApplicationLabel(appinfo);
            applicationId = String.valueOf(applicationName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return applicationId;
    }
}
