/*
 * Scans MediaStore once in onCreate into folderList. The screen then shows either the folder list
 * or the grid of curFolder's pictures, swapping visibility between the two. selectedList starts
 * from the intent's list, or empty, and is the only selection state. toggle changes it and then
 * redraws both the grid's marks and the bottom strip, so both views always agree with it. Both
 * adapters are fields built with the activity, before onCreate attaches them to their views.
 */
package cn.obdara.util.ui.image;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.obdara.App;
import cn.obdara.R;
import cn.obdara.ui.BaseAct;
import cn.obdara.ui.model.ImageFolder;
import cn.obdara.ui.model.ImageInFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's own multi-picture picker (SelectPictureUtil.selectPicFromSdCard with a list). It lists
 * the device's pictures by folder, newest first; tapping a folder shows its pictures, tapping a
 * picture selects or unselects it (at most 9). The chosen pictures show in a strip at the bottom,
 * where a tap unselects one. Ok returns result 83921 with "selected_image_list"; cancel returns
 * nothing.
 */
public class ImageSelectAct extends BaseAct implements View.OnClickListener {

	private ListView lvImageFolders;

	private GridView gvImages;

	private HorizontalScrollView hsSelectedImages;

	private LinearLayout llSelectedImages;

	private TextView tvImageCount;

	/**
	 * Filled only by loadFolders. Every folder in it holds at least one picture, because a folder
	 * is added only together with its first picture.
	 */
	private List<ImageFolder> folderList = new ArrayList<ImageFolder>();

	/**
	 * Null until a folder is tapped; the grid's adapter reports no items meanwhile.
	 */
	private ImageFolder curFolder;

