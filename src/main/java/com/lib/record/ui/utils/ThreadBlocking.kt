package com.lib.record.ui.utils

/**
 * 线程阻塞注解
 *
 * 表明调用该方法后，在方法处理完成之前，调用线程将被阻塞
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class ThreadBlocking
