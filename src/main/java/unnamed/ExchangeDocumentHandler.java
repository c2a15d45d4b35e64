/*
 * Verifies an exchange XML document through SAX callbacks. An opening exchange element whose appID
 * matches this app's export id starts a fresh digest and records that element's signature
 * attribute. Nested photo, project, color and mask elements then append attribute values in
 * document order. endDocument compares the signature computed from that digest and the app id with
 * the recorded one. The outcome stays in valid, which isValid reports, so it only means something
 * once parsing has ended.
 */
package unnamed;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds a digest from attributes of elements inside the renritoExchangeDocument whose appID
 * matches this app, then compares the signature computed from it with the document's signature
 * attribute.
 */
public class ExchangeDocumentHandler extends DefaultHandler {
    /**
     * Signature attribute of the matching exchange element; stays null until one is found or when
     * the attribute is absent.
     */
    public String expectedSignature;
    /**
     * Stays null until a matching exchange element opens; endDocument treats null as nothing to
     * verify.
     */
    public StringBuilder digest;
    public boolean inDocument = false;
    public boolean inExchangeDocument = false;
    public boolean valid = false;
    public String appId;

    public ExchangeDocumentHandler(String appID) {
        super();
        appId = appID;
    }

    public boolean isValid() {
        return valid;
    }

    @Override
    public void endDocument() {
        inDocument = false;

        // no exchange document of this app has been found, nothing to verify
        if (digest == null) {
            valid = false;
            return;
        }


        // The digest is order-sensitive text, so the same elements met in another order give
        // another string to sign and another signature.
        String signature = ExchangeXmlUtils.computeSignature(digest.toString(), appId);


        // A missing signature attribute leaves expectedSignature null, and String.equals(null) is
        // false, so such a document is always invalid.
        if (signature.equals(expectedSignature)) {
            valid = true;
        } else {
            valid = false;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Closing the exchange element stops collection, so photo or project elements after it add
        // nothing to the digest.
        if (qName.equals("renritoExchangeDocument")) {
            inExchangeDocument = false;
        }
    }

    @Override
    public void startDocument() {
        inDocument = true;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Outside a matching exchange element, only an opening renritoExchangeDocument tag is
        // considered.
        if (!inDocument || !inExchangeDocument) {
            if (inDocument && qName.equals("renritoExchangeDocument")) {
                String signatureAppId = attributes.getValue("appID");


                String appIdForApp = ExchangeXmlUtils.exportAppIdFor(appId);


                // Letter case is ignored, so an appID that differs from the exported id only in
                // case still matches.
                if (signatureAppId.equalsIgnoreCase(appIdForApp)) {
                    inExchangeDocument = true;
                    expectedSignature = attributes.getValue("signature");
                    digest = new StringBuilder();
                } else {
                    // A foreign exchange element ends verification at once. endDocument runs here
                    // and clears inDocument, so every later element is ignored. With no digest
                    // yet, valid becomes false; if an earlier matching element already built a
                    // digest, the signature check runs early on what it holds.
                    inExchangeDocument = false;
                    valid = false;
                    endDocument();
                }
            }
        } else if (qName.equals("photo")) {
            String photoSignature = attributes.getValue("photoSignature");
            String appendMessage = "Append photo signature : \n" + photoSignature;
            // A missing attribute is appended as the text null, since StringBuilder.append(String)
            // does so for a null argument.
            digest.append(photoSignature);
        } else if (qName.equals("project")) {
            String projectUuid = attributes.getValue("projectUUID");
            String projectName = attributes.getValue("name");
            String appendMessage = "Append projectUUID and name : \n" + projectUuid + projectName;
            digest.append(projectUuid).append(projectName);
        } else if (qName.equals("color")) {
            String colorCode = attributes.getValue("swatchColorCode");
            // A color without a swatch color adds nothing to the digest, as in the signed text.
            if (StringUtils.isNotEmpty(new String[]{colorCode})) {
                String colorName = attributes.getValue("swatchName");
                String appendMessage = "Append colorSample color name : \n" + colorCode + colorName;
                digest.append(colorCode).append(colorName);
            }
        } else if (qName.equals("mask")) {
            String maskColorCode = attributes.getValue("swatchColorCode");
            if (StringUtils.isNotEmpty(new String[]{maskColorCode})) {
                String maskColorName = attributes.getValue("swatchName");
                String appendMessage = "Append mask color name : \n" + maskColorCode + maskColorName;
                // Same rule as color: the code, then the name, and nothing at all when the code is
                // empty.
                digest.append(maskColorCode);
                digest.append(maskColorName);
            }
        }
    }
}
