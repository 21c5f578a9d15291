package com.lib.base.util

import android.os.Process

/**
 * The ABI the app runs with.
 */
object CpuAbiUtils {

    /** True when this process runs as 64-bit code. */
    val isRuntime64Bit: Boolean
        get() = Process.is64Bit()
}
