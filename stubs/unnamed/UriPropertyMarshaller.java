package unnamed;

/**
 * Stand-in for ez-vcard's UriPropertyScribe under a third shrunk name: the scribe of
 * TextFieldBase, whose property is made by createValue.
 */
public abstract class UriPropertyMarshaller<T extends CardProperty> extends TextFieldBase<T> {

    public UriPropertyMarshaller(Class<T> type, String name) {
        super(type, name);
    }

    public abstract T createValue(String value);

    @Override
    public T newInstance(String value) {
        return createValue(value);
    }
}
