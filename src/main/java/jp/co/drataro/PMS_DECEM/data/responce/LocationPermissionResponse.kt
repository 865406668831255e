package jp.co.drataro.PMS_DECEM.data.responce

/**
 * @class 位置情報権限設定の状態を表すモデルクラス
 * @property hasPermission - 権限状態（デフォルト：false）
 */
data class LocationPermissionResponse(
    var hasPermission: Boolean = false
)
