/*
 * Builds display names from the ISO codes in R.array.countries_iso, in the same order, so a list
 * position indexes both arrays. Picking a row stores that code and optionally opens the main
 * screen before finishing with RESULT_OK.
 */
package com.renrito.colorcatch.gui.global;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.colorcatch.gui.main.ColorcatchActivity;
import com.renrito.colordesign.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.PrefsHelper;

/**
 * Lets the user pick a country among R.array.countries_iso; its ISO code is stored in the
 * preference "SELECTED_COUNTRY" and RESULT_OK is returned. With the extra
 * "launch_main_activity", the main screen is opened afterwards.
 */
public class SelectCountryActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_country);
        final String[] isoCodes = getResources().getStringArray(R.array.countries_iso);
        List<String> names = new ArrayList<>();
        for (String iso : isoCodes) {
            // A Locale with an empty language and the code as its country gives the country name
            // in the device's default language. For example, "DE" shows as "Germany" on an English
            // device.
            names.add(new Locale("", iso).getDisplayCountry());
        }
        ListView listView = (ListView) findViewById(R.id.select_country_list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is also an index into isoCodes, because names was filled in the same
                // order.
                PrefsHelper.putString("SELECTED_COUNTRY", isoCodes[position]);
                if (getIntent().getBooleanExtra("launch_main_activity", false)) {
                    // Started before this activity finishes, so the main screen takes its place
                    // when the extra is set.
                    startActivity(new Intent(SelectCountryActivity.this, ColorcatchActivity.class));
                }
                finishWithResult(RESULT_OK);
            }
        });
    }
}
