/*
 * Stand-in for the card-payment SDK's Charge (the Tap goSell SDK is not served): the result of a
 * card charge as the session reports it. The app serialises it with Gson and sends it to the
 * store server (transactionstatus "charges").
 */
package company.tap.gosellapi.internal.api.models;

public class Charge {

    /** Charge status: "CAPTURED" when paid; the stand-in session only ever reports "UNPAID". */
    public static final String STATUS_CAPTURED = "CAPTURED";
    public static final String STATUS_UNPAID = "UNPAID";

    private String id;
    private String status;
    private String message;

    public Charge() {
    }

    public Charge(String id, String status, String message) {
        this.id = id;
        this.status = status;
        this.message = message;
    }

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
