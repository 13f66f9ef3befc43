// Stand-in for the Didomi SDK's internals (not the real SDK).
package io.didomi.sdk.functionalinterfaces

import io.didomi.sdk.events.Event

fun interface DidomiCallable {
    fun call()
}

fun interface DidomiEventListener {
    fun onEvent(event: Event)
}
