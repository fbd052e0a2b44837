/*
 * Hosts the favorite weibo list. After setting the layout, it wires the back button to the
 * animated finish. It then attaches a UserWeiboAdapter, built over a new empty list, to the
 * FavoriteWeiboListView, whose overridden refresh hooks fetch the favorites.
 */
package cn.obdara.ui.my;

import android.os.Bundle;
import android.view.View;

import cn.obdara.R;
import cn.obdara.adapter.ZYAdapter;
import cn.obdara.model.BaseModel;
import cn.obdara.ui.BaseReceiverAct;

import java.util.ArrayList;
import java.util.List;

public class FavoriteWeiboAct extends BaseReceiverAct {
    private List<BaseModel> weiboList;
    private FavoriteWeiboListView lvFavoriteWeibo;
    private ZYAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.favorite_weibo_act);
	init();
    }

    private void init() {
	// back
	this.findViewById(R.id.btn_back).setOnClickListener(
		new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {
			finishWithAnim();
		    }
		});
	lvFavoriteWeibo = (FavoriteWeiboListView) this
		.findViewById(R.id.lv_favorite_weibo);
	// The list starts empty, and this activity never adds to it.
	weiboList = new ArrayList<BaseModel>();
	
	adapter = new UserWeiboAdapter(weiboList, this);
	lvFavoriteWeibo.setAdapter(adapter);
    }

}
