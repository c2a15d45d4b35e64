/*
 * SAX handler that imports a project exchange document into the application's current project.
 * startElement and endElement track nesting with boolean flags for document, exchange document,
 * project and photo. They build photos, color samples, colors, masks and textures as those
 * elements open and close. characters collects element text into buffer only while receiving is
 * set, and the matching end tag writes that text to a file. When project closes, the collected
 * samples and photos are linked to the project and saved through their DAO objects.
 */
package unnamed;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.datamodel.Photo;
import com.renrito.colorcatch.datamodel.Project;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.datamodel.Texture;
import com.renrito.colordesign.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class RenritoProjectXmlHandler extends DefaultHandler {

	public boolean inDocument = false;
	public boolean inExchangeDocument = false;
	public boolean inProject = false;
	public boolean inPhoto = false;
	/**
	 * When true, characters appends element text to buffer; start tags of data elements set it and
	 * their end tags clear it.
	 */
	public boolean receiving = false;

	public Project project;
	public ColorSample currentSample;
	/**
	 * Mask color sample of the current photo, created when masks opens and saved when it closes.
	 */
	public ColorSample maskSample;
	public Photo currentPhoto;
	/**
	 * Last photo finished by a closing photo tag, kept so getLastPhoto can return it after
	 * parsing.
	 */
	public Photo lastPhoto;
	public Color currentColor;
	/**
	 * Color of the open mask element; it takes precedence over currentColor when the swatch color
	 * for colorImage is resolved, and it is cleared when masks closes.
	 */
	public Color maskColor;
	public StringBuilder buffer;
	/**
	 * Normalized format attribute of the element being buffered; it becomes the file extension of
	 * the saved data.
	 */
	public String imageFormat;
	/**
	 * Currently handled texture (from file) within a color sample
	 */
	public Texture currentTexture;
	/**
	 * Photos finished inside this project, attached to it when project closes.
	 */
	public List<Photo> photos;
	/**
	 * Project-level color samples that were not already in the project, reparented when project
	 * closes.
	 */
	public List<ColorSample> samples;
	/**
	 * Relative path that colorImage data is written to; null means nothing is written.
	 */
	public String texturePath;

	@Override
	public void startDocument () {
		inDocument = true;
	}

	public Photo getLastPhoto() {
		return lastPhoto;
	}

	@Override
	public void endDocument() {
		inDocument = false;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		// Nothing is read until a renritoExchangeDocument element has opened, and project content
		// is ignored until a project element opens.
		if (inDocument && inExchangeDocument) {
			if (!inProject) {
				if (qName.equals("project")) {
					inProject = true;
					// Imported content goes into the application's current project rather than a
					// new one.
					project = ColorcatchApplication.getInstance().currentProject;
					currentPhoto = null;
				}
			} else {
				if (inPhoto) {
					if (currentPhoto != null) {
						// Photo image and mask data are buffered as text until their end tags
						// write them to files.
						if (qName.equals("photoImageData") || qName.equals("photoMaskData")) {
							imageFormat = StringUtils.normalizeFormat(attributes.getValue("format"));
							receiving = true;
							buffer = new StringBuilder();
						} else if (qName.equals("masks")) {
							maskSample = ColorSample.createDefault();
						} else if (qName.equals("mask")) {
							maskColor = Color.fromXml(attributes, true);
							// Clearing currentTexture and texturePath keeps a texture from an
							// earlier mask or color from attaching to this mask.
							currentTexture = null;
							texturePath = null;
						}
					}
				} else if (qName.equals("photo")) {
					inPhoto = true;
					currentPhoto = Photo.createForProject(project);
				}

				// Samples, colors, textures and color images are handled only outside a photo or
				// inside one with a non-null currentPhoto.
				if (!inPhoto || currentPhoto != null) {
					if (qName.equals("colorSample")) {
							// The inPhoto and inProject flags tell the factory whether the sample
							// belongs to a photo or to the project.
							currentSample = ColorSample.fromXmlAttributes(attributes, inPhoto, inProject);
					} else if (qName.equals("color")) {
						currentColor = Color.fromXml(attributes, false);
						currentTexture = null;
					} else if (qName.equals("texture")) {
						// An already known texture is reused and its data is not buffered; only a
						// new texture collects data for its end tag.
						currentTexture = Texture.findFromAttributes(attributes);
						if (currentTexture == null) {
							currentTexture = Texture.createFromAttributes(attributes);
							receiving = true;
							buffer = new StringBuilder();
							imageFormat = StringUtils.normalizeFormat(attributes.getValue("format"));
						}
					} else if (qName.equals("colorImage")) {

						SwatchColor swatchColor = null;
						// The mask color is preferred over currentColor, in the same order that
						// endElement uses.
						if (maskColor != null) {
							swatchColor = maskColor.resolveSwatchColor();
						} else if (currentColor != null) {
							swatchColor = currentColor.resolveSwatchColor();
						}

						// Data is collected only when the swatch color has no image yet, so an
						// existing image is kept.
						if (swatchColor != null && StringUtils.isEmpty(new String[]{swatchColor.getImage()})) {
							receiving = true;
							imageFormat = StringUtils.normalizeFormat(attributes.getValue("format"));
							buffer = new StringBuilder();
							texturePath = null;
						}
					}
				}

				// voiceNote and contact text is collected, but their end tag only stops
				// collection.
				if (qName.equals("voiceNote") || qName.equals("contact")) {
					receiving = true;
					buffer = new StringBuilder();
				}
			}
		} else {
			if (inDocument && qName.equals("renritoExchangeDocument")) {
				inExchangeDocument = true;
			}
		}
	}
	
	@Override
	public void endElement (String uri, String localName, String qName) {
		if (inDocument) {
			if (inProject) {
				// Path of the file written for the closing element; it stays null when nothing
				// should be written.
				String importPath = null;
				if (inPhoto) {
					if (currentPhoto != null) {
						if (qName.equals("photoImageData") || qName.equals("photoMaskData")) {
							receiving = false;
							if (buffer != null) {
								// Example: image URL photos/p1 with format jpg writes
								// photos/p1.jpg; with no format the extension is .png, and mask
								// data always goes to photos/p1_mask.png.
								if (qName.equals("photoImageData")) {
									if (StringUtils.isNotEmpty(new String[]{imageFormat})) {
										importPath = currentPhoto.getImageURL() + "." + imageFormat;
									} else {
										importPath = currentPhoto.getImageURL() + ".png";
									}
								} else  if (qName.equals("photoMaskData")) {
									importPath = currentPhoto.getImageURL() + "_mask.png";
								}
								if (importPath != null) {
									FileUtils.saveData(buffer.toString(), importPath);
									// A jpg import is converted to png, addressed as filesDir plus
									// the image URL without any extension.
									if (importPath.endsWith(".jpg")) {
										BitmapUtils.convertJpgToPng(ColorcatchApplication.getAppContext().getFilesDir().getAbsolutePath()
												+ File.separator + currentPhoto.getImageURL());
									}
								}
							}
						} else if (qName.equals("masks")) {
							// The mask sample is saved before it is linked to the photo and
							// updated; clearing maskColor makes later colorImage lookups fall back
							// to currentColor.
							maskSample.save(ColorcatchApplication.getInstance() .daoSession);
							currentPhoto.setMaskColorSample(maskSample);
							maskSample.update();
							maskColor = null;
						} else if (qName.equals("mask")) {
							// The mask takes the texture read inside it, or null if there was
							// none, since the mask start tag cleared it.
							maskColor.setTexture(currentTexture);
							maskSample.addColor(maskColor);
						}

						if (qName.equals("photo")) {
							// New photos are attached to the DAO session before they are
							// collected.
							if (currentPhoto.isNew()) {
								currentPhoto.attach(ColorcatchApplication.getInstance().daoSession);
							}
							if (photos == null) {
								photos = new ArrayList<Photo>();
							}
							lastPhoto = currentPhoto;
							photos.add(lastPhoto);
							currentPhoto = null;
						}
					}

					// inPhoto is cleared even when currentPhoto was null, so parsing leaves the
					// photo either way.
					if (qName.equals("photo")) {
						inPhoto = false;
					}
				}

				if (!inPhoto || currentPhoto != null) {
					if (qName.equals("color")) {
						// The color takes the texture read inside it, or null, since the color
						// start tag cleared it, and then joins the open sample.
						currentColor.setTexture(currentTexture);
						currentSample.addColor(currentColor);
					} else if (qName.equals("colorSample")) {
						// Decide if we add color sample to photo or project
						if ((!inPhoto && project.containsSample(currentSample) == false) || currentPhoto != null) {
							// Add the color sample only on photo or if we don't find it in project
							// (in case of project)
							currentSample.save(ColorcatchApplication.getInstance().daoSession);
							// The harmony name follows the number of colors in the sample, and the
							// stored color count is set to 0 before the update.
							currentSample.resetColors();
							int numberColors = currentSample.countColors();
							currentSample.setHarmony(HarmonyHelper.getHarmonyName(numberColors));
							currentSample.setColorCount(0);
							currentSample.update();

							// Project-level samples are gathered for reparenting at project end; a
							// photo's sample goes straight onto that photo.
							if (!inPhoto) {
								if (samples == null) {
									samples = new ArrayList<ColorSample>();
								}
								samples.add(currentSample);
							} else { // photo color sample
								currentPhoto.setColorSample(currentSample);
							}
						}
					} else if (qName.equals("colorImage")) {
						if (buffer != null && receiving) {
							receiving = false;

							// With an empty format no path is built, and texturePath normally
							// stays null from the colorImage start tag, so nothing is written.
							if (StringUtils.isNotEmpty(new String[]{imageFormat})) {
								// We get current swatch color from mask or simple color
								SwatchColor swatchColor = null;
								if (maskColor != null) {
									swatchColor = maskColor.resolveSwatchColor();
								} else if (currentColor != null) {
									swatchColor = currentColor.resolveSwatchColor();
								}
								if (swatchColor != null) {
									// The path is the hash of the swatch code plus the swatch
									// color name under imports/textures, with the format as
									// extension; the swatch color stores it as its image.
									texturePath = "imports/textures/" + FileUtils
											.hashName(swatchColor.getPage().getSwatch().getCode()
													+ swatchColor.getName())
											+ "." + imageFormat;

									// We save path in the swatch color
									swatchColor.setImage(texturePath);
									swatchColor.update();
								} else {
									texturePath = null;
								}
							}
							if (texturePath != null) {
								FileUtils.saveData(buffer.toString(), texturePath);
								// The flag on the application records that texture files were
								// imported.
								ColorcatchApplication.getInstance().hasImportedTextures = true;
							}

						}
					} else if (qName.equals("texture")) {
						if (buffer != null && receiving) {
							receiving = false;

							// Same path scheme, using the texture group code and name; with an
							// empty format importPath stays null and the buffered data is dropped.
							if (StringUtils.isNotEmpty(new String[]{imageFormat})) {
								importPath = "imports/textures/" + FileUtils
										.hashName(currentTexture.getGroup().getCode()
												+ currentTexture.getName())
										+ "." + imageFormat;

								currentTexture.setImageURL(importPath);
								currentTexture.update();
							}
							if (importPath != null) {
								FileUtils.saveData(buffer.toString(), importPath);
								ColorcatchApplication.getInstance().hasImportedTextures = true;
							}
						}
					}
				}

				if (qName.equals("voiceNote") || qName.equals("contact")) {
					receiving = false;
				}

				if (qName.equals("project")) {
					// Linking runs only if at least one sample or photo was collected; otherwise
					// the project is not updated and recent paints are not cleared.
					if ((samples != null && !samples.isEmpty())
							|| (photos != null && !photos.isEmpty())) {

						if (samples != null && !samples.isEmpty()) {
							for(ColorSample sample : samples) {
								// Each collected sample gets the project's id as parent before it
								// is updated.
								sample.setParentId(project.getProjectId());
								sample.update();
							}
							project.resetColorSamples();
						}
						
						if (photos != null && !photos.isEmpty()) {

							// We attach photos to current project
							for(Photo photo : photos) {
								if (project != null) {
									photo.setProject(project);
									photo.update();

									project.resetPhotos();
								}

								// We can create and save thumbnail if in debug mode
								try {
									// Loading each photo and the optional debug thumbnail copy are
									// wrapped so that a failure on one photo does not stop the
									// others.
									PaintingProcessor.loadPhoto(photo);
									// A debug boolean resource decides whether the thumbnail is
									// copied under amefird.
									if (ColorcatchApplication.getAppContext().getResources().getBoolean(R.bool.dbg_save_gallery_thumb_on_project_import)) {
										String pbImgPath = photo.getImageURL()
												+ "_thumb.png";
										FileUtils.copyFile(pbImgPath, "amefird/" + pbImgPath);
									}
								} catch (Exception ignore) {
									// No matter
								}
							}


						}

						project.update();
						
						// Reinitializing recently used paints
						ColorcatchApplication.getInstance().clearPreviouslyUsedPaints();
					}
					
					// inProject is cleared only after the linking, so later project elements can
					// start a new import.
					inProject = false;
				}

			}
		} else {
			if (qName.equals("renritoExchangeDocument")) {
				inExchangeDocument = false;
			}
		}
	}
	
	@Override
	public void characters (char[] ch, int start, int length) {
		// Text outside data elements is ignored; one element's text may arrive in several calls,
		// and each call appends to buffer.
		if (receiving) {
			buffer.append(ch, start, length);
		}
	}
	
	public RenritoProjectXmlHandler() {
	}

}
