package com.smart.scan.lib.utils

/**
 * Thrown by ScanBox for a request it cannot build.
 */
class ScanException(message: String) : Exception(message)
