/*
 * Lets the user put a texture on, or remove it from, the colour being edited. onCreate lists every
 * texture from the DAO behind a leading "none" entry. The click handler writes the choice straight
 * onto the working colour of currentSample before returning RESULT_OK.
 */
package com.renrito.colorcatch.gui.textures;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.datamodel.Texture;
import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.colordesign.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the textures of the catalogue, "none" first; the one picked is set on the working colour
 * (ColorcatchApplication.lastSwatchCount of currentSample) and the screen returns RESULT_OK.
 */
public class TextureSelectActivity extends BaseActivity {

    public ListView textureListView;
    public List<Texture> textures;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ColorcatchApplication app = ColorcatchApplication.getInstance();
        // Without a current sample there is no colour to change, so the screen cancels before
        // building the list.
        if (app.currentSample == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        textures = app.daoSession.getTextureDao().queryBuilder().list();
        List<String> names = new ArrayList<String>();
        names.add(getString(R.string.texture_none));
        for (Texture texture : textures) {
            names.add(texture.getName());
        }
        textureListView = new ListView(this);
        textureListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        textureListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The working colour is looked up at tap time, using the current lastSwatchCount.
                Color workingColor = app.currentSample.getColorByPosition(app.lastSwatchCount);
                if (workingColor != null) {
                    // Row 0 is "none", so a row shifts by one into textures: row 3 picks
                    // textures.get(2). When no colour sits at that position nothing changes, but
                    // the result is still RESULT_OK.
                    workingColor.setTexture(position == 0 ? null : textures.get(position - 1));
                }
                setResult(RESULT_OK);
                finish();
            }
        });
        setContentView(textureListView);
    }
}
