package unnamed;

import ezvcard.VCardVersion;

import java.util.List;

/**
 * Stand-in for ez-vcard's ListPropertyScribe: makes an empty list property with createEmpty and
 * adds the comma-separated (unescaped) values.
 */
public abstract class TextListMarshaller<T extends SimpleProperty<List<String>>> extends PropertyMarshaller<T> {

    public TextListMarshaller(Class<T> type, String name) {
        super(type, name);
    }

    public abstract T createEmpty();

    @Override
    public CardParameters newParameters(VCardVersion version) {
        return new CardParameters();
    }

    @Override
    public T parseValue(String propertyValue, CardParameters parameters, VCardVersion version,
            ReaderContext context, List<String> warnings) {
        T property = createEmpty();
        property.value.addAll(splitCommas(propertyValue));
        return property;
    }
}
