/*
 * Wraps a single service URL, which Gson reads and writes under the SERVICE_URL JSON key.
 */
package jp.co.drataro.PMS_DECEM.data.responce

import com.google.gson.annotations.SerializedName

data class ServiceDomainRequest(
    @SerializedName("SERVICE_URL")
    val service_url: String
)
