/*
 * Stand-in for an NTAG 424 DNA card (a device), simulated behind Android's NFC classes under
 * Robolectric. The card keeps its own keys (factory state: all zero), UID, command counter, NDEF
 * file and SDM settings, and answers the commands the native core builds (ISO select,
 * AuthenticateEV2First, GetCardUID, ChangeKey, WriteData, ChangeFileSettings, GetFileSettings) with
 * the same AES-128 / CMAC secure messaging; an NDEF read returns the file's URI record with `e` and
 * `c` filled in once SDM is on. The SDK does not know it: the shadows below (registered in
 * robolectric.properties) let reader mode discover the card in the field and let IsoDep and Ndef
 * reach its tag service.
 */
package io.landeza.verify.host

import android.app.Activity
import android.nfc.INfcTag
import android.nfc.NdefMessage
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.TransceiveResult
import android.nfc.tech.IsoDep
import android.nfc.tech.Ndef
import android.nfc.tech.TagTechnology
import android.os.Bundle
import android.os.IBinder
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowNfcAdapter
import org.spongycastle.crypto.engines.AESEngine
import org.spongycastle.crypto.macs.CMac
import org.spongycastle.crypto.params.KeyParameter
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class Ntag424Card(val uid: ByteArray = byteArrayOf(0x04, 0x5A, 0x21, 0x3C, 0x72, 0x11, 0x80.toByte())) : INfcTag {
    val keys = Array(5) { ByteArray(16) }
    val ndefFile = ByteArray(256)
    var sdmEnabled = false
    var sdmReadCounter = 0
    private var piccOffset = 0
    private var macInputOffset = 0
    private var macOffset = 0

    private val random = SecureRandom()
    private var selected = false
    private var authKey = -1
    private var rndB: ByteArray? = null
    private var session: Session? = null

    private class Session(val keyNo: Int, val ti: ByteArray, val encKey: ByteArray, val macKey: ByteArray, var counter: Int = 0) {
        fun ctr() = byteArrayOf(counter.toByte(), (counter shr 8).toByte())
    }

    /** The tag reader mode hands to the app: IsoDep and NDEF on this card. */
    fun tag(): Tag {
        val ndefExtras = Bundle().apply {
            putInt(Ndef.EXTRA_NDEF_MAXLENGTH, ndefFile.size - 2)
            putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE)
            putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_4)
        }
        return Tag(uid, intArrayOf(TagTechnology.ISO_DEP, TagTechnology.NDEF), arrayOf(Bundle(), ndefExtras), 1, 1L, this)
    }

    /** One APDU in, the card's answer out. */
    fun process(apdu: ByteArray): ByteArray {
        val ins = apdu[1].toInt() and 0xFF
        if (apdu[0] == 0x00.toByte() && ins == 0xA4) {
            selected = apdu.copyOfRange(5, 12).contentEquals(APPLICATION)
            session = null
            return if (selected) byteArrayOf(0x90.toByte(), 0x00) else byteArrayOf(0x6A, 0x82.toByte())
        }
        if (!selected || apdu[0] != 0x90.toByte()) return status(0x1C)
        val data = if (apdu.size > 5) apdu.copyOfRange(5, 5 + (apdu[4].toInt() and 0xFF)) else ByteArray(0)
        // Commands not listed here, such as ReadData or GetVersion, answer 0x1C, while the real
        // card carries them out.
        return when (ins) {
            0x71 -> authenticatePart1(data[0].toInt())
            0xAF -> authenticatePart2(data)
            0x51 -> secured(ins, data, 0) { ByteArray(0) to uid }
            0xC4 -> secured(ins, data, 1) { plain -> changeKey(data[0].toInt(), plain) }
            0x5F -> secured(ins, data, 1) { plain -> changeFileSettings(plain) }
            0xF5 -> secured(ins, data, 1, encrypted = false) { _ -> ByteArray(0) to fileSettings() }
            0x8D -> writeData(data)
            else -> status(0x1C)
        }
    }

    private fun authenticatePart1(keyNo: Int): ByteArray {
        session = null
        if (keyNo !in keys.indices) return status(0x40)
        authKey = keyNo
        val b = ByteArray(16).also { random.nextBytes(it) }
        rndB = b
        return aes(keys[keyNo], ByteArray(16), b, Cipher.ENCRYPT_MODE) + byteArrayOf(0x91.toByte(), 0xAF.toByte())
    }

    private fun authenticatePart2(data: ByteArray): ByteArray {
        val b = rndB ?: return status(0xCA)
        rndB = null
        val key = keys[authKey]
        val plain = aes(key, ByteArray(16), data.copyOf(32), Cipher.DECRYPT_MODE)
        val rndA = plain.copyOf(16)
        if (!plain.copyOfRange(16, 32).contentEquals(rotate(b))) return status(0xAE)
        val ti = ByteArray(4).also { random.nextBytes(it) }
        session = Session(authKey, ti, sessionKey(key, 0xA5, 0x5A, rndA, b), sessionKey(key, 0x5A, 0xA5, rndA, b))
        val answer = ti + rotate(rndA) + ByteArray(12)
        return aes(key, ByteArray(16), answer, Cipher.ENCRYPT_MODE) + status(0x00)
    }

    /**
     * A command in MAC or full mode: header bytes, then (encrypted) data, then MACt. The card
     * checks the MAC at its counter, decrypts, runs the command, steps the counter and answers in
     * the same mode. A handler's null answer means the session ended (ChangeKey of its own key).
     */
    private fun secured(
        ins: Int, data: ByteArray, headerLength: Int, encrypted: Boolean = true,
        command: (ByteArray) -> Pair<ByteArray, ByteArray?>?
    ): ByteArray {
        val s = session ?: return status(0xAE)
        val body = data.copyOf(data.size - 8)
        if (!macT(s.macKey, byteArrayOf(ins.toByte()) + s.ctr() + s.ti + body).contentEquals(data.copyOfRange(data.size - 8, data.size))) {
            session = null
            return status(0x1E)
        }
        val enc = body.copyOfRange(headerLength, body.size)
        val plain = if (encrypted && enc.isNotEmpty()) aes(s.encKey, iv(s, 0xA5, 0x5A), enc, Cipher.DECRYPT_MODE) else enc
        val (error, answer) = command(plain) ?: return status(0x00)
        if (error.isNotEmpty()) return error
        s.counter++
        val out = if (encrypted && answer!!.isNotEmpty()) aes(s.encKey, iv(s, 0x5A, 0xA5), pad(answer), Cipher.ENCRYPT_MODE) else answer!!
        return out + macT(s.macKey, byteArrayOf(0) + s.ctr() + s.ti + out) + status(0x00)
    }

    private fun changeKey(keyNo: Int, plain: ByteArray): Pair<ByteArray, ByteArray?>? {
        // The real card also changes keys 1 to 4 under a key-0 session, but this stub answers
        // those with 0x9E.
        if (keyNo != session!!.keyNo || keyNo != 0) return status(0x9E) to null
        keys[keyNo] = plain.copyOf(16)
        session = null
        return null
    }

    private fun changeFileSettings(plain: ByteArray): Pair<ByteArray, ByteArray?> {
        if (session!!.keyNo != 0) return status(0x9D) to null
        sdmEnabled = plain[0].toInt() and 0x40 != 0
        if (sdmEnabled) {
            piccOffset = offset(plain, 6)
            macInputOffset = offset(plain, 9)
            macOffset = offset(plain, 12)
        }
        return ByteArray(0) to ByteArray(0)
    }

    private fun fileSettings(): ByteArray {
        val base = byteArrayOf(0x00, if (sdmEnabled) 0x40 else 0x00, 0xE0.toByte(), 0xEE.toByte(), 0x00, 0x01, 0x00)
        if (!sdmEnabled) return base
        return base + byteArrayOf(0xC1.toByte(), 0x00, 0xFF.toByte()) + le3(piccOffset) + le3(macInputOffset) + le3(macOffset)
    }

    /** WriteData to the NDEF file in plain mode (free write access); the counter steps when authenticated. */
    private fun writeData(data: ByteArray): ByteArray {
        if (data[0] != 0x02.toByte()) return status(0xF0)
        val start = offset(data, 1)
        val length = offset(data, 4)
        if (start + length > ndefFile.size) return status(0xBE)
        data.copyInto(ndefFile, start, 7, 7 + length)
        session?.let { it.counter++ }
        return status(0x00)
    }

    /**
     * The NDEF message as a reader sees it: with SDM on, the read counter steps and the file's
     * PICC data and MAC placeholders are filled with E(key 0, C7 || UID || counter || padding)
     * and the MACt of the MAC input, both as uppercase hex.
     */
    fun readNdef(): NdefMessage? {
        val length = ((ndefFile[0].toInt() and 0xFF) shl 8) or (ndefFile[1].toInt() and 0xFF)
        if (length == 0) return null
        val file = ndefFile.copyOf()
        if (sdmEnabled) {
            sdmReadCounter++
            val counter = le3(sdmReadCounter)
            val picc = byteArrayOf(0xC7.toByte()) + uid + counter + ByteArray(5).also { random.nextBytes(it) }
            hex(aes(keys[0], ByteArray(16), picc, Cipher.ENCRYPT_MODE)).copyInto(file, piccOffset)
            val sdmMacKey = cmac(keys[0], byteArrayOf(0x3C, 0xC3.toByte(), 0x00, 0x01, 0x00, 0x80.toByte()) + uid + counter)
            hex(macT(sdmMacKey, file.copyOfRange(macInputOffset, macOffset))).copyInto(file, macOffset)
        }
        return NdefMessage(file.copyOfRange(2, 2 + length))
    }

    // The card's side of the NFC service: every call reaches this card.
    override fun connect(nativeHandle: Int, technology: Int) = 0
    override fun reconnect(nativeHandle: Int) = 0
    override fun getTechList(nativeHandle: Int) = intArrayOf(TagTechnology.ISO_DEP, TagTechnology.NDEF)
    override fun isNdef(nativeHandle: Int) = true
    /**
     * This stays true after inField is cleared, unlike the platform tag service, which reports a
     * card that has left the field.
     */
    override fun isPresent(nativeHandle: Int) = true
    override fun transceive(nativeHandle: Int, data: ByteArray, raw: Boolean) = TransceiveResult(TransceiveResult.RESULT_SUCCESS, process(data))
    override fun ndefRead(nativeHandle: Int) = readNdef()
    /**
     * ndefWrite, ndefMakeReadOnly and formatNdef always return -1 here, so those Ndef calls fail,
     * unlike on a device.
     */
    override fun ndefWrite(nativeHandle: Int, msg: NdefMessage) = -1
    override fun ndefMakeReadOnly(nativeHandle: Int) = -1
    override fun ndefIsWritable(nativeHandle: Int) = true
    override fun formatNdef(nativeHandle: Int, key: ByteArray) = -1
    override fun rediscover(nativeHandle: Int) = tag()
    /**
     * Timeouts are ignored and read back as 0 here, whereas the platform keeps a value per
     * technology.
     */
    override fun setTimeout(technology: Int, timeout: Int) = 0
    override fun getTimeout(technology: Int) = 0
    override fun resetTimeouts() {}
    override fun canMakeReadOnly(ndefType: Int) = false
    override fun getMaxTransceiveLength(technology: Int) = 261
    override fun getExtendedLengthApdusSupported() = false
    override fun isTagUpToDate(cookie: Long) = true
    override fun asBinder(): IBinder? = null

    private fun iv(s: Session, l0: Int, l1: Int) =
        aes(s.encKey, ByteArray(16), byteArrayOf(l0.toByte(), l1.toByte()) + s.ti + s.ctr() + ByteArray(8), Cipher.ENCRYPT_MODE)

    companion object {
        private val APPLICATION = byteArrayOf(0xD2.toByte(), 0x76, 0x00, 0x00, 0x85.toByte(), 0x01, 0x01)

        private fun status(code: Int) = byteArrayOf(0x91.toByte(), code.toByte())
        private fun rotate(b: ByteArray) = b.copyOfRange(1, b.size) + b[0]
        private fun offset(b: ByteArray, at: Int) =
            (b[at].toInt() and 0xFF) or ((b[at + 1].toInt() and 0xFF) shl 8) or ((b[at + 2].toInt() and 0xFF) shl 16)
        private fun le3(v: Int) = byteArrayOf(v.toByte(), (v shr 8).toByte(), (v shr 16).toByte())
        private fun hex(b: ByteArray) = b.joinToString("") { "%02X".format(it) }.toByteArray()
        private fun pad(b: ByteArray) = (b + 0x80.toByte()).let { it + ByteArray((16 - it.size % 16) % 16) }

        private fun aes(key: ByteArray, iv: ByteArray, data: ByteArray, mode: Int): ByteArray =
            Cipher.getInstance("AES/CBC/NoPadding").run {
                init(mode, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
                doFinal(data)
            }

        private fun cmac(key: ByteArray, data: ByteArray) = ByteArray(16).also {
            CMac(AESEngine()).run { init(KeyParameter(key)); update(data, 0, data.size); doFinal(it, 0) }
        }

        private fun macT(key: ByteArray, data: ByteArray) = cmac(key, data).let { full -> ByteArray(8) { full[2 * it + 1] } }

        private fun sessionKey(key: ByteArray, l0: Int, l1: Int, a: ByteArray, b: ByteArray): ByteArray {
            val sv = byteArrayOf(l0.toByte(), l1.toByte(), 0x00, 0x01, 0x00, 0x80.toByte(), a[0], a[1]) +
                ByteArray(6) { (a[2 + it].toInt() xor b[it].toInt()).toByte() } + b.copyOfRange(6, 16) + a.copyOfRange(8, 16)
            return cmac(key, sv)
        }
    }
}

/** Reader mode with a card in the field: `enableReaderMode` discovers [inField] at once. */
@Implements(NfcAdapter::class)
class CardReaderNfcAdapter : ShadowNfcAdapter() {
    @Implementation
    override fun enableReaderMode(activity: Activity, callback: NfcAdapter.ReaderCallback, flags: Int, extras: Bundle?) {
        super.enableReaderMode(activity, callback, flags, extras)
        inField?.let { callback.onTagDiscovered(it.tag()) }
    }

    companion object {
        /** The card held to the phone, if any; a run puts it there and takes it away. Put there while reader mode is on, it is discovered at once. */
        var inField: Ntag424Card? = null
            set(card) {
                field = card
                if (card == null) return
                NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())
                    ?.let { Shadow.extract<CardReaderNfcAdapter>(it).dispatchTagDiscovered(card.tag()) }
            }
    }
}

/** IsoDep as on a device: its commands go to the tag's service (Robolectric's own shadow answers canned bytes). */
@Implements(IsoDep::class)
class CardIsoDep

/** Tag connections as on a device, through the tag's service. */
@Implements(className = "android.nfc.tech.BasicTagTechnology")
class CardTagTechnology
