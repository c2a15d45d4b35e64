package unnamed;

import ezvcard.VCardVersion;

import java.util.List;

/**
 * Stand-in for ez-vcard's PlacePropertyScribe: makes an empty place property with newInstance
 * and sets its (unescaped) text.
 */
public abstract class PlaceFieldBase<T extends SimpleProperty<String>> extends PropertyMarshaller<T> {

    public PlaceFieldBase(Class<T> type, String name) {
        super(type, name);
    }

    public abstract T newInstance();

    @Override
    public CardParameters newParameters(VCardVersion version) {
        return new CardParameters();
    }

    @Override
    public T parseValue(String propertyValue, CardParameters parameters, VCardVersion version,
            ReaderContext context, List<String> warnings) {
        T property = newInstance();
        // Always stores text; ez-vcard's place scribe keeps a URI-typed value as a URI.
        property.value = unescape(propertyValue);
        return property;
    }
}
