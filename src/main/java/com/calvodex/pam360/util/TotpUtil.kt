/*
 * Computes time-based one-time codes and reads OTP settings out of tags shaped like
 * {otp|key=value&...}. isValidOtpTag checks that shape, and getOtpPropertiesFromTag expects a tag
 * that passed it and turns its parameters into a Bundle.
 */
package com.calvodex.pam360.util

import android.os.Bundle
import androidx.annotation.Keep
import androidx.core.os.bundleOf
import java.util.regex.Pattern

object TotpUtil {

    /**
     * Pattern.matches needs the whole string to match, so a tag must start with "{otp|" and end
     * with "}".
     */
    const val OTP_TAG_REGEX = "\\{otp\\|.*}"
    const val OTP_LABEL_PROPERTY="otp_label"
    const val OTP_SECRET_PROPERTY="otp_secret"
    private const val ALGORITHM_PROPERTY="algorithm"
    private const val ALGORITHM_CODE="code"
    private const val INTERVAL="interval"

    @Keep
    enum class Algorithm {
        SHA1,SHA256,SHA512;

        fun getCrypto():String {
            return when(this) {
                SHA1 -> "HmacSHA1"
                SHA256 -> "HmacSHA256"
                SHA512 -> "HmacSHA512"
            }
        }

        companion object {
            /**
             * Case-insensitive: "sha256" gives SHA256, while null or unknown text gives null.
             */
            fun from(value:String?):Algorithm? =
                if(value==null) {
                    null
                } else {
                    Algorithm.entries.find { algorithm -> algorithm.name.equals(value,true) }
                }

            /** As [from], with unknown text giving the default, SHA512. */
            fun fromValue(value: String?): Algorithm = from(value) ?: SHA512
        }
    }

    /**
     * The one-time code of the Base32 [secret] at [timeMillis] (RFC 6238): [digits] digits, a new code
     * every [period] seconds.
     */
    fun generate(secret: String, algorithm: Algorithm, digits: Int, period: Int, timeMillis: Long): String {
        val alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567"
        var buffer = 0L
        var bits = 0
        val key = java.io.ByteArrayOutputStream()
        // Characters outside the alphabet, such as padding or spaces, are dropped. Each kept
        // character adds its 5-bit index, a byte is written once 8 bits are waiting, and fewer
        // than 8 leftover bits are discarded.
        for (char in secret.uppercase().filter { it in alphabet }) {
            buffer = (buffer shl 5) or alphabet.indexOf(char).toLong()
            bits += 5
            if (bits >= 8) {
                key.write((buffer shr (bits - 8)).toInt() and 0xff)
                bits -= 8
            }
        }
        val mac = javax.crypto.Mac.getInstance(algorithm.getCrypto())
        mac.init(javax.crypto.spec.SecretKeySpec(key.toByteArray(), algorithm.getCrypto()))
        // The counter is whole seconds divided by period, written as 8 big-endian bytes: at 59000
        // ms with period 30 it is 1. A period of 0 throws ArithmeticException.
        val hash = mac.doFinal(java.nio.ByteBuffer.allocate(8).putLong(timeMillis / 1000 / period).array())
        // The low 4 bits of the last byte choose where 4 bytes are read. The mask clears the sign
        // bit so the number is non-negative.
        val offset = hash.last().toInt() and 0x0f
        val binary = java.nio.ByteBuffer.wrap(hash, offset, 4).int and 0x7fffffff
        // With 6 digits, 7001234 keeps 1234 and is padded to "001234".
        return (binary % Math.pow(10.0, digits.toDouble()).toLong()).toString().padStart(digits, '0')
    }

    fun isValidOtpTag(tag:String?) = tag?.let { Pattern.matches(OTP_TAG_REGEX, it) } ?: false

    fun getOtpPropertiesFromTag(tag:String):Bundle {
        return bundleOf().apply {
            // Drops the braces and takes the text after the first '|'. Each '&' part needs an '=',
            // and both keys and values are lowercased.
            val strings = tag.substring(1, tag.length - 1).split("|")
            val query = strings[1]
            val queryParams=query.split("&")
            queryParams.forEach { param->
                val paramValues=param.split("=")
                val key=paramValues[0].trim().lowercase()
                val value=paramValues[1].trim().lowercase()
                when(key) {
                    OTP_LABEL_PROPERTY, OTP_SECRET_PROPERTY -> putString(key,value)

                    // The algorithm is stored under "code", not "algorithm".
                    ALGORITHM_PROPERTY -> putString(ALGORITHM_CODE, value)

                    // A non-numeric interval throws NumberFormatException. Keys not listed here
                    // are ignored.
                    INTERVAL -> putInt(key, value.toInt())
                }
            }
        }
    }
}
