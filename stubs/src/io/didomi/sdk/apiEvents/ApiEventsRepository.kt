// Stand-in for the Didomi SDK's internals (not the real SDK): there is no API to send events to.
package io.didomi.sdk.apiEvents

class ApiEventsRepository {
    fun pageView() {}
    fun triggerUIActionShownPurposesEvent() {}
}
