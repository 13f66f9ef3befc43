// Stand-in for the Didomi SDK's internals (not the real SDK).
package io.didomi.sdk.exceptions

class DidomiNotReadyException : Exception("Didomi SDK is not ready. Call Didomi.initialize and wait for it to be ready.")
