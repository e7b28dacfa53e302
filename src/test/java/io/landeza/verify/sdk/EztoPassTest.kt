/*
 * Calls the page's NFC bridge jobs, registerEztoPass, createSdm and getSdmNdef, as the web page
 * would. It checks both the JSON answers and the simulated card's state afterwards. setUp opens a
 * page, turns the NFC adapter shadow on and puts the card in the field through
 * CardReaderNfcAdapter.inField. ask() then starts a job and reads its answer from the
 * asyncCallback script. Each answer has a success flag and, on failure, an errorCodes array whose
 * first code the tests check.
 */
package io.landeza.verify.sdk

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.nfc.NfcAdapter
import android.os.Looper
import android.util.Base64
import androidx.compose.material3.SheetValue
import io.landeza.verify.example.HostActivity
import io.landeza.verify.example.findWebView
import io.landeza.verify.example.waitUntil
import io.landeza.verify.host.CardReaderNfcAdapter
import io.landeza.verify.host.Ntag424Card
import io.landeza.verify.host.VerificationServer
import io.landeza.verify.sdk.handlers.JavascriptHandlerService
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNfcAdapter
import java.time.Duration
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/** The NFC card jobs through the bridge, against the simulated NTAG 424 DNA and the native core. */
@RunWith(RobolectricTestRunner::class)
class EztoPassTest {
    private lateinit var server: VerificationServer
    private lateinit var page: EztoActivity
    /**
     * One simulated card per test; its uid, keys and sdmEnabled are read back after each job.
     */
    private val card = Ntag424Card()

    @Before
    fun setUp() {
        server = VerificationServer()
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        Ezto.getInstance().service = host
        val intent = Intent(host, EztoActivity::class.java).putExtra("payload", server.payload("nfc-1"))
        page = Robolectric.buildActivity(EztoActivity::class.java, intent).setup().get()
        waitUntil { page.findWebView() != null }
        shadowOf(page.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        (shadowOf(NfcAdapter.getDefaultAdapter(page)) as CardReaderNfcAdapter).setEnabled(true)
        CardReaderNfcAdapter.inField = card
    }

    @After
    fun tearDown() {
        // inField is shared by every test, so it is emptied before the next one runs.
        CardReaderNfcAdapter.inField = null
        server.stop()
    }

    /** Calls the bridge as the page does and waits (on the looper's clock) for the async answer; the sheet is down again. */
    private fun ask(name: String, data: String = "", waiting: () -> Unit = {}): JSONObject {
        val web = shadowOf(page.findWebView())
        // Remembered so that an answer left by an earlier call is not taken for this one.
        val before = web.lastEvaluatedJavascript
        page.javascriptHandlerService.messageHandlersAsync(name, data)
        // Up to 30 rounds of one second of looper time, with waiting() run after each round that
        // has no answer. For example, javascript:asyncCallback('getSdmNdef',{"success":false}) is
        // cut down to {"success":false}. By then the sheet must no longer be expanded.
        repeat(30) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            val script = web.lastEvaluatedJavascript
            if (script != null && script != before) {
                assertTrue(sheetState() != SheetValue.Expanded)
                return JSONObject(script.removePrefix("javascript:asyncCallback('$name',").removeSuffix(")"))
            }
            waiting()
        }
        throw AssertionError("no answer to $name")
    }

    private fun sheetState(): SheetValue {
        // bottomSheetHandler is private, so it is read by reflection; renaming that field breaks
        // every test that calls ask().
        val field = JavascriptHandlerService::class.java.getDeclaredField("bottomSheetHandler").apply { isAccessible = true }
        return (field.get(page.javascriptHandlerService) as BottomSheetHandler).scaffoldState.bottomSheetState.currentValue
    }

    private fun keys(current: ByteArray, new: ByteArray) = JSONObject()
        .put("currentKey", Base64.encodeToString(current, Base64.NO_WRAP))
        .put("newKey", Base64.encodeToString(new, Base64.NO_WRAP)).toString()

