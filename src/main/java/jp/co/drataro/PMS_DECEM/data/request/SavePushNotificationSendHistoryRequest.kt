/*
 * Push open history; member id and coordinates may be null.
 */
package jp.co.drataro.PMS_DECEM.data.request

data class SavePushNotificationSendHistoryRequest(val pushId: Int,
val pigMemberId: Int?,
val openAt: String,
val latitude: Double?,
val longitude: Double?)
