package unnamed;

/**
 * Stand-in for ez-vcard's Member (the MEMBER property, a URI): a text property.
 */
public class MemberProperty extends TextProperty {

    public MemberProperty(String value) {
        super(value);
    }
}
