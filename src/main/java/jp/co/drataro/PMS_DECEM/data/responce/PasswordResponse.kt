/*
 * Holds a password, login ID, token and other identifiers, plus mutable auto-login and
 * password-migration flags.
 */
package jp.co.drataro.PMS_DECEM.data.responce

data class PasswordResponse(
    var password: String,
    var loginId: String,
    var pigMemberId: String,
    var token: String,
    var isAutoLogin: Boolean,
    var isPasswordMigration: Boolean
)
