/*
 * Shows the first BUILT_HARMONY_COUNT entries of HarmonyHelper.harmonyNames as a list. A tap
 * passes the chosen name and the current sample to HarmonyHelper.applyHarmonyType, sets
 * lastSwatchCount to 1, and finishes with RESULT_OK. Without a current sample the screen finishes
 * at once with RESULT_CANCELED, before any view is built.
 */
package com.renrito.colorcatch.gui.harmony;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.gui.main.BaseActivity;

import java.util.Arrays;

import unnamed.HarmonyHelper;

/**
 * Lists the harmonies that are built from the sample's first colour; the one picked is applied
 * to ColorcatchApplication.currentSample and the screen returns RESULT_OK. Back returns
 * RESULT_CANCELED with the sample unchanged.
 */
public class HarmonySelectActivity extends BaseActivity {

    /** harmonyNames 0..6 are built from the primary colour; the later ones reuse the sample's colours. */
    public static final int BUILT_HARMONY_COUNT = 7;

    public ListView harmonyListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked up front, so the click handler can pass app.currentSample on without a null
        // test.
        if (ColorcatchApplication.getInstance().currentSample == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // Arrays.copyOf keeps only the first seven names. If harmonyNames had fewer than seven
        // entries, the copy would be padded with nulls.
        final String[] names = Arrays.copyOf(HarmonyHelper.harmonyNames, BUILT_HARMONY_COUNT);
        harmonyListView = new ListView(this);
        harmonyListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        harmonyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ColorcatchApplication app = ColorcatchApplication.getInstance();
                // names[position] is always in range, because the list shows exactly the names
                // array.
                HarmonyHelper.applyHarmonyType(app.currentSample, names[position], false);
                app.lastSwatchCount = 1;
                setResult(RESULT_OK);
                finish();
            }
        });
        setContentView(harmonyListView);
    }
}
