/*
 * Binds each subscribed service to a row with its logo, name and a new-message badge, and opens
 * that service's message screen when the row is tapped. Rows are recycled through a view holder
 * kept in the tag, and every list element must be a Serving.
 */
package cn.obdara.ui.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obdara.R;
import cn.obdara.adapter.ZYAdapter;
import cn.obdara.model.BaseModel;
import cn.obdara.model.Serving;
import cn.obdara.ui.fragment.BaseFragment;
import cn.obdara.util.ui.image.ImageHolder;
import cn.zytec.android.utils.ActivityUtil;

import java.util.List;

/**
 * 消息界面的已订服务的adapter
 */
public class ServingInMessageAdapter extends ZYAdapter {
    private class ViewHolder {
        ImageView ivLogo;
        TextView tvName;
        TextView tvNewMsgCount;
    }

    /**
     * Two constructors let the adapter be built from a Context or a BaseFragment; getView uses the
     * inherited context field for inflation and for the click target.
     */
    public ServingInMessageAdapter(List<BaseModel> baseModels, Context context) {
        super(baseModels, context);
    }

    public ServingInMessageAdapter(List<BaseModel> baseModelList, BaseFragment baseFragment) {
        super(baseModelList, baseFragment);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = View.inflate(context, R.layout.serving_in_message_item, null);
            vh.ivLogo = (ImageView) convertView.findViewById(R.id.iv_logo);
            vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            vh.tvNewMsgCount = (TextView) convertView.findViewById(R.id.tv_new_msg_count);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // The cast has no check, so each element must be a Serving.
        final Serving serving = (Serving) baseModelList.get(position);
        ImageHolder.setAvatar(vh.ivLogo, serving.getLogo(), R.drawable.default_serving_logo);
        vh.tvName.setText(serving.getName());
        // A zero count hides the badge with INVISIBLE, which still keeps its layout space; any
        // other count is shown as text, so a count of 3 displays "3".
        if (serving.getNewMsgCount() == 0) {
            vh.tvNewMsgCount.setVisibility(View.INVISIBLE);
        } else {
            vh.tvNewMsgCount.setVisibility(View.VISIBLE);
            vh.tvNewMsgCount.setText(serving.getNewMsgCount() + "");
        }

        // A new listener per bind captures this row's serving; the click casts context to
        // Activity, so the adapter's context must be an Activity for the tap to open
        // ServingMessageAct.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, ServingMessageAct.class);
                i.putExtra("serving", serving);
                ActivityUtil.startActivity((Activity) context, i);
            }
        });
        return convertView;
    }

}
