/*
 * Shows a privacy dialog with a tab strip above a ViewPager. The first two pages are WebViews that
 * load two URLs from the config, and an optional third page lists function items whose on/off
 * state is saved through PermissionSp. setPrivacyConfig must run before initViews, which looks up
 * the views, tints the selected indicator and then calls setupContent to style the buttons, attach
 * the adapter and connect the tabs to the pager. Tab clicks move the pager, and the pager's
 * page-selected callback restyles the tabs, so both paths end in updateTabStyle. The third tab and
 * the third page appear together only when the config has at least one item.
 */
package com.galdetix.permissionsdk.ui.dialog;

import permission.config.PermissionPageConfig;

import app.model.AppInfo;

import app.permission.PermissionSp;
import app.permission.SpKeys;
import app.permission.ViewUtils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galdetix.epermission.R;
import com.galdetix.permissionsdk.bean.PrivacyConfig;

public class PmsPrivacyTabDialog extends PmsDialogBase implements View.OnClickListener {

    public static final String TAG = "PmsPrivacyTabDialog";
    private TextView privacyTab, agreementTab,functionTab, positiveButton, negativeButton;
    private ViewPager pager;

    /**
     * Text color for tabs that are not selected, and also for the selected tab when the config
     * theme is 0.
     */
    private static final int UNSELECTED_TEXT_COLOR = 0xff666666;

    /**
     * Bottom drawables for the tabs; initViews tints the selected one with the theme color when
     * the drawable type allows it.
     */
    private Drawable selectedIndicator;
    private Drawable unselectedIndicator;
    /**
     * Set by setPrivacyConfig and read by initViews, setupContent and the pager adapter. When it
     * is null the dialog keeps its layout defaults and has no adapter.
     */
    private PermissionPageConfig uiConfig;

