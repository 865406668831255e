/*
 * Inflates the splash layout and resolves its ImageView and ProgressBar by id, holding them with
 * the root ConstraintLayout. The one-argument inflate delegates with no parent; the three-argument
 * form inflates unattached, adds the root to parent when asked, then calls bind. bind checks the
 * image first, then the progress bar, and throws NullPointerException for the first one missing.
 */
package jp.co.drataro.PMS_DECEM.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.drataro.PMS_DECEM.R;

public final class ActivitySplashBinding implements ViewBinding {

    private final ConstraintLayout rootView;

    public final ImageView imageView;

    public final ProgressBar progressBar;

    private ActivitySplashBinding(ConstraintLayout rootView, ImageView imageView, ProgressBar progressBar) {
        this.rootView = rootView;
        this.imageView = imageView;
        this.progressBar = progressBar;
    }

    @NonNull
    public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
        return ActivitySplashBinding.inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySplashBinding inflate(
            @NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent
            ) {
        // Inflating unattached returns the layout root, not parent, so bind receives the view it
        // casts.
        var root = inflater.inflate(R.layout.activity_splash, parent, false);

        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    @NonNull
    public static ActivitySplashBinding bind(@NonNull View rootView) {
        // id keeps the last id tried; if the image is present but the progress bar is not, the
        // message names R.id.progressBar.
        int id;

        id = R.id.imageView;
        var imageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (imageView != null) { // check null
            id = R.id.progressBar;
            var progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
            if (progressBar != null) { // check null
                return new ActivitySplashBinding((ConstraintLayout) rootView, imageView, progressBar);
            }
        }

        // Reached only when a lookup failed.
        var name = rootView.getResources().getResourceName(id);
        final var message = "Missing required view with ID: ".concat(name);

        throw new NullPointerException(message);
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
