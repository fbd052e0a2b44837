/*
 * Shows a swipeable, zoomable full-screen gallery of the pictures passed in the launching Intent
 * and lets the user save the visible one. Each page first looks in the local original-image cache;
 * on a miss a worker thread downloads the picture, caches it and hands the page view back through
 * the UI-thread handler. The save button reads only that same cache. index is shared by the page
 * listener, the counter and the save button.
 */
package cn.obdara.util.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obdara.App;
import cn.obdara.R;
import cn.obdara.model.AttachPic;
import cn.obdara.ui.BaseAct;
import cn.obdara.util.FileUtil;
import cn.obdara.util.ui.image.ImageHolder;
import cn.obdara.util.ui.image.LocalImageCacheUtil;
import cn.obdara.util.ui.image.NetworkImageUtil;
import cn.obdara.widget.HackyViewPager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageAct extends BaseAct {
	
	private TextView tvPrompt;
	
	private List<AttachPic> picList;
	
	/**
	 * Position of the visible picture; starts from the "index" extra and follows every page
	 * change, so saving acts on what is on screen.
	 */
	private int index;
	
	private ImageButton btnSave;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_show);
		
		HackyViewPager viewPager = (HackyViewPager) findViewById(R.id.viewpager);
		tvPrompt = (TextView) findViewById(R.id.tv_pic_num_indicator);
		
		picList = getIntent().getParcelableArrayListExtra("pics");
		index = getIntent().getIntExtra("index", 0);
		// The counter is filled in at start only when there is more than one picture, e.g. index 0
		// of 3 shows "1/3"; later page changes update it whatever the count.
		if(picList.size() > 1){
			tvPrompt.setText((index + 1) + "/" + picList.size());
		}
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				index = arg0;
				tvPrompt.setText((index + 1) + "/" + picList.size());
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) { }
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		
		btnSave = (ImageButton) findViewById(R.id.btn_save);
		btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the cached original can be saved, so if this page has not finished
				// downloading the lookup misses and the failure message is shown.
				String url = picList.get(index).getPicUrl();
				Bitmap bitmap = LocalImageCacheUtil.getOriginalPic(ImageHolder.getAttachImageName(url));
				if(bitmap == null){
					App.Logger.t(ImageAct.this, R.string.pic_save_failure);
					return;
				}
				boolean result = saveImage(ImageHolder.getAttachImageName(url), bitmap);
				if(result)
					App.Logger.t(ImageAct.this, R.string.pic_save_success);
				else
					App.Logger.t(ImageAct.this, R.string.pic_save_failure);
			}
		});
		
		// The adapter field is built before onCreate runs but reads picList only when the pager
		// asks for its count, so it must be attached after picList is set.
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(index);
	}
	
	private PagerAdapter adapter = new PagerAdapter() {
		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page is identified by its own root view, which instantiateItem returns as the
			// key.
			return arg0 == arg1;
		}
		
		@Override
		public int getCount() {
			return picList.size();
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = View.inflate(container.getContext(), R.layout.image_show_item, null);
			setImageView(v, position);
			container.addView(v);
			return v;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}
	};

	/**
	 * Created on the UI thread when the activity is constructed, so handleMessage runs there and
	 * may touch page views sent from loadImage's worker. what 101 means no bitmap came back;
	 * otherwise the bitmap rides in the view's tag.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 101)
				hideLoading((View) msg.obj);
			else {
				setImageView((View) msg.obj, (Bitmap) ((View) msg.obj).getTag());
			}
		};
	};

	private void setImageView(View v, int position) {
		String url = picList.get(position).getPicUrl();
		// The cache key comes from getAttachImageName, the same key loadImage stores under and the
		// save button reads.
		Bitmap bitmap = LocalImageCacheUtil.getOriginalPic(ImageHolder.getAttachImageName(url));
		if (bitmap != null) {
			setImageView(v, bitmap);
		} else {
			loadImage(v, url);
		}
	}

	private void setImageView(View v, final Bitmap bitmap) {
		hideLoading(v);
		PhotoView imageView = (PhotoView) v.findViewById(R.id.image_data);
		imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			
			@Override
			public void onViewTap(View arg0, float arg1, float arg2) {
				// A tap anywhere on the picture closes the gallery.
				finishWithAnim();
				
			}
		});
		if (imageView != null) {
			imageView.setImageBitmap(bitmap);
		}
	}

	private void hideLoading(View v) {
		LinearLayout ll = (LinearLayout) v.findViewById(R.id.ll_loading_image);
		ll.setVisibility(View.GONE);
	}

	/**
	 * Runs the download off the UI thread and puts the bitmap in the view's tag because the
	 * message carries only the view. On a malformed URL no message is sent, so the loading
	 * indicator stays visible.
	 */
	private void loadImage(final View v, final String url) {
		new Thread() {
			public void run() {
				try {
					Bitmap bitmap = NetworkImageUtil.getBitmap(url, true);
					Message msg = new Message();
					if (bitmap != null) {
						LocalImageCacheUtil.putOriginalPic(bitmap, ImageHolder.getAttachImageName(url));
						v.setTag(bitmap);
						msg.obj = v;
						msg.what = 100;
						handler.sendMessage(msg);
					} else {
						msg.obj = v;
						msg.what = 101;
						handler.sendMessage(msg);
					}

				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	private boolean saveImage(String picName, Bitmap bitmap) {
		// Uses the cache name as the file name, so saving the same picture twice writes to the
		// same file.
		File pic = new File(FileUtil.getSavedPicCacheDir(), picName);
		boolean result = false;
		BufferedOutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(pic));
			// Written as JPEG at quality 100; result stays false if the file cannot be opened.
			result = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (FileNotFoundException e) {
		} finally {
			// flush the buffered data so the saved file is complete
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// A failed close can leave the file incomplete, so it turns a successful
					// compress into a failure.
					result = false;
				}
			}
		}
		return result;
	}
}
