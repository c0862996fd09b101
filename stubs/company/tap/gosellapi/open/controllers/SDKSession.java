/*
 * Stand-in for the card-payment SDK's payment session (the Tap goSell SDK is not served). There is
 * no card network here, so a started session takes no card and answers unpaid: it reports
 * sessionIsStarting, sessionHasStarted and then paymentFailed with an UNPAID charge, each on the
 * main thread after the current message, so the app continues through its own payment-error
 * handling exactly as after a declined card.
 */
package company.tap.gosellapi.open.controllers;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import company.tap.gosellapi.internal.api.models.Charge;
import company.tap.gosellapi.open.delegate.SessionDelegate;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SDKSession {

    private final List<SessionDelegate> delegates = new ArrayList<>();

    public void addSessionDelegate(SessionDelegate delegate) {
        if (delegate != null && !delegates.contains(delegate)) {
            delegates.add(delegate);
        }
    }

    public void start(Activity activity) {
        final List<SessionDelegate> targets = new ArrayList<>(delegates);
        final Charge unpaid = new Charge("chg_" + UUID.randomUUID().toString().replace("-", ""),
                Charge.STATUS_UNPAID, "Card payment is not available: the charge was not paid");
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            for (SessionDelegate d : targets) d.sessionIsStarting();
            for (SessionDelegate d : targets) d.sessionHasStarted();
            for (SessionDelegate d : targets) d.paymentFailed(unpaid);
        });
    }
}
