package jp.co.drataro.PMS_DECEM.data.responce

/**
 * @class ビーコン情報のモデル
 */
data class BeaconResponse (
    var major : Int,
    var minor : Int,
    var uuid  : String,
    var proximity : String

)
