/*
 * Holds typed references to every view of the login layout, so the login screen can reach them
 * without lookups of its own. inflate or bind builds it once, and BaseActivity sets its root as
 * the content view. The two included layouts get their own bindings, countryCodeView and
 * newAppFooterView.
 */
package app.taltavan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import app.taltavan.R;

/** The view binding of res/layout/activity_login.xml, as the view-binding generator writes it. */
public final class ActivityLoginBinding implements ViewBinding {
    /**
     * The inflated layout root; getRoot hands it to setContentView.
     */
    private final View rootView;
    /**
     * A field typed as plain View accepts whatever class the layout uses for that id; only View
     * methods, such as performClick, are reachable through it.
     */
    public final View agentLoginBtn;
    public final View ccpPhone;
    public final LayoutCountryCodeBinding countryCodeView;
    public final View createAgentBtn;
    public final EditText customerId;
    public final View fastLoginBtn;
    public final ProgressBar fastLoginProgress;
    public final View googleLoginBtn;
    public final ProgressBar googleLoginProgress;
    public final LinearLayout inputParent;
    public final View line1;
    public final View line2;
    public final LinearLayout lineView;
    public final View loginBtn;
    public final ImageView loginBtnImg;
    public final LinearLayout loginBtnLl;
    public final TextView loginBtnText;
    public final View loginBtnWhatsapp;
    public final LinearLayout loginParent;
    public final ProgressBar loginProgress;
    public final LayoutNewAppFooterBinding newAppFooterView;
    public final TextView orTv;
    public final TextView phoneHint;
    public final View streamerLoginBtn;
    /**
     * Tests check this box before tapping fastLoginBtn.
     */
    public final CheckBox termsCheckbox;
    public final View trueCallerLoginBtn;
    public final LinearLayout userLoginButtons;
    public final LinearLayout vitokLoginParent;
    public final TextView appNameTv;

    /**
     * Each lookup runs once here. findViewById returns null for an id the layout does not contain,
     * and that null is stored as is.
     */
    private ActivityLoginBinding(@NonNull View rootView) {
        this.rootView = rootView;
        agentLoginBtn = rootView.findViewById(R.id.agentLoginBtn);
        appNameTv = rootView.findViewById(R.id.appNameTv);
        ccpPhone = rootView.findViewById(R.id.ccpPhone);
        // An included layout is wrapped in its own binding, so its children are reached as
        // countryCodeView.ivFlag and countryCodeView.tvCode.
        countryCodeView = LayoutCountryCodeBinding.bind(rootView.findViewById(R.id.countryCodeView));
        createAgentBtn = rootView.findViewById(R.id.createAgentBtn);
        customerId = rootView.findViewById(R.id.customerId);
        fastLoginBtn = rootView.findViewById(R.id.fastLoginBtn);
        fastLoginProgress = rootView.findViewById(R.id.fastLoginProgress);
        googleLoginBtn = rootView.findViewById(R.id.googleLoginBtn);
        googleLoginProgress = rootView.findViewById(R.id.googleLoginProgress);
        inputParent = rootView.findViewById(R.id.inputParent);
        line1 = rootView.findViewById(R.id.line1);
        line2 = rootView.findViewById(R.id.line2);
        lineView = rootView.findViewById(R.id.lineView);
        loginBtn = rootView.findViewById(R.id.loginBtn);
        loginBtnImg = rootView.findViewById(R.id.loginBtnImg);
        loginBtnLl = rootView.findViewById(R.id.loginBtnLl);
        loginBtnText = rootView.findViewById(R.id.loginBtnText);
        loginBtnWhatsapp = rootView.findViewById(R.id.loginBtnWhatsapp);
        loginParent = rootView.findViewById(R.id.loginParent);
        loginProgress = rootView.findViewById(R.id.loginProgress);
        newAppFooterView = LayoutNewAppFooterBinding.bind(rootView.findViewById(R.id.newAppFooterView));
        orTv = rootView.findViewById(R.id.orTv);
        phoneHint = rootView.findViewById(R.id.phoneHint);
        streamerLoginBtn = rootView.findViewById(R.id.streamerLoginBtn);
        termsCheckbox = rootView.findViewById(R.id.termsCheckbox);
        trueCallerLoginBtn = rootView.findViewById(R.id.trueCallerLoginBtn);
        userLoginButtons = rootView.findViewById(R.id.userLoginButtons);
        vitokLoginParent = rootView.findViewById(R.id.vitokLoginParent);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflating without a parent drops the root's layout_ attributes; setContentView(View)
        // then gives the root full-size layout params.
        return bind(inflater.inflate(R.layout.activity_login, null, false));
    }

    @NonNull
    public static ActivityLoginBinding bind(@NonNull View rootView) {
        // bind wraps an existing view tree and inflates nothing, so it also suits a root that was
        // inflated elsewhere.
        return new ActivityLoginBinding(rootView);
    }
}
