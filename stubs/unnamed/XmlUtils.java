package unnamed;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Stand-in for ez-vcard's XmlUtils as the app's copy names it: hands on to the served
 * ezvcard.util.XmlUtils.
 */
public final class XmlUtils {

    public static Document toDocument(String xml) throws SAXException {
        return ezvcard.util.XmlUtils.toDocument(xml);
    }

    public static String toXmlString(Node node) {
        return ezvcard.util.XmlUtils.toString(node);
    }
}
