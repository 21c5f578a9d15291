/*
 * Bottom-bar tab that pairs a command string with a fragment and an inflated item view. createView
 * inflates the layout, resolves normal and selected text colors, and shows either remote icons or
 * the local drawable. Before createView, setSelected only records the flag; afterwards it also
 * updates the same views. createFragment maps the command to a fragment class and stores the
 * result for getFragment and isRefreshable. Color setters take effect only if called before
 * createView.
 */
package home.tab;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.lib.base.imageloader.ImageLoader2;
import com.lib.base.ui.drawable.TabRippleDrawable;
import com.lib.base.ui.fragment.BaseFragment;
import com.telrovik.R;
import com.telrovik.core.ui.home.fragment.DocumentFragment;
import com.telrovik.core.ui.home.fragment.HomeFragment;
import com.telrovik.core.ui.home.fragment.ToolFragment;
import com.telrovik.core.ui.home.fragment.UserFragment;

import com.telrovik.os.AppRuntime;

public class TabItem extends com.telrovik.core.ui.home.tab.TabItem {

    // CMD定义
    public static final String CMD_HOME = "home";
    public static final String CMD_TOOL = "tool";
    public static final String CMD_DOCUMENT = "document";
    public static final String CMD_MINE = "mine";


    /**
     * loadIcon uses these only when both are non-empty; otherwise the local topDrawableId is
     * shown.
     */
    private String selectedIconUrl;
    private String unselectedIconUrl;

    private Integer defaultDrawableId = R.drawable.selector_bottombar_home; // 默认图标
    private boolean hideTitle;
    private boolean selected;

    @ColorRes
    public Integer normalColorRes = R.color.bottom_tab_normal_color;
    @ColorRes
    public Integer selectedColorRes = R.color.bottom_tab_select_color;
    /**
     * -1 means "not set": if either color is still -1, inflateView resolves both from the color
     * resources.
     */
    @ColorInt
    public int normalColor = -1;
    @ColorInt
    public int selectedColor = -1;

    private String cmd;
    private View view;

    /**
     * Null until createFragment or setFragment runs; while null, isRefreshable returns false.
     */
    private Fragment fragment;// 每个TabItem对应一个Fragment
    private TextView titleView;
    private ImageView iconView;
    private ColorStateList textColorList;
    /**
     * loadIcon unboxes this for setImageResource whenever a URL is missing, so it must be non-null
     * by then or a NullPointerException follows.
     */
    private Integer topDrawableId; //本地图标

    public TabItem() {

    }

