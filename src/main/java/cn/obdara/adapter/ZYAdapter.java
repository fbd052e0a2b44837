/*
 * Abstract list adapter that serves a list of BaseModel items to an Android list view, leaving
 * getView to subclasses. The list is held by reference, so the count and items follow whatever
 * list is set at the time. It takes its context either directly or from a fragment's activity.
 */
package cn.obdara.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import cn.obdara.model.BaseModel;
import cn.obdara.ui.fragment.BaseFragment;

import java.util.List;

public abstract class ZYAdapter extends BaseAdapter {
	
	protected List<BaseModel> baseModelList;
	protected Context context;
	protected BaseFragment baseFragment;
	
	public ZYAdapter(List<BaseModel> baseModelList,BaseFragment baseFragment){
		this.baseModelList = baseModelList;
		this.baseFragment = baseFragment;
		// If the fragment is not yet attached, getActivity returns null and the context stays
		// null.
		this.context = baseFragment.getActivity();
	}
	
	public ZYAdapter(List<BaseModel> baseModelList,Context context){
		this.baseModelList = baseModelList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return baseModelList.size();
	}

	@Override
	public Object getItem(int position) {
		return baseModelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id, so an item's id changes when items before it are
		// added or removed.
		return position;
	}

	/**
	 * @return the baseModelList
	 */
	public List<BaseModel> getBaseModelList() {
		return baseModelList;
	}

	/**
	 * @param baseModelList the baseModelList to set
	 */
	public void setBaseModelList(List<BaseModel> baseModelList) {
		this.baseModelList = baseModelList;
	}

}
