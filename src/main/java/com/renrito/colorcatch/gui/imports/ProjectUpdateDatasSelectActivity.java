/*
 * Compares the first project in the application's project cache with the imported values held in
 * its projectLocation, and lets the user keep the old or take the new name, location, contact,
 * notes and voice note. onCreate binds each row. A bind method hides the new row when the imported
 * value is missing or equal to the current one; otherwise it pairs the two views with a
 * DataTypeClickListener that keeps exactly one of them checked. If every new row ends up hidden,
 * the new postal code is stored and the screen finishes at once. Otherwise saveActionView copies
 * only the visible, checked new values, always stores the new postal code, updates the project and
 * finishes. One lazily created MediaPlayer, released in onStop, plays either voice note from the
 * app files directory.
 */
package com.renrito.colorcatch.gui.imports;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Project;
import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.colordesign.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

import rebus.permissionutils.PermissionEnum;

import unnamed.ColorMath;
import unnamed.ContactLookup;
import unnamed.ContactLookup2;
import unnamed.ContactLookupFactory;
import unnamed.PermissionChecker;
import unnamed.StringUtils;

/**
 * Compared datas activity on import of a project
 * 	It allows the user to choose datas to import into a project when current project versus imported project datas
 * 	aren't the same
 */
public class ProjectUpdateDatasSelectActivity extends BaseActivity
{
	/**
	 * List of views displaying current project datas
	 */
	public CheckedTextView oldNameView,
							oldLocationView,
							oldContactView,
							oldNotesView,
							oldVoiceNotesView;

	/**
	 * List of views displaying changed project datas
	 */
	public CheckedTextView newNameView,
							newLocationView,
							newContactView,
							newNotesView,
							newVoiceNotesView;

	/**
	 * List of views serving as title to more properly seperate datas to concerned category
	 */
	public TextView locationTitleView,
					contactTitleView,
					notesTitleView,
					voiceNotesTitleView;

	/**
	 * the project being updated
	 */
	public Project project = null;

	/**
	 * MediaPlayer instance for playing audio file
	 */
	public MediaPlayer mediaPlayer = null;

	/**
	 * Media buttons for playing new and old voice notes
	 */
	public ImageView newMediaButton, oldMediaButton;

	/**
	 * Flag if play for imported or current project, 1 is for imported
	 */
	public int playingType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//set the layout content view
		setContentView(R.layout.project_update_datas_select);
		//retrieve importing project
		project = ColorcatchApplication.getInstance().projectsCache.get(0);

		//views IDs
		oldNameView = (CheckedTextView) findViewById(R.id.projectOldNameTextView);
		newNameView = (CheckedTextView) findViewById(R.id.projectNewNameTextView);

		locationTitleView = (TextView) findViewById(R.id.projectLocationTitleTextView);
		oldLocationView = (CheckedTextView) findViewById(R.id.projectOldLocationTextView);
		newLocationView = (CheckedTextView) findViewById(R.id.projectNewLocationTextView);

		contactTitleView = (TextView) findViewById(R.id.projectContactTitleTextView);
		oldContactView = (CheckedTextView) findViewById(R.id.projectOldContactTextView);
		newContactView = (CheckedTextView) findViewById(R.id.projectNewContactTextView);

		notesTitleView = (TextView) findViewById(R.id.projectNotesTitleTextView);
		oldNotesView = (CheckedTextView) findViewById(R.id.projectOldNotesTextView);
		newNotesView = (CheckedTextView) findViewById(R.id.projectNewNotesTextView);

		voiceNotesTitleView = (TextView) findViewById(R.id.projectVoiceNotesTitleTextView);
		oldVoiceNotesView = (CheckedTextView) findViewById(R.id.projectOldVoiceNotesTextView);
		newVoiceNotesView = (CheckedTextView) findViewById(R.id.projectNewVoiceNotesTextView);

		//bind the views to the related datas
		bindNameRow(project.getName(), project.projectLocation.getName());
		// Each bind compares a current value with its imported counterpart. The contact row
		// compares a stored contact id with an imported name, and the id is turned into a name
		// inside bindContactRow.
		bindLocationRow(project.getFullAddress(), project.projectLocation.getFullAddress());
		bindNotesRow(project.getNotes(), project.projectLocation.getNotes());
		bindContactRow(project.getContactId(), project.projectLocation.getContactName());
		bindVoiceNotesRow(project.getVoiceNoteURL(), project.projectLocation.getVoiceNoteURL());