    /**
     * Gives the tab at the page index the theme color and the selected indicator, and gives the
     * other two tabs the grey color and the transparent indicator. Example: page 1 with theme 0
     * makes all three texts the same grey, so only the indicator marks the agreement tab. Page
     * values outside 0 to 2 change nothing.
     */
    private void updateTabStyle(int page) {
        if (uiConfig == null) {
            return;
        }
        int selectedTextColor = uiConfig.theme != 0 ? uiConfig.theme : UNSELECTED_TEXT_COLOR;
        switch (page) {
            case 0:
                privacyTab.setTextColor(selectedTextColor);
                privacyTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, selectedIndicator);
                agreementTab.setTextColor(UNSELECTED_TEXT_COLOR);
                agreementTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, unselectedIndicator);
                functionTab.setTextColor(UNSELECTED_TEXT_COLOR);
                functionTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, unselectedIndicator);
                break;
            case 1:
                privacyTab.setTextColor(UNSELECTED_TEXT_COLOR);
                privacyTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, unselectedIndicator);
                agreementTab.setTextColor(selectedTextColor);
                agreementTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, selectedIndicator);
                functionTab.setTextColor(UNSELECTED_TEXT_COLOR);
                functionTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, unselectedIndicator);
                break;
            case 2:
                privacyTab.setTextColor(UNSELECTED_TEXT_COLOR);
                privacyTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, unselectedIndicator);
                agreementTab.setTextColor(UNSELECTED_TEXT_COLOR);
                agreementTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, unselectedIndicator);
                functionTab.setTextColor(selectedTextColor);
                functionTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, selectedIndicator);
                break;
        }
    }

    /**
     * Applies the config's text, colors and backgrounds to the buttons, then builds the pager. It
     * returns early when the config is null, so in that case no adapter, pager listener or tab
     * click listeners are set up.
     */
    private void setupContent() {
        if (uiConfig == null) {
            return;
        }
        if (!TextUtils.isEmpty(uiConfig.tag)) {
            positiveButton.setText(uiConfig.tag);
        }
        if (uiConfig.gravity != 0) {
            positiveButton.setTextColor(uiConfig.gravity);
        }
        // A nonzero width value goes to ViewUtils as the positive button background; otherwise a
        // rounded background is built from height and padding.
        if(uiConfig.width != 0) {
            ViewUtils.setTextViewBackground(positiveButton, uiConfig.width);
        } else {
            if(uiConfig.height == 0) {
                // The default is written back into the shared config object, so later reads of
                // height see it too.
                uiConfig.height = Color.parseColor("#FF3097FD");
            }
            Drawable drawable = ViewUtils.createRoundedButtonBackground(getContext(), uiConfig.height, uiConfig.padding,false);
            if(drawable != null) {
                positiveButton.setBackgroundDrawable(drawable);
            }
        }

        // The negative button is made visible and styled only when showRationale is set; otherwise
        // its visibility stays as the layout declares it.
        if(uiConfig.showRationale) {
            negativeButton.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(uiConfig.hintText)) {
                negativeButton.setText(uiConfig.hintText);
            }

            if(uiConfig.radius != 0) {
                negativeButton.setTextColor(uiConfig.radius);
            }

            if(uiConfig.textSize != 0) {
                ViewUtils.setTextViewBackground(negativeButton, uiConfig.textSize);
            } else {
                if(uiConfig.textColor == 0) {
                    uiConfig.textColor = Color.parseColor("#FFFFFFFF");
                }
                Drawable drawable = ViewUtils.createRoundedButtonBackground(getContext(), uiConfig.textColor, uiConfig.iconRes,true);
                if(drawable != null) {
                    negativeButton.setBackgroundDrawable(drawable);
                }
            }
        }

        // Uses the same test as the adapter's page count, so the function tab is shown exactly
        // when a third page exists.
        functionTab.setVisibility(hasFunctionItems(uiConfig) ? View.VISIBLE : View.GONE);
        PrivacyPagerAdapter adapter = new PrivacyPagerAdapter(uiConfig);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int page) {
                // Keeps the tab styling in step with swipes as well as with tab clicks, because
                // onClick only moves the pager.
                updateTabStyle(page);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The listener does not fire for the page shown at start, so the first tab is styled here
        // directly.
        updateTabStyle(0);
        privacyTab.setOnClickListener(this);
        agreementTab.setOnClickListener(this);
        functionTab.setOnClickListener(this);
    }

    @Override
    public View getNegativeButton() {
        return negativeButton;
    }

    @Override
    public View getPositiveButton() {
        return positiveButton;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.pms_dialog_privacy_tab_style;
    }

    /**
     * Runs once the layout is inflated. uiConfig must already be set, because it is read here for
     * the indicator tint and again in setupContent.
     */
    @Override
    public void initViews(@NonNull View view, @Nullable Bundle savedInstanceState) {
        pager = view.findViewById(R.id.viewPager);
        positiveButton = view.findViewById(R.id.pms_positive_btn);
        negativeButton = view.findViewById(R.id.pms_negative_btn);

        privacyTab = view.findViewById(R.id.privacyTab);
        agreementTab = view.findViewById(R.id.agreenmentTab);
        functionTab = view.findViewById(R.id.functionTab);

        selectedIndicator = getResources().getDrawable(R.drawable.pms_privacy_tab_indicator);
        unselectedIndicator = getResources().getDrawable(R.drawable.pms_privacy_tab_indicator_trans);
        // Only a GradientDrawable can be recolored this way; any other drawable type keeps its
        // resource color.
        if (uiConfig != null && uiConfig.theme != 0 && selectedIndicator instanceof GradientDrawable) {
            ((GradientDrawable)selectedIndicator).setColor(uiConfig.theme);
        }

        setupContent();
    }

    /**
     * A null argument is ignored and leaves any earlier config in place.
     */
    public void setPrivacyConfig(PrivacyConfig privacyConfig) {
        if(privacyConfig != null) {
            uiConfig = privacyConfig.privacyUIConfig;
        }
    }

    /**
     * Maps each tab to its page index and scrolls smoothly; the page change then reaches
     * updateTabStyle through the pager listener.
     */
    @Override
    public void onClick(View v) {
        if (v == privacyTab) {
            pager.setCurrentItem(0, true);
        }else if (v == agreementTab) {
            pager.setCurrentItem(1, true);
        }else if (v == functionTab) {
            pager.setCurrentItem(2, true);
        }
    }

    /**
     * Supplies two or three pages, built on demand from the config: indexes 0 and 1 are WebViews
     * and index 2 is the function list. Each page is a plain view, so the view itself serves as
     * the page key.
     */
    static class PrivacyPagerAdapter extends PagerAdapter {
        PermissionPageConfig uiConfig;

        public PrivacyPagerAdapter(PermissionPageConfig uiConfig) {
            this.uiConfig = uiConfig;
        }

        /**
         * Builds a WebView with zoom and scroll bars turned off. Returns null when there is no
         * context.
         */
        private WebView createWebPage(Context context) {
            if (context == null) {
                return null;
            }
            WebView webView = new WebView(context);
            webView.getSettings().setSupportZoom(false);
            webView.setHorizontalScrollBarEnabled(false);
            webView.setVerticalScrollBarEnabled(false);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // Cancelling the handler stops the page load on any certificate error instead
                    // of continuing.
                    handler.cancel();
                }
            });
            return webView;
        }

        /**
         * Builds a vertical list with 25dp padding on the top and sides and adds one inflated row
         * for each item that has a non-empty title. A null or empty item list gives an empty
         * container.
         */
        private View createFunctionPage(Context context) {
            if (context == null) {
                return null;
            }
            LinearLayout container = new LinearLayout(context);
            container.setOrientation(LinearLayout.VERTICAL);
            int padding = ViewUtils.dpToPx(context, 25.0F);
            container.setPadding(padding, padding, padding, 0);

            if (uiConfig != null && uiConfig.items != null && uiConfig.items.size() > 0) {
                // Becomes true after the first row that is actually added, so skipped items do not
                // use it up.
                boolean hideFirstDivider = false;
                for (AppInfo info : uiConfig.items) {
                    if (info == null || TextUtils.isEmpty(info.title)) {
                        continue;
                    }
                    LinearLayout function = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_pms_function_description_tab, null);
                    View mainLayout = function.findViewById(R.id.mainLayout);
                    ImageView functionImage = function.findViewById(R.id.functionImage);
                    TextView functionName = function.findViewById(R.id.functionName);
                    TextView functionDes = function.findViewById(R.id.functionDes);
                    CheckBox functionSwitch = function.findViewById(R.id.functionSwitch);
                    View dividerView = function.findViewById(R.id.pms_per_divider);
                    // Name and description come from subtitle and url; when either is empty, the
                    // inflated row keeps its own text.
                    if (!TextUtils.isEmpty(info.subtitle)) {
                        functionName.setText(info.subtitle);
                    }

                    if (!TextUtils.isEmpty(info.url)) {
                        functionDes.setText(info.url);
                    }

                    if (info.icon != null) {
                        functionImage.setImageDrawable(info.icon);
                    }

                    // Only the first added row loses its divider, so dividers sit between rows and
                    // not above the list.
                    if (!hideFirstDivider) {
                        hideFirstDivider = true;
                        dividerView.setVisibility(View.GONE);
                    }
                    Drawable drawable = context.getResources().getDrawable(R.drawable.pms_function_item_bg);
                    // Draws a 1dp themed border; with theme 0 the row keeps its layout background.
                    if (uiConfig.theme != 0 && drawable instanceof GradientDrawable) {
                        ((GradientDrawable)drawable).setStroke(ViewUtils.dpToPx(context, 1.0F), uiConfig.theme);
                        mainLayout.setBackground(drawable);
                    }
                    // The stored key depends on the title alone, so two items with the same title
                    // share one stored value.
                    final String key = SpKeys.functionKey(info.title);
                    boolean value = PermissionSp.getBoolean(key, info.selected);
                    // Writing the value back stores the item's default the first time it is shown,
                    // so the preference holds a value even if the switch is never touched.
                    PermissionSp.putBoolean(key, value);
                    functionSwitch.setChecked(value);
                    functionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Each toggle is stored at once under the same key, so building the
                            // page again restores it.
                            PermissionSp.putBoolean(key, isChecked);
                        }
                    });
                    container.addView(function);
                }
            }
            return container;
        }

        @Override
        public int getCount() {
            // Example: a config with one item gives 3 pages; a null config or an empty item list
            // gives 2.
            return hasFunctionItems(uiConfig) ? 3 : 2;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Position 0 loads the hint URL and position 1 loads linkUrl; with a null config both
            // WebViews stay blank.
            View page = null;
            switch (position) {
                case 0:
                    page = createWebPage(container.getContext());
                    if (page != null && uiConfig != null) {
                        ((WebView)page).loadUrl(uiConfig.hint);
                    }
                    break;
                case 1:
                    page = createWebPage(container.getContext());
                    if (page != null && uiConfig != null) {
                        ((WebView)page).loadUrl(uiConfig.linkUrl);
                    }
                    break;
                case 2:
                    page = createFunctionPage(container.getContext());
                    break;
            }
            // The page is added to the container and returned as its own key, which
            // isViewFromObject matches by identity.
            container.addView(page);
            return page;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the page view so the pager can build it again later through instantiateItem.
            container.removeView((View) object);
        }
    }

    /**
     * Shared by the function tab's visibility and the adapter's page count, so the two always
     * agree.
     */
    private static boolean hasFunctionItems(PermissionPageConfig uiConfig) {
        return uiConfig != null && uiConfig.items != null && uiConfig.items.size() > 0;
    }
}
