package unnamed;

/**
 * Stand-in for ez-vcard's Birthplace (the BIRTHPLACE property): a text property, empty until its
 * scribe sets the value.
 */
public class BirthplaceProperty extends TextProperty {

    public BirthplaceProperty() {
        super(null);
    }
}
