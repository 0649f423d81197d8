/*
 * Wraps an SshKeysFragment as a no-argument function: kind 0 returns d0().h(), kind 1 returns
 * d0().e(), and any other kind returns d0().d().
 */
package app.ui.lambda

/** Supplies a value derived from [receiver], selected by [kind]. */
class SwitchingFunction0(receiver: SshKeysFragment, kind: Int) : () -> Any? {
    val kind = kind
    val receiver = receiver

    override fun invoke(): Any? {
        when (this.kind) {
            0 ->{
                return this.receiver.d0().h()
            }
            1 ->{
                return this.receiver.d0().e()
            }
            else ->{
                return this.receiver.d0().d()
            }
        }
    }
}
