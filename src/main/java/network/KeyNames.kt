package network

/**
 * The request parts that the session interceptor leaves out of this call: "auth_token" and
 * "session_id" (the session headers) and "base_url" (the call's URL is used as given, not moved to
 * the saved server).
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class KeyNames(val keyName: Array<String>)
