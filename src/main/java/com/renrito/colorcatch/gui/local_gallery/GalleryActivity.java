/*
 * Browses a folder tree of pictures bundled in the app's assets, starting at "gallery", as a grid.
 * Tapping a subfolder goes down into it, the back button goes up one level, and tapping an image
 * returns its base name to the caller. refreshFolder reads the current folder into currentEntries
 * and each subfolder's listing into folderContents; the adapter draws cells from both, so
 * refreshFolder must run before the grid is told to redraw. Folder cells show up to three random
 * tilted previews, and image cells show one.
 */
package com.renrito.colorcatch.gui.local_gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.colordesign.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import unnamed.StringUtils;
import unnamed.ColorMath;
import unnamed.BorderTransformation;

public class GalleryActivity extends BaseActivity {

	private android.widget.Button cancelButton = null;

	private ImageButton backButton = null;

	private GridView galleryGrid;
	private String currentFolder;
	private String[] currentEntries;
	private TextView titleView;

	/**
	 * Keyed by full subfolder path such as "gallery/02-Summer", so getView can find a cell's
	 * listing from its own path; each refreshFolder empties and refills it.
	 */
	private Map<String, String[]> folderContents = new LinkedHashMap<>();

	// Button actions
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		cancel();
	}

	private void cancel() {
		setResult(RESULT_CANCELED);
		finish();
	}

	// Activity life cycle

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showProgressHud();

		setContentView(R.layout.local_gallery_activity);

		// A relative asset path; refreshFolder shows cancel rather than back only while it equals
		// this root.
		currentFolder = "gallery"; // Starts with gallery folder

		// Cancel button
		cancelButton = (android.widget.Button)findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});

		backButton = (ImageButton) findViewById(R.id.backButton);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Drops the last segment, so "gallery/02-Summer" becomes "gallery"; back is
				// visible only below the root, where a "/" is present.
				currentFolder = currentFolder.substring(0, currentFolder.lastIndexOf("/"));
				refreshFolder();

				if (galleryGrid != null) {
					GalleryAdapter adapter = (GalleryAdapter)galleryGrid.getAdapter();
					if ( adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		});

		titleView = (TextView) findViewById(R.id.galleryTitleTextView);
		
		// Images grid
		galleryGrid = ((GridView) findViewById(R.id.gvGallery));
		// The adapter's constructor calls refreshFolder, which uses cancelButton, backButton and
		// titleView, so those must be found before this line.
		galleryGrid.setAdapter(new GalleryAdapter());

	}

	@Override
	public void onDestroy() {
		dismissProgressHud();
		super.onDestroy();
	}

	@Override public void onResume() {
		super.onResume();
		dismissProgressHud();
	}


	private class GalleryAdapter extends BaseAdapter {
		/**
		 * Cached in the cell's tag so recycled cells skip the findViewById lookups.
		 */
		class CellHolder {
			TextView folderName;
			ImageView[] folderImages = new ImageView[3];
		}
		
		public GalleryAdapter () {
			refreshFolder();
		}
		
		@Override
		public int getCount() {
			return currentEntries.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			CellHolder cellHolder = null;
			if (convertView == null) {
				cellHolder = new CellHolder();
				convertView = LayoutInflater.from(GalleryActivity.this).inflate(R.layout.gallery_cell,parent, false);
				cellHolder.folderName = (TextView)convertView.findViewById(R.id.tvFolderName);
				cellHolder.folderImages[0] = (ImageView)convertView.findViewById(R.id.ivGalleryFolderImage1);
				cellHolder.folderImages[1] = (ImageView)convertView.findViewById(R.id.ivGalleryFolderImage2);
				cellHolder.folderImages[2] = (ImageView)convertView.findViewById(R.id.ivGalleryFolderImage3);
				
				convertView.setTag(cellHolder);
			}
			else {
				cellHolder = (CellHolder) convertView.getTag();
			}
			
			// Serves both as the Picasso path suffix after the prefix and as the folderContents
			// key.
			final String folderPath = currentFolder + File.separator + currentEntries[position];

			// Recycled cells may still show extra previews from an earlier folder, so slots two
			// and three start hidden and only the loop below reveals them.
			cellHolder.folderImages[1].setVisibility(View.GONE);
			cellHolder.folderImages[2].setVisibility(View.GONE);
			String prependPath = StringUtils.getImagePathPrefix();
			int border = getResources().getDimensionPixelSize(R.dimen.gallery_image_border_width);

			if (folderPath.endsWith(".png")) {
				cellHolder.folderName.setVisibility(View.GONE);
				// nextFloat is in [0, 1), so the tilt ranges from -7.5 up to 7.5 degrees.
				cellHolder.folderImages[0].setRotation((new Random().nextFloat() - 0.5F) * 15);
				RequestCreator requestCreator = Picasso.get().load(prependPath +  folderPath);

				requestCreator.transform(new BorderTransformation(border));
				requestCreator.fit();
				requestCreator.into(cellHolder.folderImages[0]);
			}
			else {
				cellHolder.folderName.setVisibility(View.VISIBLE);
				String[] content = folderContents.get(folderPath);
				// Up to three randomly picked previews from the folder
				for (int i = 0; i < Math.min(3, content.length); i++) {
					// Each pick is independent, so a folder of five files gets three draws that
					// may repeat, and a draw that is not a png leaves its slot hidden.
					String fileName = content[ColorMath.randomIndex(content.length)];
					if (fileName.endsWith(".png")) {
						String filePath = folderPath + File.separator + fileName;
						cellHolder.folderImages[i].setVisibility(View.VISIBLE);
						cellHolder.folderImages[i].setRotation((new Random().nextFloat() - 0.5F) * 15);
						RequestCreator requestCreator = Picasso.get().load(prependPath + filePath);
						requestCreator.transform(new BorderTransformation(border));
						requestCreator.fit();
						requestCreator.into(cellHolder.folderImages[i]);
					}
				}
				// Folder name
				cellHolder.folderName.setText(currentEntries[position].replaceAll("^(\\d+-)", "").replace("_", " "));
			}

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (folderPath.endsWith(".png")) {
						showProgressHud();
						// Keeps the name after the last separator and strips the thumbnail suffix,
						// so "gallery/02-Summer/beach_thumb.png" returns "beach".
						String result = folderPath.substring(folderPath.lastIndexOf(File.separator) + 1
								, folderPath.length()).replaceAll("(_thumb.png)$|(_thumb.jpg)$", "");
						// The caller reads the choice from the "selectedFile" extra on its own
						// launching intent.
						setResult(RESULT_OK, getIntent().putExtra("selectedFile", result));
						finish();
					}
					else {
						// folderPath is captured per cell, so each listener goes down into the
						// entry that cell was bound to.
						currentFolder = folderPath;
						refreshFolder();
						GalleryAdapter.this.notifyDataSetChanged();
					}
				}
			});
			
			return convertView;
		}


	}

	private void refreshFolder() {
		folderContents.clear();
		try {
			// A photo shows as its thumbnail, not as the full picture the old gallery opens beside it.
			currentEntries = Arrays.stream(this.getAssets().list(currentFolder))
					.filter(entry -> !entry.endsWith(".png") || entry.endsWith("_thumb.png")).toArray(String[]::new);
			// Entries not ending in ".png" are treated as folders, and each one's listing is
			// stored for the preview picks in getView.
			for (String folder : currentEntries) {
				if (!folder.endsWith(".png")) {
					String subFolderPath = currentFolder + File.separator + folder;
					folderContents.put(subFolderPath, this.getAssets().list(subFolderPath));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (currentFolder.equals("gallery")) {
			cancelButton.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.GONE);
			titleView.setText(R.string.internal_gallery_title);
		}
		else {
			cancelButton.setVisibility(View.GONE);
			backButton.setVisibility(View.VISIBLE);
			// The title drops a leading number-and-dash prefix and turns underscores into spaces,
			// so "02-Summer_Beach" shows as "Summer Beach", the same as the folder cells.
			titleView.setText(currentFolder.substring(
					currentFolder.lastIndexOf(File.separator) + 1,
					currentFolder.length())
					.replaceAll("^(\\d+-)", "")
					.replace("_", " ")
			);
		}
	}

}