	/**
	 * Passed back as it stands on Ok. A picture counts as selected when contains finds an equal
	 * entry in it.
	 */
	private ArrayList<ImageInFolder> selectedList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_select_act);

		lvImageFolders = (ListView) findViewById(R.id.lv_image_folders);
		gvImages = (GridView) findViewById(R.id.gv_images);
		hsSelectedImages = (HorizontalScrollView) findViewById(R.id.hs_selected_images);
		llSelectedImages = (LinearLayout) findViewById(R.id.ll_selected_images);
		tvImageCount = (TextView) findViewById(R.id.tv_image_count);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);

		// Null when the caller passed no list, which is what selectPicFromSdCard does for a null
		// list.
		selectedList = getIntent().getParcelableArrayListExtra(SelectPictureUtil.KEY_SELECTED_IMAGE_LIST);
		if (selectedList == null) {
			selectedList = new ArrayList<ImageInFolder>();
		}
		// Runs before the adapters are attached, so the folder list is complete when it is first
		// drawn.
		loadFolders();

		lvImageFolders.setAdapter(folderAdapter);
		lvImageFolders.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				curFolder = folderList.get(position);
				// The grid shows the new folder by asking its adapter to redraw. setSelection(0)
				// then starts it at the top instead of where the previous folder was scrolled.
				imageAdapter.notifyDataSetChanged();
				gvImages.setSelection(0);
				lvImageFolders.setVisibility(View.GONE);
				gvImages.setVisibility(View.VISIBLE);
			}
		});
		gvImages.setAdapter(imageAdapter);
		gvImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position maps straight into curFolder's list because the grid's adapter
				// reads from that same list.
				toggle(curFolder.getImageList().get(position));
			}
		});
		refreshSelectedImages();
	}

	/**
	 * Groups the pictures MediaStore knows by the name of their folder, newest first.
	 */
	private void loadFolders() {
		// Only the file path column is read. The DESC order on modification time puts the newest
		// pictures first in each folder and orders folders by their newest picture.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			String path = cursor.getString(0);
			// The folder key is the parent directory's name only. When indexOf finds an equal
			// entry, the picture goes into that entry and the fresh one is dropped.
			ImageFolder folder = new ImageFolder(new File(path).getParentFile().getName());
			int index = folderList.indexOf(folder);
			if (index == -1) {
				folderList.add(folder);
			} else {
				folder = folderList.get(index);
			}
			folder.getImageList().add(new ImageInFolder(path));
		}
		cursor.close();
	}

	/**
	 * Removing never reaches the limit check, so a full selection can always shrink. At the limit
	 * a new picture is refused with a toast and nothing is redrawn.
	 */
	private void toggle(ImageInFolder image) {
		if (selectedList.contains(image)) {
			selectedList.remove(image);
		} else if (selectedList.size() >= SelectPictureUtil.MAX_SELECTED_COUNT) {
			App.Logger.t(this, R.string.pic_max_count_is_five);
			return;
		} else {
			selectedList.add(image);
		}
		// Both views are redrawn because the grid's marks and the strip read the same list.
		imageAdapter.notifyDataSetChanged();
		refreshSelectedImages();
	}

	/**
	 * Rebuilds the bottom strip and the "n/9" counter from selectedList.
	 */
	private void refreshSelectedImages() {
		// The strip is rebuilt from scratch each time, so its order always matches selectedList,
		// with the oldest pick on the left.
		llSelectedImages.removeAllViews();
		for (final ImageInFolder image : selectedList) {
			View view = View.inflate(this, R.layout.selected_image_item, null);
			ImageHolder.setThumbImage((ImageView) view.findViewById(R.id.iv_image), "file://" + image.getPath());
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Goes through toggle, so removing a picture from the strip also clears its
					// mark in the grid.
					toggle(image);
				}
			});
			llSelectedImages.addView(view);
		}
		// For example, three picks show "3/9".
		tvImageCount.setText(selectedList.size() + "/" + SelectPictureUtil.MAX_SELECTED_COUNT);
		// Posted so that the scroll runs after the new items are laid out; before that the strip
		// is not yet wide enough to reach the last pick.
		hsSelectedImages.post(new Runnable() {

			@Override
			public void run() {
				hsSelectedImages.fullScroll(View.FOCUS_RIGHT);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finishWithAnim();
			break;
		case R.id.btn_ok:
			setResult(SelectPictureUtil.RESULT_IMAGE_SELECT_OK,
					new Intent().putParcelableArrayListExtra(SelectPictureUtil.KEY_SELECTED_IMAGE_LIST, selectedList));
			finishWithAnim();
			break;
		default:
			break;
		}
	}

	/**
	 * From a folder's pictures, back returns to the folder list; from the list, it closes.
	 */
	@Override
	public void onBackPressed() {
		// The grid's visibility is the only record of which screen is showing.
		if (gvImages.getVisibility() == View.VISIBLE) {
			gvImages.setVisibility(View.GONE);
			lvImageFolders.setVisibility(View.VISIBLE);
		} else {
			finishWithAnim();
		}
	}

	private BaseAdapter folderAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return folderList.size();
		}

		@Override
		public Object getItem(int position) {
			return folderList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(ImageSelectAct.this, R.layout.image_folder_list_item, null);
			}
			ImageFolder folder = folderList.get(position);
			// Uses the folder's first picture, its newest, as the cover; get(0) is valid because
			// no folder is empty.
			ImageHolder.setThumbImage((ImageView) convertView.findViewById(R.id.iv_image), "file://"
					+ folder.getImageList().get(0).getPath());
			((TextView) convertView.findViewById(R.id.tv_name)).setText(folder.getFolderName() + " ("
					+ folder.getImageList().size() + ")");
			return convertView;
		}
	};

	private BaseAdapter imageAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return curFolder == null ? 0 : curFolder.getImageList().size();
		}

		@Override
		public Object getItem(int position) {
			return curFolder.getImageList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.image_for_select_item, parent, false);
			}
			// Reused views keep their old mark, so the mark's visibility is set on every call and
			// not only when inflating.
			ImageInFolder image = curFolder.getImageList().get(position);
			ImageHolder.setThumbImage((ImageView) convertView.findViewById(R.id.iv_image), "file://" + image.getPath());
			convertView.findViewById(R.id.iv_selected_mark).setVisibility(
					selectedList.contains(image) ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}
	};
}
