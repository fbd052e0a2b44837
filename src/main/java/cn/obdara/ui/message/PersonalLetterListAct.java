/*
 * Shows one private-letter thread as a column of message bubbles inside a pull-to-load scroll
 * view, and sends new text, picture or voice messages into it. The thread is plMessage, either a
 * two-person chat or a group. getPersonalLetters fetches a page on a background task and hands it
 * to setPlListView, which either rebuilds plList and the views or puts an older page in front;
 * genOnePLView picks a right or left bubble by comparing the sender with the current user. send
 * uploads any voice file or pictures first, then creates the thread when its group id is -1 or
 * replies to it, and redraws the list from the server's answer. A hold-to-record button drives
 * ZYAudioRecorder, whose finish callback calls send. While a clip plays, the proximity sensor
 * switches playback between the voice-call and music streams.
 */
package cn.obdara.ui.message;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obdara.App;
import cn.obdara.R;
import cn.obdara.biz.ApiBiz;
import cn.obdara.biz.PersonalLetterBiz;
import cn.obdara.biz.task.BizDataAsyncTask;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.AttachFile;
import cn.obdara.model.AttachPic;
import cn.obdara.model.BaseModel;
import cn.obdara.model.Organization;
import cn.obdara.model.PLMessage;
import cn.obdara.model.PersonalLetter;
import cn.obdara.model.PersonalLetterInfo;
import cn.obdara.model.SharedSource;
import cn.obdara.model.SupplyDemand;
import cn.obdara.model.User;
import cn.obdara.ui.BaseReceiverAct;
import cn.obdara.ui.MainAct;
import cn.obdara.ui.find.ActivityDetailAct;
import cn.obdara.ui.find.PolicyDetailAct;
import cn.obdara.ui.find.RecruitmentDetailAct;
import cn.obdara.ui.find.SupplyDemandDetailAct;
import cn.obdara.ui.listview.RotatableImageView;
import cn.obdara.ui.model.AddedAttachment;
import cn.obdara.ui.model.ImageInFolder;
import cn.obdara.util.CommonOperation;
import cn.obdara.util.FileUtil;
import cn.obdara.util.NetworkFileUtil;
import cn.obdara.util.audio.ZYAudio;
import cn.obdara.util.audio.ZYAudio.AudioStatus;
import cn.obdara.util.audio.ZYAudioPlayer;
import cn.obdara.util.audio.ZYAudioPlayer.OnAudioStatusChangeListener;
import cn.obdara.util.audio.ZYAudioRecorder;
import cn.obdara.util.audio.ZYAudioRecorder.ZYRecorderListener;
import cn.obdara.util.ui.ImageAct;
import cn.obdara.util.ui.WebAct;
import cn.obdara.util.ui.image.ImageHolder;
import cn.obdara.util.ui.image.SelectPictureUtil;
import cn.obdara.widget.AudioPlayingImageView;
import cn.obdara.widget.BetterHorizontalScrollView;
import cn.obdara.widget.WaitingView;
import cn.obdara.widget.scrollview.PullScrollView;
import cn.obdara.widget.scrollview.PullScrollView.OnPullListener;
import cn.zytec.android.utils.ActivityUtil;
import cn.zytec.android.utils.DensityUtil;
import cn.zytec.android.utils.SoftInputUtil;
import cn.zytec.java.utils.DatetimeUtil;
import cn.zytec.java.utils.StringUtil;

import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the header, send, picture and mode views, which all route through
 * onClick, and as the listener for the proximity sensor registered in onResume.
 */
public class PersonalLetterListAct extends BaseReceiverAct implements OnClickListener, SensorEventListener {
    /**
     * Operation codes for getPersonalLetters and setPlListView. REFRESH fetches from cursor 0 and
     * replaces the whole list; LOAD_MORE fetches with the oldest shown letter's id as cursor and
     * puts the result in front. Any other value makes the fetch task throw.
     */
    private static final int REFRESH = 1;
    private static final int LOAD_MORE = 2;

    /**
     * Voice bubble width bounds in pixels, fixed once when the class loads. The lower bound is 60
     * dp.
     */
    private static final float MIN_AUDIO_VIEW_WIDTH = DensityUtil.dip2px(App.getAppContext(), 60);
    /**
     * The upper bound is the screen width less 94 dp, so App.screenWidth must already be set when
     * this class is first loaded.
     */
    private static final float MAX_AUDIO_VIEW_WIDTH = App.screenWidth - DensityUtil.dip2px(App.getAppContext(), 94);
    /**
     * Pixels added per second of clip, the span split into 60 parts, so a 60-second clip reaches
     * the upper bound. With bounds of 120 and 600 px the step is 8 px, and a 10-second clip gets
     * 120 + 8 × 10 = 200 px.
     */
    private static float audioViewWidthStep = (MAX_AUDIO_VIEW_WIDTH - MIN_AUDIO_VIEW_WIDTH) / 60;

    /**
     * The open thread. A group id of -1 marks a thread not yet created on the server; send
     * replaces it with the server's copy after the first create, and onFeedback replaces it when a
     * change broadcast arrives.
     */
    private PLMessage plMessage;

    private PullScrollView scrollView;
    private LinearLayout llContainer;

    private EditText edtContent;
    private WaitingView waitingView;
    private LinearLayout llInputModeManager;
    private LinearLayout llKeyboardModule;
    //录音相关界面元素
    private Button btnRecord;
    private RelativeLayout rlRecordModule;
    private LinearLayout llCancelView;
    private LinearLayout llMikeView;
    private ProgressBar pbPrepareRecord;
    private ImageView ivMike;

    private SensorManager mSensorManager;
    private Sensor mSensor;

    /**
     * Set when the finger lifts before the 500 ms start delay ends, so the delayed start shows a
     * too-short notice instead of recording; each new press clears it.
     */
    private boolean cancelRecord;
    private ZYAudioRecorder recorder;

    //对网络的访问
    private BizDataAsyncTask<List<BaseModel>> getPersonalLettersTask;
    /**
     * Each field holds only the latest task of its kind; a new call replaces the reference, and
     * onDestroy cancels whatever is held then.
     */
    private BizDataAsyncTask<List<BaseModel>> sendTask;

