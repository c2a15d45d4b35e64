/*
 * Reads an XML exchange document through SAX callbacks and stores the projects it describes, with
 * their color samples, photos, masks, textures, voice notes and contacts. startElement creates the
 * current objects and, for elements that carry file data, sets canReceiveData and a fresh buffer
 * so characters() collects their text. endElement consumes that buffer, writes files under the
 * application's files directory, and links samples and photos to the current project. Nesting is
 * tracked in boolean flags, and all parse state is kept in shared fields that each project start
 * tag partly resets. Results build up in projects and linkedProjects across the whole document.
 */
package unnamed;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.datamodel.Photo;
import com.renrito.colorcatch.datamodel.Project;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.datamodel.Texture;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import rebus.permissionutils.PermissionEnum;

/**
 * SAX handler reading an exchange document and importing its projects, photos and color samples.
 */
public class ExchangeImportHandler extends DefaultHandler
{
    /**
     * Nesting flags drive the routing: nothing is handled until renritoExchangeDocument opens,
     * project children are handled only while inProject is set, and photo children only while
     * inPhoto is set.
     */
    public boolean inDocument = false;
    public boolean inExchangeDocument = false;
    public boolean inProject = false;
    public boolean inPhoto = false;
    /**
     * False only when both result lists are null or empty.
     */
    public boolean hasAnyProjects()
    {
        if((projects == null || projects.isEmpty()) && (linkedProjects == null || linkedProjects.isEmpty()))
        {
            return false;
        }
        return true;
    }

    /**
     * May be null when no project with a location has been ended.
     */
    public List<Project> getLinkedProjects()
    {
        return linkedProjects;
    }
    public boolean hasLinkedProjects()
    {
        return linkedProjects != null && !linkedProjects.isEmpty();
    }
    /**
     * Reflects only the most recently ended project: true when it had a location, false when it
     * was new.
     */
    public boolean isLinkedProject()
    {
        return inLinkedProject;
    }

    /**
     * Resolves the files directory and the joined target canonically, so ".." segments and
     * symlinks are followed before the prefix test. The appended separator stops a sibling
     * directory whose name merely begins with the base name from matching. For example
     * "imports/textures/a.png" passes and "../other/a.png" fails. An IOException during resolution
     * gives false.
     */
    private static boolean isWithinFilesDir(String relativePath)
    {
        try
        {
            File base = ColorcatchApplication.getAppContext().getFilesDir().getCanonicalFile();
            File target = new File(base, relativePath).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        }
        catch (IOException e)
        {
            return false;
        }
    }
    @Override
    public void endDocument()
    {
        // inDocument gates both element callbacks.
        inDocument = false;
    }

    @Override
    public void startDocument()
    {
        inDocument = true;
    }

