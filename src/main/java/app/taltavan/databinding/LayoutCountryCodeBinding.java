/*
 * Typed access to the country code row: the flag image and the dialing code text, looked up once
 * when bind wraps the row's root.
 */
package app.taltavan.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import app.taltavan.R;

/** The view binding of res/layout/layout_country_code.xml. */
public final class LayoutCountryCodeBinding implements ViewBinding {
    private final View rootView;
    public final ImageView ivFlag;
    public final TextView tvCode;

    /**
     * Either view is stored as null if the row lacks its id. There is no inflate; the row is only
     * reached through ActivityLoginBinding.
     */
    private LayoutCountryCodeBinding(@NonNull View rootView) {
        this.rootView = rootView;
        ivFlag = rootView.findViewById(R.id.ivFlag);
        tvCode = rootView.findViewById(R.id.tvCode);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutCountryCodeBinding bind(@NonNull View rootView) {
        return new LayoutCountryCodeBinding(rootView);
    }
}
