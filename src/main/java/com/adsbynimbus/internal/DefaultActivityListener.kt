/*
 * Stores the context as Nimbus's current activity through a weak reference when it is an Activity,
 * then registers Nimbus for application lifecycle callbacks.
 */
package com.adsbynimbus.internal

import android.app.Activity
import android.app.Application
import android.content.Context

import com.adsbynimbus.Nimbus

import java.lang.ref.WeakReference

public fun Nimbus.initActivityTracker(context: Context) = context.run {
    (this as? Activity)?.let { Nimbus.currentActivity = WeakReference(this) }
    (applicationContext as Application).registerActivityLifecycleCallbacks(this@initActivityTracker)
}