		//Check if there is some datas to save, else, return to main activity
		LinearLayout voiceNotesNewLayout = (LinearLayout) findViewById(R.id.voiceNotesNewLayout);

		// This must run after every bind, since visibility of the new views is the only record of
		// differences. The voice note row is tested through its whole new layout, because
		// bindVoiceNotesRow hides that layout rather than the checkable view.
		if(isViewHidden(newNameView) && isViewHidden(newLocationView) && isViewHidden(newContactView)
			&& isViewHidden(newNotesView) && isViewHidden(voiceNotesNewLayout)){
				//We have no datas to save, so we set the new update datas to project and return to main
				project.setLocationCP(project.projectLocation.getNewLocationCP());
				// Even with nothing to choose, the new postal code is applied and the project
				// updated, the same final steps as in saveActionView.
				project.update();		//update datas
				// Finishing here or in saveActionView hands control back to ImportActivity's
				// onActivityResult, which moves on to the main screen.
				finish();
		}
	}

	@Override
	public void onStop() {
		// Stops playback before releasing and clears the field, so a later media click goes
		// through initMediaPlayer and gets a fresh player.
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onStop();
	}

	/**
	 * Saving the project update with the checked datas and shutdown update project activity
	 * 	It must be launched only if Import has successfully imported a project
	 * @param v The calling custom button, if any
	 */
	public void saveActionView(View v) {
		// A new value is applied only when its view is visible and checked. The bind methods also
		// uncheck every new view they hide, so the two tests agree.
		if(newNameView.getVisibility() == View.VISIBLE && newNameView.isChecked()){
			project.setName(project.projectLocation.getName());
		}

		//update project location part
		if(newLocationView.getVisibility() == View.VISIBLE && newLocationView.isChecked()){
			// The address parts and coordinates are copied together, so choosing the new location
			// replaces the whole address.
			project.setLocationStreet1(project.projectLocation.getLocationStreet1());
            project.setLocationStreet2(project.projectLocation.getLocationStreet2());
            project.setLocationCP(project.projectLocation.getNewLocationCP());
            project.setLocationState(project.projectLocation.getLocationState());
            project.setLocationCity(project.projectLocation.getLocationCity());
            project.setLocationCountry(project.projectLocation.getLocationCountry());
            project.setLocationLatitude(project.projectLocation.getLocationLatitude());
            project.setLocationLongitude(project.projectLocation.getLocationLongitude());
		}

		//update notes part
		if(newNotesView.getVisibility() == View.VISIBLE && newNotesView.isChecked()){
			project.setNotes(project.projectLocation.getNotes());
		}

		//update contact part
		if(newContactView.getVisibility() == View.VISIBLE && newContactView.isChecked()){
			//retrieving new contactid for inserting into project
			ContactLookup contactLookup = ContactLookupFactory.parse(this.project.projectLocation.getContactName()).first();

			//check the contacts permission
			if (PermissionChecker.isGranted(this, PermissionEnum.READ_CONTACTS))
			{
				// The imported contact name is matched to a device contact id only when the
				// contacts permission is granted. Without the permission, or when -1 comes back
				// because no contact matches, the current contact id is kept.
				long newContactId = ContactLookup2.findContactId(contactLookup);

				//save the new contact to the edited project
				if (newContactId != -1) {
					project.setContactId(newContactId);
				}
			}
		}

		//update voicenotes parts
		if(newVoiceNotesView.getVisibility() == View.VISIBLE && newVoiceNotesView.isChecked()){
			//a project without voice note takes the name the import gives new notes
			if(this.project.getVoiceNoteURL() == null) this.project.setVoiceNoteURL(this.project.getProjectId() + ".m4a");
			//delete old stored file if exists
			File oldFileAudio = new File(ColorcatchApplication.getAppContext().getFilesDir(), this.project.getVoiceNoteURL());

			//if it exists, delete it and rename the new file with old name
			if(oldFileAudio.exists() && isInsideFilesDir(oldFileAudio)) oldFileAudio.delete();
			// The imported audio file, named by projectLocation, is renamed onto the project's own
			// voice note name, so the project keeps its file name with the new content. The old
			// file is removed first only when its canonical path lies inside the files directory.
			File audioToSave = ColorcatchApplication.getAppContext().getFileStreamPath(project.projectLocation.getVoiceNoteURL());
			audioToSave.renameTo(ColorcatchApplication.getAppContext().getFileStreamPath(project.getVoiceNoteURL()));
		}

		//always update the new location cp
		project.setLocationCP(project.projectLocation.getNewLocationCP());
		//update datas
		project.update();

		this.finish();
	}

	/**
	 * Initialise MediaPlayer for playing audio files
	 */
	public final void initMediaPlayer(){
		//init the media player
		if (mediaPlayer == null) {
			//instanciate player instance
			mediaPlayer = new MediaPlayer();

			//defines events on player
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Playback starts only here, after the asynchronous prepare issued by
					// playAudio completes.
					mp.start();
				}
			});

			//on playback finished
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				// resetPlayerIcons also calls stop, which leaves the player stopped until
				// playAudio resets it for the next note.
				@Override
				public void onCompletion(MediaPlayer mp) {
					//reset views to orginal state
					resetPlayerIcons();
				}
			});

			//on playback error occured
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					//reset player and views to orginal state
					mp.reset();
					newMediaButton.setImageDrawable(ColorMath.getDrawable(R.drawable.ic_media_play_enabled));
					oldMediaButton.setImageDrawable(ColorMath.getDrawable(R.drawable.ic_media_play_enabled));
					// Returning true marks the error as handled, so the completion listener does
					// not also run for it; the reset above leaves the player idle.
					return true;
				}
			});

			// Before Android O the legacy music stream type is set directly; from O the same
			// stream is given through audio attributes marked as speech content.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			} else {
				AudioAttributes.Builder builder = new AudioAttributes.Builder();
				builder.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH);
				builder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
				builder.setUsage(AudioAttributes.USAGE_UNKNOWN);
				mediaPlayer.setAudioAttributes(builder.build());
			}
		}
	}

	/**
	 * reset the views containing playing media-icons to default state
	 */
	public final void resetPlayerIcons() {
		// stop is called without a null check, so this needs the player from initMediaPlayer; the
		// completion listener and MediaClickListener call it only after that.
		mediaPlayer.stop();
		newMediaButton.setImageDrawable(ColorMath.getDrawable(R.drawable.ic_media_play_enabled));
		oldMediaButton.setImageDrawable(ColorMath.getDrawable(R.drawable.ic_media_play_enabled));
	}

	/**
	 * Manage checkbox layout for name row
	 * @param oldName current name of project
	 * @param newName new name of project
	 */
	public final void bindNameRow(String oldName, String newName){
		oldNameView.setText(oldName);
		// The current name is always shown and starts checked. It is unchecked only when a
		// differing imported name is shown, which makes the new name the default choice.
		oldNameView.setChecked(true);

		//if new is not the same that old, display new name
		if(newName != null && ! newName.equals(oldName)){
			newNameView.setText(newName);
			newNameView.setChecked(true);
			oldNameView.setChecked(false);

			//bind listener
			DataTypeClickListener clicklistener = new DataTypeClickListener(0);
			oldNameView.setOnClickListener(clicklistener);
			newNameView.setOnClickListener(clicklistener);

		}else{
			// A missing or equal imported name hides the new view and unchecks it, which is what
			// onCreate and saveActionView test.
			newNameView.setVisibility(View.GONE);
			newNameView.setChecked(false);
		}
	}

	/**
	 * Manage checkbox layout for location row
	 * @param oldLocation
	 * @param newLocation
	 */
	public final void bindLocationRow(String oldLocation, String newLocation){
		//Display old location
		if(oldLocation != null){
			oldLocationView.setText(oldLocation);
			oldLocationView.setChecked(true);

		}else{
			oldLocationView.setVisibility(View.GONE);
			oldLocationView.setChecked(false);
		}

		//if new is not the same than old, display new location
		if(newLocation != null && ! newLocation.equals(oldLocation)){
			newLocationView.setText(newLocation);
			newLocationView.setChecked(true);
			oldLocationView.setChecked(false);

			//check if its because we have no old location
			if(oldLocationView.getVisibility() == View.GONE){
				// A blank old row is shown when there is no current location, so the user can
				// still choose it and keep the project without the imported address.
				oldLocationView.setText(" ");
				oldLocationView.setVisibility(View.VISIBLE);
			}

			//bind listener
			DataTypeClickListener clicklistener = new DataTypeClickListener(1);
			oldLocationView.setOnClickListener(clicklistener);
			newLocationView.setOnClickListener(clicklistener);

		}else{
			//not new row needed
			newLocationView.setVisibility(View.GONE);
			newLocationView.setChecked(false);
		}

		//if we don't have new nor old locations, don't display location title
		if(oldLocationView.getVisibility() == View.GONE && newLocationView.getVisibility() == View.GONE){
			// The title hides only when both rows are gone, that is, when neither a current nor an
			// imported location exists.
			locationTitleView.setVisibility(View.GONE);
		}
	}

	/**
	 * Manage checkbox layout for contact row
	 * @param oldContact
	 * @param newContact
	 */
	public final void bindContactRow(Long oldContact, String newContact){
		String log = "Old contact id is " + oldContact;

		// Stays null when there is no stored id or no name is found for it, and a null here makes
		// any imported name count as different.
		String oldContactName = null;

		//if we already have old contact, display its name, else hide contact row
		if(StringUtils.isNotNull(oldContact)){
			//fetching contact name with its id
			oldContactName = StringUtils.getContactName(ContactLookup2.getContact(oldContact));

			if(StringUtils.isNotEmpty(oldContactName)){
				oldContactName = StringUtils.formatName(oldContactName);
				oldContactView.setText(oldContactName);
				oldContactView.setChecked(true);

			}else{
				//no old contact, we can't choose the name and next part
				oldContactView.setVisibility(View.GONE);
				oldContactView.setChecked(false);
				oldContactName = null;
			}

		}else{
			//no old contact available
			oldContactView.setVisibility(View.GONE);
			oldContactView.setChecked(false);
		}

		//get new contact name only if one is stored
		if(StringUtils.isNotEmpty(newContact)){
			//format the new contact name
			String newContactName = StringUtils.formatName(newContact);

			// Both names pass through formatName before equals, so the comparison is between the
			// formatted forms.
			boolean identicalName = false;
			//we check only if we have an old contact
			if(oldContactName != null) identicalName = newContactName.equals(oldContactName);

			//display layout only if this name differs from old name
			if( ! identicalName){
				//Display new contact checked (we give choice to select if new or old contact through checked)
				newContactView.setText(StringUtils.formatName(newContact));
				newContactView.setChecked(true);
				oldContactView.setChecked(false);

				//check if its because we have no old contact
				if(oldContactView.getVisibility() == View.GONE){
					// As with location and notes, a blank old row stands in for a missing current
					// contact so that the pair can still be toggled.
					oldContactView.setText(" ");
					oldContactView.setVisibility(View.VISIBLE);
				}

				//bind listener
				DataTypeClickListener clicklistener = new DataTypeClickListener(2);
				oldContactView.setOnClickListener(clicklistener);
				newContactView.setOnClickListener(clicklistener);

			}else{
				//the old contact was the same than the new, no new contact row needed
				newContactView.setVisibility(View.GONE);
				newContactView.setChecked(false);
			}

		}else{
			//no new contact, so we can't compare
			newContactView.setVisibility(View.GONE);
			newContactView.setChecked(false);
		}

		//don't display Contact title if none of contact datas is visible
		if(oldContactView.getVisibility() == View.GONE && newContactView.getVisibility() == View.GONE){
			contactTitleView.setVisibility(View.GONE);
		}
	}

	/**
	 * Manage checkbox layout for notes row
	 * @param oldNotes
	 * @param newNotes
	 */
	public final void bindNotesRow(String oldNotes, String newNotes){

		// A null current note hides the old view. A null imported note, or one equal to the
		// current note, hides the new view and keeps the current note selected.
		if(oldNotes != null){
			//Only display if the row is not empty
			oldNotesView.setText(oldNotes);
			oldNotesView.setChecked(true);
		}else{
			oldNotesView.setVisibility(View.GONE);
			oldNotesView.setChecked(false);
		}

		//display notes only if these notes differ from old notes
		if(newNotes != null && ! newNotes.equals(oldNotes)){
			//Display new notes
			newNotesView.setText(newNotes);
			newNotesView.setChecked(true);
			oldNotesView.setChecked(false);

			//check if its because we have no old notes
			if(oldNotesView.getVisibility() == View.GONE){
				oldNotesView.setText(" ");
				oldNotesView.setVisibility(View.VISIBLE);
			}

			//bind listener
			DataTypeClickListener clicklistener = new DataTypeClickListener(3);
			oldNotesView.setOnClickListener(clicklistener);
			newNotesView.setOnClickListener(clicklistener);

		}else{
			//not new row needed
			newNotesView.setVisibility(View.GONE);
			newNotesView.setChecked(false);
		}

		//check if we have some datas to display, else, don't display title
		if(oldNotesView.getVisibility() == View.GONE && newNotesView.getVisibility() == View.GONE){
			notesTitleView.setVisibility(View.GONE);
		}
	}

	/**
	 * Manage checkbox layout for voice notes row
	 * @param oldVoiceNotes
	 * @param newVoiceNotes
	 */
	public final void bindVoiceNotesRow(String oldVoiceNotes, String newVoiceNotes){
		//Initialize views used for voicenote row
		LinearLayout voiceNotesOldLayout = (LinearLayout) findViewById(R.id.voiceNotesOldLayout);
		LinearLayout voiceNotesNewLayout = (LinearLayout) findViewById(R.id.voiceNotesNewLayout);

		// The buttons are kept in fields because the player's error listener, resetPlayerIcons and
		// playAudio change their icons later.
		oldMediaButton = (ImageView) findViewById(R.id.mediaButtonOld);
		newMediaButton = (ImageView) findViewById(R.id.mediaButtonNew);

		//Display it only if audioUrls are available
		if(StringUtils.isNotEmpty(oldVoiceNotes) || StringUtils.isNotEmpty(newVoiceNotes)){
			//Initialize mediaPlayer for playing audio
			initMediaPlayer();

			//Bind button click -> playonly if for old
			if(StringUtils.isNotEmpty(oldVoiceNotes)){
				//bind listener
				oldMediaButton.setOnClickListener(new MediaClickListener(oldVoiceNotes, 0));

				// The old voice note starts checked whenever it exists; a differing new note below
				// unchecks it.
				oldVoiceNotesView.setChecked(true);

			}else{
				// INVISIBLE rather than GONE removes the play button but keeps its space in the
				// row layout.
				oldMediaButton.setVisibility(View.INVISIBLE);
			}


			String log = "VoiceNotes Url are : \n- old : " +oldVoiceNotes+"\n- new : "+newVoiceNotes;

			//set the new layout and bind media listener in addition, only if files are different, else hide new media line
			if(StringUtils.isNotEmpty(newVoiceNotes) && ! areFilesEqual(oldVoiceNotes, newVoiceNotes)){
                //bind listener
				newMediaButton.setOnClickListener(new MediaClickListener(newVoiceNotes, 1));

				//new media correspond to new project, to old one is not selected
				newVoiceNotesView.setChecked(true);
				oldVoiceNotesView.setChecked(false);

				//bind listener
				DataTypeClickListener clicklistener = new DataTypeClickListener(4);
				oldVoiceNotesView.setOnClickListener(clicklistener);
				newVoiceNotesView.setOnClickListener(clicklistener);

			}else{
				//else, hide new line because we don't have new available, or there are no differences
				voiceNotesNewLayout.setVisibility(View.GONE);

				// Hiding the whole new layout is the signal onCreate uses to decide whether any
				// choice remains for voice notes.
				newVoiceNotesView.setChecked(false);	//the old way is selected
			}

		}else{
			//no audioUrl, we can't hear audio
			voiceNotesNewLayout.setVisibility(View.GONE);
			voiceNotesOldLayout.setVisibility(View.GONE);

			//disable all selectors and hide voicenote title
			newVoiceNotesView.setChecked(false);
			oldVoiceNotesView.setChecked(false);

			// With neither voice note present, both layouts and the title are hidden and neither
			// option is checked, so saveActionView leaves the voice note untouched.
			voiceNotesTitleView.setVisibility(View.GONE);
		}
	}

	/**
	 * Manage playing of project
	 * @param fileToPlay The file name where audio is
	 * @param whichMediaToPlay The index of media button to display play or stop, 0 for old & 1 for new
	 */
	public final void playAudio(String fileToPlay, int whichMediaToPlay){
		//do play if indicated path or uri is existing
		try{
			//set current playing-flag (0 is old and 1 is new)
			playingType = whichMediaToPlay;

			// reset returns the player to its idle state so that a new data source can be set,
			// whatever it was doing before.
			mediaPlayer.reset();
			// The name is resolved inside the app files directory, the same place saveActionView
			// renames voice note files through getFileStreamPath.
			mediaPlayer.setDataSource(ColorcatchApplication.getAppContext(), Uri.fromFile(new File(ColorcatchApplication.getAppContext().getFilesDir(), fileToPlay)));

			//set media button icon to stop state icon to old or new selected button
			if(whichMediaToPlay == 0){
				oldMediaButton.setImageDrawable(ColorMath.getDrawable(R.drawable.ic_media_stop_enabled));

			}else if(whichMediaToPlay == 1){
				newMediaButton.setImageDrawable(ColorMath.getDrawable(R.drawable.ic_media_stop_enabled));
			}

			// prepareAsync returns at once, and the prepared listener starts playback. An
			// IOException from setDataSource skips both the icon change and the prepare.
			mediaPlayer.prepareAsync();

		}catch (IOException e){
			e.printStackTrace();
		}
	}

	/**
	 * Compare old and new audio files, return true if they are the same
	 * @param oldAudio Current audio filename
	 * @param newAudio new audio filename
	 * @return true if the two files are the same, false if they are differents
	 */
	public final boolean areFilesEqual(String oldAudio, String newAudio){
		//Get audio files, without old audio the files are different
		if(oldAudio != null && StringUtils.isNotEmpty(newAudio)){

			// A missing file reports length 0, so two missing files pass the length test, but
			// opening them then throws and the method returns false.
			File oldAudioFile = new File(ColorcatchApplication.getAppContext().getFilesDir(), oldAudio);
			File newAudioFile = new File(ColorcatchApplication.getAppContext().getFilesDir(), newAudio);

			//if both length are the same, check byte per byte
			if(oldAudioFile.length() == newAudioFile.length()){
				try{
					//open the two files input streams
					FileInputStream oldFileIn = new FileInputStream(oldAudioFile);
					FileInputStream newFileIn = new FileInputStream(newAudioFile);
					boolean same = true;

					//create buffers handling current read buffers of the two files
					byte[] oldBuffer = new byte[1024], newBuffer = new byte[1024];

					//read block per block and compare it
					while(oldFileIn.read(oldBuffer) != -1 && same){
						//read block from new file and let's compare then
						newFileIn.read(newBuffer);

						//if bytes are different
						same = Arrays.equals(oldBuffer , newBuffer);
					}

					return same;

				}catch (IOException e){ //on Exception be sure to return false (cases are different)
					return false;

				}
			}
		}

		//in other case, files are differentes and return false
		return false;
	}

	/**
	 * Check if view is hidden
	 * @param rowView The view to check
	 * @return if View is hidden, it return true, else, it returns false
	 */
	public static boolean isViewHidden(View rowView){
		// Both INVISIBLE and GONE count as hidden.
		return (rowView.getVisibility() == View.INVISIBLE || rowView.getVisibility() == View.GONE);
	}

	/**
	 * Check if a file lies inside the application files directory
	 * @param file The file to check
	 * @return true if the file is located inside the files directory
	 */
	private static boolean isInsideFilesDir(File file){
		try{
			// The trailing separator keeps a sibling directory whose path only begins with the
			// same text from matching, for example files2 next to files. Canonical paths resolve
			// dot segments and links before the comparison.
			String base = ColorcatchApplication.getAppContext().getFilesDir().getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		}catch (IOException e){
			// A path that cannot be made canonical is treated as outside, so saveActionView leaves
			// that file in place.
			return false;
		}
	}



	/**
	 * Implement click listener to manage radio-buttons state to be sure that only one is on
	 */
	public class DataTypeClickListener implements View.OnClickListener{
		/**
		 * Picks which old/new pair onClick toggles: 0 name, 1 location, 2 contact, 3 notes, 4
		 * voice notes; any other value does nothing.
		 */
		public int dataType;

		/**
		 * Constructor define which type of datas selector is binded
		 * @param dataType which Datas type is concerned: 0=Name, 1=Location, 2=Contact, 3=Notes, 4=VoiceNotes
		 */
		public DataTypeClickListener(int dataType){
			this.dataType = dataType;
		}

		@Override
		public void onClick(View v) {
			String log = "We have click on view - datasType is : " +dataType;

			//on click check the selected datas and uncheck the other
			switch (dataType){
				case 0:
					// The old view is toggled first and the new view is then set to the opposite
					// of the old one, so exactly one of the pair stays checked. For example, old
					// checked and new unchecked become old unchecked and new checked; the other
					// cases follow the same pattern.
					getOldNameView(ProjectUpdateDatasSelectActivity.this).setChecked( ! getOldNameView(ProjectUpdateDatasSelectActivity.this).isChecked());
					getNewNameView(ProjectUpdateDatasSelectActivity.this).setChecked( ! getOldNameView(ProjectUpdateDatasSelectActivity.this).isChecked());
					break;

				case 1:
					getOldLocationView(ProjectUpdateDatasSelectActivity.this).setChecked( ! getOldLocationView(ProjectUpdateDatasSelectActivity.this).isChecked());
					getNewLocationView(ProjectUpdateDatasSelectActivity.this).setChecked( ! getOldLocationView(ProjectUpdateDatasSelectActivity.this).isChecked());
					break;

				case 2:
					getOldContactView(ProjectUpdateDatasSelectActivity.this).setChecked( ! getOldContactView(ProjectUpdateDatasSelectActivity.this).isChecked());
					getNewContactView(ProjectUpdateDatasSelectActivity.this).setChecked( ! getOldContactView(ProjectUpdateDatasSelectActivity.this).isChecked());
					break;

				case 3:
					getOldNotesView(ProjectUpdateDatasSelectActivity.this).setChecked( ! getOldNotesView(ProjectUpdateDatasSelectActivity.this).isChecked());
					getNewNotesView(ProjectUpdateDatasSelectActivity.this).setChecked( ! getOldNotesView(ProjectUpdateDatasSelectActivity.this).isChecked());
					break;

				case 4:
					getOldVoiceNotesView(ProjectUpdateDatasSelectActivity.this).setChecked( ! getOldVoiceNotesView(ProjectUpdateDatasSelectActivity.this).isChecked());
					getNewVoiceNotesView(ProjectUpdateDatasSelectActivity.this).setChecked( ! getOldVoiceNotesView(ProjectUpdateDatasSelectActivity.this).isChecked());
					break;
			}
		}
	}

	/**
	 * Implement click listener to manage playing and stopping of audio file
	 */
	public class MediaClickListener implements View.OnClickListener{
		/**
		 * 0 for the current project's note and 1 for the imported one; onClick compares it with
		 * playingType to tell which note is playing.
		 */
		public int dataType;
		public String audioFileName = null;

		/**
		 * Constructor
		 * @param audioFileName the audio filename url
		 * @param dataType the type of media, 0 for old and 1 for new one
		 */
		public MediaClickListener(String audioFileName, int dataType){
			this.dataType = dataType;
			this.audioFileName = audioFileName;
		}

		@Override
		public void onClick(View v) {
			// Does nothing once a player exists, but builds a new one after onStop has released
			// it.
			initMediaPlayer();
			// A click during playback always stops it, then starts this button's note only when
			// the other note was playing. A second click on the same button therefore just stops.
			// For example, with the new note playing (playingType 1), pressing the old button
			// stops playback and then plays the old note.
			if (mediaPlayer.isPlaying()) {
				//stop current audio before playing another one
				onPlaybackFinished(ProjectUpdateDatasSelectActivity.this);

				//if we are on stopping not related to the current click, play the current audio
				if (ProjectUpdateDatasSelectActivity.getPlayingType(ProjectUpdateDatasSelectActivity.this) != dataType) {
					playAudioFrom(ProjectUpdateDatasSelectActivity.this, audioFileName, dataType);
				}
			} else {
				//else, play current audio file
				playAudioFrom(ProjectUpdateDatasSelectActivity.this, audioFileName, dataType);
			}
		}
	}



	//=======================================================
	//==============  TECHNICAL GETTERS  ====================
	//=======================================================
	/**
	 * Get the mediaPlayer
	 * @param activity The local activity
	 * @return the activity MediaPlayer instance
	 */
	public static MediaPlayer getMediaPlayer(ProjectUpdateDatasSelectActivity activity) {
		return activity.mediaPlayer;
	}

	/**
	 * Reset the player icons of the activity
	 * @param activity The local activity
	 */
	public static void onPlaybackFinished(ProjectUpdateDatasSelectActivity activity) {
		activity.resetPlayerIcons();
	}

	/**
	 * Get the current project "Notes" view
	 * @param activity The local activity
	 * @return the checkable text-view of current project notes
	 */
	public static CheckedTextView getOldNotesView(ProjectUpdateDatasSelectActivity activity) {
		return activity.oldNotesView;
	}

	/**
	 * Get the imported project "Notes" view
	 * @param activity The local activity
	 * @return the checkable text-view of imported project notes
	 */
	public static CheckedTextView getNewNotesView(ProjectUpdateDatasSelectActivity activity) {
		return activity.newNotesView;
	}

	/**
	 * Get the current project "VoiceNotes" view
	 * @param activity The local activity
	 * @return the checkable text-view of current project voiceNotes
	 */
	public static CheckedTextView getOldVoiceNotesView(ProjectUpdateDatasSelectActivity activity) {
		return activity.oldVoiceNotesView;
	}

	/**
	 * Get the imported project "VoiceNotes" view
	 * @param activity The local activity
	 * @return the checkable text-view of imported project voicenotes
	 */
	public static CheckedTextView getNewVoiceNotesView(ProjectUpdateDatasSelectActivity activity) {
		return activity.newVoiceNotesView;
	}

	/**
	 * Get voice notes play type
	 * @param activity The local activity
	 * @return the current play type
	 */
	public static int getPlayingType(ProjectUpdateDatasSelectActivity activity) {
		// Holds the type set by the last playAudio call, even after playback has ended; it is 0
		// before anything plays.
		return activity.playingType;
	}

	/**
	 * Get the current project "Name" view
	 * @param activity The local activity
	 * @return the checkable text-view of current project name
	 */
	public static CheckedTextView getOldNameView(ProjectUpdateDatasSelectActivity activity) {
		return activity.oldNameView;
	}

	/**
	 * Get the imported project "Name" view
	 * @param activity The local activity
	 * @return the checkable text-view of imported project name
	 */
	public static CheckedTextView getNewNameView(ProjectUpdateDatasSelectActivity activity) {
		return activity.newNameView;
	}

	/**
	 * Get the current project "Location" view
	 * @param activity The local activity
	 * @return the checkable text-view of current project location
	 */
	public static CheckedTextView getOldLocationView(ProjectUpdateDatasSelectActivity activity) {
		return activity.oldLocationView;
	}

	/**
	 * Get the imported project "Location" view
	 * @param activity The local activity
	 * @return the checkable text-view of imported project location
	 */
	public static CheckedTextView getNewLocationView(ProjectUpdateDatasSelectActivity activity) {
		return activity.newLocationView;
	}

	/**
	 * Get the current project "Contact" view
	 * @param activity The local Activity
	 * @return the checkable text-view of current project contact
	 */
	public static CheckedTextView getOldContactView(ProjectUpdateDatasSelectActivity activity) {
		return activity.oldContactView;
	}

	/**
	 * Get the imported project "Contact" view
	 * @param activity The local Activity
	 * @return the checkable text-view of imported project contact
	 */
	public static CheckedTextView getNewContactView(ProjectUpdateDatasSelectActivity activity) {
		return activity.newContactView;
	}

	/**
	 * Play Audio method access
	 * @param activity The local activity
	 * @param fileToPlay The file name where audio is
	 * @param whichMediaToPlay The index of media button to display play or stop, 0 for old & 1 for new
	 */
	public static void playAudioFrom(ProjectUpdateDatasSelectActivity activity, String fileToPlay, int whichMediaToPlay) {
		// Same as playAudio: it sets playingType and the stop icon before the asynchronous prepare
		// starts playback.
		activity.playAudio(fileToPlay, whichMediaToPlay);
	}
}
