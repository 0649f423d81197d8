package g2

/** Compose's composable-lambda maker under its short name: [e] wraps a body as a composable lambda. */
object t_2 {
    @JvmStatic
    fun e(key: Int, block: Any, composer: y1.s_2): s_2 = s_2(key, block, true)
}
