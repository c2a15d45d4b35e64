package unnamed;

/**
 * Stand-in for ez-vcard's TextProperty: a property holding one text value.
 */
public class TextProperty extends SimpleProperty<String> {

    public TextProperty(String value) {
        super(value);
    }
}
