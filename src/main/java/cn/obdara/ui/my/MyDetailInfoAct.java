/*
 * Profile editing screen for the current user. It receives a User under KEY_USER_INSTANCE, keeps
 * it as rawUser and puts every edit into a copy, modifiedUser. Name, sex, signature and email come
 * back from their editor screens through onActivityResult, location arrives through onFeedback,
 * and birthday comes from a date picker. Each edit sets a flag by comparing the new value with
 * rawUser. On back, a set flag brings a save prompt, and saving sends modifiedUser to
 * UserBiz.update, refreshes the session cache and broadcasts the user update. The avatar takes its
 * own path: camera or gallery, then CropImageActivity, then an immediate upload.
 */
package cn.obdara.ui.my;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obdara.AppConfig;
import cn.obdara.R;
import cn.obdara.biz.UserBiz;
import cn.obdara.biz.task.BizDataAsyncTask;
import cn.obdara.biz.task.FileTransferProgressTask;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.Area;
import cn.obdara.model.User;
import cn.obdara.ui.BaseReceiverAct;
import cn.obdara.ui.ExtraConfig;
import cn.obdara.ui.home.ChooseProvinceAct;
import cn.obdara.util.ui.PromptOkCancel;
import cn.obdara.util.ui.image.CropImageActivity;
import cn.obdara.util.ui.image.ImageHolder;
import cn.obdara.util.ui.image.ImageZoomUtil;
import cn.obdara.util.ui.image.SelectPictureUtil;
import cn.obdara.widget.WaitingView;
import cn.zytec.android.utils.ActivityUtil;
import cn.zytec.android.utils.Compress;
import cn.zytec.java.utils.StringUtil;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The lint warning is silenced because both date formats below are built without a locale, so they
 * use the device default.
 */
@SuppressLint("SimpleDateFormat")
public class MyDetailInfoAct extends BaseReceiverAct implements View.OnClickListener {

    private Button btnBack; // 返回按钮
    /**
     * Target file of the last camera request; onActivityResult needs it to start cropping, which
     * is why it is also kept in the saved instance state.
     */
    private File curCameraImage;// 当前摄像机文件对象
    private LinearLayout llAvatar; // 头像Lineazrlayout
    private LinearLayout llName; // 昵称
    private LinearLayout llSex; // 性别
    private RelativeLayout llSignature; // 签名
    private LinearLayout llLocation; // 所在地
    private LinearLayout llBirthday; // 出生日期
    private LinearLayout llEmail; // 邮件
    private ImageView ivAvatar; // 头像
    private TextView tvName; // 昵称
    private TextView tvSex; // 性别
    private TextView tvSignature; // 签名
    private TextView tvLocation; // 所在地
    private TextView tvBirthday; // 出生日期
    private TextView tvEmail; // 邮件
    private WaitingView waitingView;

    /**
     * Each flag is recomputed against rawUser whenever its field comes back, so editing a value
     * back to the original clears the flag again; isInfoChanged ORs all six.
     */
    private boolean isSexChanged = false;
    private boolean isNameChanged = false;
    private boolean isLocationChanged = false;
    private boolean isSignatureChanged = false;
    private boolean isBirthdayChanged = false;
    private boolean isEmailChanged = false;
    /**
     * Set from the location picker's result; only their ids are copied into modifiedUser.
     */
    private Area province, city;
    /**
     * rawUser is the user as passed in and the baseline for every change flag; modifiedUser starts
     * as a User built from it and collects the edits that saveMyInfo sends.
     */
    private User rawUser, modifiedUser;
    /**
     * Intent extra holding the User to edit; onCreate reads it with getParcelableExtra and uses it
     * at once, so callers must supply it.
     */
    public static final String KEY_USER_INSTANCE = "key_user_instance";

