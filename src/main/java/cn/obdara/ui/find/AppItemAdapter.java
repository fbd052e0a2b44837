/*
 * Holds the row behaviour that adapters of an organisation's items share; subclasses call
 * setAttachViews while binding a row and the show methods from their click handlers. A tap on a
 * picture opens ImageAct with the whole list and the tapped index. A file list opens as a dialog
 * whose choice is downloaded through NetworkFileUtil. The organisation screen gets only the item's
 * organisation id. The detail screen gets the whole item and is started for a result, so the
 * hosting Activity receives the item that comes back.
 */
package cn.obdara.ui.find;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obdara.AppConfig;
import cn.obdara.R;
import cn.obdara.adapter.ZYAdapter;
import cn.obdara.model.AppBaseModel;
import cn.obdara.model.AttachFile;
import cn.obdara.model.AttachPic;
import cn.obdara.model.BaseModel;
import cn.obdara.ui.BaseAct;
import cn.obdara.util.NetworkFileUtil;
import cn.obdara.util.ui.ImageAct;
import cn.obdara.util.ui.image.ImageHolder;
import cn.zytec.android.utils.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * What the rows of an organisation's items (activity, recruitment, supply/demand) do alike: their
 * pictures and files, and opening the organisation or the detail. The context must be an Activity:
 * comments and details are started for a result.
 */
public abstract class AppItemAdapter extends ZYAdapter {

	public AppItemAdapter(List<BaseModel> baseModels, BaseAct baseAct) {
		super(baseModels, baseAct);
	}

	/**
	 * Shows the item's thumbnails, or hides their strip when it has none, and the count of its files.
	 */
	protected void setAttachViews(HorizontalScrollView hsAttachPicModule, TextView tvAttachFileCount, AppBaseModel item) {
		// Both branches set visibility, so a reused row view never keeps the strip or count of an
		// earlier item.
		if (item.getAttachPics().size() > 0) {
			hsAttachPicModule.setVisibility(View.VISIBLE);
			setAttachPicView(hsAttachPicModule, item.getAttachPics());
		} else {
			hsAttachPicModule.setVisibility(View.GONE);
		}
		if (item.getAttachFiles().size() > 0) {
			tvAttachFileCount.setVisibility(View.VISIBLE);
			// The count is concatenated into a String, because passing the bare int to setText
			// would be read as a resource id.
			tvAttachFileCount.setText(item.getAttachFiles().size() + "");
		} else {
			tvAttachFileCount.setVisibility(View.GONE);
		}
	}

	/**
	 * Thumbnails in a row; a tap opens the pictures at that one.
	 */
	private void setAttachPicView(View attachPicModule, final ArrayList<AttachPic> pics) {
		LinearLayout llImageContainer = (LinearLayout) attachPicModule.findViewById(R.id.ll_attach_pic_cotainer);
		// Old thumbnails are cleared first so rebinding a row does not stack pictures from earlier
		// items.
		llImageContainer.removeAllViews();
		for (int i = 0; i < pics.size(); i++) {
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setFocusable(false);
			// The position goes in the tag and is read back in the listener, because the changing
			// loop variable cannot be captured by the anonymous class.
			imageView.setTag(i);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, ImageAct.class);
					i.putExtra("index", (Integer) v.getTag());
					// The viewer gets every picture of the item, not just the tapped one, together
					// with the tapped index.
					i.putParcelableArrayListExtra("pics", pics);
					ActivityUtil.startActivity(context, i);
				}
			});
			// The placeholder is set before the thumbnail URL is handed to ImageHolder below.
			imageView.setImageResource(R.drawable.default_attach_image);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Margins are in pixels, with a gap only to the left of every thumbnail after the
			// first; three pictures get left margins 0, 10 and 10.
			lp.setMargins(i == 0 ? 0 : 10, 0, 0, 0);
			llImageContainer.addView(imageView, lp);
			ImageHolder.setThumbImage(imageView, pics.get(i).getThumbUrl());
		}
	}

	/**
	 * Lists the file names; tapping one downloads it.
	 */
	protected void showAttachFileDialog(final List<AttachFile> files) {
		// Names are copied in file order, so the dialog's which index maps straight back to the
		// same entry in files.
		String[] fileNameArray = new String[files.size()];
		for (int i = 0; i < files.size(); i++) {
			fileNameArray[i] = files.get(i).getName();
		}
		new AlertDialog.Builder(context).setTitle(R.string.attachfile_list)
				.setItems(fileNameArray, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						NetworkFileUtil.download(context, files.get(which));
					}
				}).setCancelable(true).create().show();
	}

	protected void showOrganization(AppBaseModel item) {
		Intent i = new Intent(context, OrganizationAct.class);
		// Only the organisation id is passed, and OrganizationAct is started normally rather than
		// for a result.
		i.putExtra(OrganizationAct.KEY_ORGANIZATION_ID, item.getOrgId());
		ActivityUtil.startActivity(context, i);
	}

	/**
	 * Opens the item's detail, handing it over under key; the list replaces the row with what comes back.
	 */
	protected void showDetail(Class<? extends Activity> detailAct, String key, AppBaseModel item) {
		// The item travels as a Parcelable under the caller's key, which the detail screen must
		// read back under the same key.
		Bundle b = new Bundle();
		b.putParcelable(key, item);
		Intent detail = new Intent(context, detailAct);
		detail.putExtras(b);
		// The cast requires context to be an Activity. Every item type shares the
		// BROWSE_CHANCE_DETAIL request code.
		ActivityUtil.startActivityForResult((Activity) context, detail, AppConfig.RequestCode.BROWSE_CHANCE_DETAIL);
	}
}
