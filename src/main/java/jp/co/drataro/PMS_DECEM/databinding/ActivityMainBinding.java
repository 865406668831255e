/*
 * Inflates the main layout and resolves its single FragmentContainerView, the navigation host,
 * keeping it with the root ConstraintLayout. Both inflate overloads inflate without attaching,
 * optionally add the view to the parent, then call bind. bind throws NullPointerException naming
 * the id when the container is absent.
 */
package jp.co.drataro.PMS_DECEM.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.drataro.PMS_DECEM.R;

public final class ActivityMainBinding implements ViewBinding {

    private final ConstraintLayout rootView;

    public final FragmentContainerView navHostFragment;

    private ActivityMainBinding(ConstraintLayout rootView, FragmentContainerView navHostFragment) {
        this.rootView = rootView;
        this.navHostFragment = navHostFragment;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        return ActivityMainBinding.inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(
            @NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent
            ) {
        // Passing false keeps the returned view as the layout root, which bind casts to
        // ConstraintLayout.
        var root = inflater.inflate(R.layout.activity_main, parent, false);

        // parent must be non-null whenever attachToParent is true.
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        int id;

        id = R.id.nav_host_fragment;
        var navHostFragment = (FragmentContainerView) ViewBindings.findChildViewById(rootView, id);
        // A null lookup means the layout lacks this id, and the resource name is put in the
        // message.
        if (navHostFragment == null) {
            var name = rootView.getResources().getResourceName(id);
            final var message = "Missing required view with ID: ".concat(name);

            throw new NullPointerException(message);
        }

        return new ActivityMainBinding((ConstraintLayout) rootView, navHostFragment
        );
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
