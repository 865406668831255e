/*
 * Schedules a periodic background job and, each time it runs, sends a broadcast asking for a
 * beacon scan to start. scheduleJob must run first, because it both builds the job and stores the
 * JobScheduler that stopJob uses.
 */
package jp.co.drataro.PMS_DECEM.service

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.content.Intent

import jp.co.drataro.PMS_DECEM.util.Logger

class BeaconJobService : JobService() {

    /**
     * Set only inside scheduleJob, so on an instance where scheduleJob was never called, stopJob
     * does nothing.
     */
    private var jobScheduler: JobScheduler? = null
    private lateinit var componentName: ComponentName
    private val TAG = "BLE"

    fun scheduleJob(context: Context) {
        componentName = ComponentName(context, BeaconJobService::class.java)
        jobScheduler = context.getSystemService(JOB_SCHEDULER_SERVICE) as JobScheduler
        val builder = JobInfo.Builder(BEACON_JOB_ID, componentName)
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
        // 15 * 60 * 1000 = 900,000 ms, which is the shortest period Android allows for a periodic
        // job.
        val FIFTEEN_MINUTES = 15 * 60 * 1000L
        val builderExtras = builder.setPeriodic(FIFTEEN_MINUTES).setTriggerContentMaxDelay(FIFTEEN_MINUTES)
        builderExtras.setPersisted(true)
        // cancelAll removes every job this app has scheduled, not just this one, so repeated calls
        // leave a single job.
        jobScheduler?.cancelAll()
        jobScheduler?.schedule(builderExtras.build())
        Logger.d("", "$TAG:ble job scheduled in 15 minutes")
    }

    fun stopJob(){
        jobScheduler?.cancelAll()
    }

    companion object {
        val BEACON_JOB_ID = 1
        val BROADCAST_ACTION_SCAN_START = "BROADCAST_ACTION_SCAN_START"
        val BROADCAST_ACTION_SCAN_STOP = "BROADCAST_ACTION_SCAN_STOP"
    }

    override fun onStartJob(params: JobParameters?): Boolean {
        Logger.d(TAG, "$TAG:Job started")
        val intent = Intent(BROADCAST_ACTION_SCAN_START)
        sendBroadcast(intent)
        Logger.d(TAG, "send Broadcast $BROADCAST_ACTION_SCAN_START")
        // Returning false tells the system that no work is still running after the broadcast.
        jobFinished(params, false)
        return false
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        Logger.d(TAG, "Job stopped")
        // Returning true asks the system to reschedule the job after it has been stopped.
        return true
    }


}
