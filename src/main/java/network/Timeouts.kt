package network

import java.util.concurrent.TimeUnit

/** Connect, read and write timeouts of this call, in place of the client's. */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class Timeouts(
    val connectionTimeout: Int,
    val readTimeout: Int,
    val writeTimeout: Int,
    val unit: TimeUnit
)
