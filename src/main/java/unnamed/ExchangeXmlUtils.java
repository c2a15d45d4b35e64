/*
 * Reads and writes the app's XML exchange documents. Each parse method builds a SAX reader with
 * external entities turned off, attaches a handler made for that task and returns the handler's
 * answer, giving false or null when anything throws. Export opens a root element that carries a
 * SHA-256 signature and an app id, both chosen by the file extension. Callers write content
 * through the returned serializer and then close it with endExportDocument. importProject also
 * stores two results in instance fields, so one instance holds state from its last import.
 */
package unnamed;

import android.content.Context;
import android.util.Xml;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Photo;
import com.renrito.colordesign.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlSerializer;

public class ExchangeXmlUtils {

    /**
     * The result has the form "android-<package>-<install id>-" and always ends with a dash. For
     * example, "com.renrito.colordesign.debug" becomes "android-colordesign-<id>-".
     */
    public static String buildAppIdentifier() {
        Context context = ColorcatchApplication.getAppContext();

        StringBuilder build = new StringBuilder();
        build.append("android");
        build.append('-');

        /**
         * Package name without the company prefix and the debug suffix.
         */

        String appIdentifier = context.getPackageName();
        // Both replacements apply anywhere in the package name, not only at its start or end, and
        // a name without these parts passes through unchanged.
        appIdentifier = appIdentifier.replace("com.renrito.", "");
        appIdentifier = appIdentifier.replace(".debug", "");
        build.append(appIdentifier);
        build.append('-');
        // The install id is appended as StringUtils returns it, followed by the closing dash.
        build.append(StringUtils.getInstallId(context));
        build.append('-');

        return build.toString();
    }

    /** Hex digits used to encode the signature.  */
    public static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
    /**
     * Set by importProject from whether the handler saw a linked project; if parsing throws before
     * that point, the value from the previous call stays.
     */
    public boolean changed = false;
    /**
     * Set by importProject from whether the handler found linked projects; like changed, it keeps
     * its old value when parsing throws first.
     */
    public boolean versionSupported = false;

    public final XMLReader createXmlReader() throws ParserConfigurationException, SAXException {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser parser = factory.newSAXParser();

        XMLReader xmlReader = parser.getXMLReader();
        // do not resolve external entities of imported documents
        try {
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXNotRecognizedException | SAXNotSupportedException e) {
            // the parser does not offer these features
        }
        return xmlReader;
    }

