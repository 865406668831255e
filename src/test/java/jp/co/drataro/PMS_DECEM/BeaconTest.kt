/*
 * Feeds made-up BLE advertisements to the scan callbacks the app registered on Robolectric's
 * shadow LE scanner and checks what comes out. For startRangingBeacon and stopRangingBeacon the
 * results reach the page through jsBridge; for the parsing rules they reach BleManager's listener.
 * One test checks the periodic job the app schedules at start. setUp turns the shadow adapter on
 * and grants BLUETOOTH_SCAN before each test.
 */
package jp.co.drataro.PMS_DECEM

import android.Manifest
import android.app.job.JobScheduler
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Intent
import android.webkit.WebView
import java.util.HexFormat
import jp.co.drataro.PMS_DECEM.data.responce.BeaconResponse
import jp.co.drataro.PMS_DECEM.manager.BleManager
import jp.co.drataro.PMS_DECEM.network.WebViewApiInterface
import jp.co.drataro.PMS_DECEM.service.BeaconJobService
import jp.co.drataro.PMS_DECEM.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@RunWith(RobolectricTestRunner::class)
class BeaconTest {
    /**
     * The cast throws unless the manifest's application is MyApplication, which bleJobService
     * needs.
     */
    private val app = RuntimeEnvironment.getApplication() as MyApplication
    private val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter

    @Before
    fun setUp() {
        shadowOf(adapter).setEnabled(true)
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN)
    }

    private fun scanCallbacks() = shadowOf(adapter.bluetoothLeScanner).scanCallbacks

    /** A beacon in range: its advertisement as manufacturer data (company, type, length, UUID, major, minor, tx power). */
    private fun advertise(major: Int, minor: Int, rssi: Int, txPower: Int = -59, type: Int = 0x02, company: Int = 0x4c) {
        // For major 0x0102 and minor 2 the frame is type, 0x15, 16 UUID bytes, 0x01, 0x02, 0x00,
        // 0x02 and tx power: 23 bytes, where 0x15 = 21 counts the bytes after it.
        val frame = byteArrayOf(type.toByte(), 0x15) + HexFormat.of().parseHex(UUID.replace("-", "")) +
            byteArrayOf((major shr 8).toByte(), major.toByte(), (minor shr 8).toByte(), minor.toByte(), txPower.toByte())
        // The length byte, 23 + 3 = 26, counts 0xff, the two company bytes (low byte first) and
        // the frame.
        val bytes = byteArrayOf((frame.size + 3).toByte(), 0xff.toByte(), company.toByte(), 0) + frame
        // parseFromBytes is not public API, so it is called by reflection.
        val record = ReflectionHelpers.callStaticMethod<ScanRecord>(ScanRecord::class.java, "parseFromBytes", ClassParameter.from(ByteArray::class.java, bytes))
        val result = ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"), record, rssi, 0)
        // The result goes at once to each registered callback; with none registered, nothing is
        // delivered.
        scanCallbacks().forEach { it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result) }
    }

    /**
     * The returned list keeps growing as later advertise calls report beacons.
     */
    private fun scanWithBleManager(): List<BeaconResponse> {
        val found = mutableListOf<BeaconResponse>()
        BleManager.getInstance().setUp(app, UUID, object : BleManager.BeaconScanListener {
            override fun onScanBeaconSuccess(response: Array<BeaconResponse>) {
                found += response
            }
        })
        BleManager.getInstance().startScan(app)
        ShadowLooper.idleMainLooper()
        return found
    }

    @Test
    fun startRangingBeaconReportsEachBeaconToThePageAndStopRangingBeaconEndsTheScan() {
        val webView = Robolectric.buildActivity(MainActivity::class.java, Intent()).setup().get().findViewById<WebView>(R.id.web_view)!!
        val bridge = shadowOf(webView).getJavascriptInterface("jsBridge") as WebViewApiInterface
        bridge.invokeNative("""{"functionName":"startRangingBeacon","params":{"uuid":"$UUID","identifier":"shop"},"callback":"found"}""")
        ShadowLooper.idleMainLooper()
        advertise(1, 2, -65)
        // rssi -65 with tx power -59 is reported as near, in a single-element array passed to the
        // callback named in the message.
        assertEquals("found([{\"major\":1,\"minor\":2,\"uuid\":\"$UUID\",\"proximity\":\"near\"}])", shadowOf(webView).lastEvaluatedJavascript)
        bridge.invokeNative("""{"functionName":"stopRangingBeacon","params":{},"callback":"stopped"}""")
        // Stopping unregisters the scan callback and calls the named callback with no argument.
        assertTrue(scanCallbacks().isEmpty())
        assertEquals("stopped()", shadowOf(webView).lastEvaluatedJavascript)
    }

    @Test
    fun aUuidThatIsNotHexStartsNoScan() {
        val webView = Robolectric.buildActivity(MainActivity::class.java, Intent()).setup().get().findViewById<WebView>(R.id.web_view)!!
        (shadowOf(webView).getJavascriptInterface("jsBridge") as WebViewApiInterface)
            .invokeNative("""{"functionName":"startRangingBeacon","params":{"uuid":"not-a-uuid","identifier":"shop"},"callback":"found"}""")
        ShadowLooper.idleMainLooper()
        assertTrue(scanCallbacks().isEmpty())
    }

    @Test
    fun beaconsReadUnsignedMajorAndMinorAHyphenatedUuidAndProximityByDistance() {
        val found = scanWithBleManager()
        advertise(0x0102, 0xffff, rssi = -59)
        advertise(0, 0, rssi = -68)
        advertise(0, 0, rssi = -69)
        advertise(0, 0, rssi = 0)
        // With tx power -59, rssi -59 gives immediate, -68 near, -69 far and 0 unknown; bytes 0x01
        // 0x02 read as 258 and 0xff 0xff as 65535, not as a negative number.
        assertEquals(listOf(BeaconResponse(258, 65535, UUID, "immediate"), BeaconResponse(0, 0, UUID, "near"),
            BeaconResponse(0, 0, UUID, "far"), BeaconResponse(0, 0, UUID, "unknown")), found)
    }

    @Test
    fun framesThatAreNotIBeaconAreIgnored() {
        val found = scanWithBleManager()
        advertise(1, 1, rssi = -59, type = 0x03)
        advertise(1, 1, rssi = -59, company = 0x4d)
        // A frame with type 0x03 instead of 0x02, or company 0x4d instead of 0x4c, is dropped
        // without a report.
        assertTrue(found.isEmpty())
    }

    @Test
    fun theAppSchedulesThePersistedPeriodicBeaconJobThatBroadcastsTheScanStartAndStopJobCancelsIt() {
        val scheduler = app.getSystemService(JobScheduler::class.java)!!
        // single() also requires exactly one pending job when the test starts.
        val job = scheduler.allPendingJobs.single()
        assertEquals(BeaconJobService.BEACON_JOB_ID, job.id)
        assertTrue(job.isPeriodic && job.isPersisted)
        // 15 minutes: 15 * 60 * 1000 = 900000 ms.
        assertEquals(15 * 60 * 1000L, job.intervalMillis)
        // onStartJob returns false, and its scan-start broadcast is already the latest one when
        // the next line reads it.
        assertFalse(Robolectric.buildService(BeaconJobService::class.java).create().get().onStartJob(null))
        assertEquals(BeaconJobService.BROADCAST_ACTION_SCAN_START, shadowOf(app).broadcastIntents.last().action)
        app.bleJobService.stopJob()
        assertTrue(scheduler.allPendingJobs.isEmpty())
    }

    companion object {
        private const val UUID = "B9407F30-F5F8-466E-AFF9-25556B57FE6D"
    }
}
