/*
 * Stand-in for the card-payment SDK's error report (the Tap goSell SDK is not served): a numeric
 * code and a message, reported through SessionDelegate.sdkError.
 */
package company.tap.gosellapi.internal.api.callbacks;

public class GoSellError {

    private final int errorCode;
    private final String errorMessage;

    public GoSellError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
