/*
 * Gives the app its own contact type on top of ez-vcard's VCard, adding no fields of its own.
 */
package unnamed;

import ezvcard.VCard;

/**
 * A contact as a vCard (ez-vcard), as read from an exchange document or built for the address
 * book.
 */
public class ContactLookup extends VCard {

    public ContactLookup() {
        super();
    }

    /**
     * Copies the properties of the given vCard.
     */
    public ContactLookup(VCard original) {
        super(original);
    }
}
