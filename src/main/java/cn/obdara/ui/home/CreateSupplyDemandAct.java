/*
 * Collects a category, some text and a capped number of images for a supply or demand post, then
 * uploads and publishes it. The intent's action code sets the header title and decides whether the
 * post is sent as supply or demand. Images come from the camera or the local picker and are kept
 * in addedTempImagelist, which drives the thumbnail strip. The category comes back from a chooser
 * screen through onActivityResult. Publishing checks the input, uploads each image in turn, builds
 * a JSON array from the upload results, sends the post and broadcasts the created Weibo before
 * closing.
 */
package cn.obdara.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obdara.App;
import cn.obdara.AppConfig;
import cn.obdara.R;
import cn.obdara.biz.SupplyDemandBiz;
import cn.obdara.biz.WeiboBiz;
import cn.obdara.biz.task.BizDataAsyncTask;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.SupplyDemand;
import cn.obdara.model.Weibo;
import cn.obdara.ui.BaseAct;
import cn.obdara.ui.ExtraConfig;
import cn.obdara.ui.model.AddedAttachment;
import cn.obdara.ui.model.ImageInFolder;
import cn.obdara.util.ui.PromptOkCancel;
import cn.obdara.util.ui.image.ImageZoomUtil;
import cn.obdara.util.ui.image.SelectPictureUtil;
import cn.obdara.widget.RoundImageView;
import cn.obdara.widget.WaitingView;
import cn.zytec.android.utils.ActivityUtil;
import cn.zytec.android.utils.Compress;
import cn.zytec.android.utils.DensityUtil;
import cn.zytec.android.utils.SoftInputUtil;
import cn.zytec.java.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 发布供求页面
 */
public class CreateSupplyDemandAct extends BaseAct implements View.OnClickListener {

    private Button btnBack, btnPublish;
    private LinearLayout llAddedImageContainer;
    private EditText edtContent;
    private TextView  tvType;
    private LinearLayout llType;
    /**
     * Display names for the categories; the index the chooser returns selects both the label shown
     * here and the category value.
     */
    private String[] typeNames;
    /**
     * Target file for the camera shot, set when the camera is launched and read back when its
     * result arrives, so it has to stay set across that round trip.
     */
    private File curCameraImage;
    /**
     * Images picked so far, by local path. This list feeds the thumbnails, the count limit and the
     * uploads, and the local picker's result replaces it wholesale.
     */
    private ArrayList<ImageInFolder> addedTempImagelist = new ArrayList<ImageInFolder>();
    /**
     * Attachments returned by the uploads, rebuilt on each publish attempt and serialised by
     * genPicJosnStr.
     */
    private List<AddedAttachment> addedImageList = new ArrayList<AddedAttachment>();
    private WaitingView waitingView;

