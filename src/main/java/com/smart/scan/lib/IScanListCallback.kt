package com.smart.scan.lib

import com.smart.scan.lib.data.OutputItemData

/**
 * 获取 OutputItemData 列表的扫描回调接口。
 * @see T 业务自定义识别后的结果泛型数据类
 */
interface IScanListCallback<T : OutputItemData> : IScanCallback {

    /**
     * @param list 识别结果
     */
    fun onSuccess(name: String, list: List<T>?)
}
