/*
 * Registers BirthplaceProperty under the "BIRTHPLACE" name via PlaceFieldBase and creates empty
 * instances of it on request.
 */
package unnamed;

public class BirthplaceField extends PlaceFieldBase<BirthplaceProperty> {

    public BirthplaceField() {
        super(BirthplaceProperty.class, "BIRTHPLACE");
    }

    @Override
    public BirthplaceProperty newInstance() {
        return new BirthplaceProperty();
    }
}