    /**
     * Kept in a field so onDestroy can cancel a save that is still running.
     */
    private BizDataAsyncTask<Void> saveTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_detail_info);
        rawUser = getIntent().getParcelableExtra(KEY_USER_INSTANCE);
        modifiedUser = new User(rawUser);
        // The camera may outlive this screen: the file it writes to comes back with the state.
        if (savedInstanceState != null) {
            curCameraImage = (File) savedInstanceState.getSerializable("cur_camera_image");
        }
        // Views must be bound before listeners are set, so init runs first.
        init();
        setOnClickListener();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This key must match the one read in onCreate, or the camera target is lost after
        // recreation.
        outState.putSerializable("cur_camera_image", curCameraImage);
    }

    @Override
    protected void onFeedback(Intent data) {
        super.onFeedback(data);
        // The location screen is started with plain startActivity, so its choice arrives here
        // rather than in onActivityResult; intents with other actions are ignored.
        if (data.getAction().equals("startcity.action.choose.area.ok")) {
            province = (Area) data.getParcelableExtra("province");
            city = (Area) data.getParcelableExtra("city");
            tvLocation.setText(province.getName() + "  " + city.getName());
            // Changed when either id differs from rawUser; picking the stored province and city
            // again clears the flag.
            isLocationChanged = rawUser.getProvince() != province.getId() || rawUser.getCity() != city.getId();
            modifiedUser.setCity(city.getId());
            modifiedUser.setProvince(province.getId());
        }
    }

    // 初始化控件
    private void init() {

        btnBack = (Button) findViewById(R.id.btn_back);
        waitingView=(WaitingView) findViewById(R.id.waiting_view);
        llAvatar = (LinearLayout) findViewById(R.id.my_photo_ll);
        llName = (LinearLayout) findViewById(R.id.my_name_ll);
        llSex = (LinearLayout) findViewById(R.id.my_sex_ll);
        llSignature = (RelativeLayout) findViewById(R.id.my_sign_ll);
        llLocation = (LinearLayout) findViewById(R.id.my_location_ll);
        llBirthday = (LinearLayout) findViewById(R.id.my_birthday_ll);
        llEmail = (LinearLayout) findViewById(R.id.my_email_ll);
        ivAvatar = (ImageView) findViewById(R.id.iv_my_photo);
        tvName = (TextView) findViewById(R.id.tv_my_name);
        tvSex = (TextView) findViewById(R.id.tv_my_sex);
        tvSignature = (TextView) findViewById(R.id.tv_my_signature);
        tvLocation = (TextView) findViewById(R.id.tv_my_location);
        tvBirthday = (TextView) findViewById(R.id.tv_my_birthday);
        tvEmail = (TextView) findViewById(R.id.tv_my_email);

        // Labels are filled from rawUser; modifiedUser starts equal to it, so the screen matches
        // both until the first edit.
        tvName.setText(rawUser.getUserName());
        int sex = rawUser.getSex();
        // Sex codes: 0 shows the women string, 1 the man string, anything else an empty label;
        // onActivityResult uses the same mapping.
        switch (sex) {
            case 0:
                tvSex.setText(R.string.women);
                break;
            case 1:
                tvSex.setText(R.string.man);
                break;
            default:
                tvSex.setText("");
        }

        // Without a face value the image view keeps whatever the layout gives it.
        if (!StringUtil.isEmpty(rawUser.getFace())) {
            ImageHolder.setAvatar(ivAvatar, rawUser.getFace());
        }
        tvSignature.setText(rawUser.getMood());
        tvLocation.setText(rawUser.getLocation());
        tvEmail.setText(rawUser.getEmail());

        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // Birthday is stored in seconds since the epoch, with 0 meaning unset. Multiplying by
        // 1000L gives milliseconds in long arithmetic, so 86400 becomes 86400000, one day after
        // the epoch, formatted in the device time zone.
        int birthday = rawUser.getBirthday();
        if (birthday != 0) {
            tvBirthday.setText(df.format(birthday * 1000L));
        }
    }

    private void setOnClickListener() {
        btnBack.setOnClickListener(this);
        llAvatar.setOnClickListener(this);
        llName.setOnClickListener(this);
        llSex.setOnClickListener(this);
        llSignature.setOnClickListener(this);
        llLocation.setOnClickListener(this);
        llBirthday.setOnClickListener(this);
        llEmail.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // The name, sex, signature and email editors receive the current modifiedUser value, so a
        // second edit starts from the first one; each request code is matched in onActivityResult.
        switch (v.getId()) {
            case R.id.btn_back:
                back();
                break;
            case R.id.my_photo_ll: {
                setAvatar();
                break;
            }
            case R.id.my_name_ll: {
                Intent intent = new Intent(this, MyNameSettingAct.class);
                intent.putExtra(MyNameSettingAct.KEY_USER_NAME, modifiedUser.getUserName());
                ActivityUtil.startActivityForResult(this, intent, ExtraConfig.MyInfoRequestCode.EDIT_NAME);
                break;
            }
            case R.id.my_sex_ll: {
                Intent intent = new Intent(this, MySexSettingAct.class);
                intent.putExtra(MySexSettingAct.KEY_USER_SEX, modifiedUser.getSex());
                ActivityUtil.startActivityForResult(this, intent, ExtraConfig.MyInfoRequestCode.EDIT_SEX);
                break;
            }
            case R.id.my_sign_ll:{
                Intent intent = new Intent(this, MySignSettingAct.class);
                intent.putExtra(MySignSettingAct.KEY_USER_SIGNATURE, modifiedUser.getMood());
                ActivityUtil.startActivityForResult(this, intent, ExtraConfig.MyInfoRequestCode.EDIT_SIGNATURE);
                break;
            }
            case R.id.my_location_ll:
                // Started without a request code; the chosen area comes back through onFeedback.
                ActivityUtil.startActivity(this, new Intent(this,ChooseProvinceAct.class));
                break;
            case R.id.my_birthday_ll:
                setBirthday();
                break;
            case R.id.my_email_ll:
                Intent intent = new Intent(this, MyEmailSettingAct.class);
                intent.putExtra(MyEmailSettingAct.KEY_USER_EMAIL, modifiedUser.getEmail());
                ActivityUtil.startActivityForResult(this, intent, ExtraConfig.MyInfoRequestCode.EDIT_EMAIL);
                break;
            default:
                break;
        }
    }

    private void setAvatar() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Item 0 of the select_picture array opens the camera and item 1 the gallery; other
        // indexes do nothing.
        builder.setItems(R.array.select_picture, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        getImageFromCamare();
                        break;
                    case 1:
                        getImageFromFilesystem();
                        break;
                    default:
                        break;
                }
            }
        });
        builder.create().show();
    }

    // 设置用户出生日期
    private void setBirthday() {
        // The picker opens on the edited birthday; when that is 0 it opens on the epoch date in
        // the local zone.
        long dateMs = modifiedUser.getBirthday() * 1000L;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateMs);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(MyDetailInfoAct.this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // The calendar captured above is reused, so set changes only the date and
                        // keeps the time of day from the stored value; monthOfYear is zero-based,
                        // as Calendar.MONTH is.
                        calendar.set(year, monthOfYear, dayOfMonth);
                        long time = calendar.getTimeInMillis();
                        // Compared in milliseconds with rawUser; choosing the stored date again
                        // gives the same time and clears the flag.
                        isBirthdayChanged = time != rawUser.getBirthday() * 1000L;
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        tvBirthday.setText(sdf.format((time)));
                        // Stored back in seconds; the integer division drops the millisecond part.
                        modifiedUser.setBirthday((int) (calendar.getTimeInMillis() / 1000));
                    }
                }, year, month, day);

        datePickerDialog.show();

    }

    // 从相机获取
    private void getImageFromCamare() {
        try {
            // The returned file is where the camera writes, and it is read again when
            // REQUEST_CAMERA comes back. If the call throws, the field keeps its earlier value.
            curCameraImage = SelectPictureUtil.selectPicFromCamera(this);
        } catch (Exception e) {
        }
    }

    // 从文件系统获取
    private void getImageFromFilesystem() {
        // The picked image comes back under REQUEST_SYSTEM_GALLERY.
        SelectPictureUtil.selectPicFromSdCard(this);
    }

    // 上传头像
    private void uploadAvatar(final File file) {
        // The avatar is uploaded and cached right away, apart from the save prompt. It sets no
        // changed flag, so it never triggers the prompt in back(). Only the face is cached: the
        // other edits wait for that prompt.
        new FileTransferProgressTask<String>(this, R.string.uploading,
                R.string.upload) {

            @Override
            protected String doExecute() throws ZYException {
                return UserBiz.updateFace(file);
            }

            @Override
            protected void onExecuteSucceeded(String data) {
                // Both users get the new face so the cached rawUser and a later save of
                // modifiedUser agree on it.
                modifiedUser.setFace(data);
                rawUser.setFace(data);
                getAppSession().updateCacheUser(rawUser);
                // The preview is built from the local cropped file, compressed and clipped, not
                // loaded from the returned value.
                ivAvatar.setImageBitmap(ImageZoomUtil.clipImage(Compress.compressPicToBitmap(file)));
                //发送广播，通知其他引用到用户的地方更新用户缓存
                Intent intent = new Intent("startcity.action.update_current_user");
                sendBroadcast(intent);
            }
        }.execute();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Picture requests chain camera or gallery into cropping and then the upload. Editor
        // requests copy the returned value into modifiedUser, update the label and recompute that
        // field's flag against rawUser.
        switch (requestCode) {
            case SelectPictureUtil.REQUEST_CAMERA: {
                // 如果拍照成功，则调用图片裁剪程序进行图片处理
                if (resultCode == RESULT_OK) {
                    // Both picture sources pass a file path to CropImageActivity under CROP_IMAGE.
                    Intent cropIntent = new Intent(this, CropImageActivity.class);
                    // Put filepath only as extra
                    cropIntent.putExtra("key_source_image_path", curCameraImage.getAbsolutePath());
                    ActivityUtil.startActivityForResult(this, cropIntent, AppConfig.RequestCode.CROP_IMAGE);
                }
                break;
            }
            case SelectPictureUtil.REQUEST_SYSTEM_GALLERY: { // get image from file system
                if (resultCode == RESULT_OK) {
                    Intent cropIntent = new Intent(this, CropImageActivity.class);
                    // The gallery result carries a content URI; it is turned into a real file path
                    // for the crop screen.
                    String filePath = SelectPictureUtil.getPicRealPathFromURI(this, data);
                    cropIntent.putExtra("key_source_image_path", filePath);
                    ActivityUtil.startActivityForResult(this, cropIntent, AppConfig.RequestCode.CROP_IMAGE);
                }
                break;
            }
            case AppConfig.RequestCode.CROP_IMAGE: {// 如果调用裁剪程序成功，则上传用户头像
                // The crop screen reports success with CROP_IMAGE_OK, not RESULT_OK.
                if (resultCode == AppConfig.ResultCode.CROP_IMAGE_OK) {
                    // The crop screen returns the cropped image as a serialized File.
                    File image = (File) data.getSerializableExtra("key_croped_image_path");
                    uploadAvatar(image);
                }
                break;
            }
            case ExtraConfig.MyInfoRequestCode.EDIT_NAME: {
                String userName = data.getStringExtra(MyNameSettingAct.KEY_USER_NAME);
                // Comparing with rawUser means a name changed back to its original clears the
                // flag.
                isNameChanged = !userName.equals(rawUser.getUserName());
                tvName.setText(userName);
                modifiedUser.setUserName(userName);
                break;
            }
            case ExtraConfig.MyInfoRequestCode.EDIT_SEX: {
                // -1 is the fallback when the extra is absent; it is neither 0 nor 1, so it shows
                // an empty label.
                int sex = data.getIntExtra(MySexSettingAct.KEY_USER_SEX, -1);
                isSexChanged = sex != rawUser.getSex();
                switch (sex) {
                    case 0:
                        tvSex.setText(R.string.women);
                        break;
                    case 1:
                        tvSex.setText(R.string.man);
                        break;
                    default:
                        tvSex.setText("");
                }
                modifiedUser.setSex(sex);
                break;
            }
            case ExtraConfig.MyInfoRequestCode.EDIT_SIGNATURE: {
                String signature = data.getStringExtra(MySignSettingAct.KEY_USER_SIGNATURE);
                isSignatureChanged = !signature.equals(rawUser.getMood());
                tvSignature.setText(signature);
                modifiedUser.setMood(signature);
                break;
            }
            case ExtraConfig.MyInfoRequestCode.EDIT_EMAIL: {
                String email = data.getStringExtra(MyEmailSettingAct.KEY_USER_EMAIL);
                isEmailChanged = !email.equals(rawUser.getEmail());
                tvEmail.setText(email);
                modifiedUser.setEmail(email);
                break;
            }
        }

    }

    @Override
    public void onBackPressed() {
        back();
   }

    private boolean isInfoChanged() {
        // True when any one of the six field flags is set; the avatar has no flag of its own.
        return isBirthdayChanged || isEmailChanged || isLocationChanged || isNameChanged || isSexChanged || isSignatureChanged;
    }

    private void back() {
        // With nothing edited the screen closes directly. Otherwise the save prompt appears only
        // when the edited name is non-empty; with an empty name this method neither prompts nor
        // finishes.
        if (!isInfoChanged()) {
            finishWithAnim();
        } else {
            if (!StringUtil.isEmpty(modifiedUser.getUserName())) {
                new PromptOkCancel(this) {
                    @Override
                    protected void onOk() {
                        saveMyInfo();
                    }

                    @Override
                    protected void onCancel() {
                        // Cancel leaves without saving, and the edits held in modifiedUser go with
                        // the screen.
                        finishWithAnim();
                    }
                }.show(R.string.prompt, R.string.user_info_has_changed, R.string.save, R.string.cancel);
            }
        }
    }

    private void saveMyInfo() {

        // The waiting view is shown before the request and hidden in onPostExecute after it; the
        // success callback caches modifiedUser, broadcasts the update and finishes.
        saveTask = new BizDataAsyncTask<Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                waitingView.show();
            }

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                UserBiz.update(modifiedUser);
                return null;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                waitingView.hide();
            }

            @Override
            protected void onExecuteSucceeded(Void result) {
                // The cache gets modifiedUser, which already carries the new face if an avatar was
                // uploaded meanwhile.
                getAppSession().updateCacheUser(modifiedUser);
                //发送广播，通知其他引用到用户的地方更新用户缓存
                Intent intent = new Intent("startcity.action.update_current_user");
                sendBroadcast(intent);
               finishWithAnim();
            }
        };

        saveTask.execute();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing true asks to interrupt the save if it is still running when the screen goes
        // away.
        if(saveTask!=null)
            saveTask.cancel(true);
    }
}
