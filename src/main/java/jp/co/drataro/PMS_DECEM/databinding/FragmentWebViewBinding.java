/*
 * Inflates the web view fragment layout and resolves its single WebView by id, keeping it with the
 * root ConstraintLayout. inflate creates the view unattached, adds it to parent when
 * attachToParent is true, and always finishes in bind, which throws NullPointerException naming
 * the id when the WebView is absent.
 */
package jp.co.drataro.PMS_DECEM.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.drataro.PMS_DECEM.R;

public final class FragmentWebViewBinding implements ViewBinding {

    private final ConstraintLayout rootView;

    public final WebView webView;

    private FragmentWebViewBinding(ConstraintLayout rootView, WebView webView) {
        this.rootView = rootView;
        this.webView = webView;
    }

    @NonNull
    public static FragmentWebViewBinding inflate(@NonNull LayoutInflater inflater) {
        return FragmentWebViewBinding.inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentWebViewBinding inflate(
            @NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent
            ) {
        // False here makes the inflater return the layout root; attachment, if any, follows by
        // hand.
        var root = inflater.inflate(R.layout.fragment_web_view, parent, false);

        // A null parent with attachToParent true makes addView throw.
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    @NonNull
    public static FragmentWebViewBinding bind(@NonNull View rootView) {
        int id;

        id = R.id.web_view;
        var webView = (WebView) ViewBindings.findChildViewById(rootView, id);
        if (webView == null) {
            var name = rootView.getResources().getResourceName(id);
            final var message = "Missing required view with ID: ".concat(name);

            throw new NullPointerException(message);
        }

        // The root cast fails with ClassCastException if the layout root is not a
        // ConstraintLayout.
        return new FragmentWebViewBinding((ConstraintLayout) rootView, webView
        );
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
