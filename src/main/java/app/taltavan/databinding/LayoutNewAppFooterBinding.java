/*
 * Keeps only the footer's root view. ActivityLoginBinding creates it from the included footer, and
 * there is no inflate.
 */
package app.taltavan.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/** The view binding of res/layout/layout_new_app_footer.xml. */
public final class LayoutNewAppFooterBinding implements ViewBinding {
    private final View rootView;

    private LayoutNewAppFooterBinding(@NonNull View rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutNewAppFooterBinding bind(@NonNull View rootView) {
        return new LayoutNewAppFooterBinding(rootView);
    }
}
