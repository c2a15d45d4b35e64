/*
 * Loads the app's selling point directory as soon as it is constructed, from one of two HTTP
 * sources chosen by whether the selling_points_app_id string resource equals "google". The
 * constructor resets the application's in-range flags and default distances, then starts an
 * HttpGetContentTask that reports back through onProgress and onResult on this object. onResult
 * parses either semicolon-separated server rows or CSV records into SellingPoint objects. It fills
 * the application's sellingPointsA, sellingPointsB and sellingPointsC lists and its summary
 * fields, then calls the Callback. Nothing is forwarded once the weakly held activity has been
 * collected.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.location.Address;
import android.location.Location;
import android.util.Log;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.HttpGetContentTask;
import com.renrito.colorcatch.gui.directories.SellingPoint;
import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.colordesign.R;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class SellingPointLoader implements HttpGetContentTask.ResultListener {
    /**
     * Chosen once in the constructor; it selects both the loader and the parser branch in
     * onResult, and it also changes which error responses end the load early.
     */
    public boolean useGoogleSource;
    /**
     * Held weakly so a pending request does not keep the activity alive; each load and result
     * method checks it first and does nothing once it has been cleared.
     */
    public WeakReference<BaseActivity> activityRef;
    public Callback callback;
    /**
     * Set from the package name in the constructor and used only to override the country code of
     * CSV rows.
     */
    public boolean isSpanishBuild = false;
    public boolean isPortugueseBuild = false;

    /**
     * Receives the outcome of the load; in the shown calls onFinished always gets false as its
     * second argument, and onProgress gets -1 once a response arrives.
     */
    public interface Callback {
        void onCsvReceived(String csv);

        void onFinished(boolean received, boolean failed);

        void onProgress(int progress);
    }

    public SellingPointLoader(BaseActivity baseActivity, Callback callback) {
        this.useGoogleSource = false;
        this.activityRef = new WeakReference<>(baseActivity);
        ColorcatchApplication instance = ColorcatchApplication.getInstance();
        Context appContext = ColorcatchApplication.getAppContext();
        // The callback is assigned before the load starts below, since the request is launched
        // from inside this constructor.
        this.callback = callback;
        String packageName = appContext.getPackageName();
        // The checks run in order and only the first matching substring applies, so at most one of
        // the two build flags becomes true.
        if (packageName.contains("colordesignes")) {
            this.isSpanishBuild = true;
        } else if (packageName.contains("colordesignpt") || packageName.contains("archicolorpt")) {
            this.isPortugueseBuild = true;
        } else if (packageName.contains("nipponpaint")) {
        }
        // Comparing the app id resource with "google" is the only switch between the two sources.
        if (appContext.getString(R.string.selling_points_app_id).equals("google")) {
            this.useGoogleSource = true;
        }
        // Clears the three in-range flags and puts 50 into latitude, longitude and accuracy, which
        // onResult uses as per-category distances for retail, painting and architect entries;
        // without this reset the values of a previous load would remain.
        instance.hasLocation = false;
        instance.hasLatitude = false;
        instance.hasLongitude = false;
        instance.latitude = 50.0d;
        instance.longitude = 50.0d;
        instance.accuracy = 50.0d;
        if (this.useGoogleSource) {
            loadFromFusionTable();
        } else {
            loadFromServer();
        }
    }

    /**
     * Resets all three lists, in place when they already exist, so parsed rows replace earlier
     * results instead of adding to them; does nothing if the activity is gone.
     */
    public final void loadFromServer() {
        BaseActivity baseActivity = this.activityRef.get();
        if (baseActivity != null) {
            ColorcatchApplication instance = ColorcatchApplication.getInstance();
            Context appContext = ColorcatchApplication.getAppContext();
            List<SellingPoint> retailList = instance.sellingPointsB;
            if (retailList == null) {
                instance.sellingPointsB = new ArrayList();
            } else {
                retailList.clear();
            }
            List<SellingPoint> paintingList = instance.sellingPointsA;
            if (paintingList == null) {
                instance.sellingPointsA = new ArrayList();
            } else {
                paintingList.clear();
            }
            List<SellingPoint> architectList = instance.sellingPointsC;
            if (architectList == null) {
                instance.sellingPointsC = new ArrayList();
            } else {
                architectList.clear();
            }
            // Each replaceFirst fills the next placeholder in turn: the first "%@" gets a key
            // converted by StringUtils.convert, the next two get the latitude and longitude of the
            // application's location, "%u" gets the value 2, and the last "%@" gets the app id.
            // The application's location must be set before this runs.
            String url = StringUtils.convert(appContext.getString(R.string.url_selling_points)).replaceFirst("%@", StringUtils.convert("C2GT!3!ds8N=Tl1wsI6Mdd)!838sidMsi38uM38N8N8")).replaceFirst("%@", String.valueOf(instance.location.getLatitude())).replaceFirst("%@", String.valueOf(instance.location.getLongitude())).replaceFirst("%u", String.valueOf(2)).replaceFirst("%@", appContext.getString(R.string.selling_points_app_id));
            Diagnostics.log(Log.VERBOSE, "SearchForCompanies", "Get selling points url:" + url);
            HttpGetContentTask httpGetContentTask = new HttpGetContentTask(baseActivity, this);
            String[] urls = {url};
            // The task runs asynchronously and reports back through onProgress and onResult.
            httpGetContentTask.execute(urls);
        }
    }

    /**
     * Only sellingPointsB is reset, because the CSV parser stores every record as type 1 in that
     * list.
     */
    public final void loadFromFusionTable() {
        BaseActivity activity = this.activityRef.get();
        if (activity != null) {
            ColorcatchApplication instance = ColorcatchApplication.getInstance();
            List<SellingPoint> list = instance.sellingPointsB;
            if (list == null) {
                instance.sellingPointsB = new ArrayList();
            } else {
                list.clear();
            }
            try {
                // The query is URL-encoded as UTF-8 before it is appended to the request URL; the
                // table name comes from a string resource.
                String query = URLEncoder.encode("SELECT * FROM " + instance.getString(R.string.table_key), "utf-8");
                // alt=csv requests CSV output, which onResult reads with CsvReader.
                String url = instance.getString(R.string.google_url_request) + query + "&key=" + instance.getString(R.string.fusion_api_key) + "&alt=csv";
                HttpGetContentTask httpGetContentTask = new HttpGetContentTask(activity, this);
                String[] urls = {url};
                httpGetContentTask.execute(urls);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onProgress(int progress) {
        // Progress is forwarded only while the activity is alive and a callback is set.
        if (this.activityRef.get() != null) {
            Callback callback = this.callback;
            if (callback != null) {
                callback.onProgress(progress);
            }
        }
    }

    @Override
    public void onResult(String response) {
        if (this.activityRef.get() != null) {
            Callback callback = this.callback;
            if (callback != null) {
                // -1 is sent as soon as any response arrives, before the error checks.
                callback.onProgress(-1);
                ColorcatchApplication instance = ColorcatchApplication.getInstance();
                // An empty response or one starting with "Error", other than a server "Error:05",
                // ends the load with hasAccuracy false.
                // The first onFinished argument tells whether any text came back.
                if (!StringUtils.isNotEmpty(response) || (response.startsWith("Error") && (this.useGoogleSource || !response.startsWith("Error:05")))) {
                    // Example: from the server, "Error:12" ends here while a response starting
                    // "Error:05" goes on to the else branch; from the CSV source, any text
                    // starting with "Error" ends here.
                    instance.hasAccuracy = false;
                    instance.startDate = new Date();
                    if (StringUtils.isNotEmpty(response)) {
                        String message = "Error occured\n" + response;
                    }
                    // An empty response yields onFinished(false, false); a non-empty error text
                    // yields onFinished(true, false).
                    this.callback.onFinished(StringUtils.isNotEmpty(response), false);
                } else {
                    double retailDistanceSum = 0.0d;
                    double painterDistanceSum = 0.0d;
                    double architectDistanceSum = 0.0d;
                    // A debug boolean resource decides whether the raw response is handed to
                    // onCsvReceived before parsing.
                    if (instance.getResources().getBoolean(R.bool.dbg_save_directories_csv) && this.callback != null) {
                        this.callback.onCsvReceived(response);
                    }
                    if (!this.useGoogleSource) {
                        // substring(0, 6) reads six characters, so the response must be at least
                        // that long here. Given the check above, a response with this prefix can
                        // only be an "Error:05" reply, which ends the load with hasAccuracy true
                        // and no rows parsed.
                        String prefix = response.substring(0, 6);
                        if (prefix.equals("Error:")) {
                            String errorCode = response.substring(6, 8);
                            if (errorCode.equals("05")) {
                                instance.hasAccuracy = true;
                                instance.startDate = new Date();
                                this.callback.onFinished(true, false);
                                return;
                            }
                            instance.hasAccuracy = false;
                            instance.startDate = new Date();
                            this.callback.onFinished(true, false);
                            return;
                        }
                        // Rows are split on LF or CRLF. When the split gives no rows, the summary
                        // fields keep their reset values and hasAccuracy is left as it was, yet
                        // onFinished(true, false) still runs.
                        String[] rows = response.split("\\r?\\n");
                        if (rows.length > 0) {
                            for (String row : rows) {
                                String[] fields = row.split(";");
                                // Only rows with exactly 19 semicolon-separated fields are read: 0
                                // type, 1 to 3 names, 4 to 13 address and contact data, 14 and 15
                                // latitude and longitude, 16 description, 17 comma-separated app
                                // ids, 18 distance; other rows are skipped.
                                if (fields.length == 19) {
                                    String[] appIds = fields[17].split(",");
                                    int count = appIds.length;
                                    int index = 0;
                                    // Scans the app ids for this app's selling_points_app_id; the
                                    // break after the first match means a row is added once even
                                    // if the id repeats.
                                    while (true) {
                                        if (index >= count) {
                                            break;
                                        } else if (appIds[index].equals(instance.getString(R.string.selling_points_app_id))) {
                                            SellingPoint sellingPoint = new SellingPoint();
                                            sellingPoint.type = fields[0];
                                            // When fields 2 and 3 are both empty, the row names a
                                            // single entity, so field 1 goes to lastName;
                                            // otherwise fields 1, 2 and 3 fill name, lastName and
                                            // firstName.
                                            if (fields[2].equals("") && fields[3].equals("")) {
                                                sellingPoint.lastName = fields[1];
                                            } else {
                                                sellingPoint.name = fields[1];
                                                sellingPoint.lastName = fields[2];
                                                sellingPoint.firstName = fields[3];
                                            }
                                            sellingPoint.address = fields[4];
                                            sellingPoint.cp = fields[5];
                                            sellingPoint.location = fields[6];
                                            sellingPoint.state = fields[7];
                                            sellingPoint.country = fields[8];
                                            sellingPoint.phone = fields[9];
                                            sellingPoint.fax = fields[10];
                                            sellingPoint.mobilePhone = fields[11];
                                            sellingPoint.email = fields[12];
                                            sellingPoint.webSite = fields[13];
                                            sellingPoint.description = fields[16];
                                            Address address = new Address(Locale.getDefault());
                                            // Double.parseDouble throws on a non-numeric
                                            // coordinate or distance, and the exception leaves
                                            // onResult before the remaining rows are read and
                                            // before onFinished is called.
                                            address.setLatitude(Double.parseDouble(fields[14]));
                                            address.setLongitude(Double.parseDouble(fields[15]));
                                            sellingPoint.coordinateLong = address.getLongitude();
                                            sellingPoint.coordinateLat = address.getLatitude();
                                            // The distance is taken as an absolute value and
                                            // stored as a float, while the double is kept for the
                                            // range test and the sums.
                                            double abs = Math.abs(Double.parseDouble(fields[18]));
                                            sellingPoint.locationDistance = (float) abs;
                                            // The type picks the list: 1 goes to sellingPointsB
                                            // with hasLocation, 2 and 4 go to sellingPointsA with
                                            // hasLatitude, and 3 goes to sellingPointsC with
                                            // hasLongitude; any other number is stored nowhere.
                                            int parseInt = Integer.parseInt(sellingPoint.type);
                                            if (parseInt == 1) {
                                                instance.sellingPointsB.add(sellingPoint);
                                                // Distances are summed only while the flag for the
                                                // category is false, and a row within 50 sets that
                                                // flag. Example for type 1 rows at 80, 30 and 10: 80
                                                // is added, 30 sets hasLocation and is added, and 10
                                                // is skipped.
                                                if (!instance.hasLocation) {
                                                    if (abs <= 50.0d) {
                                                        String message = "We set thereIsSellingPointsInRange to true because distance = " + abs;
                                                        instance.hasLocation = true;
                                                    }
                                                    retailDistanceSum += abs;
                                                }
                                            } else if (parseInt == 2) {
                                                instance.sellingPointsA.add(sellingPoint);
                                                if (!instance.hasLatitude) {
                                                    if (abs <= 50.0d) {
                                                        String message = "We set thereIsPaintingCompaniesInRange to true because distance = " + abs;
                                                        instance.hasLatitude = true;
                                                    }
                                                    painterDistanceSum += abs;
                                                }
                                            } else if (parseInt == 3) {
                                                instance.sellingPointsC.add(sellingPoint);
                                                if (!instance.hasLongitude) {
                                                    if (abs <= 50.0d) {
                                                        String message = "We set thereIsArchitectsInRange to true because distance = " + abs;
                                                        instance.hasLongitude = true;
                                                    }
                                                    architectDistanceSum += abs;
                                                }
                                            } else if (parseInt == 4) {
                                                instance.sellingPointsA.add(sellingPoint);
                                                if (!instance.hasLatitude) {
                                                    if (abs <= 50.0d) {
                                                        String message = "We set thereIsPaintingCompaniesInRange to true because distance = " + abs;
                                                        instance.hasLatitude = true;
                                                    }
                                                    painterDistanceSum += abs;
                                                }
                                            }
                                            break;
                                        } else {
                                            index++;
                                        }
                                    }
                                }
                            }
                            // When no row of a category came within 50, its field becomes the mean
                            // distance; for example, type 1 rows at 80 and 120 give latitude 100.
                            // With no rows of that type the division is 0.0 / 0 and yields NaN.
                            // When the flag is true, the field keeps 50.
                            if (!instance.hasLocation) {
                                instance.latitude = retailDistanceSum / (double) instance.sellingPointsB.size();
                                String message = "We set farest distance for retails stores to : " + instance.latitude;
                            }
                            if (!instance.hasLatitude) {
                                instance.longitude = painterDistanceSum / (double) instance.sellingPointsA.size();
                                String message = "We set farest distance for painting companies to : " + instance.longitude;
                            }
                            if (!instance.hasLongitude) {
                                instance.accuracy = architectDistanceSum / (double) instance.sellingPointsC.size();
                                String message = "We set farest distance for architects to : " + instance.accuracy;
                            }
                            // hasAccuracy is set and startDate is stamped even when no row matched.
                            instance.hasAccuracy = true;
                            instance.startDate = new Date();
                        }
                        this.callback.onFinished(true, false);
                    } else {
                        try {
                            // CsvReader returns one String array per record and null at the end;
                            // the first record is treated as a header and dropped through
                            // isHeader.
                            CsvReader csvReader = new CsvReader(new StringReader(response));
                            Resources resources = instance.getResources();
                            // Column positions come from integer resources, so the same parser
                            // serves different CSV layouts.
                            int nameIndex = resources.getInteger(R.integer.field_name);
                            int address1Index = resources.getInteger(R.integer.field_address1);
                            int address2Index = resources.getInteger(R.integer.field_address2);
                            int cpIndex = resources.getInteger(R.integer.field_cp);
                            int cityIndex = resources.getInteger(R.integer.field_city);
                            int locationIndex = resources.getInteger(R.integer.field_location);
                            int urlIndex = resources.getInteger(R.integer.field_url);
                            int phoneIndex = resources.getInteger(R.integer.field_phone);
                            int faxIndex = resources.getInteger(R.integer.field_fax);
                            int descriptionIndex = resources.getInteger(R.integer.field_description);
                            // pattern() returns the regular expression text itself, which is then
                            // passed to replaceAll to remove double quotes, spaces and tabs.
                            String blankPattern = Pattern.compile("[\"\\p{Blank}]").pattern();
                            boolean isHeader = true;
                            int missingPositionCount = 0;
                            while (true) {
                                String[] record = csvReader.readRecord();
                                if (record != null) {
                                    if (!isHeader) {
                                        if (record.length >= 11) {
                                            SellingPoint sellingPoint = new SellingPoint();
                                            // Every CSV record becomes a type 1 entry and ends up
                                            // in sellingPointsB, whether or not its position could
                                            // be read.
                                            sellingPoint.type = String.valueOf(1);
                                            String name = record[nameIndex];
                                            if (StringUtils.isNotEmpty(name)) {
                                                sellingPoint.name = name;
                                            }
                                            String address1 = record[address1Index];
                                            if (StringUtils.isNotEmpty(address1)) {
                                                sellingPoint.address = ColorMath.normalize(address1).toString();
                                            }
                                            String address2 = record[address2Index];
                                            if (StringUtils.isNotEmpty(address2)) {
                                                // A second address line is appended, after a space,
                                                // to the normalized first line.
                                                sellingPoint.address = String.format("%s %s", sellingPoint.address, ColorMath.normalize(address2));
                                            }
                                            String cp = record[cpIndex];
                                            if (StringUtils.isNotEmpty(cp)) {
                                                sellingPoint.cp = cp;
                                            }
                                            String city = record[cityIndex];
                                            if (StringUtils.isNotEmpty(city)) {
                                                sellingPoint.location = city;
                                            }
                                            sellingPoint.state = "";
                                            // The country defaults to "FR", the country code of
                                            // Locale.FRANCE, and is replaced by "ES" or "PT" for
                                            // the matching build.
                                            Locale locale = Locale.FRANCE;
                                            sellingPoint.country = locale.getCountry();
                                            if (this.isSpanishBuild) {
                                                sellingPoint.country = "ES";
                                            }
                                            if (this.isPortugueseBuild) {
                                                sellingPoint.country = "PT";
                                            }
                                            String phone = record[phoneIndex];
                                            if (StringUtils.isNotEmpty(phone)) {
                                                sellingPoint.phone = phone;
                                            }
                                            String fax = record[faxIndex];
                                            if (StringUtils.isNotEmpty(fax)) {
                                                sellingPoint.fax = fax;
                                            } else {
                                                // A missing fax, as well as the mobile phone and
                                                // email, becomes an empty string rather than being
                                                // left unset.
                                                sellingPoint.fax = "";
                                            }
                                            sellingPoint.mobilePhone = "";
                                            sellingPoint.email = "";
                                            String webSite = record[urlIndex];
                                            if (StringUtils.isNotEmpty(webSite)) {
                                                sellingPoint.webSite = webSite.replace("http://", "");
                                            }
                                            String description = record[descriptionIndex];
                                            if (StringUtils.isNotEmpty(description)) {
                                                sellingPoint.description = ColorMath.normalize(description).toString();
                                            }
                                            String position = record[locationIndex];
                                            if (StringUtils.isNotEmpty(position)) {
                                                // Markup tags and a trailing quote are removed, then
                                                // quotes and blanks, then ",," becomes "," before
                                                // splitting. Example: "<Point><coordinates>2.35,
                                                // 48.85,0</coordinates></Point>" becomes
                                                // "2.35,48.85,0", which gives longitude 2.35 and
                                                // latitude 48.85.
                                                String[] coordinates = position.replaceAll("/^\"|<[^>]*>|\"$", "").replaceAll(blankPattern, "").replaceAll(",,", ",").split(",");
                                                if (coordinates.length >= 2) {
                                                    sellingPoint.coordinateLong = parseCoordinate(coordinates[0], true);
                                                    sellingPoint.coordinateLat = parseCoordinate(coordinates[1], false);
                                                    Location location = new Location("aPoint");
                                                    location.setLatitude(sellingPoint.coordinateLat);
                                                    location.setLongitude(sellingPoint.coordinateLong);
                                                    // distanceTo returns metres, so dividing by 1000
                                                    // gives kilometres, and the 50 test below means 50
                                                    // km.
                                                    float distanceTo = ((float) location.distanceTo(instance.location)) / 1000.0f;
                                                    sellingPoint.locationDistance = distanceTo;
                                                    // The same in-range and summing rule as for the
                                                    // server rows, applied only to records with a usable
                                                    // position.
                                                    if (!instance.hasLocation) {
                                                        if (Math.abs(distanceTo) <= 50.0d) {
                                                            instance.hasLocation = true;
                                                        }
                                                        float absDistance = Math.abs(sellingPoint.locationDistance);
                                                        retailDistanceSum += absDistance;
                                                    }
                                                } else {
                                                    String message = "Could not found position for : " + sellingPoint.name;
                                                    // Records without a usable position get distance
                                                    // 10000 and are counted in missingPositionCount, so
                                                    // the average below leaves them out.
                                                    sellingPoint.locationDistance = 10000.0f;
                                                    missingPositionCount++;
                                                }
                                            } else {
                                                sellingPoint.coordinateLat = 0.0d;
                                                sellingPoint.coordinateLong = 0.0d;
                                                sellingPoint.locationDistance = 10000.0f;
                                                missingPositionCount++;
                                            }
                                            instance.sellingPointsB.add(sellingPoint);
                                        }
                                    } else {
                                        isHeader = false;
                                    }
                                } else {
                                    // The null record marks the end of input; here the summary is
                                    // computed, the list is sorted and the callback is told.
                                    if (!instance.hasLocation) {
                                        // Average over the records that had a position: for
                                        // example, 4 records with one missing and a summed
                                        // distance of 240 give 240 / 3 = 80.
                                        instance.latitude = retailDistanceSum / (double) (instance.sellingPointsB.size() - missingPositionCount);
                                    } else {
                                        // When a record was within range, latitude is set back to
                                        // 50 explicitly.
                                        instance.latitude = 50.0d;
                                    }
                                    // Sorts by the natural ordering of SellingPoint, as defined by
                                    // its compareTo.
                                    Collections.sort(instance.sellingPointsB);
                                    instance.hasAccuracy = true;
                                    instance.startDate = new Date();
                                    // onFinished runs before the reader is closed, and a failure
                                    // to close only prints a stack trace.
                                    this.callback.onFinished(true, false);
                                    try {
                                        csvReader.close();
                                        return;
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        return;
                                    }
                                }
                            }
                        } catch (IOException e) {
                            // An IOException while reading prints a stack trace and returns
                            // without calling onFinished.
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Turns a coordinate string into a double. Each doubled minus sign is collapsed first; text
     * that does not parse gives 0, a longitude above 180 gives 0 and a latitude above 90 gives 0.
     * Negative values are not range-checked. Example: "--3.7" gives -3.7, and "200" as a longitude
     * gives 0.
     */
    public final double parseCoordinate(String value, boolean isLongitude) {
        double coordinate = 0.0d;
        try {
            coordinate = Double.parseDouble(value.replaceAll("--", "-"));
        } catch (NumberFormatException e) {
            String message = "NumberFormatException, value for Longitude is : " + value;
        }
        if (isLongitude && coordinate > 180.0d) {
            coordinate = 0.0d;
        }
        // The latitude bound applies only when isLongitude is false.
        return (isLongitude || !(coordinate > 90.0d)) ? coordinate : 0.0d;
    }
}
