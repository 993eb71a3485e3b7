/*
 * Declares session operations: token validity, setting the auth token, organization details, and
 * reading or applying permission requests per instructor id.
 */
package app.organization.session

import co.classplus.app.data.model.login_signup_otp.OrganizationDetails

import common.permission.PermissionRequest

interface OrganizationApi {
    fun isSessionValid(token: String): Boolean
    fun getOrganizationDetails(): OrganizationDetails
    fun setAuthToken(token: String)
    fun applyUpdates(instructorId: Int, vararg updates: PermissionRequest)
    /**
     * The returned array is nullable, so callers must handle a null result.
     */
    fun fetchPermissions(vararg fields: String): Array<PermissionRequest>?
}
