/*
 * Adapts a list of DocGroup objects to an ExpandableListView, with each group's documents as its
 * children. The list is held by reference, so the owner can change it and then call
 * notifyDataSetChanged. Group and child rows reuse recycled views through holders stored in the
 * view tag, and ids are plain positions.
 */
package cn.obdara.ui.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obdara.R;
import cn.obdara.model.DocGroup;

import java.util.List;

public class DocManageAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private List<DocGroup> mDocGroups;

    public DocManageAdapter(Context context, List<DocGroup> docGroups) {
        super();
        mContext = context;
        mDocGroups = docGroups;
    }

    @Override
    public int getGroupCount() {
        return mDocGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mDocGroups.get(groupPosition).getDocs().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mDocGroups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mDocGroups.get(groupPosition).getDocs().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which shift when documents are added or removed, so they are declared
        // unstable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled row keeps its holder in the tag, so findViewById runs only when a row is
        // first inflated. The name and indicator are set on every call because a recycled row may
        // have shown another group.
        GroupHolder holder;
        if (convertView == null) {
            holder = new GroupHolder();
            convertView = View.inflate(mContext, R.layout.doc_group_item, null);
            holder.tvGroupName = (TextView) convertView.findViewById(R.id.tv_doc_group_name);
            holder.ivGroupIndicator = (ImageView) convertView.findViewById(R.id.iv_doc_group_indicator);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        holder.tvGroupName.setText(mDocGroups.get(groupPosition).getGroupName());
        // The indicator drawable follows the expanded state passed in.
        holder.ivGroupIndicator.setImageResource(isExpanded ? R.drawable.doc_group_indicator_expanded_selector
                : R.drawable.doc_group_indicator_collapsed_selector);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null) {
            holder = new ChildHolder();
            convertView = View.inflate(mContext, R.layout.doc_group_child_item, null);
            holder.tvDocName = (TextView) convertView.findViewById(R.id.tv_doc_group_doc_name);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        holder.tvDocName.setText(mDocGroups.get(groupPosition).getDocs().get(childPosition).getDocName());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children must be selectable for the list to deliver child clicks, which DocManageAct
        // uses to open the context menu.
        return true;
    }

    private class ChildHolder {
        public TextView tvDocName;
    }

    private class GroupHolder {
        public TextView tvGroupName;
        public ImageView ivGroupIndicator;
    }

}
