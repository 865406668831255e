package jp.co.drataro.PMS_DECEM.util

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import jp.co.drataro.PMS_DECEM.manager.PrefManager

/**
 * AES-GCM for the saved password. The key is made at random on first use and kept in the app's
 * preferences; each encrypted text is Base64 of its own IV followed by the ciphertext.
 */
class CryptUtil {

    fun encryption(text: String): String {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, secretKey())
        return Base64.encodeToString(cipher.iv + cipher.doFinal(text.toByteArray()), Base64.NO_WRAP)
    }

    /**
     * "" (nothing saved yet) gives "".
     */
    fun decryption(text: String): String {
        if (text.isEmpty()) {
            return ""
        }
        val data = Base64.decode(text, Base64.NO_WRAP)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, secretKey(), GCMParameterSpec(TAG_BITS, data, 0, IV_SIZE))
        return String(cipher.doFinal(data, IV_SIZE, data.size - IV_SIZE))
    }

    private fun secretKey(): SecretKey {
        var encoded = PrefManager.getString(KEY_NAME)
        if (encoded.isEmpty()) {
            val key = KeyGenerator.getInstance("AES").apply { init(256) }.generateKey()
            encoded = Base64.encodeToString(key.encoded, Base64.NO_WRAP)
            PrefManager.putValue(KEY_NAME, encoded)
        }
        return SecretKeySpec(Base64.decode(encoded, Base64.NO_WRAP), "AES")
    }

    companion object {
        private const val TRANSFORMATION = "AES/GCM/NoPadding"
        private const val KEY_NAME = "cryptKey"
        private const val IV_SIZE = 12
        private const val TAG_BITS = 128
    }
}
