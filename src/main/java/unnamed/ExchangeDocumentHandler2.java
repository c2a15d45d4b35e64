/*
 * Parses an exchange XML stream with SAX, turns its colorSample elements into saved samples and
 * collects the new ones in a list. Flags gate element handling: startDocument arms the handler,
 * the root start tag enables element handling, and anything inside a project element is ignored.
 * Start tags build the current sample, color and texture. End tags attach each texture to its
 * color and each color to its sample, and the sample is checked for duplicates before it is saved.
 * Texture and color image bodies are gathered into a buffer and written to files under
 * imports/textures when their end tag arrives.
 */
package unnamed;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.datamodel.Texture;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that imports colorSample elements from inside a renritoExchangeDocument root. It
 * saves each sample not already in the user's colors and writes any embedded texture or color
 * image data to files.
 */
public class ExchangeDocumentHandler2 extends DefaultHandler {
    /**
     * Set only when a texture or colorImage start tag decides its body must be stored, and cleared
     * by the matching end tag, so characters appends text only for that element.
     */
    public boolean collectingData;
    public boolean documentActive = false;
    public boolean exchangeActive = false;
    public boolean inProject = false;
    public boolean inSample = false;
    /**
     * Replaced with a new builder at each collecting start tag, so text never carries over from
     * one embedded image to the next.
     */
    public StringBuilder dataBuffer;
    /**
     * Reset to null at each colorImage start, so it stays null when no file extension was given or
     * the swatch color cannot be resolved, and no file is written.
     */
    public String texturePath;
    public String fileExtension;
    /**
     * Stays null until the first sample that is not a duplicate is saved, which is why hasSamples
     * checks for null before checking for emptiness.
     */
    public List<ColorSample> samples;
    public ColorSample currentSample;
    public Color currentColor;
    /**
     * Cleared at each color start tag, so a color only receives a texture declared inside its own
     * element.
     */
    public Texture currentTexture;

    public boolean hasSamples() {
        return this.samples != null && !this.samples.isEmpty();
    }

    @Override // org.xml.sax.helpers.DefaultHandler, org.xml.sax.ContentHandler
    public void characters(char[] buf, int offset, int len) {
        if (this.collectingData) {
            this.dataBuffer.append(buf, offset, len);
        }
    }

    @Override // org.xml.sax.helpers.DefaultHandler, org.xml.sax.ContentHandler
    public void endDocument() {
        this.documentActive = false;
    }