    @Override
    public void characters(char[] ch, int start, int length)
    {
        // SAX may split one text node over several calls, so the text is appended until the
        // matching end tag turns collection off.
        if(canReceiveData)
        {
            buffer.append(ch, start, length);
        }
    }
    /**
     * Normalized format attribute of the last data-bearing start tag; used as the file extension.
     */
    public String format;
    /**
     * Replaced by a new builder at each start tag that enables collection, so each file gets only
     * its own text.
     */
    public StringBuilder buffer;
    public boolean canReceiveData = false;
    public Photo photo;
    public Texture texture;
    public Color color;
    public Color maskColor;
    public List<Photo> photos;
    public Project project;
    public List<Project> projects;
    public List<Project> linkedProjects;
    public List<ColorSample> colorSamples;
    public ColorSample colorSample;
    public ColorSample maskSample;
    /**
     * Set at each project end; see isLinkedProject().
     */
    public boolean inLinkedProject = false;
    /**
     * Target path for a colorImage payload; cleared at mask and colorImage start tags.
     */
    public String texturePath;
    @Override
    public void endElement(String uri, String localName, String qName)
    {
        if(inDocument)
        {
            String message = "endElement - " + qName + " -- isProject " + inProject + " -- isPhoto " + inPhoto;
            // Outside a project element, end tags are ignored.
            if(inProject)
            {
                if(inPhoto)
                {
                    if(photo != null)
                    {
                        if(qName.equals("photoImageData") || qName.equals("photoMaskData"))
                        {
                            //here we write the binary file
                            canReceiveData = false;
                            if(buffer != null)
                            {
                                String imagePath = null;
                                if(qName.equals("photoImageData"))
                                {
                                    // For image URL "p1": format "jpg" gives "p1.jpg", an empty
                                    // format gives "p1.png", and mask data always gives
                                    // "p1_mask.png".
                                    if (StringUtils.isNotEmpty(format))
                                    {
                                        imagePath = photo.getImageURL()+"."+format;
                                    }
                                    else
                                    {
                                        imagePath = photo.getImageURL() + ".png";
                                    }
                                }
                                else if(qName.equals("photoMaskData"))
                                {
                                    imagePath = photo.getImageURL()+"_mask"+".png";
                                }
                                // Nothing is written when the path resolves outside the files
                                // directory.
                                if(imagePath != null && isWithinFilesDir(imagePath))
                                {
                                    message = "Trying to save file with path : " + imagePath + " -- datas = \n" + buffer;
                                    FileUtils.saveData(buffer.toString(), imagePath);
                                    // After a .jpg is written, the converter gets the files
                                    // directory joined with the image URL without its extension.
                                    if (imagePath.endsWith(".jpg")) {
                                        String fileLocation = ColorcatchApplication.getAppContext().getFilesDir().getAbsolutePath() + File.separator + photo.getImageURL();
                                        BitmapUtils.convertJpgToPng(fileLocation);
                                    }
                                }
                            }
                        }
                        else if(qName.equals("masks"))
                        {
                            // The mask sample is saved before being attached and updated.
                            // maskColor is cleared so a later colorImage falls back to color.
                            maskSample.save(ColorcatchApplication.getInstance().daoSession);
                            message = "We set Photo MaskColorSample harmony " + maskSample.getHarmony();
                            photo.setMaskColorSample(maskSample);
                            maskSample.update();
                            maskColor = null;

                        }
                        else if(qName.equals("mask"))
                        {
                            // Attaches the texture read inside this mask, or null, since the mask
                            // start tag cleared it.
                            maskColor.setTexture(texture);
                            maskSample.addColor(maskColor);
                        }
                        if(qName.equals("photo"))
                        {
                            // New photos are attached to the DAO session before they are collected
                            // for the project.
                            if(photo.isNew())
                            {
                                photo.attach(ColorcatchApplication.getInstance().daoSession);
                            }
                            message = "Photo : " + photo.getImageURL() + " -- voice note url is : " + project.getVoiceNoteURL();
                            if(photos == null)
                            {
                                photos = new ArrayList<Photo>();
                            }
                            photos.add(photo);
                            // Cleared so the shared field does not carry this photo into the next
                            // one.
                            photo = null;
                        }
                    }
                    // inPhoto is cleared even when readFromXml returned null; children of such a
                    // photo are skipped until this tag.
                    if(qName.equals("photo"))
                    {
                        inPhoto = false;
                    }
                }

                // Sample and color tags are handled outside photos, or inside photos that parsed.
                if(!inPhoto || photo != null)
                {
                    if(qName.equals("color"))
                    {
                        // Each color takes the texture read inside it; the color start tag cleared
                        // texture.
                        color.setTexture(texture);
                        colorSample.addColor(color);
                    }
                    else if(qName.equals("colorSample"))
                    {
                        // Project-level samples are saved only when the project does not already
                        // contain them; photo-level samples are always saved.
                        if((!inPhoto && !project.containsSample(colorSample)) || photo != null)
                        {
                            //save sample
                            colorSample.save(ColorcatchApplication.getInstance().daoSession);
                            colorSample.resetColors();
                            // The harmony name comes from countColors() after resetColors(), and
                            // colorCount is set to 0 before update() stores both.
                            colorSample.setHarmony(HarmonyHelper.getHarmonyName(colorSample.countColors()));
                            colorSample.setColorCount(0);
                            colorSample.update();
                            if(!inPhoto)
                            {
                                message = "We set Project ColorSample harmony " + colorSample.getHarmony();
                                if(colorSamples == null)
                                {
                                    colorSamples = new ArrayList<ColorSample>();
                                }
                                colorSamples.add(colorSample);
                            }
                            else
                            {
                                photo.setColorSample(colorSample);
                            }
                        }
                    }
                    else if(qName.equals("colorImage"))
                    {
                        // Handled only when the start tag enabled collection, which happens only
                        // for a swatch color without an image.
                        if(buffer != null && canReceiveData)
                        {
                            SwatchColor swatchColor = null;
                            canReceiveData = false;
                            // With an empty format, texturePath keeps the null set at the start
                            // tag, so nothing is written.
                            if(StringUtils.isNotEmpty(format))
                            {
                                if(maskColor != null)
                                {
                                    swatchColor = maskColor.resolveSwatchColor();
                                }
                                else if(color != null)
                                {
                                    swatchColor = color.resolveSwatchColor();
                                }
                                String candidatePath = null;
                                if(swatchColor != null)
                                {
                                    // Built from "imports/textures/", FileUtils.toSafeFileName of
                                    // the swatch name followed by the color name, then "." and the
                                    // format.
                                    candidatePath = "imports/textures/" + FileUtils.toSafeFileName(swatchColor.getPage().getSwatch().getName()+ swatchColor.getName()) + "." + format;
                                }
                                if(candidatePath != null && isWithinFilesDir(candidatePath))
                                {

                                    texturePath = candidatePath;
                                    // The swatch color records the image path before the file is
                                    // written.
                                    swatchColor.setImage(texturePath);
                                    swatchColor.update();
                                }
                                else
                                {
                                    texturePath = null;
                                }
                            }
                            if(texturePath != null)
                            {
                                message = "Trying to save file with path : " + texturePath + " -- datas = \n" + buffer;
                                FileUtils.saveData(buffer.toString(), texturePath);
                                // Marks on the application instance that texture files were
                                // written during import.
                                ColorcatchApplication.getInstance().hasImportedTextures = true;
                            }
                        }
                    }
                    else if(qName.equals("texture"))
                    {
                        // Only textures that findFromAttributes could not match reach here with
                        // collection on.
                        if(buffer != null && canReceiveData)
                        {
                            String textureFile = null;
                            canReceiveData = false;
                            if(StringUtils.isNotEmpty(format))
                            {
                                // Named from the texture's group name followed by its own name,
                                // inside "imports/textures/".
                                String candidateFile = "imports/textures/" + FileUtils.toSafeFileName(texture.getGroup().getName() + texture.getName()) + "." + format;
                                if(isWithinFilesDir(candidateFile))
                                {
                                    textureFile = candidateFile;
                                    texture.setImageURL(textureFile);
                                    texture.update();
                                }
                            }
                            if(textureFile != null)
                            {
                                message = "Trying to save file with path : " + textureFile + " -- datas = \n" + buffer;
                                FileUtils.saveData(buffer.toString(), textureFile);
                                ColorcatchApplication.getInstance().hasImportedTextures = true;
                            }
                        }
                    }
                }
                // Contact and voice note data apply only to new projects and projects with a
                // location, matching the start tag's condition.
                if(project.isNew() || (project.projectLocation != null))
                {
                    if(qName.equals("contact"))
                    {
                        // A location project stores the sanitized text. Otherwise the first parsed
                        // contact is looked up only when READ_CONTACTS is granted, and a result of
                        // -1 leaves the contact id unset.
                        String contact = StringUtils.sanitize(buffer.toString());
                        if(project.projectLocation != null)
                        {
                            project.projectLocation.setContact(contact);
                        }
                        else
                        {
                            ContactLookup contactLookup = ContactLookupFactory.parse(contact).first();
                            if(PermissionChecker.isGranted(ColorcatchApplication.getAppContext(), PermissionEnum.READ_CONTACTS))
                            {
                                long ret = ContactLookup2.findContactId(contactLookup);
                                if(ret != -1)
                                {
                                    project.setContactId(ret);
                                }
                            }
                        }
                        canReceiveData = false;
                    }
                    else if(qName.equals("voiceNote"))
                    {
                        canReceiveData = false;
                        if(buffer != null)
                        {
                            String path;
                            if(project.isNew() || (project.projectLocation != null))
                            {
                                // A new project named "Kitchen" writes "temp_Kitchen.m4a"; at the
                                // project end tag the file is renamed after the project id.
                                path = "temp_" + project.getName() + ".m4a";
                                if(project.projectLocation != null && isWithinFilesDir(path))
                                {
                                    project.projectLocation.setVoiceNotePath(path);
                                }
                            }
                            else
                            {
                                path = project.getProjectId() + ".m4a";
                                project.setVoiceNoteURL(path);
                            }
                            // The voice note is written only when its path resolves inside the
                            // files directory.
                            if(isWithinFilesDir(path))
                            {
                                FileUtils.saveData(buffer.toString(), path);
                            }
                        }
                    }
                }
                if(qName.equals("project"))
                {
                    // An existing project without a location and with no samples and no photos is
                    // dropped: inProject is cleared and nothing is saved.
                    if(colorSamples == null || colorSamples.isEmpty())
                    {
                        if(photos == null || photos.isEmpty())
                        {
                            //no sample, no photos, then do not import
                            if(!project.isNew() && (project.projectLocation == null))
                            {
                                inProject  = false;
                                return;
                            }
                        }
                    }
                    //we save
                    if(projects == null)
                    {
                        projects = new ArrayList<Project>();
                    }
                    if(project.isNew())
                    {
                        inLinkedProject = false;
                        // The DAO's g is called before the rename, which builds its target from
                        // getProjectId().
                        ColorcatchApplication.getInstance().daoSession.getProjectDao().g(project);
                        String path = "temp_" + project.getName() + ".m4a";
                        if(FileUtils.exists(path))
                        {
                            String fullPath = project.getProjectId() + ".m4a";
                            // Moves the temporary voice note, for example to "42.m4a" for project
                            // id 42, and records that name as the voice note URL.
                            File oldPath = ColorcatchApplication.getAppContext().getFileStreamPath(path);
                            File newPath = ColorcatchApplication.getAppContext().getFileStreamPath(fullPath);
                            oldPath.renameTo(newPath);
                            project.setVoiceNoteURL(fullPath);
                        }
                    }
                    else if(project.projectLocation != null)
                    {
                        //treat project location
                        inLinkedProject = true;
                        if(linkedProjects == null)
                        {
                            linkedProjects = new ArrayList<Project>();
                        }
                        linkedProjects.add(project);
                    }
                    if(colorSamples != null && !colorSamples.isEmpty())
                    {
                        // Each project-level sample is given the project's id as its parent and
                        // updated before the project's cached samples are reset.
                        for(ColorSample colorSample : colorSamples)
                        {
                            colorSample.setParentId(project.getProjectId());
                            colorSample.update();
                        }
                        project.resetColorSamples();
                    }
                    if(photos != null && !photos.isEmpty())
                    {
                        // Each photo is linked to the project and updated. A loadPhoto exception
                        // is ignored so the remaining photos are still processed.
                        for(Photo photo : photos)
                        {
                            if (project != null)
                            {
                                photo.setProject(project);
                                photo.update();
                                project.resetPhotos();
                            }
                            try {
                                PaintingProcessor.loadPhoto(photo);
                            } catch (Exception e) {
                                // ignored
                            }
                        }
                    }
                    // A project that isNew() still reports as new is neither updated nor added to
                    // projects.
                    if(!project.isNew())
                    {
                        project.update();
                        projects.add(project);
                    }
                    // The application's project list is reloaded after each project end, then
                    // project handling stops until the next project tag.
                    ColorcatchApplication.getInstance().loadProjects();
                    inProject  = false;
                }
            }
        }
        else if(qName.equals("renritoExchangeDocument"))
        {
            inExchangeDocument = false;
        }
    }
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
    {
        // Nothing is handled until the root exchange-document element has opened.
        if(inDocument)
        {
            if(inExchangeDocument)
            {
                String message = "startElement - " + qName + " -- isProject " + inProject + " -- isPhoto " + inPhoto;
                if (inProject)
                {
                    if(!inPhoto)
                    {
                        // readFromXml may return null; inPhoto is still set so that photo's
                        // children are ignored.
                        if (qName.equals("photo"))
                        {
                            inPhoto = true;
                            photo = Photo.readFromXml(attributes, project);
                            if(photo != null)
                            {
                                message = String.format("We have photo %s with image url %s", photo.getName(), photo.getImageURL());
                            }
                        }
                    }
                    if(inPhoto)
                    {
                        if(photo != null)
                        {
                            if(qName.equals("photoImageData") || qName.equals("photoMaskData"))
                            {
                                // Photo image and mask data both start a new buffer and record the
                                // declared format.
                                format = StringUtils.normalize(attributes.getValue("format"));
                                canReceiveData = true;
                                buffer = new StringBuilder();
                                message = "We are ready to receive image -- canTreatDatas is " + canReceiveData;
                            }
                            else if(qName.equals("masks"))
                            {
                                maskSample = ColorSample.createDefault();
                            }
                            else if(qName.equals("mask"))
                            {
                                // texture and texturePath are cleared so a previous mask's texture
                                // does not carry into this one.
                                maskColor = Color.fromXml(attributes, true);
                                texture = null;
                                texturePath = null;
                            }
                        }
                    }
                    if(!inPhoto || photo != null)
                    {
                        if (qName.equals("colorSample"))
                        {
                            // The sample is built knowing whether it belongs to a photo or to the
                            // project.
                            colorSample = ColorSample.fromXmlAttributes(attributes, inPhoto, inProject);
                        } else if (qName.equals("color"))
                        {
                            //here we read the color
                            color = Color.fromXml(attributes, false);
                            // Cleared so a color without its own texture element gets null at its
                            // end tag.
                            texture = null;
                        }
                        else if (qName.equals("texture"))
                        {
                            // A known texture is reused without collecting data; only an unknown
                            // one is created and its text payload collected.
                            texture = Texture.findFromAttributes(attributes);
                            if(texture == null)
                            {
                                texture = Texture.createFromAttributes(attributes);
                                canReceiveData = true;
                                buffer = new StringBuilder();
                                format = StringUtils.normalize(attributes.getValue("format"));
                            }
                        }
                        else if(qName.equals("colorImage"))
                        {
                            SwatchColor swatchColor = null;
                            // maskColor is non-null only between a mask start tag and the end of
                            // its masks block; otherwise the current color is used.
                            if(maskColor != null)
                            {
                                swatchColor = maskColor.resolveSwatchColor();
                            }
                            else
                            {
                                swatchColor = color.resolveSwatchColor();
                            }

                            if(swatchColor != null)
                            {
                                boolean canTreat = false;
                                // Data is collected only when the swatch color has no image yet,
                                // so an existing image is kept.
                                if(StringUtils.isEmpty(swatchColor.getImage()))
                                {
                                    canTreat = true;
                                }
                                if(canTreat)
                                {
                                    canReceiveData = true;
                                    format = StringUtils.normalize(attributes.getValue("format"));
                                    buffer = new StringBuilder();
                                    texturePath = null;
                                }
                            }
                        }
                    }
                    if(project.isNew() || (project.projectLocation != null))
                    {
                        // Voice note and contact text are collected only for projects that
                        // endElement will process.
                        if(qName.equals("voiceNote") || (qName.equals("contact")))
                        {
                            canReceiveData = true;
                            buffer = new StringBuilder();
                        }
                    }
                }
                else
                {
                    if(qName.equals("project"))
                    {
                        // Starts a new project and clears photo, colorSamples and photos so the
                        // previous project's items are not linked to it; projects and
                        // linkedProjects keep accumulating.
                        inProject = true;
                        project = Project.fromImportAttributes(attributes);
                        photo = null;
                        colorSamples = null;
                        photos = null;
                    }
                }
            }
            else if(qName.equals("renritoExchangeDocument"))
            {
                // Opening the root element enables all other start-tag handling.
                inExchangeDocument = true;
            }
        }
    }
}
