// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the names MainActivity
// calls. No ad network is asked; a requested banner counts as loaded at once.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * initialize calls its listener before returning, whereas the real SDK reports completion later.
 * AdView ignores its request.
 */
object MobileAds {
    fun initialize(context: Context, listener: OnInitializationCompleteListener) = listener.onInitializationComplete()
}

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete()
}

class AdRequest {
    class Builder {
        fun build() = AdRequest()
    }
}

abstract class AdListener {
    open fun onAdLoaded() {}
}

class AdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private var listener: AdListener? = null

    fun setAdListener(listener: AdListener) {
        this.listener = listener
    }

    /** Reports the ad loaded on the main thread after this returns, so a listener set just after hears it. */
    fun loadAd(request: AdRequest) {
        Handler(Looper.getMainLooper()).post { listener?.onAdLoaded() }
    }
}
