// Stand-in for the Didomi SDK's internals (not the real SDK): no UI is shown by itself, so the activity is not kept.
package io.didomi.sdk.lifecycle

import androidx.fragment.app.FragmentActivity

class DidomiLifecycleHandler {
    fun addActivity(activity: FragmentActivity) {}
}
