/*
 * Shows a progress view with a nesting count so it hides only after every show is matched by a
 * close, and each show posts a 15-second fallback close on the main looper. Dismissal clears the
 * shared count, handler and runnable.
 */
package jp.co.drataro.PMS_DECEM.manager

import android.os.Handler
import android.os.Looper
import android.view.View

import jp.co.drataro.PMS_DECEM.util.Logger

class CustomProgressManager
{
	private var handler: Handler? = null
	private var forceDismissRunnable: Runnable? = null
	private var count: Int = 0
	private val TAG: String = javaClass.simpleName


	fun show(progressBar: View, calledFrom: String? = null)
	{
		count++
		setProgressDialog(progressBar)
	}

	// A close with the count already at zero does nothing, so extra closes never push it below
	// zero.
	fun close(progressBar: View, calledFrom: String? = null)
	{
		if (count > 0)
		{
			count -= 1
			if (count <= 0)
			{
				count = 0
				safeDismiss(progressBar)
			}
		}
	}

	private fun safeDismiss(progressBar: View)
	{
		if (progressBar.visibility == View.VISIBLE)
		{
			try
			{
				if (forceDismissRunnable != null && handler != null)
				{
					handler?.removeCallbacksAndMessages(null)
				}
				progressBar.visibility = View.GONE
			}
			catch (e: IllegalArgumentException)
			{
				Logger.d(TAG, e.message.toString())
			}
			finally
			{
				forceDismissRunnable = null
				handler = null
				count = 0
			}
		}
	}

	private fun setProgressDialog(progressBar: View)
	{
		if (progressBar.visibility != View.VISIBLE)
		{
			progressBar.visibility = View.VISIBLE
		}
		handler = handler ?: Handler(Looper.getMainLooper())
		// Each show replaces the stored runnable, but earlier posts stay queued until dismissal
		// removes them, and each calls close once when it fires.
		forceDismissRunnable = Runnable {
			close(progressBar)
		}
		//15秒後にprogressBarが回りっぱなしの時に停止させる
		handler?.postDelayed(forceDismissRunnable!!, 15000)
	}
}
