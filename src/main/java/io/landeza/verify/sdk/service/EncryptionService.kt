package io.landeza.verify.sdk.service

import android.util.Base64
import io.landeza.verify.sdk.exceptions.EncryptionKeyException
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The SDK's cryptography: AES-GCM for encrypted push payloads, RSA for values the page sends back
 * under a server key, SHA-256 for hashes.
 */
class EncryptionService {

    /**
     * [key] is a Base64 AES key (16, 24 or 32 bytes); [data] is Base64 of a 12-byte IV followed by
     * the AES/GCM ciphertext and its 16-byte tag. Returns the UTF-8 plaintext.
     */
    fun decryptPushWithAes(key: String, data: String): String {
        val keyBytes = try {
            Base64.decode(key, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            throw EncryptionKeyException("The encryption key is not Base64", e)
        }
        // Only AES-128, -192 or -256 key lengths get past this check, before the cipher sees the
        // key.
        if (keyBytes.size !in listOf(16, 24, 32)) {
            throw EncryptionKeyException("The encryption key is not an AES key")
        }
        // The data gets no key-style checks, so bad Base64 here surfaces as
        // IllegalArgumentException, not EncryptionKeyException.
        val sealed = Base64.decode(data, Base64.DEFAULT)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // The first 12 bytes are the IV. The 128-bit tag length matches the 16 tag bytes at the
        // end.
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(keyBytes, "AES"), GCMParameterSpec(128, sealed, 0, 12))
        // Example: 60 bytes in gives a 12-byte IV, 32 ciphertext bytes and a 16-byte tag, so 32
        // plaintext bytes. A wrong key or altered data fails the tag check and throws.
        return String(cipher.doFinal(sealed, 12, sealed.size - 12), Charsets.UTF_8)
    }

    /**
     * [publicKey] is the Base64 of an X.509 RSA public key; the result is the Base64 of the
     * RSA/PKCS#1 v1.5 ciphertext of [text].
     */
    fun encryptWithRsa(publicKey: String, text: String): String {
        val key = KeyFactory.getInstance("RSA")
            .generatePublic(X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)))
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, key)
        // NO_WRAP keeps the Base64 on one line, with no line breaks.
        return Base64.encodeToString(cipher.doFinal(text.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    fun toSha256Hash(bytes: ByteArray): ByteArray = MessageDigest.getInstance("SHA-256").digest(bytes)
}
