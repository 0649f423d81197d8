// Stand-in for the app-update SDK (not served): its log.
package qj

object a_2 {
    @JvmStatic fun a(message: String) = println("update: $message")
}
