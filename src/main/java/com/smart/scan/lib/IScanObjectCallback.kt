package com.smart.scan.lib

import com.smart.scan.lib.data.OutputData
import com.smart.scan.lib.data.OutputItemData

/**
 * 获取单个 OutputItemData 的扫描回调接口。
 * @see T 业务自定义识别后的结果泛型数据类
 */
interface IScanObjectCallback<T : OutputItemData> : IScanCallback {

    /**
     * @param data 识别结果
     */
    fun onSuccess(name: String, data: OutputData<T>?)
}
