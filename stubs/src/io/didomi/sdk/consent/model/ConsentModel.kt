// Stand-in for the Didomi SDK's internals (not the real SDK).
package io.didomi.sdk.consent.model

enum class ConsentStatus { ENABLE, DISABLE, UNKNOWN }

class ConsentChoices(val enabled: Set<String>, val disabled: Set<String>)
