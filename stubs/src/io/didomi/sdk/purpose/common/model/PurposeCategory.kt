// Stand-in for the Didomi SDK's internals (not the real SDK).
package io.didomi.sdk.purpose.common.model

class PurposeCategory
