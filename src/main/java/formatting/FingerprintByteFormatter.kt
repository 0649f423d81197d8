package formatting

/** One byte of a certificate fingerprint, as two upper-case hex digits (the form the trusted fingerprint is kept in). */
class FingerprintByteFormatter(private val kind: Int) : (Byte) -> CharSequence {
    override fun invoke(byte: Byte): CharSequence = "%02X".format(byte)
}