    /**
     * Returns the last photo the handler collected, or null when reader creation or parsing
     * throws; a document with no photo gives whatever the handler reports.
     */
    public Photo parsePhoto(InputSource source) {
        try{
            XMLReader xmlReader = createXmlReader();
            RenritoProjectXmlHandler importHandler = new RenritoProjectXmlHandler();

            // register the content handler
            xmlReader.setContentHandler(importHandler);

            // parse the xml file
            xmlReader.parse(source);

            return importHandler.getLastPhoto();
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Import the given input source as an xml project file.
     */
    public boolean importProject(InputSource source) {

        boolean resultBool = false;

        try{
            XMLReader xmlReader = createXmlReader();
            ExchangeImportHandler importHandler = new ExchangeImportHandler();

            // register the content handler
            xmlReader.setContentHandler(importHandler);

            // parse the xml file
            xmlReader.parse(source);
            // projectsCache is replaced only when linked projects were found; otherwise the
            // application keeps its previous cache.
            versionSupported = importHandler.hasLinkedProjects();
            if(versionSupported) {
                ColorcatchApplication.getInstance().projectsCache = importHandler.getLinkedProjects();
            }
            changed = importHandler.isLinkedProject();
            // The return value depends only on whether any project was parsed, whatever the
            // version support; callers read getVersionSupported and getChanged for the rest.
            resultBool = importHandler.hasAnyProjects();



        }
        catch(Exception e) {
            resultBool = false;
            e.printStackTrace();
        }

        return resultBool;
    }


    /**
     * Check that the exchange document is valid
     * @param source the document to check
     * @param expectedApp the app id contain in the document.
     * @return whether the document is valid
     */
    public boolean verifySignature(InputSource source, String expectedApp) {

        boolean resultBool = false;

        // Any exception, including a parse error or a failed reader setup, yields false; the
        // handler alone decides validity against expectedApp.
        try{
            XMLReader xmlReader = createXmlReader();
            ExchangeDocumentHandler valdiationHandler = new ExchangeDocumentHandler(expectedApp);

            // register the content handler
            xmlReader.setContentHandler(valdiationHandler);

            // parse the xml file
            xmlReader.parse(source);
            resultBool = valdiationHandler.isValid();
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return resultBool;
    }

    /**
     * get the result of the last import.
     * @return whether the version of the last imported document is supported
     */
    public boolean getVersionSupported() {
        return versionSupported;
    }

    public static String exportKeyFor(String extension)
    {
        // The extension is compared with string resources by exact equals, so a null extension
        // throws NullPointerException and any unmatched extension falls through to the general
        // export key.
        if (extension.equals(ColorcatchApplication.getAppContext().getString(R.string.demoExportExtension))) {
            return StringUtils.normalize(ColorcatchApplication.getAppContext().getString(R.string.demoExportAppKey));
        } else if (extension.equals(ColorcatchApplication.getAppContext().getString(R.string.genExportExtension))) {
            return StringUtils.normalize(ColorcatchApplication.getAppContext().getString(R.string.genExportAppKey));
        } else {
            return StringUtils.normalize(ColorcatchApplication.getAppContext().getString(R.string.exportAppKey));
        }
    }

    /*
     * Validates a document: it is invalid if no renrito sample is found.
     */
    public boolean validate(InputSource source)
    {
        boolean resultBool = false;

        // The result is true only when parsing finishes and the handler reports samples; any
        // exception gives false.
        try{
            XMLReader xmlReader = createXmlReader();
            ExchangeDocumentHandler2 validationHandler = new ExchangeDocumentHandler2();

            // register the content handler
            xmlReader.setContentHandler(validationHandler);

            // parse the xml file
            xmlReader.parse(source);
            resultBool = validationHandler.hasSamples();
        }
        catch(Exception e) {
            resultBool = false;
            e.printStackTrace();
        }

        return resultBool;
    }

    /**
     * get the result of the last attempt to add a linked model to the datasource
     * @return whether a linked project was found by the last import
     */
    public boolean getChanged() {
        return changed;
    }

    /**
     * Returns null when the asset can't be opened; on success the opened stream is handed to the
     * InputSource and not closed here.
     */
    public static InputSource openAssetSource(String assetPath)
    {
        try {
            InputStream stream = ColorcatchApplication.getAppContext().getAssets().open(assetPath);

            return new InputSource(stream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static InputSource openFileSource(File file)
    {
        // Returns null when the file is missing or can't be opened; the stream stays open inside
        // the returned InputSource.
        try {
            FileInputStream stream = new FileInputStream(file);
            return new InputSource(stream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The root element is left open so callers can add content; endExportDocument must later be
     * called on the same serializer to close it. Any serializer failure surfaces as a
     * RuntimeException.
     */
    public static XmlSerializer beginExportDocument(final StringWriter writer, final String installID, final String extension)
    {
        XmlSerializer serializer = Xml.newSerializer();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", null);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            serializer.startTag("", "renritoExchangeDocument");
            // Signature and appID are both picked by the same extension, so a document exported
            // for one extension carries that extension's key hash and app id.
            final String signature = computeSignature(installID, extension);
            final String message = "signature = " + signature;
            serializer.attribute("", "signature", signature);
            serializer.attribute("", "appID", exportAppIdFor(extension));
            serializer.attribute("", "version", "1.0");
        } catch (Exception e){
            throw new RuntimeException(e);
        }
        return serializer;
    }

    public static String exportAppIdFor(String extension)
    {
        if (extension.equals(ColorcatchApplication.getAppContext().getString(R.string.demoExportExtension))) {
            return StringUtils.normalize(ColorcatchApplication.getAppContext().getString(R.string.demoExportAppId));
        } else if (extension.equals(ColorcatchApplication.getAppContext().getString(R.string.genExportExtension))) {
            return StringUtils.normalize(ColorcatchApplication.getAppContext().getString(R.string.genExportAppId));
        } else {
            return StringUtils.normalize(ColorcatchApplication.getAppContext().getString(R.string.exportAppId));
        }
    }

    /**
     * Hashes the normalized key followed by the install id, encoded as UTF-8, with SHA-256 and
     * returns the hex form, 64 lowercase characters for the 32-byte digest; returns null if the
     * algorithm or charset is unavailable.
     */
    public static String computeSignature(String installID, String extension){
        final String key = exportKeyFor(extension);
        // compute signature
        final String uncrypted = key + installID;
        final String msg = "Uncrypted signature = " + uncrypted;

        try {
            final MessageDigest crypt = MessageDigest.getInstance("SHA-256");
            final byte[] signature = crypt.digest(uncrypted.getBytes("utf-8"));
            if (signature != null) {
                return toHex(signature);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String toHex(final byte[] bytes)
    {
        // Two hex characters per byte, so the output length is always twice the input length; an
        // empty array gives an empty string.
        final char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // The mask drops sign extension: byte -1 becomes 255 instead of -1, which would index
            // outside HEX_DIGITS.
            final int v = bytes[j] & 0xFF;
            // Worked example: 0xAB is 171; 171 >>> 4 is 10, giving 'a', and 171 & 0x0F is 11,
            // giving 'b', so the pair is "ab".
            hexChars[j * 2] = HEX_DIGITS[v >>> 4];
            hexChars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Must follow beginExportDocument on the same serializer, since it closes the root tag that
     * method opened; failures are rethrown as RuntimeException.
     */
    public static void endExportDocument(XmlSerializer serializer, StringWriter writer){
        try {
            serializer.endTag("", "renritoExchangeDocument");
            serializer.endDocument();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
