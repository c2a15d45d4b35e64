/*
 * Maps the NICKNAME property to NicknameValue, supplying a new empty value when the text-list base
 * requests one.
 */
package unnamed;

/**
 * Marshaller for the NICKNAME property.
 */
public class NicknameProperty extends TextListMarshaller<NicknameValue> {
    public NicknameProperty() {
        super(NicknameValue.class, "NICKNAME");
    }

    @Override
    public NicknameValue createEmpty() {
        return new NicknameValue();
    }

}
