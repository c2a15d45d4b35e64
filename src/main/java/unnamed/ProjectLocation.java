/*
 * Holds the name, address parts, coordinates, notes, modification date, contact and voice note
 * path brought by an imported project. The fields are public and can also be reached through
 * getters and setters. Only getFullAddress computes anything: it copies the six address parts into
 * a temporary Project and lets that object format them, so both classes give the same text for the
 * same parts.
 */
package unnamed;

import com.renrito.colorcatch.datamodel.Project;

import java.util.Date;

/**
 * The values an imported project brings for a project that already exists, kept beside it until
 * the user chooses which to keep (ProjectUpdateDatasSelectActivity).
 */
public class ProjectLocation {
    public String name;
    public String locationStreet1;
    public String locationStreet2;
    public String locationCity;
    public String locationState;
    public String locationCP;
    public String locationCountry;
    /**
     * Boxed so that missing coordinates can stay null instead of reading as 0.
     */
    public Double locationLatitude;
    public Double locationLongitude;
    public String notes;
    /**
     * Has no getter here; it is read directly from the public field.
     */
    public Date modificationDate;
    /** The contact as vCard text. */
    public String contact;
    /** The imported voice note, a file in the files directory. */
    public String voiceNotePath;

    public ProjectLocation() {
    }

    /** The address in the form Project.getFullAddress gives. */
    public String getFullAddress() {
        // The temporary Project only formats the address; this method never inserts or updates it.
        Project project = new Project();
        project.setLocationStreet1(locationStreet1);
        // Only the six address parts are copied; name, coordinates and notes have no effect on the
        // result.
        project.setLocationStreet2(locationStreet2);
        project.setLocationState(locationState);
        project.setLocationCP(locationCP);
        project.setLocationCity(locationCity);
        project.setLocationCountry(locationCountry);
        return project.getFullAddress();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocationStreet1() {
        return locationStreet1;
    }

    public void setLocationStreet1(String locationStreet1) {
        this.locationStreet1 = locationStreet1;
    }

    public String getLocationStreet2() {
        return locationStreet2;
    }

    public void setLocationStreet2(String locationStreet2) {
        this.locationStreet2 = locationStreet2;
    }

    public String getLocationCity() {
        return locationCity;
    }

    public void setLocationCity(String locationCity) {
        this.locationCity = locationCity;
    }

    public String getLocationState() {
        return locationState;
    }

    public void setLocationState(String locationState) {
        this.locationState = locationState;
    }

    /**
     * Returns locationCP, the value stored by setLocationCP.
     */
    public String getNewLocationCP() {
        return locationCP;
    }

    public void setLocationCP(String locationCP) {
        this.locationCP = locationCP;
    }

    public String getLocationCountry() {
        return locationCountry;
    }

    public void setLocationCountry(String locationCountry) {
        this.locationCountry = locationCountry;
    }

    public Double getLocationLatitude() {
        return locationLatitude;
    }

    public void setLocationLatitude(Double locationLatitude) {
        this.locationLatitude = locationLatitude;
    }

    public Double getLocationLongitude() {
        return locationLongitude;
    }

    public void setLocationLongitude(Double locationLongitude) {
        this.locationLongitude = locationLongitude;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setModificationDate(Date modificationDate) {
        this.modificationDate = modificationDate;
    }

    /**
     * Returns the stored contact text unchanged; nothing is parsed out of it here.
     */
    public String getContactName() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    /**
     * Returns the path string exactly as given to setVoiceNotePath.
     */
    public String getVoiceNoteURL() {
        return voiceNotePath;
    }

    public void setVoiceNotePath(String voiceNotePath) {
        this.voiceNotePath = voiceNotePath;
    }
}
