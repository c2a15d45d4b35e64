package unnamed;

import ezvcard.property.VCardProperty;

/**
 * Stand-in for ez-vcard's VCardProperty as the app's shrunk copy names it: hands on to the served
 * ez-vcard VCardProperty (group, parameters, equals, hashCode, toString) and keeps the reader
 * context it was parsed in.
 */
public abstract class CardProperty extends VCardProperty {
    public ReaderContext context;

    public void setContext(ReaderContext context) {
        this.context = context;
    }
}
