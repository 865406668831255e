/*
 * Inflates the debug screen layout and resolves its five child views by id into public final
 * fields, keeping the root ConstraintLayout for getRoot. Both inflate overloads end in bind, which
 * looks the views up in a fixed order and stops at the first one that is absent. A missing view
 * raises NullPointerException naming its resource, and a root that is not a ConstraintLayout fails
 * the cast.
 */
package jp.co.drataro.PMS_DECEM.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.drataro.PMS_DECEM.R;

public final class ActivityDebugBinding implements ViewBinding {

    private final ConstraintLayout rootView;

    public final TextView defaultUrlText;

    public final Button invokeNativeButton;

    public final Button nextButton;

    public final Spinner spinner;

    public final TextView stagingSelectTitleText;

    private ActivityDebugBinding(
            ConstraintLayout rootView,
            TextView defaultUrlText,
            Button invokeNativeButton,
            Button nextButton,
            Spinner spinner,
            TextView stagingSelectTitleText
    ) {
        this.rootView = rootView;
        this.defaultUrlText = defaultUrlText;
        this.invokeNativeButton = invokeNativeButton;
        this.nextButton = nextButton;
        this.spinner = spinner;
        this.stagingSelectTitleText = stagingSelectTitleText;
    }

    @NonNull
    public static ActivityDebugBinding inflate(@NonNull LayoutInflater inflater) {
        return ActivityDebugBinding.inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityDebugBinding inflate(
            @NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent
            ) {
        // The inflater never attaches here, so it returns the layout root itself rather than the
        // parent; parent, when given, only supplies layout parameters.
        var root = inflater.inflate(R.layout.activity_debug, parent, false);

        // Attaching is done by hand after inflation, so with attachToParent true, parent must not
        // be null.
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    @NonNull
    public static ActivityDebugBinding bind(@NonNull View rootView) {
        // id always holds the last id looked up, so the error below names the first missing view,
        // e.g. R.id.spinner when the text views and buttons exist but the spinner is absent.
        int id;

        id = R.id.defaultUrlText;
        var defaultUrlText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (defaultUrlText != null) { // check null
            id = R.id.invokeNativeButton;
            var invokeNativeButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (invokeNativeButton != null) { // check null
                id = R.id.nextButton;
                var nextButton = (Button) ViewBindings.findChildViewById(rootView, id);
                if (nextButton != null) { // check null
                    id = R.id.spinner;
                    var spinner = (Spinner) ViewBindings.findChildViewById(rootView, id);
                    if (spinner != null) { // check null
                        id = R.id.stagingSelectTitleText;
                        var stagingSelectTitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
                        if (stagingSelectTitleText != null) { // check null
                            // All five views were found, so the cast root and the views are stored
                            // together.
                            return new ActivityDebugBinding(
                                    (ConstraintLayout) rootView,
                                    defaultUrlText, invokeNativeButton, nextButton, spinner, stagingSelectTitleText);
                        }
                    }
                }
            }
        }

        // Reached only when some lookup returned null; getResourceName turns that id into its
        // resource name for the message.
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
