/*
 * Stand-in for the card-payment SDK's session delegate (the Tap goSell SDK is not served): the
 * callbacks a payment session reports to the screen that started it. Only the callbacks the app
 * implements are declared.
 */
package company.tap.gosellapi.open.delegate;

import company.tap.gosellapi.internal.api.callbacks.GoSellError;
import company.tap.gosellapi.internal.api.models.Authorize;
import company.tap.gosellapi.internal.api.models.Charge;
import company.tap.gosellapi.internal.api.models.Token;

public interface SessionDelegate {

    void paymentSucceed(Charge charge);

    void paymentFailed(Charge charge);

    void authorizationSucceed(Authorize authorize);

    void authorizationFailed(Authorize authorize);

    void cardSaved(Charge charge);

    void cardSaveFailed(Charge charge);

    void cardTokenizedSuccessfully(Token token);

    void sdkError(GoSellError goSellError);

    void sessionIsStarting();

    void sessionHasStarted();

    void sessionCancelled();

    void sessionFailedToStart();

    void invalidCardDetails();

    void backendUnknownError(String message);

    void invalidTransactionMode();

    void userEnabledSaveCardOption(boolean saveCardEnabled);
}
