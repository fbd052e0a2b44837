/*
 * Shows the members of a group message in a grid, with one extra trailing cell that opens a member
 * picker for adding members. The group and its organization arrive as parcelable extras, and the
 * member list is taken from the group and read directly by the adapter. A plmessage-changed
 * broadcast refills that list in place from the updated group and redraws the grid. On finishing,
 * the current list is handed back as the activity result.
 */
package cn.obdara.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obdara.App;
import cn.obdara.AppConfig;
import cn.obdara.R;
import cn.obdara.model.Organization;
import cn.obdara.model.PLMessage;
import cn.obdara.model.User;
import cn.obdara.ui.BaseReceiverAct;
import cn.obdara.util.ui.image.ImageHolder;
import cn.zytec.android.utils.ActivityUtil;
import cn.zytec.android.utils.DensityUtil;

import java.util.ArrayList;

/**
 * 群里可见的小组成员的界面
 */
public class PlMessageMembersAct extends BaseReceiverAct {
    private GridView gvMembers;
    private MsgMemberAdapter adapter;
    /**
     * Only passed on to the member picker.
     */
    private Organization org;
    private PLMessage plmessage;
    /**
     * The same list object the adapter reads and onPreFinish returns, which is why onFeedback
     * refills it instead of replacing it.
     */
    private ArrayList<User> members;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pl_msg_members_act);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithAnim();
            }
        });
        gvMembers = (GridView) findViewById(R.id.gv_members);
        // Both extras must be present, since plmessage is dereferenced straight away to get its
        // member list.
        org = getIntent().getParcelableExtra("org");
        plmessage = getIntent().getParcelableExtra("group");
        members = plmessage.getMemberList();
        adapter = new MsgMemberAdapter();
        gvMembers.setAdapter(adapter);
        // Only the trailing add cell reacts to taps; member cells have no action here.
        gvMembers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 最后一项是添加成员按钮
                if (position == members.size()) {
                    // The picker gets the organization, the group and the action code for choosing
                    // members to add.
                    Intent i = new Intent(PlMessageMembersAct.this, ChooseMemberCanChangeOrgAct.class);
                    i.putExtra("org", org);
                    i.putExtra("group", plmessage);
                    i.putExtra(AppConfig.ActionCode.ACTION_KEY, AppConfig.ActionCode.CHOOSE_MEMBERS_FOR_ADD);
                    ActivityUtil.startActivity(PlMessageMembersAct.this, i);
                }
            }
        });
    }

    @Override
    protected void onFeedback(Intent intent) {
        super.onFeedback(intent);
        if (intent.getAction().equals("startcity.action.plmessage.has.changed")) {
            plmessage = intent.getParcelableExtra("model");
            // Cleared and refilled rather than reassigned, because the adapter and the result
            // intent read this same list object.
            members.clear();
            members.addAll(plmessage.getMemberList());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPreFinish() {
        super.onPreFinish();
        Intent i = new Intent();
        // Returns the possibly refreshed member list under the key users, with RESULT_OK.
        i.putParcelableArrayListExtra("users", members);
        setResult(RESULT_OK, i);
    }

    private class MsgMemberAdapter extends BaseAdapter {
        /**
         * Cell width fits four avatars across the screen after subtracting 64dp; for example, if
         * dip2px gives 192 pixels for 64dp on a 1080-pixel-wide screen, each cell is (1080 - 192)
         * / 4 = 222 pixels.
         */
        private int imageWidth = (App.screenWidth - DensityUtil.dip2px(PlMessageMembersAct.this, 64.0F)) / 4;


        @Override
        public int getCount() {
            // One more than the member count, for the trailing add cell.
            return members.size() + 1;
        }

        @Override
        public Object getItem(int position) {

            return members.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MsgMemberViewHolder vh;
            if (convertView == null) {
                vh = new MsgMemberViewHolder();
                convertView = View.inflate(PlMessageMembersAct.this, R.layout.msg_member_window_item, null);
                // The avatar view is built in code as a square of imageWidth with a 7dp margin on
                // every side, then inserted as the layout's first child, ahead of the name.
                vh.ivAvatar = new ImageView(PlMessageMembersAct.this);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imageWidth, imageWidth);
                vh.ivAvatar.setScaleType(ImageView.ScaleType.FIT_XY);
                vh.ivAvatar.setLayoutParams(lp);
                int margin = DensityUtil.dip2px(PlMessageMembersAct.this, 7.0F);
                lp.setMargins(margin, margin, margin, margin);
                ((LinearLayout) convertView).addView(vh.ivAvatar, 0);
                vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(vh);
            } else {
                vh = (MsgMemberViewHolder) convertView.getTag();
            }
            // The extra last position shows the add icon and clears the name, so a recycled cell
            // does not keep an earlier member's name.
            if (position == members.size()) {
                vh.ivAvatar.setImageResource(R.drawable.icon_add_msg_member);
                vh.tvName.setText("");
            } else {
                User user = members.get(position);
                ImageHolder.setAvatar(vh.ivAvatar, user.getFace());
                vh.tvName.setText(user.getUserName());
            }

            return convertView;
        }

        private class MsgMemberViewHolder {
            ImageView ivAvatar;
            TextView tvName;
        }
    }


}
