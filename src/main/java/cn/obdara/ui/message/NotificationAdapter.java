/*
 * Renders a mixed list of notices as either section labels or clickable notice rows, and carries
 * out the accept or refuse action a notice row offers. Tapping a row picks its handling by the
 * notice's relation type: either the sender's profile, or a two-item dialog whose choice runs one
 * of three background tasks. Each task shows the hosting activity's waiting view and calls the
 * group or organization business layer. On success it drops the notice from the shared model list,
 * updates the matching new-message counter in MainAct, broadcasts the count-changed action and
 * redraws. The context must be a BaseAct for the waiting view casts to work.
 */
package cn.obdara.ui.message;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obdara.R;
import cn.obdara.adapter.ZYAdapter;
import cn.obdara.biz.GroupBiz;
import cn.obdara.biz.OrganizationBiz;
import cn.obdara.biz.task.BizDataAsyncTask;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.BaseModel;
import cn.obdara.ui.BaseAct;
import cn.obdara.ui.MainAct;
import cn.obdara.ui.model.NoticeItem;
import cn.obdara.util.CommonOperation;
import cn.obdara.util.ui.image.ImageHolder;

import java.util.List;

/**
 * 通知界面的adapter
 */
public class NotificationAdapter extends ZYAdapter {
    /**
     * Operation codes compared in each doExecute; every dialog maps its first item to AGREE and
     * its second to DISAGREE.
     */
    private static final int DISAGREE = 0;
    private static final int AGREE = 1;

    /**
     * Holds a row's child views and is kept in the row's tag, so a recycled row skips the
     * findViewById lookups.
     */
    private class ViewHolder {
        TextView tvLabel;
        LinearLayout llContentModule;
        ImageView ivAvatar;
        TextView tvTitle;
    }

