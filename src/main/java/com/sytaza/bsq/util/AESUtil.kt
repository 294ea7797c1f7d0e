package com.sytaza.bsq.util

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * AES/ECB/PKCS5Padding; the key's UTF-8 bytes are zero-padded (or cut) to 16 bytes, so any key
 * text gives an AES-128 key.
 */
object AESUtil {
    fun encrypt(plain: String, key: String): ByteArray {
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray().copyOf(16), "AES"))
        return cipher.doFinal(plain.toByteArray())
    }
}
