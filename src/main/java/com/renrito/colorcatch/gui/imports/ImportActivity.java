/*
 * Handles an intent that points at an exchange file. Once write-storage permission is granted, the
 * file path is resolved from the intent data and its signature is checked against the extension
 * chosen by findExportExtension. The file is then read twice more: once to validate and once to
 * import the project. The outcome leads to one of three exits: an error dialog, the
 * update-selection screen started for a result, or a direct return to the main screen through
 * finishToMain. After handling, the intent is cleared so that a later onResume finds nothing to
 * import.
 */
package com.renrito.colorcatch.gui.imports;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.colorcatch.gui.main.ColorcatchActivity;
import com.renrito.colordesign.R;

import java.io.File;
import java.util.ArrayList;

import rebus.permissionutils.PermissionEnum;

import unnamed.ConfirmDialog;
import unnamed.ExchangeXmlUtils;
import unnamed.FileUtils;
import unnamed.PermissionRequest;
import unnamed.PermissionResultListener;
import unnamed.StringUtils;

/**
 * Imports a project exchange file received through an intent.
 */
public class ImportActivity extends BaseActivity implements ConfirmDialog.ConfirmDialogListener
{
	/**
	 * Request for Activity-Result to check it's value
	 */
	private static final int REQUEST_UPDATE = 1248;


	/**
	 * Gives access to the export extension lookup of the activity
	 *
	 * @param activity The import activity
	 * @param path The path pointing to stored exchange file
	 * @return the extension of the export-file
	 */
	public static String resolveExtension(ImportActivity activity, String path) {
		// Delegates to the instance method, so static callers get the same extension choice.
		return activity.findExportExtension(path);
	}

	/**
	 * Finds the old exchange extension to determine if the file is a demo template file or a project file
	 *
	 * @param path The path pointing to stored exchange file
	 * @return the extension of the export-file (if this is a demo-template or a project)
	 */
	public final String findExportExtension(String path) {
		// Starts from the project extension and overrides it only for a path ending in the demo or
		// generated extension. The demo test runs first, so a path matching both takes the demo
		// extension. A path matching neither, including one with no known extension, falls back to
		// the project extension.
		String ext = getString(R.string.exportExtension);
		if (path.endsWith(getString(R.string.demoExportExtension))) {
			ext = getString(R.string.demoExportExtension);
		} else if (path.endsWith(getString(R.string.genExportExtension))) {
			ext = getString(R.string.genExportExtension);
		}

		return ext;
	}

