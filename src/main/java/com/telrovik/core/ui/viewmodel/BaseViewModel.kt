/*
 * Base ViewModel that carries a loading flag for the screen to observe, plus shared dialogs for
 * confirming an exit and for tasks still in progress. Subclasses switch the flag with showLoading
 * and hideLoading, and onActivityAttached is an empty hook that they can override.
 */
package com.telrovik.core.ui.viewmodel

import android.app.Activity
import android.app.Dialog
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lib.base.util.ktx.dismissSafely
import com.lib.base.util.ktx.finishSafely
import com.lib.base.util.ktx.isAlive
import com.telrovik.R
import com.telrovik.core.ui.activity.MainActivity
import com.telrovik.core.ui.dialog.OneButtonDialog
import com.telrovik.core.ui.dialog.TwoButtonDialog
import com.telrovik.core.utils.ActivityNavigator
import kotlinx.coroutines.launch

open class BaseViewModel : ViewModel() {

    private val loadingLiveData: MutableLiveData<Boolean> = MutableLiveData<Boolean>()

    fun getLoading(): LiveData<Boolean> {
        return loadingLiveData
    }

    /**
     * 当 Activity 附加到此 ViewModel 时调用此方法
     *
     * @param activity 附加到此 ViewModel 的 Activity
     */
    open fun onActivityAttached(activity: Activity) {
    }

    /**
     * 显示加载弹框
     */
    fun showLoading() {
        // Uses postValue rather than setValue so it can be called from network callbacks off the
        // main thread. If several posts arrive before the main thread runs, only the last value is
        // delivered.
        loadingLiveData.postValue(true)
    }

    /**
     * 隐藏加载弹框
     */
    fun hideLoading() {
        loadingLiveData.postValue(false)
    }

    /**
     * 通用的关闭对话框方法
     *
     * @param dialog 对话框对象
     */
    fun dismissDialog(dialog: Dialog) {
        // Launched in viewModelScope, which runs on the main dispatcher, so the dismissal happens
        // on the UI thread. It is dropped if the ViewModel is cleared first.
        viewModelScope.launch {
            dialog.dismissSafely()
        }
    }

    /**
     * 显示任务未保存时的退出确认弹框
     */
    fun confirmExit(activity: Activity, saveFeature: () -> Unit) {
        TwoButtonDialog.create(activity)
            .setTitleText(R.string.hint)
            .setContentText(R.string.tip_confirm_exit_when_task_not_save)
            .setCenter(true)
            .setNegativeText(R.string.exit_now)
            .setNegativeListener { dialog ->
                if (activity !is MainActivity) {
                    // Exiting finishes the screen unless it is MainActivity, which is left open.
                    activity.finishSafely()
                }
            }
            .setPositiveText(R.string.save_file)
            .setPositiveListener {
                saveFeature.invoke()
            }
            .show()
    }

    /**
     * 显示任务进行中提示弹框
     */
    fun showTaskInDoingDialog(activity: Activity) {
        // Skips the dialog when the activity is no longer alive, because a dialog needs a valid
        // window to show in.
        if (!activity.isAlive()) return

        OneButtonDialog.create(activity)
            .setContentText(R.string.tip_task_in_doing)
            .setCenter(true)
            .setButtonText(R.string.look_later)
            .setStyle(OneButtonDialog.STYLE_NEGATIVE)
            .setClickListener {
                ActivityNavigator.openArMain("document")

                activity.finishSafely()
            }
            .show()
    }
}
