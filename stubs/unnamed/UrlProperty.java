package unnamed;

/**
 * Stand-in for ez-vcard's Url (the URL property): a text property.
 */
public class UrlProperty extends TextProperty {

    public UrlProperty(String value) {
        super(value);
    }
}
