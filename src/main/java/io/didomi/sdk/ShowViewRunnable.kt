/*
 * Runnable that sets its view to VISIBLE when run; TVDialogActivity posts it with a delay.
 */
package io.didomi.sdk

import android.view.View

internal class ShowViewRunnable(private val view: View) : Runnable {
    override fun run() {
        view.visibility = View.VISIBLE
    }
}
