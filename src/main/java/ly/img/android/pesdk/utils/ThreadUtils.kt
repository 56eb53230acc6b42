package ly.img.android.pesdk.utils

import android.os.Handler
import android.os.Looper

object ThreadUtils {
    /**
     * A task for the main thread.
     */
    abstract class MainThreadRunnable : Runnable

    /**
     * Posts [runnable] to the main looper.
     */
    @JvmStatic
    fun runOnMainThread(runnable: MainThreadRunnable) {
        // Always queued, never run inline, even when called on the main thread.
        Handler(Looper.getMainLooper()).post(runnable)
    }
}
