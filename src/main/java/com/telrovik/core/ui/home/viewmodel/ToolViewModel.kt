/*
 * Loads the toolbox configuration through ConfigRequests, stores it in ToolDataStore and passes
 * the stored copy to observers through a LiveData. Call fetchToolInfo to start a load, and observe
 * getToolInfo for the result.
 */
package com.telrovik.core.ui.home.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lib.http.RequestCallback
import com.telrovik.core.api.ConfigRequests
import com.telrovik.core.bean.ToolInfoEntity
import com.telrovik.core.storage.ToolDataStore

class ToolViewModel : ViewModel() {

    private val infoLiveData: MutableLiveData<ToolInfoEntity?> = MutableLiveData()

    /**
     * 获取工具箱配置
     */
    fun fetchToolInfo() {
        ConfigRequests.fetchToolsInfo(object : RequestCallback<ToolInfoEntity> {
            override fun onSuccess(data: ToolInfoEntity?) {
                ToolDataStore.saveToolInfo(data)

                // The value posted is what the store returns after saving, not the raw response.
                // Observers therefore see what later reads of ToolDataStore return, and postValue
                // lets this callback run off the main thread.
                infoLiveData.postValue(ToolDataStore.getToolInfo())
            }

            override fun onCompleted() {
                super.onCompleted()
            }

            override fun onFail(code: Int, message: String?) {
            }
        })
    }

    /**
     * 获取工具箱配置信息
     */
    fun getToolInfo(): LiveData<ToolInfoEntity?> {
        return infoLiveData
    }
}
