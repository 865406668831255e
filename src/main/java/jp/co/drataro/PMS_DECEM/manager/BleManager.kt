/*
 * Scans for iBeacon-format BLE advertisements and turns each match into a BeaconResponse for a
 * listener. Callers share one instance from getInstance and must call setUp before startScan,
 * because setUp creates the adapter, UUID filter, callback and settings that startScan and
 * stopScan pass to the scanner. Each result is re-checked, its fields are read from fixed offsets,
 * and a distance estimated from tx power and RSSI is mapped to a proximity label.
 */
package jp.co.drataro.PMS_DECEM.manager

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.app.ActivityCompat

import java.util.Locale

import jp.co.drataro.PMS_DECEM.data.responce.BeaconResponse
import jp.co.drataro.PMS_DECEM.util.ClassExtension.hexStringToByteArray
import jp.co.drataro.PMS_DECEM.util.Logger
import jp.co.drataro.PMS_DECEM.util.Util

import kotlin.math.pow

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BleManager
{
	companion object {
		private var instance: BleManager? = null
		/**
		 * Exponent divisor in getDistance: every 20 dB that RSSI falls below tx power multiplies
		 * the estimated distance by 10.
		 */
		private const val PATH_LOSS_DIVISOR = 20.0
		/**
		 * Inclusive upper limits for the immediate and near labels in getProximity; any larger
		 * distance is far.
		 */
		private const val PROXIMITY_IMMEDIATE = 1.0
		private const val PROXIMITY_NEAR = 3.0
		private const val BLE_FILTER_UUID = "B9407F30-F5F8-466E-AFF9-25556B57FE6D"
		private const val MANUFACTURER_ID = 0x4c
		private const val IMMEDIATE = "immediate"
		private const val NEAR = "near"
		private const val FAR = "far"

		fun getInstance(): BleManager
		{
			if (instance == null)
			{
				instance = BleManager()
			}
			return instance!!
		}
	}

	private val TAG = javaClass.simpleName
	private var bluetoothManager: BluetoothManager? = null
	private var bluetoothAdapter: BluetoothAdapter? = null
	private var scanner: BluetoothLeScanner? = null
	private var scanCallback: BeaconScanCallback? = null
	private var scanFilters: List<ScanFilter> = emptyList()
	private var scanSettings: ScanSettings? = null
	private var beaconScanListener: BeaconScanListener? = null

	// Sets up the scanner, callback, filter and settings only when Bluetooth is on, and otherwise
	// leaves those fields as they were, though the listener is still stored. The dash-free UUID
	// must convert to at least 16 bytes, since getScanFilter copies 16 from it.
	fun setUp(context: Context, targetUUID: String = BLE_FILTER_UUID, beaconListener: BeaconScanListener? = null)
	{
		bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
		bluetoothAdapter = bluetoothManager?.adapter
		bluetoothAdapter?.let {

			if (it.isEnabled)
			{
				// Bluetoothが有効
				scanner = it.bluetoothLeScanner // BluetoothLeScannerのインスタンスを取得
				scanCallback = BeaconScanCallback()

				val uuidData = targetUUID.replace("-", "").hexStringToByteArray()
				scanFilters = getScanFilter(uuidData)

				//低遅延スキャン
				scanSettings = ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()
			}
			else
			{
				Logger.d(TAG, "bluetooth is not enabled.")
			}
			beaconScanListener = beaconListener
		}
	}

	// Scans only if setUp found an adapter, Bluetooth is on, and the permission this Android
	// version needs is granted; each failed check logs and returns. The scanner call runs in a new
	// main-dispatcher coroutine, so this returns before scanning begins.
	fun startScan(context: Context)
	{
		bluetoothAdapter?.let {
			if (!it.isEnabled)
			{
				Logger.d(TAG, "BLE:bluetooth is not enabled.")
				return
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
			{
				// Android 12以降: BLUETOOTH_SCAN permission が必要
				if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED)
				{
					Logger.d(TAG, "BLE:BLUETOOTH_SCAN is not granted")
					return
				}
			}
			else
			{
				// Android 11以前: BLUETOOTH is normal permission, ACCESS_FINE_LOCATION が必要
				if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
				{
					Logger.d(TAG, "BLE:ACCESS_FINE_LOCATION is not granted for older Android.")
					return
				}
			}

			CoroutineScope(Dispatchers.Main).launch {
				//BLEスキャンを開始
				scanner?.startScan(scanFilters, scanSettings, scanCallback)
				Logger.d(TAG, "BLE:startScan()")
			}


		}
	}

	// Unlike startScan, this checks neither the adapter nor, below Android 12, any permission; it
	// stops the scan tied to the callback from the latest setUp, which must be the one startScan
	// used.
	fun stopScan(context: Context)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
		{
			// Android 12以降: BLUETOOTH_SCAN permission が必要
			if (!Util.checkPermission(context, Manifest.permission.BLUETOOTH_SCAN))
			{
				Logger.d(TAG, "BLE:BLUETOOTH_SCAN is not granted")
				return
			}
		}

		scanner?.stopScan(scanCallback)
		Logger.d(TAG, "BLE:stopScan()")
	}

	// Matches manufacturer data that starts with 0x02, 0x15 and then the 16 bytes of uuidBytes;
	// mask bytes 18 to 22 stay zero, so any major, minor and tx power pass.
	private fun getScanFilter(uuidBytes: ByteArray): List<ScanFilter>
	{
		// Apple iBeacon の ScanFilter
		val builder = ScanFilter.Builder()
		val manufacturerData = ByteArray(23)
		val manufacturerDataMask = ByteArray(23)

		manufacturerData[0] = 0x02.toByte() // iBeacon type (advertisement cycle Type 0x02)
		manufacturerData[1] = 0x15.toByte() // 21 remaining data length (uuid:16 bytes + major:2 bytes + minor:2 bytes + tx:1 byte = 21 bytes)
		manufacturerDataMask[0] = 0xFF.toByte()
		manufacturerDataMask[1] = 0xFF.toByte()

		System.arraycopy(uuidBytes, 0, manufacturerData, 2, 16) // UUID 16 bytes
		for (i in 2 until 18)
		{
			manufacturerDataMask[i] = 0xFF.toByte()
		}

		builder.setManufacturerData(MANUFACTURER_ID, manufacturerData, manufacturerDataMask)
		return listOf(builder.build())
	}

	// Inner so it can reach beaconScanListener; single and batched results both go through
	// resultProcess, which reports each beacon alone in a one-element array.
	inner class BeaconScanCallback : ScanCallback()
	{

		override fun onScanResult(callbackType: Int, result: ScanResult?)
		{
			super.onScanResult(callbackType, result)
			resultProcess(result)
		}

		override fun onBatchScanResults(results: MutableList<ScanResult>?)
		{
			super.onBatchScanResults(results)
			results?.forEach { resultProcess(it) }
		}

		private fun resultProcess(result: ScanResult?)
		{
			// Manufacturer Specific Data を取得し、Manufacturer ID (0x004C) でフィルタリング
			result?.scanRecord?.let { scanRecord ->
				val manufacturerData = scanRecord.getManufacturerSpecificData(MANUFACTURER_ID)

				// フィルタ結果が Manufacturer ID 0x004CのiBeacon
				// Manufacturer ID と iBeacon type, iBeacon data length が正しいか再確認
				if (manufacturerData != null && manufacturerData.size >= 23)
				{

					if (manufacturerData[0] == 0x02.toByte() && manufacturerData[1] == 0x15.toByte())
					{
						// Exceptions from parsing or from the listener are caught and logged here,
						// so they do not leave the scan callback.
						try
						{
							// iBeaconデータから取得
							val bluetoothDevice = result.device
							val uuid = getUUID(manufacturerData)
							val major = getMajor(manufacturerData)
							val minor = getMinor(manufacturerData)
							val txPower = getTxPower(manufacturerData)
							val rssi = result.rssi
							val distance = getDistance(txPower, rssi)
							val proximity = getProximity(distance)
							val beaconTagResponse = BeaconResponse(major, minor, uuid, proximity)
							beaconScanListener?.onScanBeaconSuccess(arrayOf(beaconTagResponse))

							Logger.d(
								TAG, "Found Beacon! " +
										"Device: ${bluetoothDevice.address}, " +
										"UUID: $uuid, " +
										"Major: $major, " +
										"Minor: $minor, " +
										"RSSI: $rssi, " +
										"Distance: $distance"
							)
						}
						catch (e: Exception)
						{
							Logger.d(TAG, "Error parsing beacon data: ${e.message}")
						}
					}
				}
			}
		}

		/**
		 * Formats bytes 2 to 17 as hex pairs, adding a dash after bytes 5, 7, 9 and 11 for the
		 * 8-4-4-4-12 grouping, then uppercases; bytes 00 to 0F give
		 * 00010203-0405-0607-0809-0A0B0C0D0E0F.
		 */
		private fun getUUID(data: ByteArray) = (2 until 18).joinToString("") {
			String.format("%02x", data[it]).let { hex ->
				if (it == 5 || it == 7 || it == 9 || it == 11) "$hex-" else hex
			}
		}.uppercase(Locale.getDefault())

		/**
		 * Reads bytes 18 and 19 as an unsigned big-endian value; masking with 0xff stops sign
		 * extension, so 0x01, 0xF4 gives 1*256 + 244 = 500, and bytes 20 and 21 give minor the
		 * same way.
		 */
		private fun getMajor(data: ByteArray) = ((data[18].toInt() and 0xff) * 256) + (data[19].toInt() and 0xff)
		private fun getMinor(data: ByteArray) = ((data[20].toInt() and 0xff) * 256) + (data[21].toInt() and 0xff)
		/**
		 * Kept signed, unlike major and minor, so a byte of 0xC5 reads as -59.
		 */
		private fun getTxPower(data: ByteArray) = data[22].toInt()
		/**
		 * Example: txPower -59 and rssi -79 give 10^((-59 + 79)/20) = 10^1 = 10.0, which is far;
		 * rssi equal to txPower gives 1.0, which is immediate.
		 */
		private fun getDistance(txPower: Int, rssi: Int): Double
		{
			if (rssi == 0)
			{
				return -1.0 // If RSSI is 0, return -1.0 to indicate unknown distance
			}
			//親機とスマートフォンの間の距離
			return 10.0.pow((txPower - rssi) / PATH_LOSS_DIVISOR)
		}

		/**
		 * Exactly 1.0 is immediate and exactly 3.0 is near; only the -1.0 from a zero RSSI is
		 * negative, since a power of ten is always positive.
		 */
		private fun getProximity(distance: Double): String
		{
			return if (distance < 0)
			{
				"unknown" // If distance is negative, return "unknown" to indicate invalid distance
			}
			else if (distance <= PROXIMITY_IMMEDIATE)
			{
				IMMEDIATE // If distance is very close, return "immediate"
			}
			else if (distance <= PROXIMITY_NEAR)
			{
				NEAR // If distance is close, return "near"
			}
			else
			{
				FAR // If distance is far, return "far"
			}
		}
	}

	interface BeaconScanListener
	{

		fun onScanBeaconSuccess(response: Array<BeaconResponse>)

	}
}