    private void inflateView(ViewGroup parent) {
        // attachToRoot is false, so the caller must add the returned view to the parent.
        view = LayoutInflater.from(AppRuntime.getContext()).inflate(R.layout.bottombaritem, parent, false);
        ViewCompat.setBackground(view, new TabRippleDrawable());

        titleView = view.findViewById(R.id.bottomtext);
        iconView = view.findViewById(R.id.bottom_img);
        // If only one color was set, both are replaced from resources.
        if (normalColor == -1 || selectedColor == -1) {
            normalColor = AppRuntime.getContext().getResources().getColor(normalColorRes);
            selectedColor = AppRuntime.getContext().getResources().getColor(selectedColorRes);
        }
        // The first matching row wins. The first row requires neither pressed nor selected, so a
        // selected item skips it and reaches the third row, and any pressed item takes the second;
        // both pressed and selected show selectedColor.
        textColorList = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_pressed, -android.R.attr.state_selected}, //未按下或未选中状态
                        new int[]{android.R.attr.state_pressed}, //按下状态
                        new int[]{android.R.attr.state_selected} //选中状态
                },
                new int[]{
                        normalColor,
                        selectedColor,
                        selectedColor
                }
        );
        titleView.setTextColor(textColorList);
        titleView.setSelected(selected);

        loadIcon(selected);
        iconView.setSelected(selected);
        titleView.setText(getTitle());
        // Lets getTag on the view return this TabItem.
        view.setTag(this);
    }

    private void loadIcon(boolean selected) {
        // Example: if selectedIconUrl is set but unselectedIconUrl is empty, both states fall back
        // to topDrawableId.
        if (TextUtils.isEmpty(unselectedIconUrl) || TextUtils.isEmpty(selectedIconUrl)) {
            iconView.setImageResource(topDrawableId);
            return;
        }
        // The selected state loads selectedIconUrl with the pressed graphic; the other state loads
        // unselectedIconUrl with the default graphic. Each graphic is passed to ImageLoader2 for
        // both drawable arguments.
        if (selected) {
            ImageLoader2.loadStringWithPlaceholder(AppRuntime.getContext(), iconView, selectedIconUrl, R.drawable.tab_ic_graphic_pressed, R.drawable.tab_ic_graphic_pressed, false);
        } else {
            ImageLoader2.loadStringWithPlaceholder(AppRuntime.getContext(), iconView, unselectedIconUrl, R.drawable.tab_ic_graphic_default, R.drawable.tab_ic_graphic_default, false);
        }
    }

    public Integer getTopDrawableId() {
        return topDrawableId;
    }

    @Override
    public Fragment createFragment() {
        BaseFragment fragment = null;
        // Switching on a null String throws NullPointerException, so setCmd must run first. An
        // unknown command falls back to HomeFragment.
        switch (cmd) {
            case CMD_HOME:
                fragment = new HomeFragment();
                break;
            case CMD_TOOL:
                fragment = new ToolFragment();
                break;
            case CMD_DOCUMENT:
                fragment = new DocumentFragment();
                break;
            case CMD_MINE:
                fragment = new UserFragment();
                break;
            default:
                fragment = new HomeFragment();
                break;
        }
        // Each call builds a new fragment and stores it here, so getFragment and isRefreshable see
        // the latest one.
        setFragment(fragment);
        return fragment;
    }

    public String getCmd() {
        return cmd;
    }

    /**
     * Returns the same value as getCmd.
     */
    public String getEventCmd() {
        return cmd;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public String getSelectedIconUrl() {
        return selectedIconUrl;
    }

    public String getUnselectedIconUrl() {
        return unselectedIconUrl;
    }

    public View getView() {
        return view;
    }

    /**
     * Each call inflates a new view and replaces the stored view, title and icon references.
     */
    public View createView(ViewGroup parent) {
        inflateView(parent);
        return view;
    }

    public boolean isHideTitle() {
        return hideTitle;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setCmd(String eventCMD) {
        this.cmd = eventCMD;
    }

    /**
     * Only a DocumentFragment can yield true, by forwarding its handleBackPress result. No
     * fragment, or any other fragment type, yields false.
     */
    public boolean isRefreshable() {
        Fragment d = getFragment();
        if (d == null) {
            return false;
        }
        if (d instanceof DocumentFragment) {
            return ((DocumentFragment) d).handleBackPress();
        }
        return false;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public TabItem setColors(String normalColor, String selectedColor) {
        // Both strings must be non-empty; otherwise the current colors are kept.
        if (TextUtils.isEmpty(normalColor)) {
            return this;
        }
        if (TextUtils.isEmpty(selectedColor)) {
            return this;
        }
        // Color.parseColor accepts forms such as "#RRGGBB" and throws on bad input. On failure
        // both colors are reset from the resource ids, even if the first had parsed: "#999999"
        // with "oops" ends with both resource colors.
        try {
            this.normalColor = Color.parseColor(normalColor);
            this.selectedColor = Color.parseColor(selectedColor);
        } catch (Exception e) {
            e.printStackTrace();
            this.normalColor = AppRuntime.getContext().getResources().getColor(normalColorRes);
            this.selectedColor = AppRuntime.getContext().getResources().getColor(selectedColorRes);
        }
        return this;
    }

    public TabItem setHideTitle(boolean hideTitle) {
        this.hideTitle = hideTitle;
        return this;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        // TabItem还未执行到createView之前，对TabItem的UI初始化是作用不了
        if (view == null) {
            return;
        }
        // Refreshes icon and title selection together; loadIcon switches to the other remote URL
        // when both URLs are set.
        iconView.setSelected(this.selected);
        loadIcon(this.selected);

        titleView.setSelected(this.selected);
        // The title is re-applied from getTitle, so a title changed after createView shows up
        // here.
        titleView.setText(getTitle());
    }

    /**
     * Read only when inflateView finds a color still at -1, or when setColors fails to parse.
     */
    public TabItem setNormalColorRes(@ColorRes int normalColorRes) {
        this.normalColorRes = normalColorRes;
        return this;
    }

    public void setTopDrawableId(Integer topDrawableId) {
        this.topDrawableId = topDrawableId;
    }

    public TabItem setSelectedColorRes(@ColorRes int selectedColorRes) {
        this.selectedColorRes = selectedColorRes;
        return this;
    }

    public void setSelectedIconUrl(String selectedIconUrl) {
        this.selectedIconUrl = selectedIconUrl;
    }

    public void setUnselectedIconUrl(String unselectedIconUrl) {
        this.unselectedIconUrl = unselectedIconUrl;
    }
}
