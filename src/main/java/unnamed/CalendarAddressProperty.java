/*
 * Maps the CALADRURI property name to CalendarAddress, building each value from its raw string
 * through the URI marshaller base.
 */
package unnamed;

/**
 * Marshaller for the CALADRURI property.
 */
public class CalendarAddressProperty extends UriPropertyMarshaller<CalendarAddress> {
    public CalendarAddressProperty() {
        super(CalendarAddress.class, "CALADRURI");
    }

    @Override
    public CalendarAddress createValue(String value) {
        return new CalendarAddress(value);
    }
}
