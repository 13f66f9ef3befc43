// Stand-in for the Didomi SDK's internals (not the real SDK): events and their listener.
package io.didomi.sdk.events

import io.didomi.sdk.functionalinterfaces.DidomiEventListener

open class Event

class ReadyEvent : Event()
class ErrorEvent(val errorMessage: String?) : Event()
class SyncDoneEvent : Event()
class SyncErrorEvent : Event()
class LanguageUpdatedEvent(val languageCode: String) : Event()
class LanguageUpdateFailedEvent(val reason: String) : Event()

interface EventListener : DidomiEventListener {
    /**
     * Language events reach no callback here; Didomi's own listener has languageUpdated and
     * languageUpdateFailed.
     */
    override fun onEvent(event: Event) = when (event) {
        is ReadyEvent -> ready(event)
        is ErrorEvent -> error(event)
        is SyncDoneEvent -> syncDone(event)
        is SyncErrorEvent -> syncError(event)
        else -> Unit
    }

    fun ready(event: ReadyEvent) {}
    fun error(event: ErrorEvent) {}
    fun syncDone(event: SyncDoneEvent) {}
    fun syncError(event: SyncErrorEvent) {}
}