    @Override // org.xml.sax.helpers.DefaultHandler, org.xml.sax.ContentHandler
    public void endElement(String uri, String localName, String qName) {
        if (this.documentActive) {
            // While inside a project, or outside any sample, the only end tags acted on are the
            // project's and the root's.
            if (this.inProject || !this.inSample) {
                if (this.inProject && qName.equals("project")) {
                    this.inProject = false;
                    return;
                }
                if (qName.equals("renritoExchangeDocument")) {
                    this.exchangeActive = false;
                    return;
                }
                return;
            }
            if (qName.equals("colorSample")) {
                this.inSample = false;
                // Skip samples that are already present in the user's colors
                boolean exists = false;
                // Compares with isSameAs against every sample already held by the application, and
                // stops at the first match.
                for (ColorSample sample : ColorcatchApplication.getInstance().myColors) {
                    if (sample.isSameAs(this.currentSample)) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    // The harmony name is derived from the number of colors added to the sample,
                    // so it must be set after all its color end tags have run.
                    String name = HarmonyHelper.getHarmonyName(this.currentSample.countColors());
                    this.currentSample.setHarmony(name);
                    this.currentSample.save(ColorcatchApplication.getInstance().daoSession);
                    if (this.samples == null) {
                        this.samples = new ArrayList<>();
                    }
                    this.samples.add(this.currentSample);
                    return;
                }
                return;
            }
            if (qName.equals("color")) {
                // The texture is either an existing one found by its attributes or a newly created
                // one; both are attached.
                if (this.currentTexture != null) {
                    this.currentColor.setTexture(this.currentTexture);
                }
                this.currentSample.addColor(this.currentColor);
                return;
            }
            String path = null;
            if (qName.equals("colorImage")) {
                // collectingData is false when the swatch color already had an image, and then the
                // embedded data is ignored.
                if (this.dataBuffer != null && this.collectingData) {
                    this.collectingData = false;
                    if (StringUtils.isNotEmpty(new String[]{this.fileExtension})) {
                        SwatchColor actualColor = this.currentColor.resolveSwatchColor();
                        if (actualColor != null) {
                            // Swatch name and color name are joined and passed through
                            // toSafeFileName. For example, format png gives imports/textures/,
                            // then the safe form of that joined name, then .png. The image path is
                            // stored on the swatch color before the data is written.
                            this.texturePath = "imports/textures/" + FileUtils.toSafeFileName(actualColor.getPage().getSwatch().getName() + actualColor.getName()) + "." + this.fileExtension;
                            actualColor.setImage(this.texturePath);
                            actualColor.update();
                        } else {
                            this.texturePath = null;
                        }
                    }
                    if (this.texturePath != null) {
                        String message = "Trying to save file with path : " + this.texturePath + " -- datas = \n" + this.dataBuffer;
                        FileUtils.saveData(this.dataBuffer.toString(), this.texturePath);
                        ColorcatchApplication.getInstance().hasImportedTextures = true;
                        return;
                    }
                    return;
                }
                return;
            }
            // Only a newly created texture sets collectingData, so the image data of a texture
            // found by its attributes is never written again.
            if (qName.equals("texture") && this.dataBuffer != null && this.collectingData) {
                this.collectingData = false;
                if (StringUtils.isNotEmpty(new String[]{this.fileExtension})) {
                    // Built from the texture group name and the texture name, the same way as the
                    // colorImage path.
                    path = "imports/textures/" + FileUtils.toSafeFileName(this.currentTexture.getGroup().getName() + this.currentTexture.getName()) + "." + this.fileExtension;
                    this.currentTexture.setImageURL(path);
                    this.currentTexture.update();
                }
                if (path != null) {
                    String message = "Trying to save file with path : " + path + " -- datas = \n" + this.dataBuffer;
                    FileUtils.saveData(this.dataBuffer.toString(), path);
                    ColorcatchApplication.getInstance().hasImportedTextures = true;
                }
            }
        }
    }

    @Override // org.xml.sax.helpers.DefaultHandler, org.xml.sax.ContentHandler
    public void startDocument() {
        this.documentActive = true;
    }

    @Override // org.xml.sax.helpers.DefaultHandler, org.xml.sax.ContentHandler
    public void startElement(String uri, String localName, String qName, Attributes atts) {
        // Every start tag is ignored until the root start tag has been seen after startDocument.
        if (this.documentActive && this.exchangeActive) {
            // Project elements and all of their children are skipped without creating any objects.
            if (this.inProject) {
                return;
            }
            if (qName.equals("project")) {
                this.inProject = true;
                return;
            }
            // Outside a sample, only a colorSample start tag is acted on; color, texture and image
            // tags there are ignored.
            if (!this.inSample) {
                if (qName.equals("colorSample")) {
                    this.inSample = true;
                    this.currentSample = ColorSample.fromXmlAttributes(atts, false, false);
                    return;
                }
                return;
            }
            if (qName.equals("texture")) {
                this.currentTexture = Texture.findFromAttributes(atts);
                if (this.currentTexture == null) {
                    this.currentTexture = Texture.createFromAttributes(atts);
                    this.collectingData = true;
                    this.dataBuffer = new StringBuilder();
                    this.fileExtension = StringUtils.normalize(atts.getValue("format"));
                    return;
                }
                return;
            }
            if (qName.equals("colorImage")) {
                SwatchColor color = this.currentColor.resolveSwatchColor();
                // Image data is collected only when the resolved swatch color has no image yet, so
                // existing images are kept.
                if (color != null && StringUtils.isEmpty(new String[]{color.getImage()})) {
                    this.collectingData = true;
                    this.fileExtension = StringUtils.normalize(atts.getValue("format"));
                    this.dataBuffer = new StringBuilder();
                    this.texturePath = null;
                    return;
                }
                return;
            }
            if (qName.equals("color")) {
                // A new color replaces the previous one, and the texture left from that color is
                // dropped.
                this.currentColor = Color.fromXml(atts, false);
                this.currentTexture = null;
            }
        } else if (this.documentActive && qName.equals("renritoExchangeDocument")) {
            this.exchangeActive = true;
        }
    }
}