    /**
     * Screen position of the record button as x at index 0 and y at index 1. Only the y is used: a
     * touch whose raw y lies above the button's top edge counts as cancelling the take.
     */
    private int[] recordBtnRange = new int[2];
    /**
     * The location is read once, on the first touch of the record button, not at layout time.
     */
    private boolean rangeHasInited = false;

    /**
     * Letters in display order, oldest first: index 0 is the cursor for loading older pages, and
     * the last element is taken as the thread's latest message.
     */
    private List<BaseModel> plList = new ArrayList<BaseModel>();

    /**
     * Target file handed to the camera; kept across recreation so onActivityResult can still find
     * the photo.
     */
    private File curCameraImage;

    /**
     * Local pictures waiting to be uploaded by the next send; send reads it and clears it
     * afterwards.
     */
    private ArrayList<ImageInFolder> addedTempImagelist = new ArrayList<ImageInFolder>();
    /**
     * Server attachment records returned by the picture uploads, turned into a JSON array by
     * genPicJosnStr.
     */
    private List<AddedAttachment> addedImageList = new ArrayList<AddedAttachment>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_letter_list_act);
        // The camera may outlive this screen: the file it writes to comes back with the state.
        if (savedInstanceState != null) {
            curCameraImage = (File) savedInstanceState.getSerializable("cur_camera_image");
        }

        // init reads the thread from the intent and starts the first load, so it has to run before
        // anything touches plMessage.
        init();
        initRecordModule();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate under the same key.
        outState.putSerializable("cur_camera_image", curCameraImage);
    }

    /**
     * Receives broadcasts through BaseReceiverAct. On a thread-change broadcast the carried thread
     * replaces plMessage, so later sends and the activity result use that copy; this class
     * broadcasts the same action itself after each load and send.
     */
    @Override
    protected void onFeedback(Intent intent) {
        super.onFeedback(intent);

        if (intent.getAction().equals("startcity.action.plmessage.has.changed")) {
            plMessage = intent.getParcelableExtra("model");
        }

    }

    private void init() {
        // The caller must supply the thread under this key; the lines below dereference it at
        // once.
        plMessage = getIntent().getParcelableExtra("pl_msg");


        edtContent = (EditText) findViewById(R.id.edt_content);
        waitingView = (WaitingView) findViewById(R.id.waiting_view);

        llInputModeManager = (LinearLayout) findViewById(R.id.ll_change_mode);
        llKeyboardModule = (LinearLayout) findViewById(R.id.ll_mode_keyboard);

        llInputModeManager.setOnClickListener(this);
        findViewById(R.id.ll_add_pic).setOnClickListener(this);

        findViewById(R.id.btn_send).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        LinearLayout llShowMembers = (LinearLayout) findViewById(R.id.ll_show_members);

        TextView tvCenterText = (TextView) findViewById(R.id.tv_header_center_text);
        // In a two-person chat the title is the first member's name, so the member list must hold
        // at least one user; a group shows a fixed title and a button that opens the member list.
        if (plMessage.getType() == PLMessage.MESSAGE_TYPE_DUAL) {
            llShowMembers.setVisibility(View.GONE);
            tvCenterText.setText(plMessage.getMemberList().get(0).getUserName());
        } else {
            llShowMembers.setVisibility(View.VISIBLE);
            llShowMembers.setOnClickListener(this);
            tvCenterText.setText(R.string.multiple_chat);
        }

        scrollView = (PullScrollView) findViewById(R.id.scroll_view);
        // Pulling stays off until a loaded page holds 20 or more letters; setPlListView turns it
        // on.
        scrollView.setPullRefreshEnable(false);

        initContainerView();
        scrollView.addBodyView(llContainer);

        // The pull callbacks are crossed over: the refresh gesture asks for LOAD_MORE, older
        // history, and the load-more callback asks for REFRESH, the newest page.
        scrollView.setOnPullListener(new OnPullListener() {
            @Override
            public void refresh() {
                getPersonalLetters(LOAD_MORE);
            }

            @Override
            public void loadMore() {
                getPersonalLetters(REFRESH);
            }
        });

        // Starts the first load; through the listener above, the load-more callback fetches the
        // newest page.
        scrollView.loadMore();
    }

    /**
     * The mode view's selected state records the input mode: not selected means keyboard, and
     * onClick reads it to decide which way to switch.
     */
    private void changeModeToKeyboard() {
        llInputModeManager.setSelected(false);
        llKeyboardModule.setVisibility(View.VISIBLE);
        btnRecord.setVisibility(View.GONE);

        SoftInputUtil.showSoftKeyboard(edtContent);
    }

    /**
     * The soft keyboard is already hidden here, because onClick hides it before every action.
     */
    private void changeModeToMike() {
        llInputModeManager.setSelected(true);
        llKeyboardModule.setVisibility(View.GONE);
        btnRecord.setVisibility(View.VISIBLE);
    }

    /**
     * Item 0 starts the camera and keeps the file it will write to; item 1 opens the picture
     * picker, whose list comes back to onActivityResult as REQUEST_IMAGE_SELECT.
     */
    private void showAddImageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(R.array.select_picture, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        curCameraImage = SelectPictureUtil.selectPicFromCamera(PersonalLetterListAct.this);
                        break;
                    case 1:
                        SelectPictureUtil.selectPicFromSdCard(PersonalLetterListAct.this, null);
                        break;
                    default:
                        break;
                }
            }
        });
        builder.create().show();
    }

    private void initRecordModule() {
        btnRecord = (Button) findViewById(R.id.btn_record);
        rlRecordModule = (RelativeLayout) findViewById(R.id.rl_record_module);
        llMikeView = (LinearLayout) findViewById(R.id.ll_record_mike_view);
        llCancelView = (LinearLayout) findViewById(R.id.ll_record_cancel_view);
        pbPrepareRecord = (ProgressBar) findViewById(R.id.pb_prepare_record);
        ivMike = (ImageView) findViewById(R.id.iv_mike);

        recorder = new ZYAudioRecorder();
        // An empty listener still makes the overlay clickable, so taps on it while recording are
        // consumed and do not reach the views beneath.
        rlRecordModule.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        recorder.setRecorderListener(new ZYRecorderListener() {
            @Override
            public void onUpdateMike(int voiceAmplitude) {
                updateMikeImage(voiceAmplitude);
            }

            @Override
            public void onRemindLeftTime(int leftTime) {

            }

            // Hides the overlay and resets the button, then sends the take as a voice message;
            // send uploads the file at FileUtil.getRecordTempFile() and attaches recordTime as the
            // duration.
            @Override
            public void onRecordFinished(int recordTime) {
                rlRecordModule.setVisibility(View.GONE);
                btnRecord.setBackgroundResource(R.drawable.btn_record_nor);
                send(true, recordTime);
            }
        });

        // The listener returns true for every event, so the button keeps the whole gesture and
        // gets every move and the final lift or cancel.
        btnRecord.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The first touch records the button's screen position for the cancel threshold
                // used below.
                if (!rangeHasInited) {
                    initRecordBtnRange();
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        // A fresh press resets the cancel flag, shows the overlay with its
                        // spinner, and stops any clip being played before recording begins.
                        if (!recorder.isRecording()) //防止没有录完又重新开启状态复位
                        {
                            cancelRecord = false;

                            btnRecord.setText(R.string.up_finish_record);
                            btnRecord.setBackgroundResource(R.drawable.btn_record_pre);
                            rlRecordModule.setVisibility(View.VISIBLE);
                            pbPrepareRecord.setVisibility(View.VISIBLE);
                            llMikeView.setVisibility(View.GONE);
                            llCancelView.setVisibility(View.GONE);

                            ZYAudioPlayer.getInstance().resetPlayer();

                            // Recording starts only after 500 ms. A press released at 300 ms sets
                            // cancelRecord on the lift, so this run sees it at 500 ms, shows the
                            // too-short notice and never starts the recorder.
                            btnRecord.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (cancelRecord) //防止短时间内滑动手指
                                    {
                                        App.Logger.t(App.getAppContext(), R.string.record_duration_too_sort);
                                    } else {
                                        recorder.startRecord();

                                        // Swaps the spinner for the mike view on a later turn of
                                        // the main thread, after startRecord has returned.
                                        new Handler().post(new Runnable() {

                                            @Override
                                            public void run() {
                                                pbPrepareRecord.setVisibility(View.GONE);
                                                llMikeView.setVisibility(View.VISIBLE);
                                            }
                                        });
                                    }
                                }
                            }, 500);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: //注意此处没有break,因为当用户的手指离开屏幕上的"录音"按钮范围时，我们也要执行和抬起的录音的行为一样
                        // Every lift or cancel resets the overlay and the button text, whether or
                        // not recording had begun.
                        rlRecordModule.setVisibility(View.GONE);
                        btnRecord.setBackgroundResource(R.drawable.btn_record_nor);
                        btnRecord.setText(R.string.down_start_record);

                        // Lifting above the button's top edge, raw y smaller than its y, discards
                        // the take; lifting anywhere lower stops it, and the recorder's finish
                        // callback then sends it.
                        if (recorder.isRecording()) {
                            if (event.getRawY() < recordBtnRange[1]) {
                                recorder.cancelRecord();

                            } else {
                                recorder.stopRecord();
                            }
                        } else {
                            // Recording has not started yet, so the delayed start is still
                            // pending; the flag makes it skip the recording.
                            if (!cancelRecord) {
                                cancelRecord = true;
                            }
                        }
                        break;
                    // While recording, sliding above the button's top edge swaps the mike view for
                    // the cancel hint, and sliding back restores it, using the same threshold as
                    // the lift.
                    case MotionEvent.ACTION_MOVE:
                        if (recorder.isRecording()) {
                            if (event.getRawY() < recordBtnRange[1]) {
                                llMikeView.setVisibility(View.GONE);
                                llCancelView.setVisibility(View.VISIBLE);
                            } else {
                                llMikeView.setVisibility(View.VISIBLE);
                                llCancelView.setVisibility(View.GONE);
                            }
                        }
                        break;
                }
                return true;
            }
        });
    }

    /**
     * getLocationOnScreen writes screen coordinates, the same space as MotionEvent raw y, so the
     * two can be compared directly.
     */
    private void initRecordBtnRange() {
        btnRecord.getLocationOnScreen(recordBtnRange);
        rangeHasInited = true;
    }

    @Override
    public void onClick(View v) {
        // Every click first hides the soft keyboard, whatever view was tapped.
        SoftInputUtil.hideSoftKeyboard(edtContent);

        switch (v.getId()) {
            case R.id.btn_back:
                finishWithAnim();
                break;
            case R.id.btn_send:
                // Text is sent only when the box is not empty; with no pending pictures,
                // send(false, 0) takes the text path.
                if (StringUtil.isEmpty(edtContent.getText().toString())) {
                    App.Logger.t(this, R.string.please_input_content);
                } else {
                    send(false, 0);
                }
                break;
            case R.id.ll_add_pic:
                showAddImageDialog();
                break;
            case R.id.ll_show_members: {
                // The members screen gets the thread and an Organization built from the thread's
                // org id and name.
                Intent i = new Intent(this, PlMessageMembersAct.class);
                i.putExtra("group", plMessage);

                Organization org = new Organization(plMessage.getOrgId(), plMessage.getOrgName());
                i.putExtra("org", org);
                ActivityUtil.startActivity(this, i);
            }
            break;
            case R.id.ll_change_mode: {
                // Selected means mike mode is showing, so a tap switches to the keyboard, and the
                // other way round; the case then runs into default, which only breaks.
                if (v.isSelected()) {
                    changeModeToKeyboard();
                } else {
                    changeModeToMike();
                }
            }
            default:
                break;
        }
    }

    private void initContainerView() {
        // Built before init hands it to the scroll view as its body; setPlListView fills it with
        // two views per letter, a bubble followed by its time row.
        llContainer = new LinearLayout(this);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        llContainer.setLayoutParams(lp);
        llContainer.setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    protected void onPreFinish() {
        super.onPreFinish();

        Intent i = new Intent();
        // Returns the latest thread under the same key it arrived with, so the caller can swap in
        // the updated copy, with its last message and zeroed unread count.
        i.putExtra("pl_msg", plMessage);

        setResult(RESULT_OK, i);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Asks both tasks, if started, to cancel with interruption once the screen is destroyed.
        if (getPersonalLettersTask != null) {
            getPersonalLettersTask.cancel(true);
        }

        if (sendTask != null) {
            sendTask.cancel(true);
        }
    }

    private void getPersonalLetters(final int operate) {
        // A thread not yet created on the server has nothing to load, so the pull indicator is
        // just reset.
        if (plMessage.getGroupId() == -1) //新消息
        {
            scrollView.setStatusToNormal();
            return;
        }

        getPersonalLettersTask = new BizDataAsyncTask<List<BaseModel>>() {
            @Override
            protected List<BaseModel> doExecute() throws ZYException, BizFailure {
                List<BaseModel> list = null;

                // REFRESH asks from cursor 0. LOAD_MORE passes the message id of plList's first
                // element, the oldest letter shown, so the server returns letters before it.
                if (operate == REFRESH) {
                    list = PersonalLetterBiz.retrievePersonalLetters(plMessage.getGroupId(), 0);
                } else if (operate == LOAD_MORE) {
                    list = PersonalLetterBiz.retrievePersonalLetters(plMessage.getGroupId(), ((PersonalLetter) plList.get(0)).getMessageId());
                } else {
                    throw new RuntimeException("you invoke this method with a invalid value of operate!");
                }

                return list;
            }

            @Override
            protected void onExecuteSucceeded(List<BaseModel> result) {
                // Only a refresh reads the thread: its unread count goes to MainAct's counter, the
                // thread's count is set to 0, and a count-changed broadcast goes out; a count of 0
                // sends nothing.
                if (operate == REFRESH) {
                    if (plMessage.getNewMsgCount() > 0) {
                        Intent countIntent = new Intent();

                        MainAct.getNewMessageCount().updatePlMessageCount(plMessage.getNewMsgCount());
                        plMessage.setNewMsgCount(0);

                        countIntent.setAction("startcity.action.new.message.count.changed");
                        sendBroadcast(countIntent);
                    }
                }

                setPlListView(operate, result);

                // Only a refresh ends with the newest letter, so only then does the last element
                // become the thread's last message; an empty page leaves it unchanged.
                if (operate == REFRESH) {
                    if (result.size() > 0) {
                        plMessage.setLastMessage((PersonalLetter) result.get(result.size() - 1));
                    }
                }

                // Every successful load, older pages included, broadcasts the thread so other
                // screens and onFeedback get the current copy.
                Intent i = new Intent();
                i.setAction("startcity.action.plmessage.has.changed");
                i.putExtra("model", plMessage);
                sendBroadcast(i);
            }

            // Runs after success or failure, so the pull indicator is reset in both cases.
            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                scrollView.setStatusToNormal();
            }
        };
        getPersonalLettersTask.execute();
    }

    private void setPlListView(int operate, List<BaseModel> pls) {
        // A refresh clears plList and every view, then adds each letter's bubble followed by its
        // time row, oldest first.
        if (operate == REFRESH) {
            plList.clear();
            plList.addAll(pls);
            llContainer.removeAllViews();

            for (BaseModel baseModel : plList) {
                llContainer.addView(genOnePLView((PersonalLetter) baseModel));

                View view = View.inflate(this, R.layout.pl_msg_time_view, null);
                TextView tvTime = (TextView) view.findViewById(R.id.tv_time);
                tvTime.setText(DatetimeUtil.convertDateTime(((PersonalLetter) baseModel).getMtime()));
                llContainer.addView(view);
            }

            // Posted so the scroll to the bottom runs after the new children are laid out and the
            // content height is known.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
            });

            // A page of 20 or more suggests older letters exist, so pulling is turned on; a page
            // of 7 turns it off. Here plList holds exactly the new page.
            if (plList.size() >= 20) {
                scrollView.setPullRefreshEnable(true);
            } else {
                scrollView.setPullRefreshEnable(false);
            }
        } else if (operate == LOAD_MORE) {
            // Height before the insert, used to keep the reader's place once older letters are
            // added above.
            final int oldHeight = llContainer.getHeight();

            plList.addAll(0, pls);

            // Walks the page from its last letter to its first, inserting at index 0 the time row
            // and then the bubble, so each bubble sits above its time. For a page of A then B: B's
            // pair goes in first, then A's in front of it, giving A, time A, B, time B ahead of
            // the existing views.
            for (int i = pls.size() - 1; i >= 0; i--) {
                View view = View.inflate(this, R.layout.pl_msg_time_view, null);
                TextView tvTime = (TextView) view.findViewById(R.id.tv_time);
                tvTime.setText(DatetimeUtil.convertDateTime(((PersonalLetter) pls.get(i)).getMtime()));
                llContainer.addView(view, 0);

                llContainer.addView(genOnePLView((PersonalLetter) pls.get(i)), 0);
            }

            // Unlike the refresh case this counts only the new page, so a short older page turns
            // pulling off.
            if (pls.size() >= 20) {
                scrollView.setPullRefreshEnable(true);
            } else {
                scrollView.setPullRefreshEnable(false);
            }

            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    // Scrolls down by the added height so the letter that was at the top stays in
                    // view. Grown from 1000 to 1800 px, the view scrolls to 800.
                    int offset = llContainer.getHeight() - oldHeight;
                    scrollView.scrollTo(0, offset);
                }
            });
        }
    }

    private View genOnePLView(PersonalLetter pl) {
        // Letters from the current user go on the right and everyone else's on the left.
        if (pl.getFromUid() == App.getCurrentUser().getId()) {
            return genOneRightPlView(pl);
        } else {
            return genOneLeftPlView(pl);
        }
    }

    private View genOneLeftPlView(final PersonalLetter pl) {
        // The row layout holds the avatar and name; the message body is a separate container,
        // sized below and added into the row's left slot.
        LinearLayout item = (LinearLayout) View.inflate(this, R.layout.pl_list_item_left, null);

        ImageView ivAvatar = (ImageView) item.findViewById(R.id.iv_avatar);
        TextView tvName = (TextView) item.findViewById(R.id.tv_name);
        LinearLayout llPlLeft = (LinearLayout) item.findViewById(R.id.ll_pl_left);

        LinearLayout llContentContainer = (LinearLayout) View.inflate(this, R.layout.pl_left_content_container, null);
        TextView tvContent = (TextView) llContentContainer.findViewById(R.id.tv_content);
        Button btnShowDetail = (Button) llContentContainer.findViewById(R.id.btn_show_detail);

        final SharedSource ss = pl.getSharedSource();
        // The detail button shows only when the letter has a shared source or a URL; if both
        // exist, the URL wins and opens in WebAct.
        if (ss == null && pl.getSinaWeiboUrl() == null) {
            btnShowDetail.setVisibility(View.GONE);
        } else {
            btnShowDetail.setVisibility(View.VISIBLE);

            if (pl.getSinaWeiboUrl() != null) {
                btnShowDetail.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(PersonalLetterListAct.this, WebAct.class);
                        i.putExtra("url", pl.getSinaWeiboUrl());
                        ActivityUtil.startActivity(PersonalLetterListAct.this, i);
                    }
                });
            } else {
                btnShowDetail.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDetail(ss.getSourceId(), ss.getSourceType());
                    }
                });
            }
        }

        BetterHorizontalScrollView hsAttachPicContainer = (BetterHorizontalScrollView) llContentContainer.findViewById(R.id.hs_attach_pic_container);
        LinearLayout llAttachFileContainer = (LinearLayout) llContentContainer.findViewById(R.id.ll_attach_file_container);


        // Tapping the avatar opens the sender's profile.
        ImageHolder.setAvatar(ivAvatar, pl.getFromFace());
        ivAvatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonOperation.showUserInfo(pl.getFromUid(), PersonalLetterListAct.this);
            }
        });
        tvName.setText(pl.getFromUname());

        // Starts as wrap-content; the audio, picture and attachment steps may each overwrite it,
        // and the later step wins.
        int contentContainerWidth = LayoutParams.WRAP_CONTENT;

        // A voice letter hides the text and shows the audio module. A tap hands the clip to the
        // shared player, which reports IDLE, PLAYING or LOADING; these map to the start icon, the
        // playing animation and the loading spinner.
        if (pl.getAudio() != null) {
            tvContent.setVisibility(View.GONE);

            final ZYAudio audio = pl.getAudio();

            final RelativeLayout rlAudioModule = (RelativeLayout) llContentContainer.findViewById(R.id.rl_audio_module);
            final ImageView ivStartPlay = (ImageView) llContentContainer.findViewById(R.id.iv_start_play);
            final RotatableImageView ivLoading = (RotatableImageView) llContentContainer.findViewById(R.id.iv_loading);
            final AudioPlayingImageView ivPlaying = (AudioPlayingImageView) llContentContainer.findViewById(R.id.iv_audio_playing);
            TextView tvAudioDuration = (TextView) llContentContainer.findViewById(R.id.tv_audio_durantion);

            rlAudioModule.setVisibility(View.VISIBLE);

            tvAudioDuration.setText(audio.getDuration() + "\"");

            rlAudioModule.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ZYAudioPlayer.getInstance().manageAudio(audio, new OnAudioStatusChangeListener() {
                        @Override
                        public void onAudioStatusChange(ZYAudio audio) {
                            if (audio.getStatus() == AudioStatus.IDLE) {
                                ivStartPlay.setVisibility(View.VISIBLE);
                                ivPlaying.hide();
                                ivLoading.hideFinishAnim();
                            } else if (audio.getStatus() == AudioStatus.PLAYING) {
                                ivStartPlay.setVisibility(View.GONE);
                                ivPlaying.show();
                                ivLoading.hideFinishAnim();
                            } else if (audio.getStatus() == AudioStatus.LOADING) {
                                ivStartPlay.setVisibility(View.GONE);
                                ivPlaying.hide();
                                ivLoading.showStartAnim();
                            }
                        }
                    });
                }
            });

            // Bubble width grows with the clip length; see the step example at audioViewWidthStep.
            contentContainerWidth = (int) (MIN_AUDIO_VIEW_WIDTH + audioViewWidthStep * audio.getDuration());
        } else {
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(pl.getContent());
        }

        // With pictures, the width is the larger of the picture strip and an estimate of the text,
        // and it becomes match-parent when that exceeds the allowed maximum.
        if (pl.getPictures().size() > 0) {
            hsAttachPicContainer.setVisibility(View.VISIBLE);

            setAttachPicView(hsAttachPicContainer, (ArrayList<AttachPic>) pl.getPictures());

            int imageSize = getResources().getDimensionPixelSize(R.dimen.attach_pic_size);
            // Each picture after the first adds its size plus the 10 dp left margin
            // setAttachPicView gives it, and 40 dp is added once. With 200 px pictures, three of
            // them and 10 dp = 20 px: 2 × 220 + 200 + 80 = 720 px.
            int imageWidth = ((pl.getPictures().size() - 1) * (imageSize + DensityUtil.dip2px(this, 10))) + imageSize + DensityUtil.dip2px(this, 40);
            // Estimates the text at 14 dp per trimmed character plus 26 dp, so five characters
            // give 26 + 70 = 96 dp.
            int textWidth = DensityUtil.dip2px(this, 26 + pl.getContent().trim().length() * 14);
            int width = imageWidth > textWidth ? imageWidth : textWidth;

            // The maximum is the screen width less 113 dp; anything wider gives match-parent.
            int contentContainerMaxWidth = App.screenWidth - DensityUtil.dip2px(this, 113);
            if (width > contentContainerMaxWidth) {
                contentContainerWidth = LayoutParams.MATCH_PARENT;
            } else {
                contentContainerWidth = width;
            }
        } else {
            hsAttachPicContainer.setVisibility(View.GONE);
        }

        // Any file attachment makes the bubble match-parent, overriding the audio or picture
        // width.
        if (pl.getAttaches().size() > 0) {
            llAttachFileContainer.setVisibility(View.VISIBLE);

            llAttachFileContainer.setVisibility(View.VISIBLE);

            setAttachFileView(llAttachFileContainer, pl.getAttaches());
            contentContainerWidth = LayoutParams.MATCH_PARENT;
        } else {
            llAttachFileContainer.setVisibility(View.GONE);
        }


        LayoutParams lp = new LayoutParams(contentContainerWidth, LayoutParams.WRAP_CONTENT);
        llContentContainer.setLayoutParams(lp);

        llPlLeft.addView(llContentContainer);
        return item;
    }

    private View genOneRightPlView(final PersonalLetter pl) {
        // Builds a bubble for the current user's own letters from the right-side layouts, using
        // the same sizing rules as genOneLeftPlView.
        LinearLayout item = (LinearLayout) View.inflate(this, R.layout.pl_list_item_right, null);
        ImageView ivAvatar = (ImageView) item.findViewById(R.id.iv_avatar);
        TextView tvName = (TextView) item.findViewById(R.id.tv_name);
        LinearLayout llPlRight = (LinearLayout) item.findViewById(R.id.ll_pl_right);

        LinearLayout llContentContainer = (LinearLayout) View.inflate(this, R.layout.pl_right_content_container, null);
        TextView tvContent = (TextView) llContentContainer.findViewById(R.id.tv_content);

        Button btnShowDetail = (Button) llContentContainer.findViewById(R.id.btn_show_detail);

        final SharedSource ss = pl.getSharedSource();
        // Same rule as on the left: shown only with a shared source or a URL, and the URL takes
        // precedence.
        if (ss == null && pl.getSinaWeiboUrl() == null) {
            btnShowDetail.setVisibility(View.GONE);
        } else {
            btnShowDetail.setVisibility(View.VISIBLE);

            if (pl.getSinaWeiboUrl() != null) {
                btnShowDetail.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(PersonalLetterListAct.this, WebAct.class);
                        i.putExtra("url", pl.getSinaWeiboUrl());
                        ActivityUtil.startActivity(PersonalLetterListAct.this, i);
                    }
                });
            } else {
                btnShowDetail.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDetail(ss.getSourceId(), ss.getSourceType());
                    }
                });
            }
        }

        BetterHorizontalScrollView hsAttachPicContainer = (BetterHorizontalScrollView) llContentContainer.findViewById(R.id.hs_attach_pic_container);
        LinearLayout llAttachFileContainer = (LinearLayout) llContentContainer.findViewById(R.id.ll_attach_file_container);

        ImageHolder.setAvatar(ivAvatar, pl.getFromFace());
        ivAvatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonOperation.showUserInfo(pl.getFromUid(), PersonalLetterListAct.this);
            }
        });
        tvName.setText(pl.getFromUname());

        int contentContainerWidth = LayoutParams.WRAP_CONTENT;

        // Voice letters are handled as on the left: the text is hidden, and tapping plays the clip
        // through the shared player.
        if (pl.getAudio() != null) {
            tvContent.setVisibility(View.GONE);

            final ZYAudio audio = pl.getAudio();

            final RelativeLayout rlAudioModule = (RelativeLayout) llContentContainer.findViewById(R.id.rl_audio_module);
            final ImageView ivStartPlay = (ImageView) llContentContainer.findViewById(R.id.iv_start_play);
            final RotatableImageView ivLoading = (RotatableImageView) llContentContainer.findViewById(R.id.iv_loading);
            final AudioPlayingImageView ivPlaying = (AudioPlayingImageView) llContentContainer.findViewById(R.id.iv_audio_playing);
            TextView tvAudioDuration = (TextView) llContentContainer.findViewById(R.id.tv_audio_durantion);

            rlAudioModule.setVisibility(View.VISIBLE);

            tvAudioDuration.setText(audio.getDuration() + "\"");

            rlAudioModule.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ZYAudioPlayer.getInstance().manageAudio(audio, new OnAudioStatusChangeListener() {
                        @Override
                        public void onAudioStatusChange(ZYAudio audio) {
                            if (audio.getStatus() == AudioStatus.IDLE) {
                                ivStartPlay.setVisibility(View.VISIBLE);
                                ivPlaying.hide();
                                ivLoading.hideFinishAnim();
                            } else if (audio.getStatus() == AudioStatus.PLAYING) {
                                ivStartPlay.setVisibility(View.GONE);
                                ivPlaying.show();
                                ivLoading.hideFinishAnim();
                            } else if (audio.getStatus() == AudioStatus.LOADING) {
                                ivStartPlay.setVisibility(View.GONE);
                                ivPlaying.hide();
                                ivLoading.showStartAnim();
                            }
                        }
                    });
                }
            });

            contentContainerWidth = (int) (MIN_AUDIO_VIEW_WIDTH + audioViewWidthStep * audio.getDuration());
        } else {
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(pl.getContent());
        }

        if (pl.getPictures().size() > 0) {
            hsAttachPicContainer.setVisibility(View.VISIBLE);

            setAttachPicView(hsAttachPicContainer, (ArrayList<AttachPic>) pl.getPictures());

            int imageSize = getResources().getDimensionPixelSize(R.dimen.attach_pic_size);
            // Same width estimate as on the left: the picture strip against the text length, with
            // the same cap.
            int imageWidth = ((pl.getPictures().size() - 1) * (imageSize + DensityUtil.dip2px(this, 10))) + imageSize + DensityUtil.dip2px(this, 40);
            int textWidth = DensityUtil.dip2px(this, 26 + pl.getContent().trim().length() * 14);
            int width = imageWidth > textWidth ? imageWidth : textWidth;

            int contentContainerMaxWidth = App.screenWidth - DensityUtil.dip2px(this, 113);
            if (width > contentContainerMaxWidth) {
                contentContainerWidth = LayoutParams.MATCH_PARENT;
            } else {
                contentContainerWidth = width;
            }
        } else {
            hsAttachPicContainer.setVisibility(View.GONE);
        }

        // File attachments force a match-parent bubble here as well.
        if (pl.getAttaches().size() > 0) {
            llAttachFileContainer.setVisibility(View.VISIBLE);

            setAttachFileView(llAttachFileContainer, pl.getAttaches());
            contentContainerWidth = LayoutParams.MATCH_PARENT;
        } else {
            llAttachFileContainer.setVisibility(View.GONE);
        }

        LayoutParams lp = new LayoutParams(contentContainerWidth, LayoutParams.WRAP_CONTENT);
        llContentContainer.setLayoutParams(lp);

        llPlRight.addView(llContentContainer);
        return item;
    }

    /**
     * Opens the detail screen for a shared source, passing its id under the key "id". Types 10 and
     * 11 both open SupplyDemandDetailAct, told apart by a "from" value of supply or demand; any
     * type other than 9 to 13 does nothing.
     */
    private void showDetail(int relevancy, int relType) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("id", relevancy);
        switch (relType) {
            case 9:
                intent.setClass(this, RecruitmentDetailAct.class);
                intent.putExtras(bundle);
                ActivityUtil.startActivity(this, intent);
                break;
            case 10:
                intent.setClass(this, SupplyDemandDetailAct.class);
                bundle.putInt("from", SupplyDemand.SupplyDemandType.SUPPLY.getVal());
                intent.putExtras(bundle);
                ActivityUtil.startActivity(this, intent);
                break;
            case 11:
                intent.setClass(this, SupplyDemandDetailAct.class);
                bundle.putInt("from", SupplyDemand.SupplyDemandType.DEMAND.getVal());
                intent.putExtras(bundle);
                ActivityUtil.startActivity(this, intent);
                break;
            case 12:
                intent.setClass(this, ActivityDetailAct.class);
                intent.putExtras(bundle);
                ActivityUtil.startActivity(this, intent);
                break;
            case 13:
                intent.setClass(this, PolicyDetailAct.class);
                intent.putExtras(bundle);
                ActivityUtil.startActivity(this, intent);
                break;
            default:
                break;
        }
    }

    private void setAttachFileView(LinearLayout container, List<AttachFile> files) {
        // One listener serves all rows: each row carries its AttachFile as its tag, and a tap
        // downloads that file.
        OnClickListener lis = new OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkFileUtil.download(PersonalLetterListAct.this, (AttachFile) v.getTag());
            }
        };
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        for (AttachFile attachFile : files) {
            View item = View.inflate(this, R.layout.attach_file_item_in_message, null);

            TextView tvName = (TextView) item.findViewById(R.id.tv_file_name);
            TextView tvSize = (TextView) item.findViewById(R.id.tv_file_size);
            tvName.setText(attachFile.getName());
            tvSize.setText(attachFile.getSize());

            item.setTag(attachFile);
            item.setOnClickListener(lis);

            container.addView(item, lp);
        }
    }

    private void setAttachPicView(View attachPicModule, final ArrayList<AttachPic> pics) {
        LinearLayout llImageContainer = (LinearLayout) attachPicModule.findViewById(R.id.ll_attach_pic_cotainer);
        // Clears earlier thumbnails, then adds one ImageView per picture. The first has no left
        // margin and each later one 10 dp, the margin assumed by the width formula in the bubble
        // builders.
        llImageContainer.removeAllViews();
        LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        imageLp.setMargins(DensityUtil.dip2px(this, 10), 0, 0, 0);

        LinearLayout.LayoutParams firstImageLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        firstImageLp.setMargins(0, 0, 0, 0);

        for (int i = 0; i < pics.size(); i++) {
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setFocusable(false);
            // The tag holds the picture's index, so the viewer opens the full list at the tapped
            // picture.
            imageView.setTag(i);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(PersonalLetterListAct.this, ImageAct.class);
                    i.putExtra("index", (Integer) v.getTag());
                    i.putParcelableArrayListExtra("pics", pics);
                    ActivityUtil.startActivity(PersonalLetterListAct.this,i);
                }
            });
            // A placeholder shows until ImageHolder loads the thumbnail into the same view.
            imageView.setImageResource(R.drawable.default_attach_image);
            if (i == 0) {
                llImageContainer.addView(imageView, firstImageLp);
            } else {
                llImageContainer.addView(imageView, imageLp);
            }
            ImageHolder.setThumbImage(imageView, pics.get(i).getThumbUrl());
        }
    }

    private String genPicJosnStr() {
        // An empty or null list gives "[]"; otherwise the items' JSON strings are joined with
        // commas. For items a and b, the loop builds "[a,b," and the trailing comma is dropped to
        // give "[a,b]".
        if (addedImageList == null || addedImageList.size() == 0) {
            return "[]";
        }

        String picStr = "[";
        for (AddedAttachment item : addedImageList) {
            picStr += (item.getJsonString() + ",");
        }
        return picStr.subSequence(0, picStr.length() - 1) + "]";
    }


    /**
     * Three paths, tried in this order: a voice take, pending pictures, plain text. Each calls
     * create when the thread has no server id yet, or reply when it has one, and both return the
     * letters the screen is then redrawn from.
     */
    private void send(final boolean withAudio, final int audioDuration) {
        sendTask = new BizDataAsyncTask<List<BaseModel>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                waitingView.show();
            }

            @Override
            protected List<BaseModel> doExecute() throws ZYException, BizFailure {
                List<BaseModel> personalLetters = null;
                PersonalLetterInfo pi = null;

                if (withAudio) {
                    // The upload returns the clip record; its duration is set from the recorder,
                    // and Gson then writes only the fields marked @Expose as the audio JSON.
                    ZYAudio audio = ApiBiz.uploadVoice(FileUtil.getRecordTempFile());
                    audio.setDuration(audioDuration);

                    // Creating needs the member ids, the org id, the voice label as text, an empty
                    // picture array and the audio JSON. The returned thread replaces plMessage, so
                    // the next send replies to it.
                    if (plMessage.getGroupId() == -1) {
                        pi = PersonalLetterBiz.create(genSelectedUidsString(), plMessage.getOrgId(), getString(R.string.voice), "[]", new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(audio));

                        plMessage = pi.getPLMessage();

                        personalLetters = pi.getPersonalLetters();
                    } else {
                        personalLetters = PersonalLetterBiz.reply(plMessage.getGroupId(), getString(R.string.voice),
                                "[]", new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(audio));
                    }
                } else {
                    // Each pending picture is uploaded in turn and its server record kept; the
                    // message text is the publish-picture label, so typed text is not sent on this
                    // path.
                    if (addedTempImagelist.size() > 0) {
                        for (ImageInFolder image : addedTempImagelist) {
                            addedImageList.add(PersonalLetterBiz.uploadPic(new File(image.getPath())));
                        }

                        if (plMessage.getGroupId() == -1) {
                            pi = PersonalLetterBiz.create(genSelectedUidsString(), plMessage.getOrgId(), getString(R.string.publish_pic), genPicJosnStr(), "[]");
                            plMessage = pi.getPLMessage();
                            return pi.getPersonalLetters();
                        } else {
                            return PersonalLetterBiz.reply(plMessage.getGroupId(), getString(R.string.publish_pic), genPicJosnStr(), "[]");
                        }
                    } else {
                        // The plain-text path sends the trimmed box text; create also carries the
                        // picture JSON from genPicJosnStr, while reply sends empty picture and
                        // audio arrays.
                        if (plMessage.getGroupId() == -1) {
                            pi = PersonalLetterBiz.create(genSelectedUidsString(), plMessage.getOrgId(), StringUtil.trim(edtContent.getText().toString()), genPicJosnStr(), "[]");

                            plMessage = pi.getPLMessage();

                            personalLetters = pi.getPersonalLetters();
                        } else {
                            personalLetters = PersonalLetterBiz.reply(plMessage.getGroupId(), StringUtil.trim(edtContent.getText().toString()), "[]", "[]");
                        }
                    }
                }

                return personalLetters;
            }

            @Override
            protected void onExecuteSucceeded(List<BaseModel> result) {
                // The returned letters are drawn as a refresh, replacing plList and every view.
                setPlListView(REFRESH, result);

                // Pending text is cleared only after a successful send.
                edtContent.setText("");

                Intent i = new Intent();
                i.setAction("startcity.action.plmessage.has.changed");
                // The last returned letter is the newest and becomes the thread's last message
                // before the thread is broadcast.
                plMessage.setLastMessage((PersonalLetter) result.get(result.size() - 1));
                i.putExtra("model", plMessage);
                sendBroadcast(i);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                // Pictures go out once, as picked: a failed send drops them too, so the next send
                // neither uploads them again nor puts them in place of the typed text.
                addedImageList.clear();
                addedTempImagelist.clear();
                // Hidden after success or failure, pairing with the show in onPreExecute.
                waitingView.hide();
            }
        };

        sendTask.execute();
    }

    private String genSelectedUidsString() {
        // Joins the member ids with commas and drops the trailing one, so members 3 and 8 give
        // "3,8".
        String uidsStr = "";
        for (User user : plMessage.getMemberList()) {
            uidsStr += (user.getId() + ",");
        }
        return uidsStr.substring(0, uidsStr.length() - 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // picture taken with the camera
            case SelectPictureUtil.REQUEST_CAMERA:
                if (resultCode == RESULT_OK) {
                    // The photo is passed to SelectPictureUtil.notifySystemScanOneFile, queued,
                    // and sent at once. curCameraImage must survive recreation;
                    // onSaveInstanceState keeps it.
                    SelectPictureUtil.notifySystemScanOneFile(this, curCameraImage);
                    addedTempImagelist.add(new ImageInFolder(curCameraImage.getAbsolutePath()));
                    send(false, 0);
                }

                break;
            // pictures chosen from the image list
            case SelectPictureUtil.REQUEST_IMAGE_SELECT:
                if (resultCode == SelectPictureUtil.RESULT_IMAGE_SELECT_OK) {
                    // The chosen pictures replace the pending list and are sent at once. This
                    // request accepts only RESULT_IMAGE_SELECT_OK.
                    addedTempImagelist = data.getParcelableArrayListExtra("selected_image_list");

                    send(false, 0);
                }

                break;

        }
    }

    /**
     * Maps the recorder's amplitude to seven mike images, with bands sharing images in pairs:
     * below 200 gives 1, 200–799 gives 2, 800–3199 gives 3, 3200–6999 gives 4, 7000–13999 gives 5,
     * 14000–19999 gives 6, and 20000 or more gives 7. For example, 1000 shows mike_3, and 0 or a
     * negative value shows mike_1.
     */
    private void updateMikeImage(int volume) {
        if (volume == 0) {
            ivMike.setImageResource(R.drawable.mike_1);
        } else if (volume < 200.0) {
            ivMike.setImageResource(R.drawable.mike_1);
        } else if (volume >= 200.0 && volume < 400) {
            ivMike.setImageResource(R.drawable.mike_2);
        } else if (volume >= 400.0 && volume < 800) {
            ivMike.setImageResource(R.drawable.mike_2);
        } else if (volume >= 800.0 && volume < 1600) {
            ivMike.setImageResource(R.drawable.mike_3);
        } else if (volume >= 1600.0 && volume < 3200) {
            ivMike.setImageResource(R.drawable.mike_3);
        } else if (volume >= 3200.0 && volume < 5000) {
            ivMike.setImageResource(R.drawable.mike_4);
        } else if (volume >= 5000.0 && volume < 7000) {
            ivMike.setImageResource(R.drawable.mike_4);
        } else if (volume >= 7000.0 && volume < 10000.0) {
            ivMike.setImageResource(R.drawable.mike_5);
        } else if (volume >= 10000.0 && volume < 14000.0) {
            ivMike.setImageResource(R.drawable.mike_5);
        } else if (volume >= 14000.0 && volume < 17000.0) {
            ivMike.setImageResource(R.drawable.mike_6);
        } else if (volume >= 17000.0 && volume < 20000.0) {
            ivMike.setImageResource(R.drawable.mike_6);
        } else if (volume >= 20000.0 && volume < 24000.0) {
            ivMike.setImageResource(R.drawable.mike_7);
        } else if (volume >= 24000.0 && volume < 28000.0) {
            ivMike.setImageResource(R.drawable.mike_7);
        } else if (volume >= 28000.0) {
            ivMike.setImageResource(R.drawable.mike_7);
        }
    }

    @Override
    protected void onPause() {
        // Stops listening to the sensor while the screen is not showing, and resets the shared
        // player so no clip keeps playing after leaving.
        mSensorManager.unregisterListener(this);
        super.onPause();

        ZYAudioPlayer.getInstance().resetPlayer();
    }

    @Override
    protected void onResume() {
        // The sensor is looked up and registered on every resume, pairing with the unregister in
        // onPause.
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        super.onResume();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only acts while a clip is playing. A reading at or beyond the sensor's maximum range is
        // treated as nothing near, and a smaller one as near; proximity sensors commonly report
        // their maximum when nothing is close.
        if (ZYAudioPlayer.isPlaying()) {
            float range = event.values[0];

            // Moving away switches from the voice-call stream to the music stream; each switch
            // stops the player, changes the shared stream type and starts it again.
            if (range >= mSensor.getMaximumRange() && ZYAudioPlayer.getStreamType() == AudioManager.STREAM_VOICE_CALL) {
                App.Logger.d("onSensorChanged", "正常模式");
                ZYAudioPlayer.getInstance().stopPlay();
                ZYAudioPlayer.setStreamType(AudioManager.STREAM_MUSIC);
                ZYAudioPlayer.getInstance().startPlay();
            } else if (range < mSensor.getMaximumRange() && ZYAudioPlayer.getStreamType() == AudioManager.STREAM_MUSIC) {
                App.Logger.d("onSensorChanged", "听筒模式");
                ZYAudioPlayer.getInstance().stopPlay();
                ZYAudioPlayer.setStreamType(AudioManager.STREAM_VOICE_CALL);
                ZYAudioPlayer.getInstance().startPlay();
            }
        }
    }
}
