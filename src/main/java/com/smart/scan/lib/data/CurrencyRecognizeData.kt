/*
 * Wraps recognized currencies as OutputData; optItemList returns the list as is, null included.
 */
package com.smart.scan.lib.data

import com.lib.base.annotation.NotProguard

@NotProguard
data class CurrencyRecognizeData(var currencies: MutableList<Currency>? = null) : OutputData<Currency> {
    override fun optItemList(): List<Currency>? = currencies
}
