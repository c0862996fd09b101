/*
 * Stand-in for the card-payment SDK's SaveCard (the Tap goSell SDK is not served): a charge made
 * to save a card, reported through SessionDelegate.cardSaved.
 */
package company.tap.gosellapi.internal.api.models;

public class SaveCard extends Charge {

    public SaveCard() {
    }

    public SaveCard(String id, String status, String message) {
        super(id, status, message);
    }
}
