/*
 * Registers MemberProperty under the "MEMBER" name via UriFieldBase and builds instances from a
 * label string.
 */
package unnamed;

public class MemberField extends UriFieldBase<MemberProperty> {

    public MemberField() {
        super(MemberProperty.class, "MEMBER");
    }

    @Override
    public MemberProperty newInstance(String label) {
        return new MemberProperty(label);
    }
}
