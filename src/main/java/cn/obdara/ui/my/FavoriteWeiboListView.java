/*
 * List view for favorite weibos, with a transparent divider between rows. Its base class's refresh
 * hook loads the first page from FavoriteBiz. Its footer hook asks for the page after the id of
 * the last weibo already loaded.
 */
package cn.obdara.ui.my;

import android.content.Context;
import android.util.AttributeSet;

import cn.obdara.R;
import cn.obdara.biz.FavoriteBiz;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.BaseModel;
import cn.obdara.model.Weibo;
import cn.obdara.ui.listview.BaseListView;

import java.util.List;

public class FavoriteWeiboListView extends BaseListView {

    public FavoriteWeiboListView(Context context, AttributeSet attrs) {
	super(context, attrs);
	this.setDivider(context.getResources().getDrawable(R.drawable.transparent_image));
    }

    @Override
    protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
	return FavoriteBiz.retrieveFavoriteWeibos();
    }

    @Override
    protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
	// Paging is keyed on the last loaded item, so listData must hold at least one item and its
	// last item must be a Weibo; otherwise the get or the cast throws.
	return FavoriteBiz.retrieveFavoriteWeibos(((Weibo) listData
		.get(listData.size() - 1)).getWeiboId());
    }

}
