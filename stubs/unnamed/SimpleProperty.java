package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for ez-vcard's SimpleProperty: a property holding one value, compared and shown by
 * that value.
 */
public class SimpleProperty<T> extends CardProperty {
    /**
     * The field is public here and is read and set directly, while ez-vcard keeps it protected
     * behind getValue and setValue.
     */
    public T value;

    public SimpleProperty() {
    }

    public SimpleProperty(T value) {
        this.value = value;
    }

    @Override
    public Map<String, Object> toStringValues() {
        Map<String, Object> values = new LinkedHashMap<String, Object>();
        values.put("value", value);
        return values;
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) {
            return false;
        }
        Object other = ((SimpleProperty<?>) o).value;
        return value == null ? other == null : value.equals(other);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + (value == null ? 0 : value.hashCode());
    }
}
