/*
 * Defines the callback that receives every change in a tracked ad view's measured exposure, along
 * with the view's visible rectangle and the overlapping views counted against it.
 */
package com.adsbynimbus.render

import android.graphics.Rect

public interface ExposureListener {
    /**
     * This callback is triggered whenever the exposure of a view changes when tracking its associated ad.
     *
     * @param exposure the currently measured exposure percentage from 1 to 100 or 0 if view is hidden.
     * @param visibleRect a rectangle containing the visible portion of the measured view
     * @param obstructions a list of any other views overlapping the measured view
     * */
    public fun onMeasured(exposure: Int, visibleRect: Rect, obstructions: List<Obstruction>)
}
