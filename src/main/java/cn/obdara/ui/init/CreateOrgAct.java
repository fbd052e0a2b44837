/*
 * Collects an organization's full and short name and submits them, with the current user name and
 * a checkbox flag, to create the organization, then moves on into the app. Input is validated in
 * checkForm, and the request runs in a BizDataAsyncTask that shows the waiting view while it
 * works. On success, the returned user replaces the cached one and ACTION_CREATE_ORG_OK is
 * broadcast. The user then goes to MainAct if the guide was already read, or to GuideAct
 * otherwise. The pending task is cancelled when the activity is destroyed.
 */
package cn.obdara.ui.init;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.obdara.App;
import cn.obdara.R;
import cn.obdara.biz.OrganizationBiz;
import cn.obdara.biz.task.BizDataAsyncTask;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.local.AppLocalCache;
import cn.obdara.model.User;
import cn.obdara.ui.BaseAct;
import cn.obdara.ui.ExtraConfig;
import cn.obdara.ui.GuideAct;
import cn.obdara.ui.MainAct;
import cn.obdara.ui.home.OrgAppsAct;
import cn.obdara.widget.WaitingView;
import cn.zytec.android.utils.ActivityUtil;
import cn.zytec.android.utils.SoftInputUtil;
import cn.zytec.java.utils.StringUtil;

/**
 * 完善组织信息
 */
public class CreateOrgAct extends BaseAct implements View.OnClickListener {
    /**
     * Held so onDestroy can cancel it; null until the first submit that passes validation.
     */
    private BizDataAsyncTask<User> createTask;

    private EditText edtName;
    private EditText edtEmail;

    private EditText edtOrgName;
    private EditText edtOrgShortName;

    private ImageView ivMark;

    private LinearLayout llMark;
    private String userName;
    private WaitingView waitView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_org);

        // The user comes from the starter under OrgAppsAct.KEY_CURRENT_USER and supplies the user
        // name sent with the create request.
        User currentUser = getIntent().getParcelableExtra(OrgAppsAct.KEY_CURRENT_USER);
        userName = currentUser.getUserName();

        // An inited value of 1 hides the third step indicator.
        if (currentUser.getInited() == 1) {
            findViewById(R.id.iv_step_3).setVisibility(View.GONE);
        }

        waitView = (WaitingView) findViewById(R.id.waiting_view);

        edtName = (EditText) findViewById(R.id.edt_name);
        edtEmail = (EditText) findViewById(R.id.edt_email);

        edtOrgName = (EditText) findViewById(R.id.edt_org_name);
        edtOrgShortName = (EditText) findViewById(R.id.edt_org_short_name);

        if (currentUser != null) {
            edtName.setText(currentUser.getUserName());
            edtEmail.setText(currentUser.getEmail());
            // Name and email are prefilled, so focus starts on the organization name.
            edtOrgName.requestFocus();
        }

        ivMark = (ImageView) findViewById(R.id.iv_mark);
        llMark = (LinearLayout) findViewById(R.id.ll_mark);
        llMark.setOnClickListener(this);

        Button btnBack = (Button) findViewById(R.id.btn_back);
        Button btnCreate = (Button) findViewById(R.id.btn_create);
        btnBack.setOnClickListener(this);
        btnCreate.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finishWithAnim();
                break;
            case R.id.ll_mark:
                // The row toggles the image's selected state, which also serves as the boolean
                // flag sent to createOrganization.
                ivMark.setSelected(!ivMark.isSelected());
                break;
            case R.id.btn_create:
                // Closes the keyboard before any validation message or the waiting view appears.
                SoftInputUtil.hideSoftKeyboard(edtName);
                createOrg();
                break;
            default:
                break;
        }
    }

    /**
     * Checks the full name before the short name and stops at the first empty one. It passes that
     * field's message resource to App.Logger.t and focuses the field. Whitespace alone counts as
     * empty because of the trim.
     */
    private boolean checkForm() {
        String orgName = edtOrgName.getText().toString().trim();
        String orgShortName = edtOrgShortName.getText().toString().trim();

        boolean valid = false;
        if (StringUtil.isEmpty(orgName)) {
            App.Logger.t(this,
                    R.string.msg_full_org_name_needed);
            edtOrgName.requestFocus();
        } else if (StringUtil.isEmpty(orgShortName)) {
            App.Logger.t(this,
                    R.string.msg_short_org_name_needed);
            edtOrgShortName.requestFocus();
        } else {
            valid = true;
        }
        return valid;
    }

    private void createOrg() {
        if (checkForm()) {
            doCreateOrg();
        }
    }

    private void doCreateOrg() {
        createTask = new BizDataAsyncTask<User>() {
            @Override
            protected User doExecute() throws ZYException,
                    BizFailure {
                // Reads the same trimmed fields that checkForm accepted.
                String orgName = edtOrgName.getText().toString().trim();
                String orgShortName = edtOrgShortName.getText().toString().trim();
                return OrganizationBiz.createOrganization(orgName,
                        orgShortName,
                        userName,
                        ivMark.isSelected());
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                waitView.show();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                waitView.hide();
            }

            @Override
            protected void onExecuteSucceeded(User result) {
                getAppSession().updateCacheUser(result);
                // Stores the session's current token again alongside the new user.
                getAppSession().updateCacheToke(getAppSession().getToken());
                CreateOrgAct.this.sendBroadcast(new Intent(ExtraConfig.BaseReceiverAction.ACTION_CREATE_ORG_OK));

                if (AppLocalCache.isGuideReaded()) {
                    Intent intent = new Intent(CreateOrgAct.this,
                            MainAct.class);
                    // If MainAct is already in the task, CLEAR_TOP brings that instance forward
                    // and removes the activities above it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    ActivityUtil.startActivity(CreateOrgAct.this,
                            intent);
                } else {
                    ActivityUtil.startActivity(CreateOrgAct.this,
                            new Intent(CreateOrgAct.this,
                                    GuideAct.class));
                }
                // Finishing keeps back navigation from returning to the completed form.
                finish();
            }

        };

        createTask.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // createTask is null when no submit ever passed validation.
        if (createTask != null) {
            createTask.cancel(true);
        }
    }
}
