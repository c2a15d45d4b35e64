/*
 * Wraps vCard text so that first() can turn it into a ContactLookup; the text is parsed again on
 * every call.
 */
package unnamed;

import ezvcard.Ezvcard;
import ezvcard.VCard;

/**
 * Reads contacts from vCard text (ez-vcard).
 */
public class ContactLookupFactory {

    public final String text;

    public ContactLookupFactory(String text) {
        this.text = text;
    }

    /**
     * @param text vCard text, may be null
     */
    public static ContactLookupFactory parse(String text) {
        return new ContactLookupFactory(text);
    }

    /**
     * @return the first contact of the text, or null when it holds none
     */
    public ContactLookup first() {
        if (text == null) {
            return null;
        }
        // Ezvcard parses every card in the text but only the first is kept, so text holding no
        // card yields null.
        VCard card = Ezvcard.parse(text).first();
        return card == null ? null : new ContactLookup(card);
    }
}
