package common.permission

/**
 * Named by OrganizationApi only.
 */
class PermissionRequest
