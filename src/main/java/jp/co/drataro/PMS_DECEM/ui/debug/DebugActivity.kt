/*
 * Debug screen that picks a staging environment and then hands off to SplashActivity. A spinner
 * filled from the stage_codes array restores its last position from PrefManager. Each selection
 * saves that position and recomputes the base URL. The URL is shown in defaultUrlText, stored
 * under BASE_URL and assigned to MyApplication.baseUrl. The two buttons and an incoming non-empty
 * "action" extra each start SplashActivity and then finish this screen.
 */
package jp.co.drataro.PMS_DECEM.ui.debug

import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import jp.co.drataro.PMS_DECEM.MyApplication
import jp.co.drataro.PMS_DECEM.R
import jp.co.drataro.PMS_DECEM.data.WebViewConst
import jp.co.drataro.PMS_DECEM.databinding.ActivityDebugBinding
import jp.co.drataro.PMS_DECEM.manager.PrefManager
import jp.co.drataro.PMS_DECEM.ui.splash.SplashActivity
import jp.co.drataro.PMS_DECEM.util.setSafeClickListener

class DebugActivity : AppCompatActivity() {
    private lateinit var binding: ActivityDebugBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDebugBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initSpinner()

        // Opens the app at the home WebView address by passing it as the "launchUrl" extra;
        // finish() removes this screen so Back does not return here.
        binding.nextButton.setSafeClickListener {
            val intent = Intent()
            // 行き先のActivityを含むパッケージ名とクラスを設定
            val className = SplashActivity::class.java
            intent.component = ComponentName(this, className)
            intent.putExtra("launchUrl", WebViewConst.WEBAPI_HOME_VIEW)
            startActivity(intent)
            finish()
        }

        // Same hand-off as the next button, but with a fixed mock page as launchUrl.
        binding.invokeNativeButton.setSafeClickListener {
            val intent = Intent()
            // 行き先のActivityを含むパッケージ名とクラスを設定
            val className = SplashActivity::class.java
            intent.component = ComponentName(this, className)
            intent.putExtra("launchUrl", "https://mock.example/mock/invoke_native.html")
            startActivity(intent)
            finish()
        }

        // A non-empty "action" extra skips the debug UI: it is forwarded unchanged to
        // SplashActivity and this screen closes right after creation, while an empty or missing
        // value leaves the screen open.
        intent.getStringExtra("action")?.let {
            if (it.isNotEmpty()) {
                val intent = Intent()
                intent.component = ComponentName(this, SplashActivity::class.java)
                intent.putExtra("action", it)
                startActivity(intent)
                finish()
            }
        }
    }

    fun initSpinner() {
        val stageCodes = resources.getStringArray(R.array.stage_codes)
        val adapter =
            ArrayAdapter(this, android.R.layout.simple_spinner_item, stageCodes).apply {
                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            }
        binding.spinner.adapter = adapter

        // Restore last selected position and update base URL
        val spinner = binding.spinner
        // Runs before the listener is attached, so the restored position's URL is applied here
        // directly rather than through onItemSelected.
        restoreSpinnerSelection(spinner)

        // Set listener to update base URL and save selection when spinner value is changed
        binding.spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // Each selection persists the position first, then rebuilds and publishes the base URL
            // from it.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                saveSpinnerSelection(position)
                updateBaseUrl(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    // スピナーの選択が変化したときに位置を保存する関数
    private fun saveSpinnerSelection(position: Int) {
        PrefManager.putValue(PrefManager.Keys.SPINNER_POSITION, position)
    }

    // 最後に選択したスピナーの位置を復元してbase URLを更新する関数
    private fun restoreSpinnerSelection(spinner: Spinner) {
        // Falls back to position 0 when nothing has been saved yet.
        val savedPosition = PrefManager.getInt(PrefManager.Keys.SPINNER_POSITION, 0)
        spinner.setSelection(savedPosition)
        updateBaseUrl(savedPosition)
    }

    // スピナーの選択に基づいてURLを更新する関数
    private fun updateBaseUrl(stgNumber: Int) {
        val baseStgUrl = "https://app.example"
        // Position 10 keeps the base URL as is; any other position p asks for stage number p + 1,
        // e.g. position 0 becomes 1 and position 4 becomes 5.
        val updatedUrl = if (stgNumber != 10) {
            replaceNumberInUrl(baseStgUrl, stgNumber + 1)
        } else {
            baseStgUrl
        }
        binding.defaultUrlText.setText(updatedUrl)
        // The stored value is read back from the text field just set to updatedUrl; MainActivity
        // reads this key on develop flavors.
        PrefManager.putValue(PrefManager.Keys.BASE_URL, binding.defaultUrlText.text.toString())
        MyApplication.baseUrl = updatedUrl
    }

    // URL内の番号を置換する関数
    private fun replaceNumberInUrl(url: String, newNumber: Int): String {
        val regex = """https://stg-(.*)-(\d+)\.(.*)""".toRegex()
        val matchResult = regex.find(url)
        // When the pattern finds no match, the elvis branch returns the input URL untouched.
        return matchResult?.let {
            // Compared as an integer, so "03" equals 3 and the URL is returned unchanged instead
            // of being rebuilt.
            val currentNumber = it.groupValues[2].toInt()
            if (currentNumber != newNumber) {
                regex.replace(url) { matchResult ->
                    val g1 = matchResult.groupValues[1]
                    val g3 = matchResult.groupValues[3]
                    // Pads to two digits: 7 becomes "07", while 123 stays "123".
                    val newNumberFormatted = String.format("%02d", newNumber)
                    "https://stg-$g1-$newNumberFormatted.$g3"
                }
            } else {
                url
            }
        } ?: url
    }

}
