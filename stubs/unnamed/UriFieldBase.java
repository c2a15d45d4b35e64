package unnamed;

/**
 * Stand-in for ez-vcard's UriPropertyScribe under a second shrunk name: the same scribe as
 * TextFieldBase.
 */
public abstract class UriFieldBase<T extends CardProperty> extends TextFieldBase<T> {

    public UriFieldBase(Class<T> type, String name) {
        super(type, name);
    }
}
