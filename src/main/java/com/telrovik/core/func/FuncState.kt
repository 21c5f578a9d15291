/*
 * Reads and resets the key_func_used int in the "main" store. An unset value reads as 1, and a
 * reset writes 0.
 */
package com.telrovik.core.func

import com.lib.base.util.MmkvStore

class FuncState {

    companion object {
        fun getFuncUsed():Int {
            return MmkvStore.getIntIn("main", "key_func_used", 1)
        }

        fun resetFuncUsed() {
            MmkvStore.putInt("main", "key_func_used", 0)
        }
    }
}
