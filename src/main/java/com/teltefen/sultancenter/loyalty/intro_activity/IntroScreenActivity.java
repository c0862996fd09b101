/*
 * Lets the user choose between online shopping and the loyalty area, then opens the matching
 * screen as the root of a fresh task. Before the layout is built, the stored language is applied
 * to the layout direction, the default locale and the resources. A push-registration request
 * arriving in the launching intent is forwarded to whichever main screen is opened. The loyalty
 * choice is saved in preferences, and users who are not logged in are sent to login instead.
 */
package com.teltefen.sultancenter.loyalty.intro_activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.teltefen.sultancenter.LoginActivity;
import com.teltefen.sultancenter.MainActivity;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.loyalty.loyalty_main_activity.LoyaltyMainActivity;
import com.teltefen.sultancenter.utilities.custom_lib_model.Constants;
import com.teltefen.sultancenter.utilities.session.AppPreferences;
import com.teltefen.sultancenter.utilities.helper.AppConfig;

import java.util.Locale;

public class IntroScreenActivity extends AppCompatActivity {
    private final CharSequence isFromCheckout="no";
    /**
     * Set only in onCreate; forwarded as "register" to MainActivity or LoyaltyMainActivity, never
     * to LoginActivity.
     */
    private boolean registerForPush=false;
    private AppPreferences sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager=new AppPreferences(this);
        // Runs before setContentView so the layout inflates with the updated locale resources and
        // direction.
        updateLocale();
        setContentView(R.layout.activity_intro_screen);
        boolean redirectToProfile=getIntent().getBooleanExtra("redirectToProfile",false);
        // Any non-empty RegisterForPush value turns the flag on; only the fixed value "register"
        // is passed on.
        if (getIntent()!=null && getIntent().getStringExtra("RegisterForPush")!=null && !TextUtils.isEmpty(getIntent().getStringExtra("RegisterForPush"))){
            registerForPush=true;
        }

        LinearLayout shopOnlineLinearLayout=findViewById(R.id.shopOnlineLinearLayout);
        shopOnlineLinearLayout.setOnClickListener(view -> {
            // The mode is stored before navigating, so later screens can read which area was
            // chosen.
            sessionManager.setLoyalty(false);


            Intent shoppingIntent=new Intent(IntroScreenActivity.this, MainActivity.class);
            if (registerForPush){
                shoppingIntent.putExtra("RegisterForPush", "register");
            }
            if((isFromCheckout  != null) && !TextUtils.isEmpty(isFromCheckout)) {
                shoppingIntent.putExtra("IsFromCheckout", isFromCheckout);
            }
            // NEW_TASK with CLEAR_TASK empties the current task, so the target becomes its root
            // and Back does not return here.
            shoppingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(shoppingIntent);
        });
        LinearLayout loyaltyLinearLayout=findViewById(R.id.loyaltyLinearLayout);
        loyaltyLinearLayout.setOnClickListener(view -> {
            sessionManager.setLoyalty(true);

            // On the login path, redirectToProfile and the push flag are not passed on.
            if (sessionManager.isLoggedIn()){
                Intent loyalty=new Intent(IntroScreenActivity.this, LoyaltyMainActivity.class);
                if (registerForPush){
                    loyalty.putExtra("RegisterForPush", "register");
                }
                loyalty.putExtra("redirectToProfile",redirectToProfile);
                loyalty.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(loyalty);
            }else {
                Intent login=new Intent(IntroScreenActivity.this, LoginActivity.class);
                login.putExtra("ShowClose","no");
                login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(login);
            }
        });

    }

    // Applies the stored language to the layout direction and the resources' locale.
    private void updateLocale() {
        String lang=sessionManager.getLanguage();
        // Only "en" and "ar" change state; any other value leaves AppConfig's language as it was.
        if (lang!=null && !TextUtils.isEmpty(lang)){

            if(lang.equals("en")) {
                AppConfig.getInstance().setAppLanguage(lang);
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                Constants.emptyValue = "en";
            }else if (lang.equals("ar")) {
                AppConfig.getInstance().setAppLanguage(lang);
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                Constants.emptyValue = "ar";
            }

        }
        // May hold an earlier setting, for example when the stored language is "fr" or empty.
        String lang2=AppConfig.getInstance().getAppLanguage();
        Locale myLocale = new Locale(lang2);
        Locale.setDefault(myLocale);
        android.content.res.Resources res = getResources();
        android.util.DisplayMetrics dm = res.getDisplayMetrics();
        android.content.res.Configuration conf = res.getConfiguration();
        conf.setLocale(myLocale);
        // After this, resource lookups in this activity resolve against the chosen locale.
        res.updateConfiguration(conf, dm);
    }
}