    /**
     * Kept so onDestroy can cancel a publish that is still running.
     */
    private BizDataAsyncTask<Weibo> task;
    /**
     * Null until a category is chosen; publish refuses to run while it is null.
     */
    private SupplyDemand.SupplyDemandCategory type;
    /**
     * Action code from the launching intent, -1 when absent. Besides setting the header, it
     * decides supply versus demand at publish time.
     */
    private int action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_supply_demand);
        init();
    }

    private void init() {
        typeNames = getResources().getStringArray(R.array.supply_demand_type);
        waitingView = (WaitingView) findViewById(R.id.waiting_view);
        tvType = (TextView) findViewById(R.id.tv_type);
        edtContent = (EditText) findViewById(R.id.edt_content);
        llAddedImageContainer = (LinearLayout) findViewById(R.id.ll_added_pic_container);
        llType = (LinearLayout) findViewById(R.id.ll_type);
        btnBack = (Button) findViewById(R.id.btn_back);
        btnPublish = (Button) findViewById(R.id.btn_publish);
        TextView tvAddImageFromCamare = (TextView) findViewById(R.id.tv_add_image_from_camare);
        TextView tvAddImageFromLocal = (TextView) findViewById(R.id.tv_add_image_from_local);
        tvAddImageFromCamare.setOnClickListener(this);
        tvAddImageFromLocal.setOnClickListener(this);
        llType.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnPublish.setOnClickListener(this);
        TextView tvHeaderCenterText = (TextView) findViewById(R.id.tv_header_center_text);
        action = getIntent().getIntExtra(AppConfig.ActionCode.ACTION_KEY, -1);
        // 53: supply info, 54: demand info
        if (action == AppConfig.ActionCode.PUBLISH_SUPPLY) {
            tvHeaderCenterText.setText(R.string.supply_info);
        } else if (action == AppConfig.ActionCode.PUBLISH_DEMAND) {
            tvHeaderCenterText.setText(R.string.demand_info);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            finishWithAnim();
            break;
        case R.id.btn_publish:
            publish();
            break;
        case R.id.tv_add_image_from_camare:
            if (canAddedMoreImages()) {
                // The returned file is remembered so the camera result can be turned into a
                // thumbnail in onActivityResult.
                curCameraImage = SelectPictureUtil.selectPicFromCamera(this);
            }
            break;
        case R.id.tv_add_image_from_local:
            if (canAddedMoreImages()) {
                // The current list is handed to the picker, and the picker's result later replaces
                // the list rather than being appended to it.
                SelectPictureUtil.selectPicFromSdCard(this, addedTempImagelist);
            }
            break;

        case R.id.ll_type:
            ActivityUtil.startActivityForResult(this, new Intent(this, ChooseSupplyDemandTypeAct.class),
                    AppConfig.RequestCode.CHOOSE_SUPPLY_DEMAND_TYPE);
            break;
        }
        // Runs after every click, whichever branch was taken, so the keyboard is hidden before
        // another screen or the waiting view appears.
        SoftInputUtil.hideSoftKeyboard(edtContent);
    }

    /**
     * Both add buttons share this check, so camera and local images count toward one limit. At or
     * above SelectPictureUtil.MAX_SELECTED_COUNT the user is told through App.Logger.t and nothing
     * is launched.
     */
    private boolean canAddedMoreImages() {
        if (this.addedTempImagelist.size() >= SelectPictureUtil.MAX_SELECTED_COUNT) {
            App.Logger.t(this, R.string.pic_max_count_is_five);
            return false;
        }
        return true;
    }

    /**
     * Appends one camera image: builds a thumbnail cell, wires its delete button, adds the cell to
     * the container and the image to addedTempImagelist, then shows the container. Unlike
     * setSelectedImageList it leaves existing cells in place, so earlier images stay.
     */
    private void setOneSelectedImage(final ImageInFolder image) {
        final View view = View.inflate(this, R.layout.added_image_item, null);
        RoundImageView ivImage = (RoundImageView) view.findViewById(R.id.iv_image);
        ImageView ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
        ivImage.setCorner(2);
        ivImage.setImageSize(DensityUtil.dip2px(this, 74));
        // Only a compressed, clipped bitmap is displayed; the upload later reads the file at the
        // same path.
        ivImage.setImageBitmap(ImageZoomUtil.clipImage(Compress.compressPicToBitmap(new File(image.getPath()))));
        ivDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The view and the list entry are removed together, which keeps the strip, the
                // count limit and the uploads in step. The container is hidden once the last image
                // is gone.
                llAddedImageContainer.removeView(view);
                addedTempImagelist.remove(image);
                if (addedTempImagelist.size() == 0) {
                    llAddedImageContainer.setVisibility(View.GONE);
                }
            }

        });
        // Each cell is 98dp square, larger than the 74dp image inside it.
        llAddedImageContainer.addView(view, new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 98),
                DensityUtil.dip2px(this, 98)));
        addedTempImagelist.add(image);
        llAddedImageContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the whole strip from addedTempImagelist after the local picker returns, clearing
     * the old cells first. Unlike setOneSelectedImage it does not add to the list, because the
     * list has already been replaced.
     */
    private void setSelectedImageList() {
        llAddedImageContainer.removeAllViews();
        if (this.addedTempImagelist.size() == 0) {
            return;
        }
        for (final ImageInFolder imageInFolder : this.addedTempImagelist) {
            final View view = View.inflate(this, R.layout.added_image_item, null);
            RoundImageView ivImage = (RoundImageView) view.findViewById(R.id.iv_image);
            ImageView ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
            ivImage.setCorner(2);
            ivImage.setImageSize(DensityUtil.dip2px(this, 74));
            ivImage.setImageBitmap(ImageZoomUtil.clipImage(Compress.compressPicToBitmap(new File(imageInFolder
                    .getPath()))));
            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    llAddedImageContainer.removeView(view);
                    addedTempImagelist.remove(imageInFolder);
                    if (addedTempImagelist.size() == 0) {
                        llAddedImageContainer.setVisibility(View.GONE);
                    }
                }

            });
            llAddedImageContainer.addView(view, new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 98),
                    DensityUtil.dip2px(this, 98)));
        }
        if (addedTempImagelist.size() > 0) {
            llAddedImageContainer.setVisibility(View.VISIBLE);
        } else {
            llAddedImageContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Joins each attachment's JSON into an array string. With two items A and B, the loop builds
     * "[A,B,", the trailing comma is cut and "]" is added, giving "[A,B]". A null or empty list
     * returns "[]" directly, so the cut never removes the opening bracket.
     */
    private String genPicJosnStr() {
        if (this.addedImageList == null || this.addedImageList.size() == 0) {
            return "[]";
        }
        String picStr = "[";
        for (AddedAttachment item : this.addedImageList) {
            picStr += item.getJsonString() + ",";
        }
        return picStr.subSequence(0, picStr.length() - 1) + "]";
    }

    /**
     * Stops with a prompt if no category is chosen or the text is empty; otherwise it runs the
     * publish task with the waiting view shown.
     */
    private void publish() {
        if (type == null) {
            App.Logger.t(this, R.string.please_choose_type);
            return;
        }
        if (StringUtil.isEmpty(edtContent.getText().toString())) {
            App.Logger.t(this, R.string.please_input_content);
            // On empty text, focus moves to the field before returning.
            edtContent.requestFocus();
            return;
        }
        task = new BizDataAsyncTask<Weibo>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                waitingView.show();
            }

            @Override
            protected Weibo doExecute() throws ZYException, BizFailure {
                SupplyDemand.SupplyDemandType actionType;
                // Any action other than PUBLISH_SUPPLY, including the -1 default, is sent as
                // DEMAND.
                if (action == AppConfig.ActionCode.PUBLISH_SUPPLY) {
                    actionType = SupplyDemand.SupplyDemandType.SUPPLY;
                } else {
                    actionType = SupplyDemand.SupplyDemandType.DEMAND;
                }
                // drop attachments left over from an earlier failed attempt
                addedImageList.clear();
                // Images upload one at a time in list order before the post is sent, because
                // genPicJosnStr reads addedImageList. A failing upload throws, so the post is not
                // made.
                for (ImageInFolder image : addedTempImagelist) {
                    addedImageList.add(WeiboBiz.uploadPic(new File(image.getPath())));
                }
                // The post carries the category, the supply or demand flag, the text, the image
                // array and a fixed empty array as the last argument.
                return SupplyDemandBiz.publish(type, actionType, edtContent.getText().toString(), genPicJosnStr(),
                        "[]");
            }

            @Override
            protected void onExecuteSucceeded(Weibo result) {
                // The created Weibo is broadcast under the key "model" with
                // ACTION_CREATE_COMMON_WEIBO_OK for any registered receiver, then this screen
                // closes.
                Intent i = new Intent();
                i.putExtra("model", result);
                i.setAction(ExtraConfig.BaseReceiverAction.ACTION_CREATE_COMMON_WEIBO_OK);
                sendBroadcast(i);
                finishWithAnim();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // The waiting view is hidden after the base class's own handling of the result.
                super.onPostExecute(result);
                waitingView.hide();
            }
        };
        task.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case SelectPictureUtil.REQUEST_IMAGE_SELECT:
            if (resultCode == SelectPictureUtil.RESULT_IMAGE_SELECT_OK) {
                // The picker's list replaces addedTempImagelist, then the strip is redrawn from
                // it.
                addedTempImagelist = data.getParcelableArrayListExtra(SelectPictureUtil.KEY_SELECTED_IMAGE_LIST);
                setSelectedImageList();
            }
            break;
        case SelectPictureUtil.REQUEST_CAMERA:
            if (resultCode == Activity.RESULT_OK) {
                // Uses the path chosen when the camera was launched, passes it to the system scan
                // helper, then appends it as one more image.
                SelectPictureUtil.notifySystemScanOneFile(this, curCameraImage);
                setOneSelectedImage(new ImageInFolder(curCameraImage.getAbsolutePath()));
            }
            break;
        case AppConfig.RequestCode.CHOOSE_SUPPLY_DEMAND_TYPE:
            if (resultCode == AppConfig.ResultCode.CHOOSE_SUPPLY_DEMAND_TYPE_OK) {
                // The chooser returns a zero-based index. It picks the label from typeNames, and
                // the index plus one gives the category value, so index 0 maps to getTypeByVal(1).
                int index = data.getIntExtra("index", -1);
                tvType.setText(typeNames[index]);
                type = SupplyDemand.SupplyDemandCategory.getTypeByVal(index + 1);
            }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the publish if the screen is destroyed while it runs.
        if (task != null) {
            task.cancel(true);
        }
    }

    @Override
    public void onBackPressed() {
        // With empty text the screen closes at once; otherwise the user must confirm before the
        // draft is dropped. Attached images alone do not trigger the prompt.
        if (StringUtil.isEmpty(edtContent.getText().toString())) {
            finishWithAnim();
        } else {
            new PromptOkCancel(this) {
                @Override
                protected void onOk() {
                    finishWithAnim();
                }
            }.show(R.string.prompt, R.string.confirm_abort_edit);
        }
    }
}
