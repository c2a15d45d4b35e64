/*
 * Holds one photo of a project: its stored row (name, dates, image file name, signature and
 * foreign keys to a project and two color samples) plus in-memory bitmaps, actions and relation
 * caches. The to-one getters load related rows lazily through the session and remember which key
 * they loaded, while the setters change object and key together under the object lock. attach
 * saves both color samples before inserting or updating the photo itself, and update and delete
 * need the DAO that setSession supplies. Static helpers build new photos for a project or from XML
 * attributes, naming them from photo counts and creation timestamps, and writeXml exports the
 * photo with its image files and samples.
 */
package com.renrito.colorcatch.datamodel;

import android.graphics.Bitmap;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colordesign.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.DaoException;
import org.xml.sax.Attributes;
import org.xmlpull.v1.XmlSerializer;

import unnamed.AbstractDao;
import unnamed.Action;
import unnamed.FileUtils;
import unnamed.QueryBuilder;
import unnamed.StringUtils;

public class Photo {

    public Long id;
    public String name;
    public Date creationDate;
    public Date modificationDate;
    /**
     * Base file name: writeXml reads the image as imageURL.png and the mask as imageURL_mask.png
     * in the app's files directory.
     */
    public String imageURL;
    public String photoSignature;
    /**
     * Primitive, so a photo always has a project id; it is 0 until set.
     */
    public long projectId;
    public Long colorSampleId;
    public Long maskColorSampleId;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient PhotoDao myDao;

    public Project project;
    /**
     * Key of the project last loaded; getProject reloads whenever this differs from projectId.
     */
    public transient Long projectIdCache;
    public ColorSample colorSample;
    /**
     * Same role for colorSampleId, and the next field for maskColorSampleId.
     */
    public transient Long colorSampleIdCache;
    public ColorSample maskColorSample;
    public transient Long maskColorSampleIdCache;
    /**
     * Actions and the three bitmaps are not columns; PhotoDao never binds or reads them.
     */
    public ArrayList<Action> actions;
    public Bitmap image;
    public Bitmap mask;
    public Bitmap thumbnail;


