package cn.obdara.ui.my;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obdara.R;
import cn.obdara.ui.BaseAct;
import cn.zytec.android.utils.DeviceUtil;

public class AboutAct extends BaseAct {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.about_act);
	init();
    }

    private void init() {
	// back
	this.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		finishWithAnim();
	    }
	});
	TextView tvVerName = (TextView) this.findViewById(R.id.tv_version);
	// The label is the localized "current version" prefix, one space, then the version name from
	// DeviceUtil.
	tvVerName.setText(getString(R.string.current_version) + " "
		+ DeviceUtil.getVesionName(this));
	
	ImageView ivIconAbout = (ImageView) this
		.findViewById(R.id.iv_icon_about);
	TextView tvOwner = (TextView) this.findViewById(R.id.tv_owner);
	TextView tvcopyright = (TextView) this.findViewById(R.id.tv_copyright);
	
	ivIconAbout.setImageResource(R.drawable.about_icon);
	tvOwner.setText(R.string.owner);
	tvcopyright.setText(R.string.copyright);
    }
}
