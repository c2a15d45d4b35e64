package unnamed;

import ezvcard.VCardVersion;

import java.util.List;

/**
 * Stand-in for ez-vcard's StringPropertyScribe/UriPropertyScribe: a scribe whose value is one
 * (unescaped) text, made into a property by newInstance.
 */
public abstract class TextFieldBase<T extends CardProperty> extends PropertyMarshaller<T> {

    public TextFieldBase(Class<T> type, String name) {
        super(type, name);
    }

    public abstract T newInstance(String value);

    @Override
    public CardParameters newParameters(VCardVersion version) {
        return new CardParameters();
    }

    @Override
    public T parseValue(String propertyValue, CardParameters parameters, VCardVersion version,
            ReaderContext context, List<String> warnings) {
        return newInstance(unescape(propertyValue));
    }
}
