/*
 * Shows a page in a WebView and lets the page call native code through a WebViewApiInterface
 * registered as jsBridge. onViewCreated enables JavaScript, appends WebViewConst.USER_AGENT to the
 * user agent, registers the bridge and a WebViewClient, and then loads the launchUrl argument
 * through loadUrl. Other code can also call loadUrl while the view exists. overrideUrlLoading
 * decides each navigation, and every finished page gets WebViewConst.JavaScriptFunction run in it.
 * The binding lives from onCreateView to onDestroyView, and outside that span loadUrl does
 * nothing.
 */
package jp.co.drataro.PMS_DECEM.ui.webView

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.viewModels
import jp.co.drataro.PMS_DECEM.MyApplication
import jp.co.drataro.PMS_DECEM.R
import jp.co.drataro.PMS_DECEM.data.WebViewConst
import jp.co.drataro.PMS_DECEM.databinding.FragmentWebViewBinding
import jp.co.drataro.PMS_DECEM.manager.DialogManager
import jp.co.drataro.PMS_DECEM.network.WebViewApiInterface
import jp.co.drataro.PMS_DECEM.ui.base.BaseFragment
import jp.co.drataro.PMS_DECEM.util.Util

// アプリのWebページを表示し、jsBridge でネイティブ処理を呼べるようにする
class WebViewFragment : BaseFragment<WebViewViewModel>() {
    override val viewModel: WebViewViewModel by viewModels()
    private var binding: FragmentWebViewBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val binding = FragmentWebViewBinding.inflate(inflater, container, false)
        this.binding = binding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val webView = binding!!.webView
        webView.settings.javaScriptEnabled = true
        webView.settings.userAgentString = "${webView.settings.userAgentString} ${WebViewConst.USER_AGENT}"
        // A page sees the registered object only after a new load, so it is registered before the
        // loadUrl call below.
        webView.addJavascriptInterface(WebViewApiInterface(webView, this), "jsBridge")
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return overrideUrlLoading(request.url)
            }

            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                view.evaluateJavascript(WebViewConst.JavaScriptFunction, null)
            }
        }
        // requireArguments throws when the fragment has no arguments, and fromBundle throws
        // IllegalArgumentException when launchUrl is absent.
        loadUrl(WebViewFragmentArgs.fromBundle(requireArguments()).launchUrl)
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    /**
     * A path is loaded under MyApplication.baseUrl, a full URL as it is.
     */
    fun loadUrl(launchUrl: String) {
        // A path such as /home has no scheme, so it becomes baseUrl + /home by plain joining, and
        // the slash between them must come from one side; a URL with a scheme is loaded unchanged.
        val url = if (Uri.parse(launchUrl).scheme == null) MyApplication.baseUrl + launchUrl else launchUrl
        binding?.webView?.loadUrl(url)
    }

    // 許可ドメインはWebView内で表示し、ストアはストアアプリ、それ以外は確認してからブラウザで開く
    private fun overrideUrlLoading(uri: Uri): Boolean {
        when {
            // The whole URL must equal a STORE_URL entry; the true returned below keeps the
            // WebView from loading it.
            WebViewConst.STORE_URL.contains(uri.toString()) -> Util.openStore(requireActivity())
            // Returning false lets the WebView load an allowed host itself.
            WebViewConst.WHITE_LIST.contains(uri.host) -> return false
            else -> DialogManager.showSingleButtonDialog(
                context,
                getString(R.string.dialog_external_title),
                getString(R.string.dialog_external_message)
            ) {
                // This runs only on the OK tap; with a null context no dialog appears and nothing
                // is opened.
                startActivity(Intent(Intent.ACTION_VIEW, uri))
            }
        }
        return true
    }
}
