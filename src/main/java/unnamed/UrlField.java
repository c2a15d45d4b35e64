/*
 * Registers UrlProperty under the "URL" name via TextFieldBase and builds instances from a URL
 * string.
 */
package unnamed;

public class UrlField extends TextFieldBase<UrlProperty> {

    public UrlField() {
        super(UrlProperty.class, "URL");
    }

    @Override
    public UrlProperty newInstance(String url) {
        return new UrlProperty(url);
    }
}
