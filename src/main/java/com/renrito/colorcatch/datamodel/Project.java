/*
 * Represents one project row together with its photos and color samples, and moves it between the
 * database, the device location and an XML exchange format. Photos and samples load lazily through
 * the attached DaoSession and stay cached until reset. update, delete and refresh need
 * attachDaoSession to have been called first, otherwise they throw DaoException. Export runs
 * toText first, which assigns a UUID if one is missing, then writeXml, which also refreshes and
 * saves the modification date. Import goes the other way: fromImportAttributes matches by UUID and
 * either stages an incoming ProjectLocation on an existing project or builds a new unsaved one.
 */
package com.renrito.colorcatch.datamodel;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.renrito.colorcatch.ColorcatchApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.greendao.DaoException;
import org.xml.sax.Attributes;
import org.xmlpull.v1.XmlSerializer;

import rebus.permissionutils.PermissionEnum;

import unnamed.AbstractDao;
import unnamed.ContactLookup2;
import unnamed.ExchangeXmlUtils;
import unnamed.FileUtils;
import unnamed.PermissionChecker;
import unnamed.ProjectLocation;
import unnamed.QueryBuilder;
import unnamed.StringUtils;

/**
 * Fields are public and are also reached through getters and setters. ProjectDao reads and writes
 * the sixteen column-backed fields through those accessors, while colorSamples, photos and
 * projectLocation have no PROJECT column.
 */
public class Project {

    /**
     * Row key. It is null until the first insert, which is what isNew tests, and
     * ProjectDao.updateKeyAfterInsert fills it with the new row id.
     */
    public Long projectId;

    public String name;

    /**
     * Both dates are stored as milliseconds since the epoch in INTEGER columns.
     */
    public Date creationDate;
    /**
     * During import it is compared for exact equality to decide whether an incoming location is
     * staged. refreshModificationDate, updateFromLocation and a successful geocode set it to now.
     */
    public Date modificationDate;
    public Long contactId;
    public String locationStreet1;
	public String locationStreet2;
    public String locationCP;
    public String locationCity;
	public String locationState;
    /**
     * Holds a country code: geocodeLocation stores Address.getCountryCode here, and getFullAddress
     * turns it into a display name through Locale.
     */
    public String locationCountry;
    public Double locationLatitude;
    public Double locationLongitude;
    public String notes;
	public String voiceNoteURL;
	public String projectUUID;

    /**
     * Lazy cache filled by getColorSamples; null means not loaded yet.
     */
    public List<ColorSample> colorSamples;

	public List<Photo> photos;

	/**
	 * Has no PROJECT column. fromImportAttributes sets it to the incoming location when an
	 * existing project's modification date differs, and to null when the dates match.
	 */
	public ProjectLocation projectLocation;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient ProjectDao projectDao;

	/**
	 * Leaves every field null, so the project counts as new and stays detached until
	 * attachDaoSession is called.
	 */
	public Project() {

    }

	/**
	 * Parameters follow the column order used by ProjectDao.readEntity. The constructor does not
	 * attach a DAO session.
	 */
	public Project(Long projectId, String name, Date creationDate, Date modificationDate,
			Long contactId, String locationStreet1, String locationStreet2,
			String locationCP, String locationCity, String locationState,
			String locationCountry, Double locationLatitude,
			Double locationLongitude, String notes, String voiceNoteURL,
			String projectUUID) {
		super();
		this.projectId = projectId;
		this.name = name;
		this.creationDate = creationDate;
		this.modificationDate = modificationDate;
		this.contactId = contactId;
		this.locationStreet1 = locationStreet1;
		this.locationStreet2 = locationStreet2;
		this.locationCP = locationCP;
		this.locationCity = locationCity;
		this.locationState = locationState;
		this.locationCountry = locationCountry;
		this.locationLatitude = locationLatitude;
		this.locationLongitude = locationLongitude;
		this.notes = notes;
		this.voiceNoteURL = voiceNoteURL;
		this.projectUUID = projectUUID;
	}

    public Date getCreationDate() {
        return creationDate;
    }

	public String getLocationStreet1() {
		return locationStreet1;
	}

