/*
 * Runs runNotificationJob in a main-thread coroutine for each job, cancelling any earlier run
 * first. onStartJob returns true because the work continues after it returns. onStopJob cancels
 * the run and returns true to request rescheduling. onDestroy cancels the whole scope.
 */
package com.beldaza.notifications

import android.app.job.JobParameters
import android.app.job.JobService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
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

  companion object {
    const val JOB_ID = 0
  }
}
