/*
 * Hosts the sign-in and sign-up screens in one frame, picking the fragment from the "Signup" extra
 * and passing selected intent extras to it as arguments. Before that it applies the stored
 * language to the layout direction and locale resources. onResume compares the stored language
 * with the one read at creation and restarts the activity with the same intent when they differ.
 */
package com.teltefen.sultancenter;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.teltefen.sultancenter.base_class.BaseFragment;
import com.teltefen.sultancenter.fragment.signup.SignInFragment;
import com.teltefen.sultancenter.fragment.signup.SignUpFragment;
import com.teltefen.sultancenter.utilities.custom_lib_model.Constants;
import com.teltefen.sultancenter.utilities.helper.AppConfig;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.Locale;

//Sign In and Sign Up Activity
public class LoginActivity extends AppCompatActivity {
    private AppPreferences appPrefs;
    /**
     * Empty unless the caller passed a non-empty "SignInLanguage"; it is always put in the sign-in
     * arguments.
     */
    private String signInLanguage = "";
    private String currentLanguage;
    private String isFromCheckout = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appPrefs = new AppPreferences(getApplicationContext());

        // Retrieving current language name and store it in the currentlanguage name
        currentLanguage = appPrefs.getLanguage();

        setContentView(R.layout.activity_login_teltefen);

        // AppConfig's metadata is loaded before applyLanguage reads the app language from it.
        AppConfig.getInstance().loadMetaData(this);

        //Application language changing method
        applyLanguage();

        //Retrieves the selected language value and stores it in the relavent variable
        if (getIntent().getStringExtra("SignInLanguage") != null && !TextUtils.isEmpty(getIntent().getStringExtra("SignInLanguage"))) {
            signInLanguage = getIntent().getStringExtra("SignInLanguage");
        }
        //Retrieves the selected  value and stores it in the relavent variable to check from which activity/fragment the user comes  from and stores it in the relavent variable
        if (getIntent().getStringExtra("IsFromCheckout") != null && !TextUtils.isEmpty(getIntent().getStringExtra("IsFromCheckout"))) {
            isFromCheckout = getIntent().getStringExtra("IsFromCheckout");
        }


        FragmentManager fragMan = getSupportFragmentManager();//fragment manager to handle fragments


        //Checks whether the fragment is signup/sign in and passes the relevant value
        if (getIntent().getStringExtra("Signup") != null && !TextUtils.isEmpty(getIntent().getStringExtra("Signup")) && getIntent().getStringExtra("Signup").equalsIgnoreCase("signup")) {
            Bundle b = new Bundle();//bundle to store values
            if (getIntent().getStringExtra("Language") != null && !TextUtils.isEmpty(getIntent().getStringExtra("Language"))) {
                b.putString("Language", getIntent().getStringExtra("Language"));
            }

            if (getIntent().getStringExtra("IsFromDelivery") != null && !TextUtils.isEmpty(getIntent().getStringExtra("IsFromDelivery"))) {
                b.putString("IsFromDelivery", getIntent().getStringExtra("IsFromDelivery"));
            }
            if (isFromCheckout != null && !TextUtils.isEmpty(isFromCheckout)) {
                b.putString("IsFromCheckout", isFromCheckout);
            }
            BaseFragment signUpFragment = new SignUpFragment();
            signUpFragment.setArguments(b);
            // On recreation the FragmentManager restores the sign-up fragment itself, so adding it
            // again would stack a second copy.
            if (savedInstanceState == null) {
                fragMan.beginTransaction().add(R.id.content_frame, signUpFragment).commit();
            }

        } else {
            //sign in passing values
            Bundle b = new Bundle();
            b.putString("SignInLanguage", signInLanguage);
            if (getIntent().getStringExtra("ShowClose") != null && !TextUtils.isEmpty(getIntent().getStringExtra("ShowClose"))) {
                b.putString("ShowClose", getIntent().getStringExtra("ShowClose"));
                // IsFromCheckout reaches the sign-in fragment only when ShowClose is also set,
                // while sign-up gets it whenever it is non-empty.
                if (isFromCheckout != null && !TextUtils.isEmpty(isFromCheckout)) {
                    b.putString("IsFromCheckout", isFromCheckout);
                }
            }
            SignInFragment signInFragment = new SignInFragment();
            signInFragment.setArguments(b);
            // passing the instance and replacing fragments  as since not storing the previous fragment  transaction
            fragMan.beginTransaction().replace(R.id.content_frame, signInFragment).commit();

        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    /**
     * Only the stored values "en" and "ar" update AppConfig, the layout direction and
     * Constants.emptyValue; any other value leaves AppConfig's language as it was. The locale is
     * then taken from AppConfig, set as the process default and pushed into this activity's
     * resources so later string lookups use it.
     */
    private void applyLanguage() {
        String value = appPrefs.getLanguage();

        if (value != null && !TextUtils.isEmpty(value)) {
            if (value.equals("en")) {
                AppConfig.getInstance().setAppLanguage(value);
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                Constants.emptyValue = "en";
            } else if (value.equals("ar")) {
                AppConfig.getInstance().setAppLanguage(value);
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                Constants.emptyValue = "ar";
            }
        }

        String languageCode = AppConfig.getInstance().getAppLanguage();
        Locale myLocale = new Locale(languageCode);
        Locale.setDefault(myLocale);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.setLocale(myLocale);
        res.updateConfiguration(conf, dm);
    }

    /*
        Used to reload activity according to language on resume*/
    @Override
    protected void onResume() {
        super.onResume();
        // Relaunching the same intent keeps every extra, so the recreated activity opens the same
        // fragment with the same arguments in the new language.
        if (!currentLanguage.equals(appPrefs.getLanguage())) {
            currentLanguage = appPrefs.getLanguage();
            Intent in = getIntent();
            finish();
            startActivity(in);
        }
    }
}
