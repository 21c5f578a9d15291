/*
 * Supplies the bottom-bar tabs through a lazily created singleton. Tabs converted from stored home
 * data are returned when available. A fixed default set is returned when that data is missing or
 * the converted list is null or empty. createTab builds one configured TabItem per known command
 * and also builds the defaults.
 */
package home.tab;

import app.feature.data.BottomTabKt;

import com.telrovik.R;
import com.telrovik.core.bean.HomeInfoEntity;
import com.telrovik.core.storage.HomeDataStore;

import java.util.ArrayList;
import java.util.List;

public class TabManager {

    private static TabManager instance;

    private TabManager() {

    }

    /**
     * 使用单例模式创建对象
     *
     * @return 单例TabManager
     */
    public static TabManager getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists. The
        // inner check stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (TabManager.class) {
                if (instance == null) {
                    instance = new TabManager();
                }
            }
        }
        return instance;
    }

    /**
     * 构建默认tab
     *
     * @return tag列表
     */
    private List<TabItem> buildDefaultTabs() {
        // Fixed order: home, document, tool, mine. Each call builds a new list of new TabItems.
        List<TabItem> tabItems = new ArrayList<>();
        tabItems.add(createTab(TabItem.CMD_HOME));
        tabItems.add(createTab(TabItem.CMD_DOCUMENT));
        tabItems.add(createTab(TabItem.CMD_TOOL));
        tabItems.add(createTab(TabItem.CMD_MINE));
        return tabItems;
    }

    /**
     * 创建具体的TabItem
     *
     * @param cmd TabItem的四个字段CMD_HOME，CMD_TOOL，CMD_DOCUMENT，CMD_MINE
     * @return TabItem
     */
    public TabItem createTab(String cmd) {
        TabItem tabItem = null;
        // A null cmd throws NullPointerException here. An unrecognized command matches no case and
        // returns null, whereas TabItem.createFragment falls back to home.
        switch (cmd) {
            case TabItem.CMD_HOME -> {
                tabItem = new TabItem();
                tabItem.setTitle("首页");
                tabItem.setTopDrawableId(R.drawable.selector_bottombar_home);
                tabItem.setCmd(TabItem.CMD_HOME);
            }
            case TabItem.CMD_TOOL -> {
                tabItem = new TabItem();
                tabItem.setTitle("工具");
                tabItem.setTopDrawableId(R.drawable.selector_bottombar_tool);
                tabItem.setCmd(TabItem.CMD_TOOL);
            }
            case TabItem.CMD_DOCUMENT -> {
                tabItem = new TabItem();
                tabItem.setTitle("文档");
                tabItem.setTopDrawableId(R.drawable.selector_bottombar_document);
                tabItem.setCmd(TabItem.CMD_DOCUMENT);
            }
            case TabItem.CMD_MINE -> {
                tabItem = new TabItem();
                tabItem.setTitle("我的");
                tabItem.setTopDrawableId(R.drawable.selector_bottombar_mine);
                tabItem.setCmd(TabItem.CMD_MINE);
            }
        }
        return tabItem;
    }

    /**
     * 获取Tabs
     *
     * @return Tabs列表
     */
    public List<TabItem> getTabs() {
        // Looked up on every call; the conversion to tabs is done by BottomTabKt.toTabItems.
        HomeInfoEntity homeInfo = HomeDataStore.getHomeInfo();
        // 无首页数据时使用默认tab
        if (homeInfo == null) {
            return buildDefaultTabs();
        }
        List<TabItem> tabItems = BottomTabKt.toTabItems(homeInfo.getTabs());
        // 没有可用tab时使用默认tab
        if (tabItems == null || tabItems.size() == 0) {
            return buildDefaultTabs();
        }
        return tabItems;
    }
}
