// Stand-in for the Didomi SDK's internals (not the real SDK).
package io.didomi.sdk.user

import io.didomi.sdk.UserAuthParams

class UserAuthWithoutParams(override val id: String) : UserAuthParams

class UserAuthWithHashParams(
    override val id: String,
    val algorithm: String,
    val secretId: String,
    val digest: String,
    val salt: String?
) : UserAuthParams
