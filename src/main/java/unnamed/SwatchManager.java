package unnamed;

import android.util.Log;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Harmony;
import com.renrito.colorcatch.datamodel.HarmonyColor;
import com.renrito.colorcatch.datamodel.Swatch;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.datamodel.SwatchPage;
import com.renrito.colordesign.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Every member is static, so the whole parse state lives in the class and not in any instance.
 */
public class SwatchManager {

	/**
	 * L, a and b of the current row, either read from columns 8 to 10 or derived from RGB columns
	 * 5 to 7 with ColorUtils.rgbToLab.
	 */
	public static double labA, labB, labC;
	/**
	 * extraA to extraC come from columns 22 to 24 and extraD to extraF from columns 25 to 27, and
	 * each is 0 when its column group is missing; the update task compares them with the stored
	 * LabL/A/B and AltL/A/B.
	 */
	public static double extraA, extraB, extraC, extraD, extraE, extraF;
	/**
	 * cyan to black come from columns 11 to 14 and keep the -10 set by resetAll when column 11 is
	 * "-"; the RGB channels are written only after ColorMath.clampChannel.
	 */
	public static int red, green, blue, cyan, magenta, yellow, black;
	/**
	 * Column 15 split at the "(*-)" marker: element 0 is the colour name, element 1 carries the
	 * sub name and, after "($-)", the rest of the full name.
	 */
	public static String[] nameParts;
	public static String name;
	public static String subName;
	/**
	 * Page number from column 16; the tasks start a new page whenever it differs from the previous
	 * row's value.
	 */
	public static int pNb;
	/**
	 * Column 17 split at "/": element 0 is the position or "-", and element 1, when present,
	 * replaces pId.
	 */
	public static String[] posSplit;
	/**
	 * Set for every row from the swatch sort index before parsing, and replaced by the part after
	 * "/" in column 17; the update task writes it to a page through setNumberOfColors.
	 */
	public static int pId = 0;
	/**
	 * Keyed by colour name and holding the stored colours still unclaimed when several share that
	 * name; the update task fills it, drains it and clears it once its loop ends.
	 */
	public static Map<String, List<SwatchColor>> colorMap;
	/**
	 * Column 18, or 0 when that column is "-"; it is stored as the colour's weight.
	 */
	public static int extraInputNum;
	/**
	 * Sub name, a space and the text after "($-)"; null when column 15 has no "($-)" part, in
	 * which case callers fall back to subName.
	 */
	public static String fullName;

	/**
	 * Default constructor
	 */
	public SwatchManager() {
	}

	/**
	 * Lab and RGB are always overwritten by a successful parseSwatchLine, but CMYK keeps -10 when
	 * column 11 is "-", and subName keeps "" when column 15 has no single "(*-)" marker.
	 */
	public static void resetAll() {
		nameParts = null;
		name = "";
		subName = "";
		labA = -100000;
		labB = -100000;
		labC = -100000;
		red = -10;
		green = -10;
		blue = -10;
		cyan = -10;
		magenta = -10;
		yellow = -10;
		black = -10;
	}

	public static boolean isDebugSwatch(String name) {
		return hasDebugFlag(name);
	}

	public static String getName() {
		return name;
	}

	public static String getSubName() {
		return subName;
	}

	public static int getRed() {
		return red;
	}

	public static int getGreen() {
		return green;
	}

	public static int getBlue() {
		return blue;
	}

	public static int getCyan() {
		return cyan;
	}

	public static int getMagenta() {
		return magenta;
	}

	public static int getYellow() {
		return yellow;
	}

	public static int getBlack() {
		return black;
	}

	public static double getLabA() {
		return labA;
	}

	public static double getLabB() {
		return labB;
	}

	public static double getLabC() {
		return labC;
	}

	public static double getExtraA() {
		return extraA;
	}

	public static double getExtraB() {
		return extraB;
	}

	public static double getExtraC() {
		return extraC;
	}

	public static double getExtraD() {
		return extraD;
	}

	public static double getExtraE() {
		return extraE;
	}

	public static double getExtraF() {
		return extraF;
	}

	public static int getExtraInt() {
		return extraInputNum;
	}

	public static String getFullName() {
		return fullName;
	}

	/**
	 * Returned as a raw Map, so callers cast each value back to List<SwatchColor>.
	 */
	public static Map getColorMap() {
		return colorMap;
	}

	public static Map setColorMap(Map _colorMap) {
		SwatchManager.colorMap = _colorMap;
		return colorMap;
	}

	public static int setPageId(int _pId) {
		SwatchManager.pId = _pId;
		return pId;
	}

	public static int getPageId() {
		return pId;
	}

	public static int getPageNumber() {
		return pNb;
	}

	/**
	 * The array itself is returned, not a copy; element 0 is the position text or "-".
	 */
	public static String[] getIdParts() {
		return posSplit;
	}

	/**
	 * Scans every swatch and deletes those left with status 2 by an install that never reached its
	 * final status update; it deletes through the swatch DAO, whereas installSwatchData uses
	 * Swatch.deleteWithContent for the same case.
	 */
	public static void removeTemporarySwatches() {
		List<Swatch> swatches = ColorcatchApplication.getInstance().daoSession.getSwatchDao().loadAll();
		for (Swatch currentSwatch : swatches) {
			// status 2 is the temporary status of a swatch being installed
			if (currentSwatch.getStatus() == 2) {
				ColorcatchApplication.getInstance().daoSession.getSwatchDao().delete(currentSwatch);
			}
		}
	}

	public static void resetState() {
		SwatchManager.resetAll();
	}

	/**
	 * Install a swatch according to the current state.
	 *
	 * @param listFileName
	 *            string containing the name of the file containing the list to
	 *            parse
	 * @param serverId
	 *            Id of the swatch that is about to be installed
	 * @param swatchStatus
	 *            Status in which the swatch will be installed
	 * @param designer
	 *            Designer of the swatch 
	 */
	public static void installSwatch(String listFileName, int serverId, int swatchStatus, String designer) {
		String actualFileToOpen;
		actualFileToOpen = "swatchs/" + listFileName;

		// The name is resolved under the "swatchs/" asset folder; an empty read installs nothing.
		String fileContents = StringUtils.readText(FileUtils.openAsset(actualFileToOpen));

		// Any exception from parsing or the database, including a file with fewer than eight
		// lines, is logged with the file name and is not rethrown.
		if (StringUtils.isNotEmpty(new String[]{fileContents}))
			try {
				// if swatch to install isn't available or is temporary,
				// install or delete+install
				installSwatchData(fileContents, serverId, swatchStatus, designer);
			} catch (Exception ex) {
				Diagnostics.log(Log.ERROR, "SwatchManager", "*** Swatch installation from " + listFileName + " failed ***", ex); //$NON-NLS-1$
			}
	}

