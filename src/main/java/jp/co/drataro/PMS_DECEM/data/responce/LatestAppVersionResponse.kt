package jp.co.drataro.PMS_DECEM.data.responce

import com.google.gson.annotations.SerializedName

/**
 * @class 最新アプリバージョン情報モデル
 */
data class LatestAppVersionResponse(
    @SerializedName("version")
    var version: String,
    @SerializedName("isForceUpdate")
    var isForceUpdate: Int,
    @SerializedName("updateGuidance")
    var updateGuidance: String
)
