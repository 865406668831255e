/*
 * On process start, initializes PrefManager with the application context and then schedules the
 * beacon job; it also holds a shared BleManager and a mutable base URL.
 */
package jp.co.drataro.PMS_DECEM

import android.app.Application
import jp.co.drataro.PMS_DECEM.manager.BleManager
import jp.co.drataro.PMS_DECEM.manager.PrefManager
import jp.co.drataro.PMS_DECEM.service.BeaconJobService

class MyApplication : Application() {

    /**
     * Both fields are built when the object is constructed, before onCreate runs.
     */
    val bleManager: BleManager = BleManager.getInstance()
    val bleJobService: BeaconJobService = BeaconJobService()

    override fun onCreate() {
        super.onCreate()
        PrefManager.init(this.applicationContext)
        bleJobService.scheduleJob(this)
    }

    companion object {
        var baseUrl: String = "https://www.host.example"
    }
}