	/**
	 * Remove the surrounding quotes of a CSV field, or keep the part before
	 * the first semicolon.
	 *
	 * @param field
	 *            String to unescape
	 * @return the cleaned up field
	 */
	public static String parseCsvField(String field) {
		// Example traces: "\"Blue\";x" gives "Blue", an unclosed "\"Blue" gives "Blue" because the
		// end falls back to the field length, "12;abc" gives "12", and ";abc" or ";" gives "".
		// Only the first quoted run is kept.
		String cleanedUpField;

		if (field.length() == 0) {
			return "";
		}
		// if the field contains some escaped fields
		if (field.charAt(0) == '"') {
			String[] parts;
			parts = field.split("\"");
			cleanedUpField = field.substring(1, field.indexOf('"', 1) > 0 ? field.indexOf('"', 1) : field.length()); // remove first quote and the closing part
		} else {
			String[] parts = field.split(";");
			if (parts.length == 0) {
				return "";
			}
			cleanedUpField = parts[0];
		}
		return cleanedUpField;
	}

	/**
	 * Despite the name, the asset text goes to importHarmonies, so it must be a comma-separated
	 * harmony file.
	 */
	public static void installSwatchFromFile(String listFileName) {
		String actualFileToOpen;
		actualFileToOpen = "swatchs/" + listFileName;
		String fileContents = StringUtils.readText(FileUtils.openAsset(actualFileToOpen));
		if (StringUtils.isNotEmpty(new String[]{fileContents}))
			SwatchManager.importHarmonies(fileContents, listFileName);
	}

	/**
	 * @param fileName
	 *            Name of the file to read in the swatchs folder
	 * @param id
	 *            Id of the swatch to update
	 * @param designer
	 *            Designer of the swatch
	 */
	public static void updateSwatchFromFile(String fileName, int id, String designer) {
		// Runs a full update (palette reloaded, no patch download) only when the asset text is not
		// empty.
		String actualFileToOpen;
		actualFileToOpen = "swatchs/" + fileName;
		String fileContents = StringUtils.readText(FileUtils.openAsset(actualFileToOpen));
		if (StringUtils.isNotEmpty(new String[]{fileContents})) {

			String msg = "We launch update from CSVData File " + fileName;
			updateSwatchData(fileContents, id, designer);

		}

	}

	/**
	 * Install/update a swatch according to a parsed line.
	 *
	 * @param swatchData
	 *            String containing the csv content of the swatch
	 * @param serverId
	 *            Id of the swatch that is about to be installed
	 * @param swatchStatus
	 *            Status in which the swatch will be installed
	 * @param designer
	 *            Designer of the swatch
	 */
	public static void installSwatchData(String swatchData, int serverId, int swatchStatus, String designer) {
		// An existing swatch with any status other than 2 counts as installed and is left
		// untouched, so calling this again never overwrites it.
		Swatch existingSwatch = Swatch.findByServerId(serverId);

		// if swatch is already installed and ready to used, consider it is
		// valid.
		if (existingSwatch != null && existingSwatch.getStatus() != 2) {
			return;
		}
		// or allready existing and temporary, we have to delete before install
		if (existingSwatch != null && existingSwatch.getStatus() == 2) {

			String msg = String.format("We delete swatch %s because of temporary status ", serverId);

			Swatch.deleteWithContent(existingSwatch);
		}
		final ColorcatchApplication app = ColorcatchApplication.getInstance();
		String[] swatchLines = swatchData.split("\r\n|\r|\n"); //$NON-NLS-1$

		final boolean isDebugSwatch = app.getResources().getBoolean(R.bool.dbg_swatchs_install_or_update);

		if (isDebugSwatch) {
			String msg = "Install swatch with ID:" + serverId + " from csv data containing:" + swatchLines.length + " lines";
		}
		if (swatchLines.length > 0) {
			if (isDebugSwatch) {
				String msg = "";
				for (int i = 0; i < 9; i++) {
					msg = "Datas at : " + i + " ---- " + swatchLines[i];
				}
			}

			final Swatch swatch = new Swatch();
			swatch.setName(parseCsvField(swatchLines[1]));
			swatch.setServerId(Long.valueOf(serverId));
			swatch.setPrefix(parseCsvField(swatchLines[2]));
			swatch.setSuffix(parseCsvField(swatchLines[3]));
			swatch.setCode("");
			// The sort index must be numeric after CSV cleaning, or NumberFormatException ends the
			// install before the swatch is inserted.
			swatch.setSortIndex(Integer.valueOf(Integer.parseInt(parseCsvField(swatchLines[4]))));
			swatch.setInappId(parseCsvField(swatchLines[5]));
			swatch.setAltName(parseCsvField(swatchLines[6]));
			swatch.setSource(designer);
			swatch.setSynced(Boolean.valueOf(false));
			// check if we have more than 22 fields

			if (swatchLines[7].split(";").length > 22) {
				swatch.setHasNanoColors(Boolean.valueOf(true));
			} else {
				swatch.setHasNanoColors(Boolean.valueOf(false));
			}

			if (swatchLines[7].split(";").length > 25) {
				swatch.setHasNanoColors2(Boolean.valueOf(true));
			} else {
				swatch.setHasNanoColors2(Boolean.valueOf(false));
			}
			final String url = swatchLines[0];
			if (url.startsWith("http")) {
				Thread downloadThread = new Thread(new Runnable() {
					@Override
					public void run() {
						FileUtils.download(url);
					}
				});
				downloadThread.start();
			}
			// set filename: in old format we have a path, in new format an url
			final String[] filenameArray = swatchLines[0].split("/");
			if (filenameArray.length == 1) {
				swatch.setDesigner(parseCsvField(swatchLines[0]).trim());
			} else {
				swatch.setDesigner(filenameArray[filenameArray.length - 1].trim()); // we are keeping extension and taking last name in path
			}
			// save last updated
			swatch.setDate(new Date());
			// temporary status while installing
			swatch.setStatus(Integer.valueOf(2)); //$NON-NLS-1$

			// Perform everything in a transaction
			app.daoSession.getSwatchDao().insert(swatch);
			SwatchCreationTask swatchCreationTask = new SwatchCreationTask(swatch, swatchLines, swatch.getId());
			long startTime = System.currentTimeMillis();
			// Pages and colours are written in one transaction. If the task throws, the status
			// update below is skipped, the swatch stays at status 2, and a later install or
			// removeTemporarySwatches deletes it.
			app.daoSession.runInTx(swatchCreationTask);
			if (isDebugSwatch) {
				String msg = "Swatch insert timing: " + (System.currentTimeMillis() - startTime) / 1000;
			}

			// The caller's status is written only after the colours are stored, so status 2 marks
			// a swatch whose content may be partial.
			swatch.setStatus(Integer.valueOf(swatchStatus));
			app.daoSession.getSwatchDao().update(swatch);

			// remember the default swatch
			if (serverId == app.getResources().getInteger(R.integer.default_swatch_id)) {
				if (isDebugSwatch) {
					String msg = "We set default Swatch " + serverId;
				}

				app.defaultSwatch = swatch;
				app.applicationState.setSwatch(app.defaultSwatch);

			}
		}
	}

