/*
 * Stand-in for the card-payment SDK's card Token (the Tap goSell SDK is not served): what the
 * session reports through SessionDelegate.cardTokenizedSuccessfully.
 */
package company.tap.gosellapi.internal.api.models;

public class Token {

    private String id;

    public Token() {
    }

    public Token(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