    @Test
    fun registerEztoPassReadsTheUidAndChangesTheMasterKey() {
        // The card starts out of the field and goes in only once the sheet is expanded, so the job
        // must show the sheet and wait for a tap. Afterwards, tagId is the card's uid and key slot
        // 0 holds newKey.
        val newKey = ByteArray(16) { (it + 1).toByte() }
        CardReaderNfcAdapter.inField = null
        val answer = ask("registerEztoPass", keys(ByteArray(16), newKey)) {
            if (sheetState() == SheetValue.Expanded) CardReaderNfcAdapter.inField = card
        }
        assertTrue(answer.toString(), answer.getBoolean("success"))
        assertArrayEquals(card.uid, Base64.decode(answer.getString("tagId"), Base64.DEFAULT))
        assertArrayEquals(newKey, card.keys[0])

        // The same currentKey no longer matches slot 0, so authentication fails and the key is
        // left as it was.
        val refused = ask("registerEztoPass", keys(ByteArray(16), ByteArray(16)))
        assertFalse(refused.getBoolean("success"))
        assertEquals("AUTHENTICATION_FAILED", refused.getJSONArray("errorCodes").getString(0))
        assertArrayEquals(newKey, card.keys[0])
    }

    @Test
    fun createSdmWritesTheUrlAndTheCardMirrorsItsUidEncrypted() {
        val key = ByteArray(16)
        val created = ask("createSdm", JSONObject().put("privateKey", Base64.encodeToString(key, Base64.NO_WRAP))
            .put("baseUrl", "https://pass.example/tap").toString())
        assertTrue(created.toString(), created.getBoolean("success"))
        assertTrue(card.sdmEnabled)

        val read = ask("getSdmNdef")
        assertTrue(read.toString(), read.getBoolean("success"))
        val url = Uri.parse(read.getString("url"))
        assertEquals("/tap", url.path)
        // The e parameter is hex, two characters per byte, so "C7" becomes 0xC7. Decrypting it
        // with the key given to createSdm yields one fixed leading byte, then the card's
        // seven-byte uid, then three bytes checked as 1, 0, 0.
        val picc = url.getQueryParameter("e")!!.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
        val plain = Cipher.getInstance("AES/CBC/NoPadding")
            .apply { init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(ByteArray(16))) }.doFinal(picc)
        assertEquals(0xC7.toByte(), plain[0])
        assertArrayEquals(card.uid, plain.copyOfRange(1, 8))
        assertArrayEquals(byteArrayOf(1, 0, 0), plain.copyOfRange(8, 11))
        // The answer also repeats the e value as picc and gives the MAC as 16 uppercase hex
        // characters.
        assertEquals(url.getQueryParameter("e"), read.getString("picc"))
        assertTrue(Regex("[0-9A-F]{16}").matches(read.getString("mac")))
    }

    @Test
    fun wrongKeyForSdmIsRefusedAndLeavesTheCardUnchanged() {
        // A privateKey of sixteen 7 bytes does not authenticate, so nothing is written to the
        // card.
        val created = ask("createSdm", JSONObject().put("privateKey", Base64.encodeToString(ByteArray(16) { 7 }, Base64.NO_WRAP))
            .put("baseUrl", "https://pass.example/tap").toString())
        assertEquals("AUTHENTICATION_FAILED", created.getJSONArray("errorCodes").getString(0))
        assertFalse(card.sdmEnabled)
    }

    @Test
    fun aCardWithoutUriRecordNoCardAndNoNfcAreScanFailures() {
        // First on this page: a phone without NFC hardware has no adapter at all.
        ShadowNfcAdapter.setNfcHardwareExists(false)
        val noNfc = ask("getSdmNdef")
        assertEquals("SCAN_FAILED", noNfc.getJSONArray("errorCodes").getString(0))
        ShadowNfcAdapter.setNfcHardwareExists(true)

        CardReaderNfcAdapter.inField = null
        var shown = false
        // shown records whether the sheet was expanded at any poll, so the job is proven to have
        // asked for a tap before failing.
        val noCard = ask("registerEztoPass", keys(ByteArray(16), ByteArray(16))) { shown = shown || sheetState() == SheetValue.Expanded }
        assertTrue(shown)
        assertEquals("SCAN_FAILED", noCard.getJSONArray("errorCodes").getString(0))

        CardReaderNfcAdapter.inField = card
        // The card is present, but nothing in this test has written a URI record to it, so the
        // read fails too.
        val empty = ask("getSdmNdef")
        assertFalse(empty.getBoolean("success"))
        assertEquals("SCAN_FAILED", empty.getJSONArray("errorCodes").getString(0))
    }

    @Test
    fun nfcSwitchedOffIsAScanFailure() {
        (shadowOf(NfcAdapter.getDefaultAdapter(page)) as CardReaderNfcAdapter).setEnabled(false)
        val answer = ask("createSdm", JSONObject().put("privateKey", Base64.encodeToString(ByteArray(16), Base64.NO_WRAP))
            .put("baseUrl", "https://pass.example/tap").toString())
        assertEquals("SCAN_FAILED", answer.getJSONArray("errorCodes").getString(0))
    }
}