    public Photo(Long id, String name, Date creationDate, Date modificationDate, String imageURL, String photoSignature, long projectId, Long colorSampleId, Long maskColorSampleId) {
        this.id = id;
        this.name = name;
        this.creationDate = creationDate;
        this.modificationDate = modificationDate;
        this.imageURL = imageURL;
        this.photoSignature = photoSignature;
        this.projectId = projectId;
        this.colorSampleId = colorSampleId;
        this.maskColorSampleId = maskColorSampleId;
    }

    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }


    public Date getModificationDate() {
        return this.modificationDate;
    }

    public void setModificationDate(Date modificationDate) {
        this.modificationDate = modificationDate;
    }


    public Photo() {
    }

    public Date getCreationDate() {
        return this.creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageURL() {
        return this.imageURL;
    }


    public String getPhotoSignature() {
        return this.photoSignature;
    }

    public void setPhotoSignature(String photoSignature) {
        this.photoSignature = photoSignature;
    }


    /** To-one relationship, resolved on first access. */
    public ColorSample getColorSample() {
        // A load happens only when nothing is cached yet or colorSampleId has changed since the
        // last load, for example after setColorSampleId; otherwise the remembered sample is
        // returned without a query.
        Long __key = this.colorSampleId;
        if (colorSampleIdCache == null || !colorSampleIdCache.equals(__key)) {
            if (daoSession == null) {
                // Without a session there is no DAO to load from, so a detached photo cannot
                // resolve the relation.
                throw new DaoException("Entity is detached from DAO context");
            }
            ColorSampleDao targetDao = daoSession.getColorSampleDao();
            ColorSample colorSampleNew = targetDao.load(__key);
            // Object and cache key are set together under the lock, so another thread never sees a
            // key paired with a different sample.
            synchronized (this) {
                colorSample = colorSampleNew;
            	colorSampleIdCache = __key;
            }
        }
        return colorSample;
    }

    public Long getColorSampleId() {
        return colorSampleId;
    }

    public void setColorSampleId(Long colorSampleId) {
        this.colorSampleId = colorSampleId;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public Long getMaskColorSampleId() {
        return maskColorSampleId;
    }
    
    public void setMaskColorSampleId(Long maskColorSampleId) {
        this.maskColorSampleId = maskColorSampleId;
    }
    
    /** To-one relationship, resolved on first access. */
    public ColorSample getMaskColorSample() {
        Long __key = this.maskColorSampleId;
        // Same lazy resolution as getColorSample, keyed on maskColorSampleId.
        if (maskColorSampleIdCache == null || !maskColorSampleIdCache.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ColorSampleDao targetDao = daoSession.getColorSampleDao();
            ColorSample maskColorSampleNew = targetDao.load(__key);
            synchronized (this) {
                maskColorSample = maskColorSampleNew;
            	maskColorSampleIdCache = __key;
            }
        }
        return maskColorSample;
    }
    
    /** To-one relationship, resolved on first access. */
    public Project getProject() {
        long __key = this.projectId;
        // The primitive key is boxed for equals, so a cached 5 matches a projectId of 5 and no
        // reload happens.
        if (projectIdCache == null || !projectIdCache.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ProjectDao targetDao = daoSession.getProjectDao();
            Project projectNew = targetDao.load(__key);
            synchronized (this) {
                project = projectNew;
            	projectIdCache = __key;
            }
        }
        return project;
    }
    
    public Project getProjectOrNull() {
        // A photo without an id looks its project up by id directly; a stored photo that is
        // detached gets null instead of the DaoException.
        if(isNew()) {
            return Project.findById(getProjectId());
        } 
        try {
            return getProject();
        } catch (DaoException e) {
            return null;
        }
    }    
    
    public ColorSample getPaletteSample() {
        if(this.colorSampleId == null) {
            // With no sample id, for example for a sample that was never saved, the in-memory
            // object is returned as is without going to the database.
            return colorSample;
        } 
        return getColorSample();
    }    
    
    public ColorSample getMaskSample() {
        // Same rule as getPaletteSample, for the mask sample.
        if(this.maskColorSampleId == null) {
            return maskColorSample;
        } 
        return getMaskColorSample();
    }  
    
    public boolean isNew() {
        // Several methods skip update when this is true, since there is no row to write to.
        return id == null;
    }

    /** Assigns the next free numbered default name within the project. */
    public void assignDefaultName() {
        String baseName = ColorcatchApplication.getAppContext().getString(R.string.project_photo);
        int number = 1;

        Project project = getProjectOrNull();
        if (project != null) {
            int found = 0;
            // number ends one past the largest purely numeric suffix seen. With base name B and
            // photos B2, B5 and Sky, number goes 1, then 3, then 6 and stays 6, giving B6; a name
            // such as B2a does not count because its suffix is not all digits.
            for (Photo photo : project.getPhotos()) {
                if (photo.getName().startsWith(baseName) && photo.getName().substring(baseName.length()).matches("[0-9]+")) {
                    String numberPart = photo.getName().substring(baseName.length());
                    found = Integer.parseInt(numberPart);
                }
                if(found >= number) {
                    number = found + 1;
                }
            }
        }

        // Without a project, or with no matching names, the result is the base name followed by 1.
        setName(baseName+number);
    }

    public void setProject(Project project) {
        // projectId maps to a NOT NULL column, so a null project is refused.
        if (project == null) {
            throw new DaoException("To-one property 'projectId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.project = project;
            // The cache key is set to the new id so the next getProject returns this object
            // instead of reloading.
            projectId = project.getProjectId();
            projectIdCache = projectId;
        }
    }


    public void setMaskColorSample(ColorSample maskColorSample) {
        synchronized (this) {
            this.maskColorSample = maskColorSample;
            // A sample without an id leaves maskColorSampleId null, so getMaskSample
            // still returns the in-memory object.
            maskColorSampleId = maskColorSample == null ? null : maskColorSample.getId();
            maskColorSampleIdCache = maskColorSampleId;
        }
    }

    public void setColorSample(ColorSample colorSample) {
        synchronized (this) {
            this.colorSample = colorSample;
            // Clearing the sample clears the key too; a sample with no id leaves the key null,
            // which makes getPaletteSample return this object without loading.
            colorSampleId = colorSample == null ? null : colorSample.getId();
            colorSampleIdCache = colorSampleId;
        }
    }

    public long getProjectId() {
        return projectId;
    }


    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

    public String toText(String deviceUU, String timeString) {
        // The signature is created only once, from the device identifier, the word photo and the
        // time string, and saved if the photo already has a row; later calls return the same
        // value.
        if(StringUtils.isEmpty(new String[]{photoSignature})) {
            photoSignature = deviceUU+"photo"+timeString;
            if(!isNew()) {
                update();
            }
        }

        return photoSignature;
    }

    /** Moves this photo to the project of that name, when there is one. */
    public void reassignTo(String projectName) {
        QueryBuilder<Project> queryBuilder = ColorcatchApplication.getInstance().daoSession.getProjectDao().i();
        queryBuilder.a(ProjectDao.Properties.Name.a(projectName));
        List<Project> projects = queryBuilder.d();
        // With no project found the photo is left unchanged; otherwise the first result becomes
        // its project and is written with update, which needs an attached DAO.
        if (!projects.isEmpty()) {
            setProject(projects.get(0));
            update();
        }
    }

    public static boolean containsModificationDate(List<Photo> photos, Date modificationDate) {
        String text = "Check modification date "+StringUtils.formatDate(modificationDate);
        // A null or empty list never matches. Each photo in the list needs a non-null modification
        // date, since equals is called on it.
        if(photos == null || photos.isEmpty()) {
            return false;
        }
        for(Photo photo : photos) {
            String text2 = "-- compare to modification date "+StringUtils.formatDate(photo.getModificationDate());
            // Date equality compares milliseconds, so dates one millisecond apart do not match.
            if(photo.getModificationDate().equals(modificationDate)) {
                return true;
            }
        }
        return false;
    }

    public static List<Photo>  findBySignature(List<Photo> photos, String signature) {
        String text = "We compare imported photo signature "+signature;
        List<Photo> filteredPhotos = new ArrayList<>();
        // A null list gives an empty result, not null.
        if(photos == null) {
            return filteredPhotos;
        }
        for(Photo photo : photos) {
            String text2 = "with actual photo signature "+signature;
            // Photos without a signature never match.
            if(photo.getPhotoSignature() != null && photo.getPhotoSignature().equals(signature)) {
                filteredPhotos.add(photo);
            }
        }

        return filteredPhotos;
    }

    public static Photo readFromXml(Attributes atts, Project project) {

        String signature = atts.getValue("photoSignature");
        Date modificationDate = StringUtils.parseDate(atts.getValue("modificationDate"));

        List<Photo> photos = null;
        // A new project has no stored photos to compare against, so every photo in the XML is
        // built.
        if(!project.isNew()) {
            photos = Photo.findBySignature(project.getPhotos(), signature);
        }
        // For a stored project null is returned when one of its photos has the same signature and
        // the same modification date; a same-signature photo with a different date still yields a
        // new photo.
        if(!project.isNew() && (photos == null || (!photos.isEmpty() && Photo.containsModificationDate(photos, modificationDate)))) {
            return null;
        }

        // The photo returned has no id, project id or samples; only the name, the dates, the
        // signature and the image file name are set here.
        Photo photo = new Photo();
        photo.setPhotoSignature(signature);
        photo.setCreationDate(StringUtils.parseDate(atts.getValue("creationDate")));
        photo.setModificationDate(modificationDate);
        String photoName = atts.getValue("name");
        if(StringUtils.isNotEmpty(new String[]{photoName})) {
            photo.setName(photoName);
        } else {
            // A missing or empty name falls back to the count-based default for the project.
            photo.setName(Photo.createDefaultName(project));
        }
        // creationDate must already be set, because createUniqueName reads its time.
        photo.setImageURL(Photo.createUniqueName(photo));

        return photo;
    }

    public void deleteWithFiles(String storageFolderPath) {
        // Both samples go first, with their colors, then the image file at storageFolderPath plus
        // imageURL, then the row; each step needs an attached session or DAO.
        if(this.getColorSample() != null) {
            this.getColorSample().deleteWithColors();
        }
        if(this.getMaskColorSample() != null) {
            this.getMaskColorSample().deleteWithColors();
        }
        FileUtils.deleteFile(storageFolderPath + this.getImageURL());
        this.delete();
    }

    public static String createUniqueName(Photo photo) {
        // Built from the creation time in milliseconds. If stored image URLs already contain it,
        // the count of those rows is appended: creation time 1700 with two matching rows gives
        // Photo_1700_2.
        String name = "Photo_"+photo.getCreationDate().getTime();
        QueryBuilder<Photo> query = ColorcatchApplication.getInstance().daoSession.getPhotoDao().queryBuilder();
        query.where(PhotoDao.Properties.ImageURL.like("%"+name+"%"));
        List<Photo> photos = query.list();
        if(photos != null && !photos.isEmpty()) {
            name = name+"_"+photos.size();
        }

        return name;
    }


    public void resetActions() {
        ColorcatchApplication application = ColorcatchApplication.getInstance();
        // The file name comes from the application's current photo, which need not be this one.
        final File directory = new File(ColorcatchApplication.getAppContext().getFilesDir(), application.currentPhoto.getImageURL()+"_actions.dat");
        if(directory.exists()) {
            directory.delete();
        }
        application.paintingProcessor.resetMask(true);
        if(!isNew()) {
            update();
        }
    }

    public static String createDefaultName(Project project) {
        int numberPhotos = 1;
        // Count-based: a project with three photos gives the base name plus 4, and no project or
        // no photos gives the base name plus 1.
        if(project != null && project.getPhotos() != null && !project.getPhotos().isEmpty()) {
            numberPhotos += project.getPhotos().size();
        }
        return ColorcatchApplication.getAppContext().getString(R.string.project_photo)+numberPhotos;
    }

    public static Photo createForProject(Project project) {
        Date modificationDate = new Date();
        Photo photo = new Photo();
        // Both dates share one timestamp; the creation date is set before createUniqueName reads
        // it.
        photo.setCreationDate(modificationDate);
        photo.setModificationDate(modificationDate);
        photo.setName(createDefaultName(project));
        photo.setImageURL(Photo.createUniqueName(photo));
        return photo;
    }

    public void writeXml(XmlSerializer xmlSerializer) {
        try {
            xmlSerializer.startTag("", "photo");
            xmlSerializer.attribute("", "name", StringUtils.sanitize(this.getName()));
            xmlSerializer.attribute("", "creationDate", StringUtils.formatDate(this.getCreationDate()));
            // getOrInitModificationDate may assign the current time and save the photo, so
            // exporting can write to the database.
            xmlSerializer.attribute("", "modificationDate", StringUtils.formatDate(this.getOrInitModificationDate()));
            xmlSerializer.attribute("", "photoSignature", this.getPhotoSignature());

            /** Photo Image */
            xmlSerializer.startTag("", "photoImageData");
            xmlSerializer.attribute("", "format", "png");
            // The image and mask files are read from the app's files directory and their encoded
            // contents become the element text.
            String filePath = (ColorcatchApplication.getAppContext().getFilesDir().getAbsolutePath()) + File.separator;
            xmlSerializer.text(StringUtils.encodeFile(filePath + this.getImageURL()+".png"));
            xmlSerializer.endTag("", "photoImageData");
            /** Photo Mask */
            xmlSerializer.startTag("", "photoMaskData");
            xmlSerializer.attribute("", "format", "png");
            xmlSerializer.text(StringUtils.encodeFile(filePath + this.getImageURL()+"_mask.png"));
            xmlSerializer.endTag("", "photoMaskData");

            // Export needs a mask sample, so a missing one is made as a duplicate of the palette
            // sample and saved first. The mask is then written with true and the palette with
            // false.
            if(this.getMaskSample() == null) {
                ColorSample source = this.getPaletteSample();
                this.setMaskColorSample(ColorSample.duplicate(source));
                this.update();
            }

            this.getMaskSample().writeXml(xmlSerializer, true);
            this.getPaletteSample().writeXml(xmlSerializer, false);
            xmlSerializer.endTag("", "photo");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public Date getOrInitModificationDate() {
        // The date is assigned on the first read that finds it null and saved if the photo has a
        // row; later reads return the same value.
        if(this.modificationDate == null) {
            this.modificationDate = new Date();
            if(!isNew()) {
                this.update();
            }
        }
        return this.modificationDate;
    }

    public void setSession(DaoSession session) {
        daoSession = session;
        // A null session clears both, leaving the photo detached so update and delete throw.
        myDao = session != null ? session.getPhotoDao() : null;
    }

    public void attach(DaoSession daoSession) {
        AbstractDao dao = daoSession.getPhotoDao();
        if(this.colorSample != null) {
            // Only the palette sample drops null swatch colors before saving; the mask sample is
            // saved as it is.
            this.colorSample.removeNullSwatchColors(false);
            this.colorSample.save(daoSession);
        }
        // Setting the same sample again copies its id, as it stands after saving, into
        // colorSampleId, so the photo row written below refers to it.
        this.setColorSample(this.colorSample);
        if(this.maskColorSample != null) {
            this.maskColorSample.save(daoSession);
        }
        this.setMaskColorSample(this.maskColorSample);

        // A photo without an id is inserted, which sets its id; one with an id is updated, which
        // needs myDao from setSession.
        if(this.isNew()) {
            dao.insert(this);
        } else {
            this.update();
        }
    }
}
