/*
 * Edits the street, postal code, city and country of the application's current project. The text
 * fields are pre-filled only when the project already has a country. The country spinner writes
 * its selection into the project as soon as it changes, so the country read at start is written
 * back on cancel or back. Save copies the text fields into the project and calls update().
 */
package com.renrito.colorcatch.gui.projects;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.colordesign.R;

import java.util.Locale;
import java.util.TreeMap;

public class LocationEditActivity extends BaseActivity {
	/**
	 * Country code read at start and written back when the edit is abandoned.
	 */
	private String countryCode;
	private Spinner countrySpinner;
	/**
	 * Sorted by localized display name, so the spinner lists countries alphabetically. Two codes
	 * with the same display name would collapse into one entry, and the later code would win.
	 */
	private TreeMap<String, String> countriesByName;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ColorcatchApplication.getInstance().currentProject.setLocationCountry(countryCode);
		finish();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_edit);
		final ColorcatchApplication app = ColorcatchApplication.getInstance();
		countryCode = app.currentProject.getLocationCountry();

		Button cancelButton = (Button) findViewById(R.id.cancelButton);
		Button saveButton = (Button) findViewById(R.id.saveButton);
		final EditText street1 = (EditText) findViewById(R.id.street1EditText);
		final EditText street2 = (EditText) findViewById(R.id.street2EditText);
		final EditText postalCode = (EditText) findViewById(R.id.postalCodeEditText);
		final EditText city = (EditText) findViewById(R.id.cityEditText);
		countrySpinner = (Spinner) findViewById(R.id.countrySpinner);
		// Map localized country names to their ISO country codes
		countriesByName = new TreeMap<String, String>();
		for (String countryCode : Locale.getISOCountries()) {
			// Names are shown in the device's language, and the same construction is used later to
			// find a stored code's position.
			Locale countryLocale = new Locale(Locale.getDefault().getLanguage(), countryCode);
			countriesByName.put(countryLocale.getDisplayCountry(), countryCode);
		}
		final ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(this, R.layout.location_country_spinner_text, countriesByName.keySet().toArray(new String[countriesByName.size()]));
		countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		countrySpinner.setAdapter(countryAdapter);
		// Preselect the device's country
		countrySpinner.setSelection(countryAdapter.getPosition(Locale.getDefault().getDisplayCountry()));

		// A stored, non-empty country means an address was saved before. Its fields are then
		// filled, and its country replaces the device-country preselection.
		if (app.currentProject.getLocationCountry() != null && !"".equals(app.currentProject.getLocationCountry())) {
			if (app.currentProject.getLocationStreet1() != null && !"".equals(app.currentProject.getLocationStreet1())) {
				street1.setText(app.currentProject.getLocationStreet1());
			}
			if (app.currentProject.getLocationStreet2() != null && !"".equals(app.currentProject.getLocationStreet2())) {
				street2.setText(app.currentProject.getLocationStreet2());
			}
			if (app.currentProject.getLocationCP() != null && !"".equals(app.currentProject.getLocationCP())) {
				postalCode.setText(app.currentProject.getLocationCP());
			}
			if (app.currentProject.getLocationCity() != null && !"".equals(app.currentProject.getLocationCity())) {
				city.setText(app.currentProject.getLocationCity());
			}
			Locale countryLocale = new Locale(Locale.getDefault().getLanguage(), app.currentProject.getLocationCountry());
			countrySpinner.setSelection(countryAdapter.getPosition(countryLocale.getDisplayCountry()));
		}

		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ColorcatchApplication.getInstance().currentProject.setLocationCountry(countryCode);
				finish();
			}
		});
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ColorcatchApplication app = ColorcatchApplication.getInstance();
				app.currentProject.setLocationStreet1(street1.getText().toString());
				app.currentProject.setLocationStreet2(street2.getText().toString());
				app.currentProject.setLocationCP(postalCode.getText().toString());
				app.currentProject.setLocationCity(city.getText().toString());
				app.currentProject.update();
				finish();
			}
		});
		countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Maps the selected display name back to its ISO code through countriesByName. The
				// project is changed right away, before Save is pressed.
				ColorcatchApplication.getInstance().currentProject.setLocationCountry(countriesByName.get(countrySpinner.getAdapter().getItem(countrySpinner.getSelectedItemPosition())));
			}

			public void onNothingSelected(AdapterView<?> parent) {}
		});
	}
}
