/*
 * Collects a recruitment post, validates it and publishes it in one background task. The task
 * first uploads each picked picture, then posts the form with the uploaded attachments as a JSON
 * array. The job type comes back through onActivityResult and the work place through the broadcast
 * handled in onFeedback. Pictures from the camera or the gallery also arrive through
 * onActivityResult into addedTempImagelist, which setSelectedImageList redraws. On success the new
 * weibo is broadcast and the screen closes; leaving with a non-empty description asks for
 * confirmation first.
 */
package cn.obdara.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obdara.App;
import cn.obdara.AppConfig;
import cn.obdara.R;
import cn.obdara.biz.RecruitmentBiz;
import cn.obdara.biz.task.BizDataAsyncTask;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.Area;
import cn.obdara.model.PostType;
import cn.obdara.model.Weibo;
import cn.obdara.ui.BaseReceiverAct;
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
 * 发布招聘页面: job type (ChoosePostTypeAct), description, work place (ChooseProvinceAct, whose
 * choice comes back as the choose.area.ok broadcast), email and pictures.
 */
public class CreateRecruitmentAct extends BaseReceiverAct implements View.OnClickListener {

    private EditText edtJobDesc, edtEmail;
    private TextView tvPostType, tvWorkPlace;
    private LinearLayout llAddedImageContainer;
    private WaitingView waitingView;
    /**
     * Null until a type is chosen; publish refuses to run while it is null.
     */
    private PostType postType;
    /**
     * "province city" joined by one space; null until an area broadcast arrives.
     */
    private String workPlace;
    /**
     * The file the camera was asked to write to; it is read back when the camera result returns.
     */
    private File curCameraImage;
    /**
     * Local pictures picked so far; the gallery picker's result replaces it wholesale, while the
     * camera appends to it.
     */
    private ArrayList<ImageInFolder> addedTempImagelist = new ArrayList<ImageInFolder>();
    /**
     * Filled only inside the publish task, with one uploaded attachment per entry of
     * addedTempImagelist, in the same order.
     */
    private List<AddedAttachment> addedImageList = new ArrayList<AddedAttachment>();
    private BizDataAsyncTask<Weibo> task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_recruitment);
        init();
    }

    private void init() {
        waitingView = (WaitingView) findViewById(R.id.waiting_view);
        edtJobDesc = (EditText) findViewById(R.id.edt_job_desc);
        edtEmail = (EditText) findViewById(R.id.edt_email_address);
        tvPostType = (TextView) findViewById(R.id.tv_post_type);
        tvWorkPlace = (TextView) findViewById(R.id.tv_work_place);
        llAddedImageContainer = (LinearLayout) findViewById(R.id.ll_added_pic_container);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_publish).setOnClickListener(this);
        findViewById(R.id.ll_post_type).setOnClickListener(this);
        findViewById(R.id.ll_work_place).setOnClickListener(this);
        findViewById(R.id.tv_add_image_from_camare).setOnClickListener(this);
        findViewById(R.id.tv_add_image_from_local).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            onBackPressed();
            break;
        case R.id.btn_publish:
            publish();
            break;
        case R.id.ll_post_type:
            ActivityUtil.startActivityForResult(this, new Intent(this, ChoosePostTypeAct.class), AppConfig.RequestCode.CHOOSE_POST_TYPE);
            break;
        case R.id.ll_work_place:
            ActivityUtil.startActivity(this, new Intent(this, ChooseProvinceAct.class));
            break;
        case R.id.tv_add_image_from_camare:
            if (canAddedMoreImages()) {
                curCameraImage = SelectPictureUtil.selectPicFromCamera(this);
            }
            break;
        case R.id.tv_add_image_from_local:
            if (canAddedMoreImages()) {
                SelectPictureUtil.selectPicFromSdCard(this, addedTempImagelist);
            }
            break;
        }
        // Runs after every branch, including back and publish.
        SoftInputUtil.hideSoftKeyboard(edtJobDesc);
    }

    @Override
    protected void onFeedback(Intent intent) {
        super.onFeedback(intent);
        if (ExtraConfig.BaseReceiverAction.ACTION_CHOOSE_AREA_OK.equals(intent.getAction())) {
            Area province = intent.getParcelableExtra("province");
            Area city = intent.getParcelableExtra("city");
            // A broadcast with this action must carry both areas; the text shown is the same
            // string that publish sends.
            workPlace = province.getName() + " " + city.getName();
            tvWorkPlace.setText(workPlace);
        }
    }

    private boolean canAddedMoreImages() {
        // The count includes camera shots, so once MAX_SELECTED_COUNT pictures are held both add
        // buttons refuse.
        if (addedTempImagelist.size() >= SelectPictureUtil.MAX_SELECTED_COUNT) {
            App.Logger.t(this, R.string.pic_max_count_is_five);
            return false;
        }
        return true;
    }

    /** Redraws one thumbnail per picked image; each delete button drops its image. */
    private void setSelectedImageList() {
        // Rebuilt from scratch each time so the views and the list stay one to one.
        llAddedImageContainer.removeAllViews();
        for (final ImageInFolder image : addedTempImagelist) {
            final View view = View.inflate(this, R.layout.added_image_item, null);
            RoundImageView ivImage = (RoundImageView) view.findViewById(R.id.iv_image);
            ImageView ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
            ivImage.setCorner(2);
            ivImage.setImageSize(DensityUtil.dip2px(this, 74));
            // Each thumbnail decodes and clips its file on the UI thread as it is drawn.
            ivImage.setImageBitmap(ImageZoomUtil.clipImage(Compress.compressPicToBitmap(new File(image.getPath()))));
            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    llAddedImageContainer.removeView(view);
                    // Removes by object, not by index, because indexes shift as earlier thumbnails
                    // are deleted.
                    addedTempImagelist.remove(image);
                    if (addedTempImagelist.size() == 0) {
                        llAddedImageContainer.setVisibility(View.GONE);
                    }
                }
            });
            llAddedImageContainer.addView(view, new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 98),
                    DensityUtil.dip2px(this, 98)));
        }
        // Hides the strip when no picture is left, for example after the gallery returns an empty
        // selection.
        llAddedImageContainer.setVisibility(addedTempImagelist.size() > 0 ? View.VISIBLE : View.GONE);
    }

    /** "[{a},{b}]" from the uploaded attachments, "[]" when there are none. */
    private String genPicJosnStr() {
        if (addedImageList.size() == 0) {
            return "[]";
        }
        String picStr = "[";
        for (AddedAttachment item : addedImageList) {
            picStr += item.getJsonString() + ",";
        }
        // Drops the trailing comma: for items A and B, "[A,B," becomes "[A,B]".
        return picStr.subSequence(0, picStr.length() - 1) + "]";
    }

    private void publish() {
        final String desc = edtJobDesc.getText().toString().trim();
        final String email = edtEmail.getText().toString().trim();
        // Checks run in form order and stop at the first failure, focusing the field at fault
        // where there is one.
        if (postType == null) {
            App.Logger.t(this, R.string.msg_post_type_not_choose);
            return;
        }
        if (StringUtil.isEmpty(desc)) {
            App.Logger.t(this, R.string.msg_work_content_empty);
            edtJobDesc.requestFocus();
            return;
        }
        if (workPlace == null) {
            App.Logger.t(this, R.string.msg_area_not_choose);
            return;
        }
        if (StringUtil.isEmpty(email)) {
            App.Logger.t(this, R.string.please_input_email_address);
            edtEmail.requestFocus();
            return;
        }
        // Uses the platform's email pattern on the trimmed text; an empty string never reaches
        // here.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            App.Logger.t(this, R.string.please_input_valid_email);
            edtEmail.requestFocus();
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
                // drop attachments left over from an earlier failed attempt
                addedImageList.clear();
                for (ImageInFolder image : addedTempImagelist) {
                    // Uploads run one after another; if one throws, RecruitmentBiz.publish is
                    // never called and the task fails without sending the post.
                    addedImageList.add(RecruitmentBiz.uploadPic(new File(image.getPath())));
                }
                // postType, desc, workPlace and email were all checked on the UI thread before the
                // task started.
                return RecruitmentBiz.publish(postType.getId(), desc, workPlace, email, genPicJosnStr());
            }

            @Override
            protected void onExecuteSucceeded(Weibo result) {
                // The new post goes to the home list like any other new weibo.
                Intent i = new Intent();
                i.putExtra("model", result);
                i.setAction(ExtraConfig.BaseReceiverAction.ACTION_CREATE_COMMON_WEIBO_OK);
                sendBroadcast(i);
                finishWithAnim();
            }

            @Override
            protected void onPostExecute(Boolean result) {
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
        case AppConfig.RequestCode.CHOOSE_POST_TYPE:
            if (resultCode == AppConfig.ResultCode.CHOOSE_POST_TYPE_OK) {
                // Only a CHOOSE_POST_TYPE_OK result changes the type; cancelling keeps the
                // previous choice.
                postType = data.getParcelableExtra("post_type");
                tvPostType.setText(postType.getName());
            }
            break;
        case SelectPictureUtil.REQUEST_IMAGE_SELECT:
            if (resultCode == SelectPictureUtil.RESULT_IMAGE_SELECT_OK) {
                // The picker was given the current list and returns the whole new selection, so
                // the result replaces the list rather than adding to it.
                addedTempImagelist = data.getParcelableArrayListExtra(SelectPictureUtil.KEY_SELECTED_IMAGE_LIST);
                setSelectedImageList();
            }
            break;
        case SelectPictureUtil.REQUEST_CAMERA:
            if (resultCode == Activity.RESULT_OK) {
                // curCameraImage must still hold the file that was set when the camera was
                // launched.
                SelectPictureUtil.notifySystemScanOneFile(this, curCameraImage);
                addedTempImagelist.add(new ImageInFolder(curCameraImage.getAbsolutePath()));
                setSelectedImageList();
            }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (task != null) {
            // Cancelling keeps onExecuteSucceeded from broadcasting or finishing after the screen
            // is gone.
            task.cancel(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Only the description counts as unsaved work; a form with just pictures or a type closes
        // without asking.
        if (StringUtil.isEmpty(edtJobDesc.getText().toString())) {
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
