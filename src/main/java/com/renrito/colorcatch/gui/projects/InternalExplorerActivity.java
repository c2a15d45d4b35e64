/*
 * Lets the user pick an image from the folder tree stored in the app's assets under "gallery" and
 * returns its path to the caller. loadAssetList lists one folder and splits its entries into
 * subfolders and files, and the grid adapter then shows each subfolder with one merged thumbnail.
 * A folder that has files but no subfolders switches to file mode, where each "_thumb" image is
 * shown and a tap finishes with RESULT_OK. Click handlers and lifecycle callbacks share
 * currentFolder, assetNames, folderNames, thumbnailPaths and fileMode. refreshView assumes the
 * adapter already exists when it is in folder mode.
 */
package com.renrito.colorcatch.gui.projects;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.colordesign.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import unnamed.BitmapUtils;
import unnamed.Diagnostics;

/**
 * Internal file chooser browsing the gallery folders stored in the assets
 */
public class InternalExplorerActivity extends BaseActivity {
	private static final String TAG = "InternalExplorerActivity";
	private static final String DEFAULT_FOLDER = "gallery";
	private static final String SUFFIX_THUMBNAIL_JPG = "_thumb.jpg";
	private static final String SUFFIX_THUMBNAIL_PNG = "_thumb.png";
	private static final String SUFFIX_CSV = ".csv";
	private static final String FOLDER_CSV = "CSV";

	/**
	 * Raw entries of the last listed folder, both files and subfolders.
	 */
	private List<String> assetNames;
	private List<String> folderNames;
	/**
	 * Asset path of the shown folder, such as "gallery/Facade"; it only changes after a folder has
	 * been listed successfully.
	 */
	private String currentFolder;
	/**
	 * Full asset paths of the thumbnail images shown in file mode.
	 */
	private List<String> thumbnailPaths;
	private boolean fileMode;
	private FolderAdapter adapter;

