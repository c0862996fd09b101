/*
 * Stand-in for the card-payment SDK's Authorize (the Tap goSell SDK is not served): the result of
 * an authorisation (a hold on the card without a charge).
 */
package company.tap.gosellapi.internal.api.models;

public class Authorize {

    private String id;
    private String status;

    public Authorize() {
    }

    public Authorize(String id, String status) {
        this.id = id;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }
}
