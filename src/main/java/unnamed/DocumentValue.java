/*
 * Wraps an XML DOM Document as a property value whose equality, hash and printed form all come
 * from the document's serialized XML text, so two separately parsed documents with the same text
 * compare equal.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class DocumentValue extends PropertyBase implements PropertyValue {
    public Document document;

    public DocumentValue(String value) throws SAXException {
        // A null string gives a null document; otherwise XmlUtils parses the text and parse
        // failures come out as SAXException.
        this(value == null ? null : XmlUtils.toDocument(value));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!super.equals(o)) return false;
        DocumentValue that = (DocumentValue) o;
        // Two null documents are equal and a null and a non-null one are not; otherwise the
        // serialized strings decide.
        if (this.document == null) {
            if (that.document != null) return false;
        } else {
            if (that.document == null) return false;
            if (!XmlUtils.toXmlString(this.document).equals(
                    XmlUtils.toXmlString(that.document))) return false;
        }
        return true;
    }

    @Override
    public Map<String, Object> toStringValues() {
        Map<String, Object> diag = new LinkedHashMap<String, Object>();
        diag.put("value", this.document == null ? "null" : XmlUtils.toXmlString(this.document));
        return diag;
    }

    @Override
    public int hashCode() {
        // Hashes the same serialized text that equals compares, with 0 for a null document, so
        // equal values hash alike.
        return 31 * super.hashCode() + (this.document == null ? 0 : XmlUtils.toXmlString(
                this.document).hashCode());
    }

    public DocumentValue(Document value) {
        document = value;
    }
}
