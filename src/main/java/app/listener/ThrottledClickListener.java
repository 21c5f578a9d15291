package app.listener;

import android.view.View;

import com.galdetix.permissionsdk.listener.OnLimitClickListener;

/**
 * 点击防抖监听器
 * <p>
 * 【防抖机制】
 * - 距离上次响应不超过 800ms 的点击不响应
 */
public class ThrottledClickListener implements View.OnClickListener {

    /**
     * 最小点击间隔（毫秒）
     * 超过此间隔才会触发回调
     */
    public static final int MIN_CLICK_INTERVAL = 800;

    /**
     * 上次点击时间
     * 初始为 0，确保第一次必响应
     */
    private long lastClickTime = 0L;

    /**
     * 委托回调
     * 可能为 null
     */
    private OnLimitClickListener delegate;

    /**
     * 构造防抖监听器
     *
     * @param delegate 委托回调，可能为 null
     */
    public ThrottledClickListener(OnLimitClickListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onClick(View v) {
        // Wall-clock time, so a manual clock change can shorten or lengthen the window.
        long currentTime = System.currentTimeMillis();

        // 防抖逻辑：距离上次点击超过阈值才响应
        if (currentTime - lastClickTime > MIN_CLICK_INTERVAL) {
            // The time is recorded only for clicks that pass, so a steady stream of taps 500ms
            // apart still fires every other tap.
            lastClickTime = currentTime;

            // delegate 为 null 时不调用，避免空指针
            if (delegate != null) {
                delegate.onClick(v);
            }
        }
    }
}