    public String getLocationStreet2() {
		return locationStreet2;
	}

    public String getLocationCP() {
        return locationCP;
    }

    public String getLocationCity() {
		return locationCity;
	}

    public String getLocationState() {
		return locationState;
	}

    public String getLocationCountry() {
		return locationCountry;
	}

    /**
     * Loads the project's photos once through PhotoDao.findByProjectId and caches them until
     * resetPhotos. The query runs outside the lock, so two threads may both query, but the
     * re-check inside synchronized keeps only the first list assigned.
     */
    public List<Photo> getPhotos() {
		if (photos == null) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			PhotoDao targetDao = daoSession.getPhotoDao();
			List<Photo> photosNew = targetDao.findByProjectId(projectId);
			synchronized (this) {
				if (photos == null) {
					photos = photosNew;
				}
			}
		}
		return photos;
	}

	public Date getModificationDate() {
		return modificationDate;
	}

	/**
	 * Stamps the project with the current time, saves it when it already has a row, and returns
	 * the new date. writeXml calls this, so every export changes the stored modification date.
	 */
	public Date refreshModificationDate() {
		// A Date is never equal to the String "", so this test passes for every value, null
		// included.
		if(modificationDate == null || !"".equals(modificationDate)){

			this.modificationDate = new Date();

			// Only a project with an id is written back; a new one keeps the date in memory until
			// it is inserted.
			if (!isNew())
				update();
		}

		return modificationDate;
	}

	public String getName() {
		return name;
	}

	public String getProjectUUID() {
		return projectUUID;
	}

	public String getVoiceNoteURL() {
		return voiceNoteURL;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public void setProjectId(Long projectId) {
		this.projectId = projectId;
	}

	public void setLocationCity(String locationCity) {
		this.locationCity = locationCity;
	}

	public Long getContactId() {
		return contactId;
	}

	public Long getProjectId() {
		return projectId;
	}

	public void setLocationStreet2(String locationStreet2) {
		this.locationStreet2 = locationStreet2;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Double getLocationLatitude() {
		return locationLatitude;
	}

	public Double getLocationLongitude() {
		return locationLongitude;
	}

	public String getNotes() {
		return notes;
	}

	/**
	 * True until an insert has assigned projectId.
	 */
	public boolean isNew(){
		return (projectId == null);
	}

	/** Resets the to-many relationship 'colorSamples', so that the next access queries it again. */
	public synchronized void resetColorSamples() {
		colorSamples = null;
	}

	/**
	 * Clears street, postcode, city and country only; state, coordinates and notes keep their
	 * values, and nothing is saved.
	 */
	public void clearLocation() {
		setLocationStreet1(null);
		setLocationStreet2(null);
		setLocationCP((String) null);
		setLocationCity((String) null);
		setLocationCountry(null);
	}

	/** Resets the to-many relationship 'photos', so that the next access queries it again. */
	public synchronized void resetPhotos() {
		photos = null;
	}

	/** Updates this entity through its DAO. Entity must be attached to an entity context. */
	public void update() {
		if (projectDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		projectDao.k(this);
	}

    /**
     * Uses the same once-only lazy loading as getPhotos, through ColorSampleDao.queryByProjectId;
     * resetColorSamples forces a fresh query.
     */
    public List<ColorSample> getColorSamples() {
		if (colorSamples == null) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			ColorSampleDao targetDao = daoSession.getColorSampleDao();
			List<ColorSample> colorSamplesNew = targetDao.queryByProjectId(projectId);
			synchronized (this) {
				if (colorSamples == null) {
					colorSamples = colorSamplesNew;
				}
			}
		}
		return colorSamples;
	}

	public void setLocationCountry(String locationCountry) {
		this.locationCountry = locationCountry;
	}

    public void setLocationState(String locationState) {
		this.locationState = locationState;
	}

    public void setModificationDate(Date modificationDate) {
		this.modificationDate = modificationDate;
	}

	public void setLocationStreet1(String locationStreet1) {
		this.locationStreet1 = locationStreet1;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public void setProjectUUID(String projectUUID) {
		this.projectUUID = projectUUID;
	}

	public void setVoiceNoteURL(String voiceNoteURL) {
		this.voiceNoteURL = voiceNoteURL;
	}

	public void setLocationLatitude(Double locationLatitude) {
		this.locationLatitude = locationLatitude;
	}

	public void setLocationCP(String locationCP) {
		this.locationCP = locationCP;
	}

	public void setContactId(Long contactId) {
		this.contactId = contactId;
	}

	public void setLocationLongitude(Double locationLongitude) {
		this.locationLongitude = locationLongitude;
	}

    /**
     * Builds a multi-line address from the non-empty parts. Example: street1 "S1", CP "C", city
     * "T" and country "FR" with an English default locale give "S1\nC T\nFrance". Postcode and
     * city share one line, and a city without a postcode still starts with a space.
     */
    public String getFullAddress() {
        String fullAddress = "";

        if(StringUtils.isNotEmpty(locationStreet1))
            fullAddress += locationStreet1+"\n";

		if(StringUtils.isNotEmpty(locationStreet2))
			fullAddress += locationStreet2+"\n";

		if(StringUtils.isNotEmpty(locationState))
			fullAddress += locationState+"\n";

		if(StringUtils.isNotEmpty(locationCP))
			fullAddress += locationCP;

        if(StringUtils.isNotEmpty(locationCity))
            fullAddress += " "+locationCity+"\n";

        if(StringUtils.isNotEmpty(locationCountry)) {
			// The country code is shown in the device's default language, with no trailing
			// newline.
			fullAddress += new Locale(Locale.getDefault().getLanguage(), locationCountry).getDisplayCountry();
        }


        return fullAddress;
    }

	/**
	 * Reassigns the photos of this project, detaches its samples and deletes it
	 * @param newProjectName name of the project that receives the photos
	 */
	public void reassignTo(String newProjectName) {

		// Dropping the caches first makes the loops below act on the current database rows rather
		// than on lists loaded earlier.
		resetPhotos();
		resetColorSamples();

		List<Photo> photos = getPhotos();
		for(Photo photo:photos) {
			photo.reassignTo(newProjectName);
		}

		List<ColorSample> colorSamples = getColorSamples();
		for(ColorSample colorSample:colorSamples){
			colorSample.detachFromProject();
		}

		// Runs after the photos and samples have been handled, so both are dealt with before the
		// project row is removed.
		delete();
	}

	/** Deletes this entity through its DAO. Entity must be attached to an entity context. */
	public void delete() {
		if (projectDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		projectDao.b(this);
	}

	/**
	 * Passing null detaches the entity: projectDao becomes null too, so update, delete and refresh
	 * will throw.
	 */
	public void attachDaoSession(DaoSession daoSession) {
		this.daoSession = daoSession;
		projectDao = daoSession != null ? daoSession.getProjectDao() : null;
	}

	/**
	 * Turns a project element's attributes into a Project without saving it. If the UUID matches a
	 * stored project, that stored project is returned with only projectLocation changed; otherwise
	 * a new project with a null id is filled from the attributes.
	 */
	public static Project fromImportAttributes(Attributes atts) {
		Project existingProject = null;

		String projectUUID = atts.getValue("projectUUID");

		// An empty or missing UUID skips the lookup, so the element is always imported as a new
		// project.
		if(StringUtils.isNotEmpty(projectUUID))
			existingProject = Project.findByUuid(projectUUID);

		String importedProjectModificationDateString = atts.getValue("modificationDate");
		Date importedProjectModificationDate = StringUtils.parseDate(importedProjectModificationDateString);


		if(existingProject != null) {


			/*
			 * If the modification dates differ, keep the imported location,
			 * else, keep no location
			 */
			if (!existingProject.getModificationDate().equals(importedProjectModificationDate)) {

				/* We take the entirely new location! */
				existingProject.projectLocation = new ProjectLocation();
				// The stored project's own fields stay untouched; the incoming values go into
				// projectLocation only.
				existingProject.updateLocationFromAttributes(atts);

			} else {
				/* Same modification date, nothing to update */
				existingProject.projectLocation = null;
			}

			return existingProject;

		} else {

			/* Project doesn't exist in DB yet.
			 * We create a brand new project */
			existingProject = new Project();
			// A missing UUID is stored here through nullToEmpty; ensureProjectUUID later replaces
			// a null or empty UUID when the project is exported.
			existingProject.setProjectUUID(StringUtils.nullToEmpty(projectUUID));
			existingProject.setCreationDate(StringUtils.parseDate(atts.getValue("creationDate")));
			existingProject.setModificationDate(importedProjectModificationDate);
			existingProject.updateFromAttributes(atts);
			return existingProject;

		}
	}

	/**
	 * Builds the whole export document in memory and writes it to aFile in one go; returns false
	 * only when writing the file throws IOException.
	 */
	public boolean exportToFile(File aFile, String exportLabel){

		StringWriter out = new StringWriter();

		String exchangeUUIDPrefix = ExchangeXmlUtils.buildAppIdentifier();
		String exchangeUUIDSuffix = "-" + System.currentTimeMillis();
		// Must run before writeXml: toText calls ensureProjectUUID, so the projectUUID attribute
		// written below is never empty.
		String projectText = this.toText(exchangeUUIDPrefix, exchangeUUIDSuffix);
		XmlSerializer serializer = ExchangeXmlUtils.beginExportDocument(out, projectText, exportLabel);

		writeXml(serializer);
		ExchangeXmlUtils.endExportDocument(serializer, out);

		try {
			FileWriter fw = new FileWriter(aFile);
			fw.write(out.toString());
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;

	}

	/**
	 * Gives the project a UUID made of prefix + "project" + suffix when it has none, and saves it
	 * if the project has a row. Example: prefix "A" and suffix "-123" give "Aproject-123". A
	 * non-empty UUID is returned unchanged, so repeated exports keep the same value.
	 */
	public String ensureProjectUUID(String exchangeUUIDPrefix, String exchangeUUIDSuffix){
		if(projectUUID == null || "".equals(projectUUID))
		{
			projectUUID = exchangeUUIDPrefix+"project"+exchangeUUIDSuffix;

			if(!isNew())
				update();
		}

		return projectUUID;
	}

	/**
	 * Writes one project element: scalar fields as attributes, then each photo, each color sample,
	 * an optional voiceNote and an optional contact as children. Photos and samples are loaded
	 * through the DAO session if not cached, so the project must be attached. Any exception is
	 * rethrown wrapped in a RuntimeException.
	 */
	public void writeXml(XmlSerializer serializer)
	{
		try {
			serializer.startTag("", "project");
			serializer.attribute("", "name", StringUtils.nullToEmpty(getName()));
			serializer.attribute("", "projectUUID",
					StringUtils.nullToEmpty(getProjectUUID()));
			serializer.attribute("", "creationDate",
					StringUtils.formatDate(getCreationDate()));
			serializer.attribute("", "modificationDate",
					StringUtils.formatDate(refreshModificationDate()));
			serializer.attribute("", "locationStreet1",
					StringUtils.nullToEmpty(getLocationStreet1()));
			serializer.attribute("", "locationStreet2",
					StringUtils.nullToEmpty(getLocationStreet2()));

			serializer.attribute("", "locationCity",
					StringUtils.nullToEmpty(getLocationCity()));
			serializer.attribute("", "locationState",
					StringUtils.nullToEmpty(getLocationState()));
			serializer.attribute("", "locationCP",
					StringUtils.nullToEmpty(getLocationCP()));
			serializer.attribute("", "locationCountry",
					StringUtils.nullToEmpty(getLocationCountry()));
			serializer.attribute("", "locationLongitude",
					StringUtils.formatNumber(getLocationLongitude()));
			serializer.attribute("", "locationLatitude",
					StringUtils.formatNumber(getLocationLatitude()));
			serializer.attribute("", "notes",
					StringUtils.nullToEmpty(getNotes()));

			for (Photo photo : getPhotos()) {
				photo.writeXml(serializer);
			}
			for (ColorSample color : getColorSamples()) {
				color.writeXml(serializer, false);
			}

			// The voice note is embedded as Base64 text of a file under the app's files directory.
			// Nothing is written when the file check fails or the encoding comes back empty.
			if (getVoiceNoteURL() != null && !"".equals(getVoiceNoteURL())) {

				if(FileUtils.exists(getVoiceNoteURL())){
					String voiceNoteBase64 = StringUtils.encodeFile(ColorcatchApplication.getAppContext().getFilesDir().getAbsolutePath() + File.separator + getVoiceNoteURL());
					if (StringUtils.isNotEmpty(voiceNoteBase64)) {
						serializer.startTag("", "voiceNote");
						serializer.attribute("", "encoder", "AAC");
						serializer.attribute("", "formatContainer", "AAC");
						serializer.text(voiceNoteBase64);
						serializer.endTag("", "voiceNote");
					}
				}
			}

			// The contact is added only when READ_CONTACTS is granted and a non-empty vCard comes
			// back; otherwise the element is left out with no error.
			if (StringUtils.isNotNull(getContactId())) {
				String contactVCard = null;
				if (PermissionChecker.isGranted(ColorcatchApplication.getAppContext(), PermissionEnum.READ_CONTACTS))
					contactVCard = ContactLookup2.getVCard(getContactId());
				if (StringUtils.isNotEmpty(contactVCard)) {
					serializer.startTag("", "contact");
					serializer.attribute("", "format", "vCard");
					serializer.text(contactVCard);
					serializer.endTag("", "contact");
				}
			}

			serializer.endTag("", "project");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Concatenates the UUID and name, then each photo's text with its mask and palette summaries,
	 * then each sample's summary. exportToFile passes the result to beginExportDocument. Ensuring
	 * the UUID here may save the project.
	 */
	public String toText(String exchangeUUIDPrefix, String exchangeUUIDSuffix){

		StringBuilder sb = new StringBuilder();
		sb.append(ensureProjectUUID(exchangeUUIDPrefix, exchangeUUIDSuffix) + getName());

		for(Photo photo:getPhotos()) {

			sb.append(photo.toText(exchangeUUIDPrefix, exchangeUUIDSuffix));
			// The mask sample first, then the palette: the order Photo.writeXml writes them in.
			if (photo.getMaskSample() != null)
				sb.append(photo.getMaskSample().getColorsSummary());
			if(photo.getPaletteSample() != null)
				sb.append(photo.getPaletteSample().getColorsSummary());
		}

		for(ColorSample colorSample:getColorSamples()){
			sb.append(colorSample.getColorsSummary());
		}

		return sb.toString();
	}

	/**
	 * Overwrite a project's members by parsing XML attributes
	 * @param atts
	 */
	public void updateFromAttributes(Attributes atts) {

		// Overwrites name, address, coordinates and notes; id, dates, UUID, contact and voice note
		// keep their values.
		setName(StringUtils.nullToEmpty(atts.getValue("name")));

		setLocationStreet1(StringUtils.nullToEmpty(atts.getValue("locationStreet1")));
		setLocationStreet2(StringUtils.nullToEmpty(atts.getValue("locationStreet2")));
		setLocationCity(StringUtils.nullToEmpty(atts.getValue("locationCity")));
		setLocationState(StringUtils.nullToEmpty(atts.getValue("locationState")));
		setLocationCP(StringUtils.nullToEmpty(atts.getValue("locationCP")));
		setLocationCountry(StringUtils.nullToEmpty(atts.getValue("locationCountry")));

		// A latitude that is not a number, such as "abc", falls back to 0.0 instead of failing the
		// import; longitude below is handled the same way.
		try {
			setLocationLatitude(Double.valueOf(atts.getValue("locationLatitude")));
		} catch (NumberFormatException ex) {
			setLocationLatitude(0.0);
		}
		try {
			setLocationLongitude(Double.valueOf(atts.getValue("locationLongitude")));
		} catch (NumberFormatException ex) {
			setLocationLongitude(0.0);
		}
		setNotes(StringUtils.nullToEmpty(atts.getValue("notes")));
	}

	/**
	 * Overwrite a project's location from XML attributes
	 * @param atts
	 */
	public void updateLocationFromAttributes(Attributes atts) {

		// Requires projectLocation to be non-null; fromImportAttributes creates it just before
		// calling this.
		projectLocation.setName(StringUtils.nullToEmpty(atts.getValue("name")));

		projectLocation.setLocationStreet1(StringUtils.nullToEmpty(atts.getValue("locationStreet1")));
		projectLocation.setLocationStreet2(StringUtils.nullToEmpty(atts.getValue("locationStreet2")));
		projectLocation.setLocationCity(StringUtils.nullToEmpty(atts.getValue("locationCity")));
		projectLocation.setLocationState(StringUtils.nullToEmpty(atts.getValue("locationState")));
		projectLocation.setLocationCP(StringUtils.nullToEmpty(atts.getValue("locationCP")));
		projectLocation.setLocationCountry(StringUtils.nullToEmpty(atts.getValue("locationCountry")));

		try {
			projectLocation.setLocationLatitude(Double.valueOf(atts.getValue("locationLatitude")));
		} catch (NumberFormatException ex) {
			projectLocation.setLocationLatitude(0.0);
		}
		try {
			projectLocation.setLocationLongitude(Double.valueOf(atts.getValue("locationLongitude")));
		} catch (NumberFormatException ex) {
			projectLocation.setLocationLongitude(0.0);
		}

		projectLocation.setNotes(StringUtils.nullToEmpty(atts.getValue("notes")));
		// Unlike updateFromAttributes, this also copies the imported modification date.
		projectLocation.setModificationDate(StringUtils.parseDate(atts.getValue("modificationDate")));
	}

	/**
	 * Checks only the cached colorSamples list and never queries: when the samples have not been
	 * loaded or were reset, the answer is false.
	 */
	public boolean containsSample(ColorSample newSample) {

		if(colorSamples != null && !colorSamples.isEmpty())
			for(ColorSample colorSample:colorSamples)
				if(newSample.isSameAs(colorSample))
					return true;

		return false;
	}

	/**
	 * Uses the application-wide DaoSession rather than an entity's session, so no attached
	 * instance is needed.
	 */
	public static Project findById(long projectId) {

		DaoSession session = ColorcatchApplication.getInstance().daoSession;
		return session.getProjectDao().h(projectId);

	}

	/**
	 * Looks up a project by its PROJECT_UUID value with a query on the application-wide session. A
	 * DaoException from the query becomes null, the same answer as no match.
	 */
	public static Project findByUuid(String uuid) {

		DaoSession session = ColorcatchApplication.getInstance().daoSession;

		AbstractDao<Project, Long> projectDao = session.getProjectDao();
		Project project;
		try {
			QueryBuilder<Project> qb = projectDao.i();
			qb.a(ProjectDao.Properties.ProjectUUID.a((Object) uuid));
			project = qb.f();
		} catch (DaoException ex) {
			project = null;
		}

		return project;

	}

	/**
	 * Saves the coordinates before reverse geocoding, so they persist even if no address is found.
	 * The project must be attached, or update throws.
	 */
	public void updateFromLocation(Location currentBestLocation, Context context) {

		setLocationLatitude(currentBestLocation.getLatitude());
		setLocationLongitude(currentBestLocation.getLongitude());
		setModificationDate(new Date());
		update();

		geocodeLocation(context);
	}

	/**
	 * Asks the Geocoder for at most one address at the stored coordinates. Only a single result
	 * overwrites street1, postcode, city and country code and saves the project; street2 and state
	 * keep their values. An IOException is swallowed and leaves the project as it was.
	 */
	public void geocodeLocation(Context context) {
		// Perform reverse geocoding
		Geocoder gcd = new Geocoder(context);
		List<Address> addresses;
		try {
			addresses = gcd.getFromLocation(getLocationLatitude(), getLocationLongitude(), 1);
			if (addresses != null && addresses.size() == 1) {
				Address address = addresses.get(0);
				setLocationStreet1(address.getAddressLine(0));
				setLocationCP(address.getPostalCode());
				setLocationCity(address.getLocality());
				setLocationCountry(address.getCountryCode());
				setModificationDate(new Date());
				update();
			}
		} catch (IOException e) {
		}
	}

	/** Reloads the project from the database. */
	public void refresh() {
		if (projectDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		projectDao.refresh(this);
	}
}
