/*
 * Holds the organization user ID and its authentication values as plain mutable properties.
 * setAuthentication replaces the four authentication fields together, while organizationUserId is
 * set on its own.
 */
package io.didomi.sdk

class UserRepository {

    /**
     * Organization user ID, null if not set.
     */
    var organizationUserId: String? = null

    /**
     * Authentication parameters of the organization user ID.
     */
    var organizationUserIdAuthSid: String? = null

    var organizationUserIdAuthAlgorithm: String? = null

    var organizationUserIdAuthSalt: String? = null

    var organizationUserIdAuthDigest: String? = null

    /**
     * Overwrites all four fields at once; only the salt may be null, so passing none clears any
     * salt set earlier.
     */
    fun setAuthentication(
            organizationUserIdAuthAlgorithm: String,
            organizationUserIdAuthSid: String,
            organizationUserIdAuthSalt: String?,
            organizationUserIdAuthDigest: String
    ) {
        this.organizationUserIdAuthAlgorithm = organizationUserIdAuthAlgorithm
        this.organizationUserIdAuthSid = organizationUserIdAuthSid
        this.organizationUserIdAuthSalt = organizationUserIdAuthSalt
        this.organizationUserIdAuthDigest = organizationUserIdAuthDigest
    }
}