	public void onBackPressed() {
		super.onBackPressed();
		cancelAndFinish();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_layout);
		((TextView) findViewById(R.id.galleryTitleTextView)).setText(R.string.internal_gallery_title);
		fileMode = false;
		// Three start cases: gallery has subfolders, so show them; gallery has only files, so go
		// straight to file mode; gallery is empty, so the grid is never set up.
		if (loadAssetList(DEFAULT_FOLDER)) {
			setupGridView(folderNames, false);
		} else if(assetNames.size() > 0) {
			createFileList();
		}
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// At the root the home button cancels; anywhere else it leaves file mode and goes up
			// one folder.
			if (currentFolder.equals(DEFAULT_FOLDER)) {
				cancelAndFinish();
			} else {
				fileMode = false;
				refreshView(true);
			}
		}
		return true;
	}

	@Override
	public void onStop() {
		// Bitmaps are freed while the activity is hidden and rebuilt in onRestart for whichever
		// mode was active.
		adapter.recycleThumbnails();
		super.onStop();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		if (fileMode) {
			adapter.loadFileThumbnails(thumbnailPaths);
		} else {
			adapter.loadFolderThumbnails(folderNames);
		}
	}

	private void cancelAndFinish() {
		setResult(RESULT_CANCELED);
		finish();
	}

	private void createFileList() {
		Diagnostics.log(Log.ERROR, TAG, "createFilesListAndRefreshView");
		fileMode = true;
		// The list is reused rather than replaced because the adapter may hold the same instance
		// as its folderPaths.
		if (thumbnailPaths != null) {
			thumbnailPaths.clear();
		} else {
			thumbnailPaths = new ArrayList<String>();
		}
		for(String fileName : assetNames) {
			// Only images ending in "_thumb.jpg" or "_thumb.png" are listed, so each grid position
			// maps to one thumbnail path.
			if(fileName.endsWith(SUFFIX_THUMBNAIL_JPG) || fileName.endsWith(SUFFIX_THUMBNAIL_PNG)) {
				thumbnailPaths.add(currentFolder + "/" + fileName);
			}
		}
		refreshView(false);
	}

	private void refreshView(boolean fromBackAction) {
		Diagnostics.log(Log.ERROR, TAG, "refreshView " + (fromBackAction ? "with back folder action" : "no back action"));
		if (fileMode) {
			// Reaching file mode straight from onCreate has no grid yet, so it is created here.
			if (adapter == null) {
				setupGridView(thumbnailPaths, true);
			} else {
				adapter.loadFileThumbnails(thumbnailPaths);
			}
		} else {
			if (fromBackAction) {
				// Going up drops the last path segment, so "gallery/Facade" becomes "gallery",
				// then that folder is listed again.
				currentFolder = currentFolder.substring(0, currentFolder.lastIndexOf("/"));
				loadAssetList(currentFolder);
			}
			adapter.loadFolderThumbnails(folderNames);
		}
		TextView titleText = (TextView) findViewById(R.id.galleryTitleTextView);
		Button cancelButton = (Button) findViewById(R.id.cancelButton);
		// The title and cancel button are rebound on every refresh: the root shows Cancel, which
		// ends the activity, and deeper folders show Back plus the folder's last segment as the
		// title.
		if (currentFolder.equals(DEFAULT_FOLDER)) {
			titleText.setText(R.string.internal_gallery_title);
			cancelButton.setText(getString(android.R.string.cancel));
			cancelButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					cancelAndFinish();
				}
			});
		} else {
			titleText.setText(currentFolder.substring(currentFolder.lastIndexOf("/") + 1, currentFolder.length()));
			cancelButton.setText("Back");
			cancelButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					fileMode = false;
					refreshView(true);
				}
			});
		}
	}

	private boolean loadAssetList(String folderName) {
		Diagnostics.log(Log.ERROR, TAG, "getContainsFromAsstsForFolder " + folderName);
		if (assetNames != null) {
			Diagnostics.log(Log.VERBOSE, TAG, "Actual content from containsFromAssets :");
			for (String file : assetNames) {
				Diagnostics.log(Log.VERBOSE, TAG, file);
			}
			assetNames.clear();
		} else {
			assetNames = new ArrayList<String>();
		}
		if (folderNames != null) {
			folderNames.clear();
		} else {
			folderNames = new ArrayList<String>();
		}
		try {
			// The cleared list is replaced by a fresh LinkedList. If listing fails, assetNames
			// stays empty and currentFolder is left unchanged.
			assetNames = new LinkedList<String>(Arrays.asList(ColorcatchApplication.getAppContext().getAssets().list(folderName)));
			currentFolder = folderName;
		} catch (IOException e) {
			e.printStackTrace();
		}
		for(String containsFrom : assetNames) {
			// Filter CSV, JPG, PNG and CSV folder
			if(containsFrom.endsWith(SUFFIX_CSV) || containsFrom.endsWith(".jpg") || containsFrom.endsWith(".png") || containsFrom.equals(FOLDER_CSV)) {
				continue;
			}
			folderNames.add(containsFrom);
		}
		// True when at least one subfolder was found. The callers treat false as "show files
		// instead".
		return !folderNames.isEmpty();
	}

	private void setupGridView(final List<String> folders, boolean first) {
		GridView grid = (GridView) findViewById(R.id.foldersGridView);
		adapter = new FolderAdapter(this, folders, fileMode);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (fileMode) {
					// The thumbnail suffix is stripped before returning, so
					// "gallery/X/room_thumb.png" is sent as "gallery/X/room" in the "selectedFile"
					// extra.
					setResult(Activity.RESULT_OK, getIntent().putExtra("selectedFile", thumbnailPaths.get(position).replaceAll("(" + SUFFIX_THUMBNAIL_PNG + ")$|(" + SUFFIX_THUMBNAIL_JPG + ")$","")));
					finish();
				} else {
					// The path is extended before listing. If the folder turns out to be empty,
					// refreshView(true) trims the segment off again and relists the parent.
					currentFolder += "/" + folderNames.get(position);
					if (loadAssetList(currentFolder)) {
						refreshView(false);
					} else {
						if(assetNames.size() > 0) {
							createFileList();
						} else {
							showToast("Folder is empty");
							refreshView(true);
						}
					}
				}
			}
		});
	}

	/**
	 * Grid adapter whose thumbnails list is kept index-aligned with folderPaths, since getView
	 * reads both at the same position.
	 */
	private class FolderAdapter extends BaseAdapter {
		private Context context;
		private List<String> folderPaths;
		private List<Bitmap> thumbnails;
		private boolean thumbnailMode;

		FolderAdapter(Context context, final List<String> folders, boolean thumbnails) {
			super();
			this.context = context;
			this.thumbnailMode = thumbnails;
			this.thumbnails = new ArrayList<Bitmap>();
			if (thumbnails) {
				// File mode reads the outer thumbnailPaths field rather than the folders argument.
				loadFileThumbnails(thumbnailPaths);
			} else {
				loadFolderThumbnails(folders);
			}
		}
		/**
		 * Builds one merged image per subfolder from that subfolder's "_thumb" files and paths
		 * them under currentFolder. For this reason currentFolder must already point at the listed
		 * parent.
		 */
		void loadFolderThumbnails(List<String> folders) {
			this.folderPaths = folders;
			thumbnailMode = false;
			recycleThumbnails();
			thumbnails.clear();
			for (String folder : folders) {
				String[] filesName = null;
				try {
					filesName = ColorcatchApplication.getAppContext().getAssets().list(currentFolder + "/" + folder);

				} catch (IOException e) {
					e.printStackTrace();
				}
				List<String> filesNames = Arrays.asList(filesName);
				List<String> filesOfInterest = new ArrayList<String>();
				for(String name : filesNames) {
					if(name.contains("_thumb")) {
						filesOfInterest.add(name);
					}
				}
				// A local list that shadows the field and holds this folder's sticker bitmaps
				// until they are merged.
				List<Bitmap> thumbnails = new ArrayList<Bitmap>();
				for(String fileName : filesOfInterest) {
					try {
						InputStream is = ColorcatchApplication.getAppContext().getAssets().open(currentFolder + "/" + folder + "/" + fileName);
						Bitmap img = BitmapFactory.decodeStream(is);
						is.close();
						thumbnails.add(BitmapUtils.createStickerBitmap(img));
					} catch (IOException e) {
						e.printStackTrace();
					}
					String rotatedSize = "Rotate img size is : " + thumbnails.get(thumbnails.size() - 1).getWidth() + "x" + thumbnails.get(thumbnails.size() - 1).getHeight();
				}
				this.thumbnails.add(BitmapUtils.mergeBitmaps(thumbnails));
				// Each sticker is recycled once the merged bitmap exists, and only the merged
				// bitmap stays in the adapter.
				for (Bitmap bmp : thumbnails) {
					bmp.recycle();
				}
			}
			notifyDataSetChanged();
		}

		void loadFileThumbnails(List<String> thumbnails) {
			// The list passed in is kept by reference, so later clears or additions on it change
			// getCount.
			this.folderPaths = thumbnails;
			recycleThumbnails();
			this.thumbnails.clear();
			for (String filename : folderPaths) {
				try {
					InputStream is = ColorcatchApplication.getAppContext().getAssets().open(filename);
					Bitmap img = BitmapFactory.decodeStream(is);
					this.thumbnails.add(BitmapUtils.createStickerBitmap(img));
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			thumbnailMode = true;
			notifyDataSetChanged();
		}

		public int getCount() {
			return folderPaths.size();
		}

		public Object getItem(int i) {
			return folderPaths.get(i);
		}

		public long getItemId(int i) {
			return i;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View gridItemView = convertView;
			ViewHolder holder;
			if (gridItemView == null) {
				gridItemView = LayoutInflater.from(context).inflate(R.layout.gallery_gridview_item, parent, false);
				holder = new ViewHolder();
				holder.folderNameView = (TextView) gridItemView.findViewById(R.id.folderNameTextView);
				holder.folderIconView = (ImageView) gridItemView.findViewById(R.id.folderIconeImageView);
				gridItemView.setTag(holder);
			}
			holder = (ViewHolder) gridItemView.getTag();
			holder.folderIconView.setImageBitmap(thumbnails.get(position));
			// File mode shows images only. Folder mode shows the folder name with two names
			// rewritten for display.
			if (thumbnailMode) {
				holder.folderNameView.setVisibility(View.GONE);
			} else {
				holder.folderNameView.setVisibility(View.VISIBLE);
				holder.folderNameView.setText(folderPaths.get(position).replace("Facade", "Façade").replace("SalleDeBain", "Salle de bain"));
			}
			return gridItemView;
		}

		void recycleThumbnails() {
			BitmapUtils.recycleAll(thumbnails);
		}

		private class ViewHolder
		{
			TextView folderNameView;
			ImageView folderIconView;
		}
	}
}
