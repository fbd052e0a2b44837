package cn.obdara.ui.my;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import cn.obdara.Backend;
import cn.obdara.R;
import cn.obdara.biz.OrganizationBiz;
import cn.obdara.biz.ServingBiz;
import cn.obdara.biz.UserBiz;
import cn.obdara.biz.WeiboBiz;
import cn.obdara.model.AttachPic;
import cn.obdara.model.User;
import cn.obdara.server.Scene;
import cn.obdara.server.Server;
import cn.obdara.ui.MainAct;
import cn.obdara.util.ui.ImageAct;

import org.junit.Test;

/**
 * The My tab: my summary from UserApi/detail, my organisations, services and groups, my avatar large.
 */
public class MyTabJobsTest extends Scene {

	@Test
	public void theMyTabShowsMySummaryOrganisationsServicesAndGroups() throws Exception {
		User li = Backend.signUp("13800000001", "Li", "secret");
		OrganizationBiz.createOrganization("Acme Corporation", "Acme", "Li", false);
		ServingBiz.subscribe(service(Server.OFFICIAL_ORG_ID, "Weather"), li.getId());
		group(li.getId(), "Runners", true);
		WeiboBiz.publishWeibo("hello", "[]");
		String face = UserBiz.updateFace(picture("face.jpg", 60, 60));
		Backend.logIn("13800000001", "secret");

		MainAct main = openMyTab();
		assertEquals("Li", text(main, R.id.tv_header_center_text));
		assertEquals("Li", text(main, R.id.tv_my_name));
		assertEquals("1", text(main, R.id.tv_my_weibo_count));
		GridView orgs = (GridView) main.findViewById(R.id.gv_introduce_job);
		assertEquals(1, orgs.getAdapter().getCount());
		assertEquals("Acme", text(orgs.getAdapter().getView(0, null, orgs), R.id.my_fragment_job_org_name));
		GridView services = (GridView) main.findViewById(R.id.gv_my_service);
		assertEquals("Weather", text(services.getAdapter().getView(0, null, services), R.id.my_fragment_grid_item_name));
		GridView groups = (GridView) main.findViewById(R.id.gv_my_group);
		assertEquals("Runners", text(groups.getAdapter().getView(0, null, groups), R.id.my_fragment_grid_item_name));

		click(main, R.id.iv_my_avatar);
		AttachPic large = started(ImageAct.class).<AttachPic>getParcelableArrayListExtra("pics").get(0);
		assertEquals(face, large.getPicUrl());
	}
}
