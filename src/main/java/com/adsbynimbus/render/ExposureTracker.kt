/*
 * Measures what percentage of a view's area is visible on screen and reports each change to an
 * ExposureListener. Listeners are registered while the view is attached. Layout passes collect
 * sibling views that overlap it, both in its own parent and in each ancestor. Pre-draw passes are
 * throttled to one every 200 ms and subtract the visible overlaps from the visible area. Both
 * passes refresh visibleRect through isOnScreen.
 */
package com.adsbynimbus.render

import android.graphics.Rect
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.LOLLIPOP
import android.os.Build.VERSION_CODES.Q
import android.util.Log
import android.view.View
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.view.ViewCompat
import com.adsbynimbus.Nimbus
import java.lang.ref.WeakReference

internal class ExposureTracker(
    view: View,
    val listener: ExposureListener,
) : View.OnAttachStateChangeListener, ViewTreeObserver.OnGlobalLayoutListener, ViewTreeObserver.OnPreDrawListener {
    /**
     * Values of zero or more notify the listener while started. A value of -1 is stored silently,
     * so the next measurement always differs from it and is reported.
     */
    var exposure: Int = 0
        set(value) {
            field = value
            if (started && value >= 0) {
                Nimbus.log(Log.VERBOSE, "Exposure changed: $value")
                listener.onMeasured(value, visibleRect, obstructions)
            }
        }
    var lastReportTime: Long = 0L
    val overlappingViews = mutableListOf<Obstruction>()
    val obstructions = mutableListOf<Obstruction>()
    /**
     * Held weakly so the tracker does not keep the view alive; each pass does nothing once the
     * view is gone.
     */
    val viewRef = WeakReference(view)
    val visibleRect = Rect()
    /**
     * Holds each candidate view's on-screen bounds and is copied before being stored in an
     * Obstruction.
     */
    val testRect = Rect()
    @JvmField var started = true

    /**
     * A view that is already attached gets its listeners at once. If it is also laid out, it gets
     * its overlap scan now rather than waiting for the next layout.
     */
    init {
        view.addOnAttachStateChangeListener(this)
        if (ViewCompat.isAttachedToWindow(view)) {
            onViewAttachedToWindow(view)
            if (ViewCompat.isLaidOut(view) && !view.isLayoutRequested) {
                onGlobalLayout()
            }
        }
    }

    override fun onViewAttachedToWindow(view: View): Unit = view.viewTreeObserver.run {
        addOnGlobalLayoutListener(this@ExposureTracker)
        addOnPreDrawListener(this@ExposureTracker)
    }

    override fun onViewDetachedFromWindow(view: View): Unit = view.viewTreeObserver.run {
        removeOnGlobalLayoutListener(this@ExposureTracker)
        removeOnPreDrawListener(this@ExposureTracker)
        overlappingViews.clear()
        obstructions.clear()
        visibleRect.setEmpty()
        if (exposure != 0) {
            exposure = 0
        }
    }

    internal fun View.isOnScreen(): Boolean {
        // The view counts as on screen only when its window has focus and some part of it is
        // visible; this call also fills visibleRect.
        val onScreen = hasWindowFocus() && getGlobalVisibleRect(visibleRect)

        if (!onScreen && exposure != 0) {
            exposure = 0
            lastReportTime = System.currentTimeMillis()
        }
        return onScreen
    }

    // Clips testRect to the visible part of the view, which stays as it is for the next sibling
    internal fun View.overlaps(): Boolean = getGlobalVisibleRect(testRect) && testRect.intersect(visibleRect)

    fun forceUpdate() { exposure = -1 }

    /**
     * Resets the throttle and forces a report, then runs the overlap scan before the measurement,
     * as a real frame would.
     */
    fun calculateExposure() {
        lastReportTime = 0L
        forceUpdate()
        onGlobalLayout()
        onPreDraw()
    }

    override fun onGlobalLayout() {
        overlappingViews.clear()
        obstructions.clear()
        viewRef.get()?.takeIf { started && it.isOnScreen() }?.let {
            var parent = it.parent
            var child = it

            while (parent is ViewGroup) {
                // A child missing from its parent ends the whole layout pass early, so only the
                // overlaps found so far are kept.
                val index = parent.indexOfChild(child).takeIf { index -> index > -1 } ?: return
                parent.childCount.let { size ->
                    // Check for views above
                    for (index in index + 1 until size) {
                        val overlapping = parent.getChildAt(index)
                        if (overlapping.overlaps()) {
                            overlappingViews.add(Obstruction(overlapping, Rect(testRect)))
                        }
                    }

                    if (SDK_INT >= LOLLIPOP) {
                        // Check for views beneath that have a higher Z-Order
                        for (index in 0 until index) {
                            val overlapping = parent.getChildAt(index)
                            if (overlapping.z > child.z && overlapping.overlaps()) {
                                overlappingViews.add(Obstruction(overlapping, Rect(testRect)))
                            }
                        }
                    }
                }
                child = parent
                parent = parent.parent
            }
            Nimbus.log(Log.VERBOSE, "${overlappingViews.size} Overlapping Views")
        }
    }

    override fun onPreDraw(): Boolean {
        viewRef.get()?.takeIf {
            // Skips the pass when the last report was 200 ms ago or less.
            started && System.currentTimeMillis() - lastReportTime > 200 && it.isOnScreen()
        }?.let { view ->
            obstructions.clear()

            // A hidden or fully transparent ancestor hides the view
            var parent: Any? = view
            while (parent is View) {
                if (parent.effectiveAlpha <= 0F) {
                    if (exposure != 0) exposure = 0
                    return true
                }
                parent = parent.parent
            }

            val totalExposable = view.run { width * height }
            // Gives the visible area as a percentage, truncated: a 100x200 view with a 100x100
            // visible rectangle gives 10000*100/20000 = 50.
            var remaining = (visibleRect.run { width() * height() }.times(100) / totalExposable)

            // Each overlap that is not hidden subtracts its own percentage. A 50x100 overlap on
            // that view removes 5000*100/20000 = 25, leaving 25.
            for (overlap in overlappingViews.asReversed()) {
                if (overlap.view.effectiveAlpha > 0F) {
                    obstructions.add(overlap)
                    remaining -= (overlap.rect.run { width() * height() }.times(100) / totalExposable)
                    if (remaining <= 0) {
                        remaining = 0
                        break
                    }
                }
            }

            if (exposure != remaining) {
                exposure = remaining
            }
            lastReportTime = System.currentTimeMillis()
        }
        return true
    }

    /**
     * Gone or invisible views count as fully transparent; from Android Q on, the transition alpha
     * also applies.
     */
    val View.effectiveAlpha: Float
        get() = if (visibility == VISIBLE) {
            minOf(alpha, if (SDK_INT >= Q) transitionAlpha else 1F)
        } else {
            0F
        }
}