	/**
	 * Any return from the update-selection screen leaves for the main screen, whatever its result
	 * code or data.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		//check if we have the result for the update-requested activity
		if (requestCode == REQUEST_UPDATE) {
			//if so, set the activity back to the main-activity
			finishToMain();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The layout is set and the permission request issued on every resume; only the first run
		// imports, because the intent is cleared once handled.
		setContentView(R.layout.empty_layout);

		//create request
		PermissionRequest request = PermissionRequest.create();

		//set request code
		request.setRequestCode(700);

		//add permission
		request.addPermission(PermissionEnum.WRITE_EXTERNAL_STORAGE);
		// The request asks for no rationale; the listener shows its own message when the
		// permission is denied forever.
		request.setRationaleRequired(false);
		request.setListener(new PermissionResultListener() {
			@Override
			public void onPermissionResult(ArrayList<PermissionEnum> grantedPermissions,
							ArrayList<PermissionEnum> deniedPermissions,
							ArrayList<PermissionEnum> permissionsDeniedForever,
							ArrayList<PermissionEnum> permissionsAsked)
			{
				//on external storage permission granted
				if (grantedPermissions.contains(PermissionEnum.WRITE_EXTERNAL_STORAGE))
				{
					//show the progress indicator
					showProgressHud();

					//retrieve the intent
					Intent intent = getIntent();

					//handle giving intent
					if (intent != null)
					{
						//retrieve action, type and data from the given intent
						final String action = intent.getAction();
						final String type = intent.getType();
						final Uri data = intent.getData();

						// Starts true, so every failing step below (an unresolved path, an unknown
						// extension, a missing signature, both parse steps failing) ends in the
						// error dialog. Only the success branches and the empty-intent case clear
						// it.
						boolean showError = true;
						// Stays false unless the project import passes, so the update screen can
						// only open after a successful project import.
						boolean versionSupported = false;

						//see if the action, type or data is null
						if (action != null && type != null && data != null)
						{
							//describe retrieved elements
							String log = "We received intent action " + action + " with type ";
							log += type;
							log = "We received intent data " + intent.getData();

							//resolve real-path of file
							String fileToImportPath = null;
							try
							{
								// Any exception here leaves the path null, and the extension check
								// below then treats the import as failed.
								fileToImportPath = StringUtils.getRealPath(ImportActivity.this, data);
							} catch(Exception e) {
								//the real path can't be resolved
							}

							//describe the real path of file
							log = "Real path for file is " + fileToImportPath;

							// The path must end with one of the three known extensions; a path
							// ending in any other extension skips the import and keeps showError
							// true.
							if (StringUtils.isNotEmpty(fileToImportPath) && (
									fileToImportPath.endsWith(getString(R.string.exportExtension)) ||
											fileToImportPath.endsWith(getString(R.string.genExportExtension)) ||
											fileToImportPath.endsWith(getString(R.string.demoExportExtension))
							))
							{
								//define File facade from retrieved path -
								final File exportedProjectFile = new File(fileToImportPath);

								//create export xml and import project datas
								ExchangeXmlUtils projectXml = new ExchangeXmlUtils();

								// The signature is checked with the extension of this very path,
								// so a demo file is verified with the demo extension. Each of the
								// three reads opens a fresh source, so each one parses the file
								// from its start.
								boolean hasSignature = projectXml.verifySignature(
										ExchangeXmlUtils.openFileSource(exportedProjectFile),
										ImportActivity.resolveExtension(ImportActivity.this, fileToImportPath)
								);

								//if the file hasn't a signature, don't import it
								if (hasSignature)
								{
									boolean validatePassed = projectXml.validate(ExchangeXmlUtils.openFileSource(exportedProjectFile));
									// importProject runs even when validate failed. The file can
									// therefore count as project only, colour samples only, or
									// both, and each of these outcomes clears showError with its
									// own toast.
									boolean projectImportPassed = projectXml.importProject(ExchangeXmlUtils.openFileSource(exportedProjectFile));
									boolean versionHasChanged = false;

									if(projectImportPassed)
									{
										//get values from the imported project
										versionSupported = projectXml.getVersionSupported();
										versionHasChanged = projectXml.getChanged();
									}

									//delete the exported file only if it is the internal exchange directory
									//it can occur that the file is cached in another directory and doesn't should be removed
									if (exportedProjectFile.exists() && exportedProjectFile.getAbsolutePath().startsWith(FileUtils.getExchangeDirectory(ImportActivity.this).getAbsolutePath()))
									{
										// Deletion happens after all three reads and regardless of
										// their results, as long as the signature passed and the
										// file lies in the exchange directory.
										exportedProjectFile.delete();
									}

									//on Project and ColorSample Import success show a toast
									if (validatePassed && projectImportPassed)
									{
										//show import successful message
										ImportActivity.this.showToast("Project and ColorSample successfully imported");

										//don't show the error alert
										showError = false;
									}
									//on ColorSamplesImport only, show a toast
									else if (validatePassed)
									{
										ImportActivity.this.showToast("ColorSample successfully imported");

										//don't show the error alert
										showError = false;
									}
									//on Project file Import success show a toast
									else if (projectImportPassed)
									{
										//check if the project has been updated
										if (versionHasChanged)
										{
											// versionHasChanged, taken from a successful project
											// import, picks the update wording over the import
											// wording.
											ImportActivity.this.showToast("Project successfully updated");
										}

										//show import successful message
										else
										{
											ImportActivity.this.showToast("Project successfully imported");
										}

										//don't show the error alert
										showError = false;
									}
								}
							}
						}
						else
						{
							//nothing to import, no error to show
							showError = false;
						}

						//show error
						if (showError)
						{
							//display error message
							ConfirmDialog.newInstance(ImportActivity.this, getString(R.string.import_error_title), getString(R.string.import_error_message), R.drawable.ic_action_warning, 0, false).show(getFragmentManager(), "import_failed");
						}

						//handle version updated result on import
						else if (versionSupported)
						{
							//go to update activity
							Intent importUpdateIntent = new Intent(ImportActivity.this, ProjectUpdateDatasSelectActivity.class);

							//go to it with requested result waiting if result from the update dialog
							startActivityForResult(importUpdateIntent, REQUEST_UPDATE);
						}

						//otherwise, navigate to the main activity
						else
						{
							ImportActivity.this.finishToMain();
						}
					}

					//be sure intent won't be invoked again
					if(intent != null) intent.setData(null);
					// With the intent set to null, the next onResume reads a null intent and skips
					// the whole import block.
					setIntent(null);

					//remove the progress indicator
					dismissProgressHud();
				}

				//on external storage permission denied (not forever), leave instead of asking again
				if (deniedPermissions.contains(PermissionEnum.WRITE_EXTERNAL_STORAGE)
						&& !permissionsDeniedForever.contains(PermissionEnum.WRITE_EXTERNAL_STORAGE))
				{
					// This denial test excludes the forever case, so a temporary denial leaves at
					// once, while a forever denial shows the rationale below instead.
					ImportActivity.this.finishToMain();
				}

				//on external storage permission denied forever
				if (permissionsDeniedForever.contains(PermissionEnum.WRITE_EXTERNAL_STORAGE))
				{
					//show external storage permission needed message
					showPermissionRationale(R.string.permissions_external_storage_permission_message);
				}
			}
		});

		//give the permissions request to the activity
		request.request(this);
	}

	@Override
	public void onNegativeClick(int pInt) {

	}

	@Override
	public void onPositiveClick(int pInt) {
		// 0 is the value passed when the import error dialog is created, so confirming that dialog
		// returns to the main screen.
		if(pInt == 0){
			finishToMain();
		}
	}

	/**
	 * Finish current activity to go to main activity
	 */
	public final void finishToMain() {

		//reload the main activity with no duplications
		Intent mainIntent = new Intent(this, ColorcatchActivity.class);

		//bring an existing main activity to front
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		//go to main activity
		startActivity(mainIntent);

		//finish current activity
		finish();
	}

	/**
	 * Finish the given activity to go to main activity
	 * @param activity The import activity
	 */
	public static void returnToMain(ImportActivity activity) {
		activity.finishToMain();
	}
}
