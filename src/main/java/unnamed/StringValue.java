/*
 * Marks a TextProperty built from a string as a PropertyValue.
 */
package unnamed;

public class StringValue extends TextProperty implements PropertyValue {

    public StringValue(String v) {
        super(v);
    }
}
