/*
 * Runs runNotificationJob in a main-thread coroutine for each job, cancelling any earlier run
 * first. onStartJob returns true because the work continues after it returns. onStopJob cancels
 * the run and returns true to request rescheduling. onDestroy cancels the whole scope.
 */
package com.beldaza.notifications

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.util.Log
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import unnamed.BeldazaNotificationHelper
import unnamed.ContextFactory

class BeldazaNotificationJobService : JobService() {
  private val scope = CoroutineScope(ContextFactory.create() + Dispatchers.Main)
  private var activeJob: Job? = null

  override fun onDestroy() {
    scope.cancel()
    super.onDestroy()
  }

  override fun onStartJob(params: JobParameters): Boolean {
    activeJob?.cancel()
    activeJob = scope.launch {
      runNotificationJob(params)
    }
    return true
  }

  override fun onStopJob(params: JobParameters): Boolean {
    activeJob?.cancel()
    return true
  }

  // One sync pass; the expedited fallback job retries while runs still need attention.
  private suspend fun runNotificationJob(params: JobParameters) {
    try {
      BeldazaNotificationHelper(22).runNotificationSync(this, params.jobId == EXPEDITED_JOB_ID)
    } catch (e: IOException) {
      Log.w("RelayNotifJob", "Notification sync failed", e)
    }
    jobFinished(params, false)
  }

  companion object {
    const val JOB_ID = 0
    const val EXPEDITED_JOB_ID = 1103
    const val INTERVAL_MS = 15 * 60 * 1000L

    fun schedule(context: Context) {
      val job = JobInfo.Builder(JOB_ID, ComponentName(context, BeldazaNotificationJobService::class.java))
        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
        .setPeriodic(INTERVAL_MS)
        .build()
      context.getSystemService(JobScheduler::class.java)?.schedule(job)
    }

    // Cancels the periodic job and a queued expedited fallback.
    fun cancel(context: Context) {
      val scheduler = context.getSystemService(JobScheduler::class.java) ?: return
      scheduler.cancel(JOB_ID)
      scheduler.cancel(EXPEDITED_JOB_ID)
    }
  }
}
