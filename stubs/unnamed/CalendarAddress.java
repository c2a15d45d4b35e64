package unnamed;

/**
 * Stand-in for ez-vcard's CalendarRequestUri (the CALADRURI property, a URI): a text property.
 */
public class CalendarAddress extends TextProperty {

    public CalendarAddress(String value) {
        super(value);
    }
}