    /**
     * The list is expected to hold only NoticeItem objects, since getView casts each element, and
     * the process methods remove handled notices from this same list.
     */
    public NotificationAdapter(List<BaseModel> baseModels, Context context) {
        super(baseModels, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // Views are inflated and cached only for a fresh row; a recycled convertView reuses the
        // holder stored in its tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.notice_list_item, null);

            vh = new ViewHolder();
            vh.tvLabel = (TextView) convertView.findViewById(R.id.tv_label);
            vh.llContentModule = (LinearLayout) convertView.findViewById(R.id.ll_content_module);
            vh.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            vh.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }


        // The cast has no check, so every element of the list must be a NoticeItem.
        final NoticeItem notice = (NoticeItem) baseModelList.get(position);

        // Label items show only the header text, taken from a string resource id, and hide the
        // content block; both visibilities are set on every bind because a recycled view may last
        // have shown either kind.
        if (notice.isLabel()) {
            vh.tvLabel.setVisibility(View.VISIBLE);
            vh.tvLabel.setText(notice.getLabelNameResId());
            vh.llContentModule.setVisibility(View.GONE);
            // Clears the action a recycled notice row may still carry.
            convertView.setOnClickListener(null);
        } else {
            // Sets visibility the other way for notice rows, undoing a label state left on a
            // recycled view.
            vh.tvLabel.setVisibility(View.GONE);
            vh.llContentModule.setVisibility(View.VISIBLE);

            ImageHolder.setAvatar(vh.ivAvatar, notice.getSenderFace());
            // A new listener is attached on each bind so it captures this position's notice rather
            // than the one the recycled view showed before.
            vh.ivAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonOperation.showUserInfo(notice.getSenderId(), context);
                }
            });
            vh.tvTitle.setText(notice.getTitle());

            // The row's click dispatches on relation type; any type other than -1, 0, 9 and 11
            // makes the tap do nothing.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (notice.getRelType()) {
                    // Relation type -1 sends the dialog choice to processFreshman.
                    case -1:
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        // All three dialogs use the same item array: index 0 runs the AGREE path,
                        // index 1 the DISAGREE path, and any other index does nothing.
                        builder.setItems(R.array.process_group_notice, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                case 0:
                                    processFreshman(AGREE, notice);
                                    break;
                                case 1:
                                    processFreshman(DISAGREE, notice);
                                    break;
                                default:
                                    break;
                                }
                            }
                        });
                        AlertDialog dlg = builder.create();
                        dlg.show();

                        break;
                    // Relation type 0 only opens the sender's profile, the same action as tapping
                    // the avatar.
                    case 0:
                        CommonOperation.showUserInfo(notice.getSenderId(), context);
                        break;
                    // Relation type 11 sends the choice to processGroupInvite; builder and dlg
                    // reuse the variables declared under case -1, because all cases of a switch
                    // share one scope.
                    case 11:
                        builder = new AlertDialog.Builder(context);
                        builder.setItems(R.array.process_group_notice, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                case 0:
                                    processGroupInvite(AGREE, notice);
                                    break;
                                case 1:
                                    processGroupInvite(DISAGREE, notice);
                                    break;
                                default:
                                    break;
                                }

                            }
                        });
                        dlg = builder.create();
                        dlg.show();
                        break;
                    // Relation type 9 sends the choice to processGroupApply.
                    case 9:
                        builder = new AlertDialog.Builder(context);
                        builder.setItems(R.array.process_group_notice, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                case 0:
                                    processGroupApply(AGREE, notice);
                                    break;
                                case 1:
                                    processGroupApply(DISAGREE, notice);
                                    break;
                                default:
                                    break;
                                }
                            }
                        });
                        dlg = builder.create();
                        dlg.show();
                        break;
                    default:
                        break;
                    }

                }
            });
        }


        return convertView;
    }

    /**
     * 处理邀请加入组的请求
     *
     * @param operate 同意或拒绝
     * @param invitation 请求的信息
     */
    private void processGroupInvite(final int operate, final NoticeItem invitation) {
        // Runs the invite decision as a BizDataAsyncTask, which calls onPreExecute, then
        // doExecute, then the success handler and onPostExecute.
        new BizDataAsyncTask<Void>() {
            @Override
            protected void onPreExecute() {
                // After the base setup, the next line shows the activity's waiting view before the
                // business call; it needs the adapter's context to be a BaseAct.
                super.onPreExecute();
                ((BaseAct) context).getWaitingView().show();
            }

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                // Agreeing sends the notice id together with its relevancy value; refusing sends
                // only the notice id.
                if (operate == AGREE) {
                    GroupBiz.agreeInvitation(invitation.getId(), invitation.getRelevancy());
                } else if (operate == DISAGREE) {
                    GroupBiz.disagreeInvitation(invitation.getId());
                }
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void result) {
                // The notice is removed only in the success handler, so a failed call leaves it in
                // the list to be tapped again; removal goes through List.remove(Object) and so
                // through NoticeItem equality.
                baseModelList.remove(invitation);
                // Updates the group-invite counter held by MainAct, then broadcasts the
                // count-changed action so receivers can refresh their counts, before redrawing
                // this list.
                MainAct.getNewMessageCount().updateGroupInviteMsgCount();
                context.sendBroadcast(new Intent("startcity.action.new.message.count.changed"));

                notifyDataSetChanged();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // After the base handling, the next line hides the waiting view that onPreExecute
                // showed.
                super.onPostExecute(result);
                ((BaseAct) context).getWaitingView().hide();
            }
        }.execute();
    }

    /**
     * 处理组申请加入请求
     *
     * @param operate 同意或拒绝申请
     * @param application 申请信息
     */
    private void processGroupApply(final int operate, final NoticeItem application) {
        // Same task shape as processGroupInvite, but both calls take the notice's relevancy value
        // and sender id, and refusing also passes the notice's organization id.
        new BizDataAsyncTask<Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ((BaseAct) context).getWaitingView().show();
            }

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                if (operate == AGREE) {
                    GroupBiz.agreeApplication(application.getRelevancy(), application.getSenderId());
                } else if (operate == DISAGREE) {
                    GroupBiz.disagreeApplication(application.getRelevancy(), application.getSenderId(),
                            application.getOrgId());
                }
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void result) {
                // On success the application is removed and the group-apply counter is updated
                // instead of the invite one.
                baseModelList.remove(application);
                MainAct.getNewMessageCount().updateGroupApplyMsgCount();
                context.sendBroadcast(new Intent("startcity.action.new.message.count.changed"));

                notifyDataSetChanged();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                ((BaseAct) context).getWaitingView().hide();
            }
        }.execute();
    }


    /**
     * 处理新生请求
     *
     * @param assents 同意或反对
     * @param notice 信息
     */
    private void processFreshman(final int assents, final NoticeItem notice) {
        // Same task shape again; both outcomes go to OrganizationBiz with the notice's
        // organization id and sender id.
        new BizDataAsyncTask<Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ((BaseAct) context).getWaitingView().show();
            }

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                if (assents == AGREE) {
                    OrganizationBiz.agreeFreshman(notice.getOrgId(), notice.getSenderId());
                } else if (assents == DISAGREE) {
                    OrganizationBiz.disagreeFreshman(notice.getOrgId(), notice.getSenderId());
                }
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void result) {
                // On success the notice is removed and the freshman counter is updated before the
                // broadcast and redraw.
                baseModelList.remove(notice);
                MainAct.getNewMessageCount().updateFreshmanCount();
                context.sendBroadcast(new Intent("startcity.action.new.message.count.changed"));
                notifyDataSetChanged();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                ((BaseAct) context).getWaitingView().hide();
            }
        }.execute();

    }

}
