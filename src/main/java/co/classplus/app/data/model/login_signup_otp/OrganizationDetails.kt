package co.classplus.app.data.model.login_signup_otp

/**
 * Named by OrganizationApi only.
 */
class OrganizationDetails