	/**
	 * Exact, case-sensitive comparison against the dbg_swatchs_to_dbg_deep string-array resource;
	 * an empty array or a null name gives false.
	 */
	public static boolean hasDebugFlag(String swname) {
		String[] array = ColorcatchApplication.getAppContext().getResources().getStringArray(R.array.dbg_swatchs_to_dbg_deep);
		if (array.length > 0) {
			for (String swatchname : array) {
				if (swatchname.equals(swname)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Read and analyze the information of a line.
	 *
	 * @param lineData
	 *            fields of the line
	 * @param errorMsg
	 *            collects RGB value errors
	 * @return true when an RGB value error was found
	 */
	public static boolean parseSwatchLine(String[] lineData, StringBuilder errorMsg) {
		boolean rgbErrorEncountered = false;
		// Example for column 15: "Name(*-)Sub($-)Code" gives name "Name", subName "Sub" and
		// fullName "Sub Code". "Name(*-)Sub" gives subName "Sub" and fullName null. "Name" or
		// "A(*-)B(*-)C" leaves subName at "".
		nameParts = lineData[15].trim().split("\\(\\*\\-\\)"); //$NON-NLS-1$
		name = nameParts[0];
		if (nameParts.length == 2) { // if there is something in the (*-) field
			String[] subNameParts = nameParts[1].split("\\(\\$\\-\\)");
			if (subNameParts.length > 1) {
				subName = subNameParts[0];
				fullName = subName + " " + subNameParts[1];
			} else {
				subName = nameParts[1];
				fullName = null;
			}

		}
		// Columns 16 and 17 must be present and column 16 numeric, or NumberFormatException leaves
		// the caller's task.
		pNb = Integer.parseInt(lineData[16].trim());
		// For example, "3/12" gives position "3" and pId 12, while "-" leaves pId at the sort
		// index set by the caller.
		posSplit = lineData[17].split("/"); //$NON-NLS-1$
		if (posSplit.length > 1) {
			pId = Integer.parseInt(posSplit[1].trim());
		}

		// When column 8 holds Lab values they are the source, and RGB comes from columns 5 to 7
		// unless column 5 is "-". When column 8 is "-", columns 5 to 7 are required and Lab is
		// derived from them. The "-" tests compare the raw field, so " -" is parsed as a number
		// and throws.
		if (!lineData[8].equals("-")) { //$NON-NLS-1$
			final LabColor color = new LabColor(Double.parseDouble(lineData[8].trim()), Double.parseDouble(lineData[9].trim()), Double.parseDouble(lineData[10].trim()));
			labA = color.lightness;
			labB = color.a;
			labC = color.b;

			if (!lineData[5].equals("-")) {
				int valueRed = Integer.parseInt(lineData[5].trim());
				int valueGreen = Integer.parseInt(lineData[6].trim());
				int valueBlue = Integer.parseInt(lineData[7].trim());

				rgbErrorEncountered = checkRgbValues(new int[]{valueRed, valueGreen, valueBlue}, errorMsg);

				red = ColorMath.clampChannel(valueRed);
				green = ColorMath.clampChannel(valueGreen);
				blue = ColorMath.clampChannel(valueBlue);
			} else {
				final RgbColor rgbColor = ColorUtils.labToRgb(color);

				// The cast truncates toward zero, so a converted 127.9 becomes 127 before
				// clamping.
				rgbErrorEncountered = checkRgbValues(new int[]{(int) rgbColor.red, (int) rgbColor.green, (int) rgbColor.blue}, errorMsg);

				red = ColorMath.clampChannel((int) rgbColor.red);
				green = ColorMath.clampChannel((int) rgbColor.green);
				blue = ColorMath.clampChannel((int) rgbColor.blue);
			}

		} else {
			// RGB here is parsed as doubles, so "127.5" is accepted and becomes 127.
			final RgbColor rgbColor = new RgbColor(Double.parseDouble(lineData[5].trim()), Double.parseDouble(lineData[6].trim()), Double.parseDouble(lineData[7].trim()));
			red = ColorMath.clampChannel((int) rgbColor.red);
			green = ColorMath.clampChannel((int) rgbColor.green);
			blue = ColorMath.clampChannel((int) rgbColor.blue);

			final LabColor labColor = ColorUtils.rgbToLab(rgbColor);
			labA = labColor.lightness;
			labB = labColor.a;
			labC = labColor.b;
		}
		// With column 11 set to "-", all four CMYK values keep the -10 from resetAll; otherwise
		// columns 11 to 14 must all be integers.
		if (!lineData[11].equals("-")) { //$NON-NLS-1$
			// Process only if valid values are present
			cyan = Integer.parseInt(lineData[11].trim());
			magenta = Integer.parseInt(lineData[12].trim());
			yellow = Integer.parseInt(lineData[13].trim());
			black = Integer.parseInt(lineData[14].trim());
		}

		extraInputNum = 0;
		if (!lineData[18].equals("-")) { //$NON-NLS-1$
			extraInputNum = Integer.parseInt(lineData[18].trim());
		}

		// Zeroed on every call so that a row without these columns does not inherit the previous
		// row's values.
		extraA = 0;
		extraB = 0;
		extraC = 0;
		extraD = 0;
		extraE = 0;
		extraF = 0;
		// Needs at least 25 fields. For example, a 26-field row fills extraA to extraC and leaves
		// extraD to extraF at 0. Note that the hasNanoColors flags use other thresholds (more than
		// 22 and more than 25).
		if (lineData.length > 24 && StringUtils.allPresent(lineData[22], lineData[23], lineData[24])) {
			extraA = Double.parseDouble(lineData[22].trim());
			extraB = Double.parseDouble(lineData[23].trim());
			extraC = Double.parseDouble(lineData[24].trim());
		}

		if (lineData.length > 27 && StringUtils.allPresent(lineData[25], lineData[26], lineData[27])) {
			extraD = Double.parseDouble(lineData[25].trim());
			extraE = Double.parseDouble(lineData[26].trim());
			extraF = Double.parseDouble(lineData[27].trim());
		}

		return rgbErrorEncountered;

	}

	public static boolean checkRgbValues(int[] props, StringBuilder errorMsg) {
		return false;
	}

	/**
	 * Full palette reload without the patch download.
	 */
	public static void updateSwatchData(String swatchData, int serverId, String designer) {
		updateSwatchDataFull(swatchData, serverId, designer, true, false);
	}

	public static void updateSwatchDataFull(String swatchData, int serverId, String designer, boolean loadPalette, boolean patch) {
		final ColorcatchApplication app = ColorcatchApplication.getInstance();
		String[] swatchLines = swatchData.split("\r\n|\r|\n"); //$NON-NLS-1$
		// An unknown server id changes nothing; only the debug message notes it.
		Swatch swatch = Swatch.findByServerId(serverId);
		boolean isDebugSwatch = app.getResources().getBoolean(R.bool.dbg_swatchs_install_or_update);
		if (isDebugSwatch) {
			String msg = "Update swatch with ID : " + serverId + " from csv data containing : " + swatchLines.length + " lines";
		}

		if (swatchLines.length > 0) {
			if (swatch == null) {
				if (isDebugSwatch) {
					String msg = "Error getting Swatch with ID = " + serverId;
				}
			} else {
				final String url = swatchLines[0];
				if (patch && url.startsWith("http")) {
					Thread downloadThread = new Thread(new Runnable() {
						@Override
						public void run() {
							FileUtils.download(url);

						}
					});
					downloadThread.start();
					swatch.setDate(new Date());

				}
				if (loadPalette) {
					swatch.setName(parseCsvField(swatchLines[1]));
					if (isDebugSwatch) {

						String msg = "Swatch name is " + swatch.getName();
					}
					swatch.setServerId(Long.valueOf(serverId));
					swatch.setPrefix(parseCsvField(swatchLines[2]));
					swatch.setSuffix(parseCsvField(swatchLines[3]));
					swatch.setCode("");
					swatch.setSortIndex(Integer.valueOf(Integer.parseInt(parseCsvField(swatchLines[4]))));
					swatch.setInappId(parseCsvField(swatchLines[5]));
					swatch.setAltName(parseCsvField(swatchLines[6]));
					swatch.setSource(designer);

					if (swatchLines[7].split(";").length > 22) {
						swatch.setHasNanoColors(Boolean.valueOf(true));
					} else {
						swatch.setHasNanoColors(Boolean.valueOf(false));
					}

					if (swatchLines[7].split(";").length > 25) {
						swatch.setHasNanoColors2(Boolean.valueOf(true));
					} else {
						swatch.setHasNanoColors2(Boolean.valueOf(false));
					}
					// save last updated
					swatch.setDate(new Date());
					// The header changes are saved before the task runs; the task reads the same
					// in-memory swatch, so it sees the new sort index and name.
					app.daoSession.getSwatchDao().update(swatch);

					// Matching, inserting, leftover handling and page cleanup all run inside one
					// transaction.
					SwatchUpdateTask swatchUpdateTask = new SwatchUpdateTask(swatch, swatchLines);
					app.daoSession.runInTx(swatchUpdateTask);
				}
				long startTime = System.currentTimeMillis();
				if (isDebugSwatch) {
					String msg = "Swatch update timing: " + (System.currentTimeMillis() - startTime) / 1000;
				}
				final String[] filenameArray = swatchLines[0].split("/");
				if (filenameArray.length == 1) {
					swatch.setDesigner(parseCsvField(swatchLines[0]));
				} else {
					swatch.setDesigner(filenameArray[filenameArray.length - 1]); // we are keeping
					// extension and
					// taking last
					// name in path
				}

				app.daoSession.getSwatchDao().update(swatch);
			}

		}

	}

	/**
	 *
	 * @param swatchData
	 *            String containing the csv content of the harmonies
	 * @param fileName
	 *            Name of the file the content was read from
	 */
	public static void importHarmonies(String swatchData, String fileName) {

		// Harmony codes are looked up in the application's in-memory swatch list, so swatches must
		// already be loaded there; the swatch loader is started after the insert.
		String[] harmonyLines = swatchData.split("\r\n|\r|\n"); //$NON-NLS-1$
		if (harmonyLines.length > 0) {

			HarmonyInsertTask harmonyInsertTask = new HarmonyInsertTask(harmonyLines);

			long startTime = System.currentTimeMillis();
			ColorcatchApplication.getInstance().daoSession.runInTx(harmonyInsertTask);
			String msg = "*** Harmonies insert timing: " + (System.currentTimeMillis() - startTime) / 1000 + "s ***";
			ColorcatchApplication.getInstance().startSwatchLoader();
		}

	}

	public static void truncateColorNames(ColorcatchApplication app) {
		// Rewrites every stored colour: the short name is taken from the name and the code name
		// from the brand, each with a limit of 20, then all are saved in one batch.
		List<SwatchColor> swatchColors = app.daoSession.getSwatchColorDao().loadAll();
		for (SwatchColor swatchColor : swatchColors) {
			swatchColor.setShortName(StringUtils.truncate(swatchColor.getName(), 20));
			swatchColor.setCodeName(StringUtils.truncate(swatchColor.getBrand(), 20));
		}
		app.daoSession.getSwatchColorDao().updateInTx(swatchColors);
	}

	/**
	 * Fills the search name of every swatch colour with its name in lower case.
	 */
	public static void updateNamesForSearch(ColorcatchApplication app) {
		// Column names come from the DAO properties and only the table name is written out;
		// SQLite's LOWER changes ASCII letters only.
		app.database.execSQL("UPDATE SWATCH_COLOR SET "
				+ com.renrito.colorcatch.datamodel.SwatchColorDao.Properties.NameForSearch.columnName + " = LOWER("
				+ com.renrito.colorcatch.datamodel.SwatchColorDao.Properties.Name.columnName + ")");
	}

	/**
	 * Each line needs at least 12 comma-separated fields: field 0 is the harmony id, field 1 the
	 * type, and fields 3, 5, 7, 9 and 11 the five colour codes. Index 3 + 4 * 2 = 11 explains the
	 * length check. Fields are not trimmed, and a non-numeric id or type throws out of run().
	 */
	public static class HarmonyInsertTask implements Runnable {
		public String[] lines;

		public HarmonyInsertTask(String[] lines) {
			this.lines = lines;
		}

		@Override
		public void run() {
			final ColorcatchApplication app = ColorcatchApplication.getInstance();

			String msg = "There is : " + lines.length + " lines to check.";

			EntityDao harmonyDao = app.daoSession.getHarmonyDao();
			EntityDao harmonyColorDao = app.daoSession.getHarmonyColorDao();

			int swatchesCount = app.swatches.size();
			final List<HarmonyColor> harmonyColors = new ArrayList<HarmonyColor>();
			for (String line : lines) {
				String[] fields = line.split(",");
				if (fields.length > 11) {
					long harmonyId = Long.valueOf(fields[0]);
					int harmonyType = Integer.valueOf(fields[1]);
					boolean foundAllColors = true;
					SwatchColor[] swatchColors = new SwatchColor[5];

					// every color code must be found in one of the swatches
					for (int i = 0; foundAllColors && i < 5; i++) {
						// Swatches are searched in list order and the first swatch holding the
						// code wins. One missing code skips the whole line, so no partial harmony
						// is written.
						for (int j = 0; j < swatchesCount; j++) {
							swatchColors[i] = app.swatches.get(j).findColorByCode(fields[3 + i * 2]);
							if (swatchColors[i] != null) {
								break;
							}
						}
						if (swatchColors[i] == null) {
							foundAllColors = false;
							break;
						}
					}

					if (foundAllColors) {
						Harmony harmony = new Harmony();
						harmony.setHarmonyType(Integer.valueOf(harmonyType));
						harmony.setCompanyId(Integer.valueOf(10));
						harmony.setHarmonyCustomerId(Long.valueOf(harmonyId));
						// Each Harmony is inserted on its own so that setHarmony can link to a
						// stored row, while its colours are collected for one batch insert at the
						// end.
						harmonyDao.insert(harmony);
						HarmonyColor[] hColors = new HarmonyColor[5];
						for (int i = 0; i < hColors.length; i++) {
							hColors[i] = new HarmonyColor();
							// Positions are 1-based, from 1 to 5, in the order the codes appear on
							// the line.
							hColors[i].setColorPosition(Integer.valueOf(i + 1));
							hColors[i].setHarmony(harmony);
							hColors[i].setSwatchColor(swatchColors[i]);
						}
						harmonyColors.addAll(Arrays.asList(hColors));
					}
				}
			}
			harmonyColorDao.insertInTx(harmonyColors);

		}
	}

	public static class SwatchCreationTask implements Runnable {

		public Swatch swatch;
		public String[] lines;
		public String logTag = "SwatchCreationLoop";
		public long swatchKey;

		public SwatchCreationTask(Swatch swatch, String[] lines, long swatchKey) {
			this.swatch = swatch;
			this.lines = lines;
			this.swatchKey = swatchKey;
		}

		@Override
		public void run() {
			final ColorcatchApplication app = ColorcatchApplication.getInstance();

			final int columns = lines.length;

			boolean isDebugSwatch = isDebugSwatch(swatch.getName());
			if (isDebugSwatch) {
				String msg = "SwatchCreation Loop for swatch : " + swatch.getName();
			}

			// Starts at 0, so the first row must have a page number other than 0. Otherwise no
			// page is created and page.getId() below throws a NullPointerException, which ends the
			// transaction.
			int oPageNumber = 0;
			int posIdNum = 0;
			SwatchPage page = null;
			StringBuilder errorMsg = new StringBuilder();

			errorMsg.append("**********         RGB values error         *********\n"); //$NON-NLS-1$
			errorMsg.append(" - App package : " + app.getPackageName() + "\n");//$NON-NLS-1$ //$NON-NLS-2$
			errorMsg.append(" - Swatch : " + swatch.getName() + "\n\n");//$NON-NLS-1$ //$NON-NLS-2$

			List<SwatchColor> swatchColorArrayList = new ArrayList<SwatchColor>();

			for (int i = 7; i < columns; i++) {
				String currentLineData = lines[i];

				if (isDebugSwatch) {
					String msg = "Processing line : " + i + " - with content" + " -- " + currentLineData;
				}

				String[] lineData = currentLineData.split(";"); //$NON-NLS-1$

				if (lineData.length > 18) {

					// Clears the previous row's values and seeds pId with the sort index before
					// parsing, because parseSwatchLine only overrides pId when column 17 has a "/"
					// part.
					SwatchManager.resetState();
					setPageId(swatch.getSortIndex());

					parseSwatchData(lineData, errorMsg);

					// A page starts whenever the number changes from the previous row, not when a
					// number is first seen. For example, pages 1, 1, 2, 1 produce three pages, two
					// of them numbered 1.
					if (SwatchManager.getPageNumber() != oPageNumber) {
						String swatchPageName = null;
						String swatchPageCopyright = null;

						if (lineData.length > 21 && lineData[21].contains("(*-)")) {
							String[] copyRightParts = lineData[21].split("\\(\\*\\-\\)");
							if (copyRightParts.length > 1) {
								swatchPageName = copyRightParts[1];
								swatchPageCopyright = null;
								if (copyRightParts.length > 2) {
									swatchPageCopyright = copyRightParts[2];
								}
							} else {
								swatchPageCopyright = null;
								swatchPageName = "";
							}

						}
						page = new SwatchPage(null, Integer.valueOf(SwatchManager.getPageId()), Integer.valueOf(
								SwatchManager.getPageNumber()), swatchKey, swatchPageName, swatchPageCopyright);
						app.daoSession.getSwatchPageDao().insert(page);

						oPageNumber = SwatchManager.getPageNumber();

						// The position restarts on each new page. For example, position texts "-",
						// "-", "5", "-" on one page give 0, 1, 5, 6.
						if (SwatchManager.getIdParts()[0].trim().equals("-")) {
							posIdNum = 0;
						} else {
							posIdNum = Integer.parseInt(SwatchManager.getIdParts()[0].trim());
						}
					} else {
						if (SwatchManager.getIdParts()[0].trim().equals("-")) {
							++posIdNum;
						} else {
							posIdNum = Integer.parseInt(SwatchManager.getIdParts()[0].trim());
						}
					}

					// Add the imported color to library
					String url = null;
					// The image URL is column 19, or null when the row has only 19 fields.
					if (lineData.length > 19) {
						url = lineData[19];
					}

					// Get the colors
					int colorcatchRed = 0;
					int colorcatchGreen = 0;
					int colorcatchBlue = 0;
					// Columns 0 to 2 are the palette RGB; if any of them fails to parse, the error
					// is logged and all three are stored as 0.
					try {
						colorcatchRed = Integer.parseInt(lineData[0].trim());
						colorcatchGreen = Integer.parseInt(lineData[1].trim());
						colorcatchBlue = Integer.parseInt(lineData[2].trim());
					} catch (NumberFormatException ex) {
						Diagnostics.log(Log.ERROR, logTag, "Unable to get colorcatch RGB values", ex);
						colorcatchRed = 0;
						colorcatchBlue = 0;
						colorcatchGreen = 0;
					}
					// Last argument: the full name when one was parsed, else the sub name.
					SwatchColor swatchColor = new SwatchColor(null, SwatchManager.getName(), SwatchManager.getSubName(), Integer.valueOf(colorcatchRed),//
							Integer.valueOf(colorcatchGreen), Integer.valueOf(colorcatchBlue), Integer.valueOf(SwatchManager.getRed()), //
							Integer.valueOf(SwatchManager.getGreen()),//
							Integer.valueOf(SwatchManager.getBlue()), Integer.valueOf(SwatchManager.getCyan()),//
							Integer.valueOf(SwatchManager.getMagenta()), Integer.valueOf(SwatchManager.getYellow()), //
							Integer.valueOf(SwatchManager.getBlack()), //
							Double.valueOf(SwatchManager.getLabA()), Double.valueOf(SwatchManager.getLabB()), Double.valueOf(SwatchManager.getLabC()), //
							Double.valueOf(SwatchManager.getExtraA()), Double.valueOf(SwatchManager.getExtraB()), //
							Double.valueOf(SwatchManager.getExtraC()), Double.valueOf(SwatchManager.getExtraD()), //
							Double.valueOf(SwatchManager.getExtraE()), Double.valueOf(SwatchManager.getExtraF()),//
							Integer.valueOf(SwatchManager.getExtraInt()), //
							Integer.valueOf(posIdNum), page.getId(), url, SwatchManager.getFullName() == null ? SwatchManager.getSubName() : SwatchManager.getFullName());

					swatchColorArrayList.add(swatchColor);
				} else if (lineData.length != 1) {
					String logMessage = "Error the number of columns " + lineData.length + " is incorrect at line " + i;
				}
			}
			app.daoSession.getSwatchColorDao().insertInTx(swatchColorArrayList);

		}

	}

	/**
	 * Brings a stored swatch in line with new file lines. Each colour row is matched by name to a
	 * stored colour, which is rewritten only if a value differs. Rows with no match are inserted.
	 * Stored colours that match no row are merged via findExistingColor. Pages left without
	 * colours are deleted at the end.
	 */
	public static class SwatchUpdateTask implements Runnable {

		public Swatch swatch;
		public String[] lines;

		public SwatchUpdateTask(Swatch swatch, String[] lines) {
			this.swatch = swatch;
			this.lines = lines;
		}

		@Override
		public void run() {
			final ColorcatchApplication app = ColorcatchApplication.getInstance();

			List<SwatchColor> localSwatchColors = new ArrayList<SwatchColor>();
			// Every stored colour starts out as a leftover; each colour a row claims is removed
			// from this list.
			List<SwatchPage> localSwatchPages = swatch.getPages();

			for (SwatchPage localSwatchPage : localSwatchPages) {
				for (SwatchColor swColor : localSwatchPage.getSwatchColors()) {
					localSwatchColors.add(swColor);

				}

			}

			final int columns = lines.length;
			// Every row's pId starts from the sort index, as in the creation task.
			int pageId = swatch.getSortIndex();
			int posIdNum = 0;
			int oPageNumber = 0;

			SwatchPage page = null;

			StringBuilder errorMsg = new StringBuilder();

			boolean isDebugSwatch = isDebugSwatch(swatch.getName());

			// Looping on the lines to add in the database
			for (int i = 7; i < columns; i++) {
				String currentLineData = lines[i];

				if (isDebugSwatch) {
					String msg = String.format("Line %d - content = %s", i, currentLineData);

				}

				String[] lineData = currentLineData.split(";"); //$NON-NLS-1$

				if (lineData.length > 18) {

					// Organise the data
					SwatchManager.resetState();

					// Set the current Page Id in the SwatchManager
					SwatchManager.setPageId(pageId);
					parseSwatchData(lineData, errorMsg);

					// Get or create the page
					if (SwatchManager.getPageNumber() != oPageNumber) {

						String copyright = null;
						String title = null;
						if (lineData.length > 21 && lineData[21].contains("(*-)")) {
							String[] copyRightParts = lineData[21].split("\\(\\*\\-\\)");
							if (copyRightParts.length > 1) {
								title = copyRightParts[1];
								if (copyRightParts.length > 2) {
									copyright = copyRightParts[2];
								}
							} else {
								//current page has no title
								title = "";
							}

						}
						page = swatch.getPageAt(SwatchManager.getPageNumber());
						if (page == null) {
							// case where we have a new page
							page = new SwatchPage(null, Integer.valueOf(SwatchManager.getPageId()), Integer.valueOf(
									SwatchManager.getPageNumber()), swatch.getId(), title, copyright);
							app.daoSession.getSwatchPageDao().insert(page);
						} else {
							page.setPageName(title);
							page.setImageURL(copyright);
							if (page.getNumberOfColors().intValue() != SwatchManager.getPageId()) {
								page.setNumberOfColors(Integer.valueOf(SwatchManager.getPageId()));
							}
							page.update();
						}
						oPageNumber = SwatchManager.getPageNumber();
						// The position text is compared and parsed here without trim, so it must
						// carry no surrounding spaces.
						if (SwatchManager.getIdParts()[0].equals("-")) {
							posIdNum = 0;
						} else {
							posIdNum = Integer.parseInt(SwatchManager.getIdParts()[0]);
						}
					} else {
						if (SwatchManager.getIdParts()[0].equals("-")) {
							posIdNum = posIdNum + 1;
						} else {
							posIdNum = Integer.parseInt(SwatchManager.getIdParts()[0]);
						}
					}

					SwatchColor swatchColor = null;
					// A name already in the map means an earlier row of this run found several
					// stored colours with that name; the next one is taken from the rest, and the
					// entry is dropped once emptied.
					if (SwatchManager.getColorMap() != null && SwatchManager.getColorMap().containsKey(SwatchManager.getName())) {
						String msg = SwatchManager.getName() + " is duplicate, try to get it from Map";
						List<SwatchColor> candidates = (List<SwatchColor>) SwatchManager.getColorMap().get(SwatchManager.getName());
						swatchColor = SwatchManager.pickColor(candidates);
						if (candidates.isEmpty()) {
							SwatchManager.getColorMap().remove(SwatchManager.getName());
						}

					} else {
						// get list of SwatchColor with same name in swatch
						List<SwatchColor> candidates = swatch.findColorsByName(SwatchManager.getName());
						// With several stored colours of one name, one is claimed now and the rest
						// are parked in the map for later rows. For example, stored "Red" on pages
						// 1 and 2: a first "Red" row on page 2 takes the page-2 colour, and the
						// page-1 colour waits in the map.
						if (candidates != null) {
							if (candidates.size() == 1) {
								swatchColor = candidates.get(0);
								candidates.clear();
							} else {

								String msg = "We found duplicated swatchColor for : " + SwatchManager.getName();
								swatchColor = SwatchManager.pickColor(candidates);
								if (SwatchManager.getColorMap() == null) {
									SwatchManager.setColorMap(new HashMap<String, List<SwatchColor>>());
								}

								SwatchManager.getColorMap().put(SwatchManager.getName(), candidates);

							}
						}
					}
					// Getting the url
					String url = null;
					// The image URL is column 19 when present, else null, which then also takes
					// part in the up-to-date comparison.
					if (lineData.length > 19) {
						url = lineData[19];
						if (url.contains("mg-172-iris")) {
							String msg = "We are treating image url " + url;
						}
					}

					// Get the colors
					int colorcatchRed = 0;
					int colorcatchGreen = 0;
					int colorcatchBlue = 0;
					// Same zero fallback as in the creation task for unparsable palette RGB.
					try {
						colorcatchRed = Integer.parseInt(lineData[0].trim());
						colorcatchGreen = Integer.parseInt(lineData[1].trim());
						colorcatchBlue = Integer.parseInt(lineData[2].trim());
					} catch (NumberFormatException ex) {
						Diagnostics.log(Log.ERROR, "SwatchManager", "Unable to get colorcatch RGB values", ex);
						colorcatchRed = 0;
						colorcatchBlue = 0;
						colorcatchGreen = 0;
					}
					// An unmatched row is inserted at once with the same field layout as in the
					// creation task, and it never enters the leftover list.
					if (swatchColor == null) {
						// add the swatchColor
						swatchColor = new SwatchColor(null, SwatchManager.getName(), SwatchManager.getSubName(), Integer.valueOf(colorcatchRed),//
								Integer.valueOf(colorcatchGreen), Integer.valueOf(colorcatchBlue), Integer.valueOf(SwatchManager.getRed()), //
								Integer.valueOf(SwatchManager.getGreen()),//
								Integer.valueOf(SwatchManager.getBlue()), Integer.valueOf(SwatchManager.getCyan()),//
								Integer.valueOf(SwatchManager.getMagenta()), Integer.valueOf(SwatchManager.getYellow()), //
								Integer.valueOf(SwatchManager.getBlack()), //
								Double.valueOf(SwatchManager.getLabA()), Double.valueOf(SwatchManager.getLabB()), Double.valueOf(SwatchManager.getLabC()), //
								Double.valueOf(SwatchManager.getExtraA()), Double.valueOf(SwatchManager.getExtraB()), //
								Double.valueOf(SwatchManager.getExtraC()), Double.valueOf(SwatchManager.getExtraD()), //
								Double.valueOf(SwatchManager.getExtraE()), Double.valueOf(SwatchManager.getExtraF()),//
								Integer.valueOf(SwatchManager.getExtraInt()), //
								Integer.valueOf(posIdNum), page.getId(), url, SwatchManager.getFullName() == null ? SwatchManager.getSubName() : SwatchManager.getFullName());
						app.daoSession.getSwatchColorDao().insert(swatchColor);


					} else {
						// the color is in the file, so it is no leftover
						localSwatchColors.remove(swatchColor);

						// Stored fields go by other names: extraA-C are kept as the Lab L/A/B
						// values, extraD-F as the Alt L/A/B values, labA-C as the Cielab values,
						// and cyan, magenta, yellow and black as ordering, shade, tint and tone. A
						// null or NaN stored extra never counts as equal, so it always forces a
						// rewrite.
						if (swatchColor.getPage().equals(page)//
								&& swatchColor.getPosition().intValue() == posIdNum //
								&& StringUtils.equal(swatchColor.getBrand(), SwatchManager.getSubName())//
								&& StringUtils.equal(swatchColor.getCodeName(), SwatchManager.getFullName() == null ? SwatchManager.getSubName() : SwatchManager.getFullName()) //
								&& swatchColor.getAltL() != null && !Double.isNaN(swatchColor.getAltL())//
								&& Double.compare(swatchColor.getAltL(), SwatchManager.getExtraD()) == 0//
								&& swatchColor.getAltA() != null && !Double.isNaN(swatchColor.getAltA())//
								&& Double.compare(swatchColor.getAltA(), SwatchManager.getExtraE()) == 0//
								&& swatchColor.getAltB() != null && !Double.isNaN(swatchColor.getAltB())//
								&& Double.compare(swatchColor.getAltB(), SwatchManager.getExtraF()) == 0//
								&& swatchColor.getLabL() != null && !Double.isNaN(swatchColor.getLabL())//
								&& Double.compare(swatchColor.getLabL(), SwatchManager.getExtraA()) == 0//
								&& swatchColor.getLabA() != null && !Double.isNaN(swatchColor.getLabA())//
								&& Double.compare(swatchColor.getLabA(), SwatchManager.getExtraB()) == 0//
								&& swatchColor.getLabB() != null && !Double.isNaN(swatchColor.getLabB())//
								&& Double.compare(swatchColor.getLabB(), SwatchManager.getExtraC()) == 0//
								&& swatchColor.getPaletteR().intValue() == colorcatchRed//
								&& swatchColor.getPaletteG().intValue() == colorcatchGreen//
								&& swatchColor.getPaletteB().intValue() == colorcatchBlue//
								&& swatchColor.getWeight().intValue() == SwatchManager.getExtraInt()//
								&& Double.compare(swatchColor.getCielabL(), SwatchManager.getLabA()) == 0//
								&& Double.compare(swatchColor.getCielabA(), SwatchManager.getLabB()) == 0//
								&& Double.compare(swatchColor.getCielabB(), SwatchManager.getLabC()) == 0//
								&& swatchColor.getRgbRed().intValue() == SwatchManager.getRed() //
								&& swatchColor.getRgbGreen().intValue() == SwatchManager.getGreen() //
								&& swatchColor.getRgbBlue().intValue() == SwatchManager.getBlue()//
								&& swatchColor.getOrdering().intValue() == SwatchManager.getCyan()//
								&& swatchColor.getShade().intValue() == SwatchManager.getMagenta()//
								&& swatchColor.getTint().intValue() == SwatchManager.getYellow()//
								&& swatchColor.getTone().intValue() == SwatchManager.getBlack()//
								&& StringUtils.equal(swatchColor.getImage(), url)) {
							// the color is already up to date
						} else {

							// Only the page key is changed; the position is always rewritten from
							// the current row.
							if (!swatchColor.getPage().equals(page)) {
								swatchColor.setPageId(page.getId().longValue());
							}
							swatchColor.setPosition(posIdNum);

							int hexValue = 0;

							// Columns 0-2 are parsed again here without the zero
							// fallback used above. A value that failed there throws here, leaves
							// run() and so aborts the whole update transaction.
							int[] purhexRgbArray = new int[3];
							for (int j = 0; j < purhexRgbArray.length; j++) {
								hexValue = Integer.parseInt(lineData[j].trim());
								purhexRgbArray[j] = hexValue;
							}
							swatchColor.setPaletteR(Integer.valueOf(purhexRgbArray[0]));
							swatchColor.setPaletteG(Integer.valueOf(purhexRgbArray[1]));
							swatchColor.setPaletteB(Integer.valueOf(purhexRgbArray[2]));

							// The short name and code name are written through
							// StringUtils.truncate with a limit of 20, while the brand keeps the
							// full sub name.
							swatchColor.setWeight(Integer.valueOf(SwatchManager.getExtraInt()));
							swatchColor.setBrand(SwatchManager.getSubName());
							swatchColor.setShortName(StringUtils.truncate(SwatchManager.getName(), 20));
							swatchColor.setCodeName(StringUtils.truncate(SwatchManager.getFullName() == null ? SwatchManager.getSubName() : SwatchManager.getFullName(), 20));
							swatchColor.setCielabL(Double.valueOf(SwatchManager.getLabA()));
							swatchColor.setCielabA(Double.valueOf(SwatchManager.getLabB()));
							swatchColor.setCielabB(Double.valueOf(SwatchManager.getLabC()));
							swatchColor.setRgbRed(Integer.valueOf(SwatchManager.getRed()));
							swatchColor.setRgbGreen(Integer.valueOf(SwatchManager.getGreen()));
							swatchColor.setRgbBlue(Integer.valueOf(SwatchManager.getBlue()));
							swatchColor.setOrdering(Integer.valueOf(SwatchManager.getCyan()));
							swatchColor.setShade(Integer.valueOf(SwatchManager.getMagenta()));
							swatchColor.setTint(Integer.valueOf(SwatchManager.getYellow()));
							swatchColor.setTone(Integer.valueOf(SwatchManager.getBlack()));
							swatchColor.setImage(url);
							swatchColor.setAltL(Double.valueOf(SwatchManager.getExtraD()));
							swatchColor.setAltA(Double.valueOf(SwatchManager.getExtraE()));
							swatchColor.setAltB(Double.valueOf(SwatchManager.getExtraF()));
							swatchColor.setLabL(Double.valueOf(SwatchManager.getExtraA()));
							swatchColor.setLabA(Double.valueOf(SwatchManager.getExtraB()));
							swatchColor.setLabB(Double.valueOf(SwatchManager.getExtraC()));
							swatchColor.update();
						}


					}
				} else if (lineData.length != 2) {
					String logMessage = "Error during Swatch update the number of columns " + lineData.length + " is incorect at line " + i;
				}
			}

			// Clearing here keeps unclaimed duplicates out of the next update. Their colours were
			// never removed from the leftover list, so they are handled by the merge below.
			if (SwatchManager.getColorMap() != null) {
				SwatchManager.getColorMap().clear();
			}
			// leftover colors take the values of their matching color, which is then deleted
			int locSize = localSwatchColors.size();
			// For each leftover, the colour returned by swatch.findExistingColor gives up all its
			// values to the leftover and is deleted, so the leftover's row survives. The leftover
			// keeps its own page and position, and a leftover with no such match is left
			// unchanged.
			for (int i = 0; i < locSize; i++) {
				SwatchColor currentSwatchColor = localSwatchColors.get(i);
				SwatchColor existingColor = swatch.findExistingColor(currentSwatchColor);

				if (existingColor != null) {
					currentSwatchColor.setName(existingColor.getName());
					currentSwatchColor.setBrand(existingColor.getBrand());
					currentSwatchColor.setPaletteR(existingColor.getPaletteR());
					currentSwatchColor.setPaletteG(existingColor.getPaletteG());
					currentSwatchColor.setPaletteB(existingColor.getPaletteB());
					currentSwatchColor.setOrdering(existingColor.getOrdering());

					currentSwatchColor.setTone(existingColor.getTone());
					currentSwatchColor.setShade(existingColor.getShade());
					currentSwatchColor.setTint(existingColor.getTint());
					currentSwatchColor.setCielabL(existingColor.getCielabL());
					currentSwatchColor.setCielabA(existingColor.getCielabA());
					currentSwatchColor.setCielabB(existingColor.getCielabB());
					currentSwatchColor.setRgbRed(existingColor.getRgbRed());
					currentSwatchColor.setRgbGreen(existingColor.getRgbGreen());
					currentSwatchColor.setRgbBlue(existingColor.getRgbBlue());
					currentSwatchColor.setAltL(existingColor.getAltL());
					currentSwatchColor.setAltA(existingColor.getAltA());
					currentSwatchColor.setAltB(existingColor.getAltB());
					currentSwatchColor.setLabL(existingColor.getLabL());
					currentSwatchColor.setLabA(existingColor.getLabA());
					currentSwatchColor.setLabB(existingColor.getLabB());
					currentSwatchColor.setWeight(existingColor.getWeight());
					currentSwatchColor.setImage(existingColor.getImage());
					currentSwatchColor.setShortName(existingColor.getShortName());
					currentSwatchColor.setCodeName(existingColor.getCodeName());

					existingColor.delete();

					app.daoSession.getSwatchColorDao().update(currentSwatchColor);
				}
			}

			// Empty pages are collected first and removed in a second loop, so deleting does not
			// shift the list being scanned.
			List<SwatchPage> pagesToRemove = new ArrayList<SwatchPage>();
			List<SwatchPage> swatchPages = swatch.getPages();
			for (int i = 0, pagesCount = swatchPages.size(); i < pagesCount; i++) {
				SwatchPage sp = swatchPages.get(i);
				if (sp.getSwatchColors().size() == 0) {
					pagesToRemove.add(sp);
				}
			}
			for (int i = 0, pagesToRemoveSize = pagesToRemove.size(); i < pagesToRemoveSize; i++) {
				SwatchPage sp = pagesToRemove.get(i);
				swatch.getPages().remove(sp);
				sp.delete();
			}

			String msg = "Number of swatchPages = " + swatch.getPages().size();

			// The swatch date is refreshed and the swatch and every remaining page are saved at
			// the end of the transaction.
			swatch.setDate(new Date());

			swatch.update();
			for (SwatchPage sp : swatch.getPages()) {
				sp.update();
			}
		}

	}

	/**
	 * Prefers the candidate whose page number equals the current row's page number, else the first
	 * candidate. The chosen colour is removed from the list, so the list must not be empty (get(0)
	 * would throw). For example, candidates on pages 1 and 3 with the current page 3 give the
	 * page-3 colour and leave the page-1 colour.
	 */
	public static SwatchColor pickColor(List<SwatchColor> candidates) {
		SwatchColor swatchColor = null;
		// search for the same page to keep integrity
		Iterator<SwatchColor> it = candidates.iterator();
		while (it.hasNext()) {
			SwatchColor currentSwatchColor = it.next();
			if (currentSwatchColor.getPage().getPageNumber().intValue() == SwatchManager.getPageNumber()) {
				swatchColor = currentSwatchColor;
				break;
			}
		}
		if (swatchColor == null) {
			swatchColor = candidates.get(0);
		}
		candidates.remove(swatchColor);
		return swatchColor;
	}

	/**
	 * Both tasks call this and ignore the returned value.
	 */
	public static boolean parseSwatchData(String[] lineData, StringBuilder errorMsg) {
		return parseSwatchLine(lineData, errorMsg);
	}

}
