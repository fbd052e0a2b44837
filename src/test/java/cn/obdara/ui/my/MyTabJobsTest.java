/*
 * Drives the My tab end to end through Robolectric against the Scene's backend. Each test seeds
 * server state through Backend and the biz classes, then opens the main screen and reads its
 * views, adapter cells or started intents. The first test checks the summary, the organisation,
 * service and group grids, and the avatar's large-image screen against the seeded data. The second
 * cuts the network so the summary never loads, then sends the subscribe and exit-group broadcasts
 * to show they leave the tab in place. The third binds one adapter cell twice to check that a
 * reused cell drops its old logo.
 */
package cn.obdara.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import cn.obdara.Backend;
import cn.obdara.R;
import cn.obdara.biz.OrganizationBiz;
import cn.obdara.biz.PersonalLetterBiz;
import cn.obdara.biz.ServingBiz;
import cn.obdara.biz.UserBiz;
import cn.obdara.biz.WeiboBiz;
import cn.obdara.model.AttachPic;
import cn.obdara.model.Group;
import cn.obdara.model.Organization;
import cn.obdara.model.Serving;
import cn.obdara.model.User;
import cn.obdara.server.Scene;
import cn.obdara.server.Server;
import cn.obdara.ui.MainAct;
import cn.obdara.util.ui.ImageAct;

import java.util.Arrays;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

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
		// Exactly one weibo is published, which is why the weibo count further down must read "1".
		WeiboBiz.publishWeibo("hello", "[]");
		// The face URL returned here is the one the large-image screen must receive when the
		// avatar is tapped.
		String face = UserBiz.updateFace(picture("face.jpg", 60, 60));
		Backend.logIn("13800000001", "secret");

		MainAct main = openMyTab();
		assertEquals("Li", text(main, R.id.tv_header_center_text));
		assertEquals("Li", text(main, R.id.tv_my_name));
		assertEquals("1", text(main, R.id.tv_my_weibo_count));
		GridView orgs = (GridView) main.findViewById(R.id.gv_introduce_job);
		// Only the organisation created above is listed, and its cell shows the short name rather
		// than the full corporate name.
		assertEquals(1, orgs.getAdapter().getCount());
		// Passing a null convertView makes the adapter inflate and bind a fresh cell, so the text
		// comes from the adapter's own binding.
		assertEquals("Acme", text(orgs.getAdapter().getView(0, null, orgs), R.id.my_fragment_job_org_name));
		GridView services = (GridView) main.findViewById(R.id.gv_my_service);
		assertEquals("Weather", text(services.getAdapter().getView(0, null, services), R.id.my_fragment_grid_item_name));
		GridView groups = (GridView) main.findViewById(R.id.gv_my_group);
		assertEquals("Runners", text(groups.getAdapter().getView(0, null, groups), R.id.my_fragment_grid_item_name));

		click(main, R.id.iv_my_avatar);
		// Tapping the avatar starts ImageAct with a "pics" parcelable list, and its first entry
		// must carry the face URL from updateFace.
		AttachPic large = started(ImageAct.class).<AttachPic>getParcelableArrayListExtra("pics").get(0);
		assertEquals(face, large.getPicUrl());
	}

	@Test
	public void aServiceSubscribedOrAGroupLeftBeforeMySummaryHasLoadedLeavesTheTabStanding() throws Exception {
		User li = Backend.signUp("13800000001", "Li", "secret");
		ServingBiz.subscribe(service(Server.OFFICIAL_ORG_ID, "Weather"), li.getId());
		// The subscribed Serving is read back from the server so the broadcast below carries a
		// real one.
		Serving weather = (Serving) ServingBiz.retrieveServings(li.getId(), false, 0, 20).get(0);
		// With no active network the summary request fails, so ll_user_content is never shown.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainAct main = open(MainAct.class, null);
		click(main, R.id.tv_tab_my);
		idle();
		// Both broadcasts arrive while the summary is still unloaded; the test passes only if
		// handling them throws nothing and the content stays hidden.
		main.sendBroadcast(new Intent("startcity.action.subscribe.one.serving").putExtra("serving", weather));
		main.sendBroadcast(new Intent("startcity.action.exit.group").putExtra("group", new Group(1)));
		idle();
		assertFalse(main.findViewById(R.id.ll_user_content).isShown());
	}

	@Test
	public void aCellThatShowedALogoShowsTheDefaultForAnOrganisationOrGroupWithNone() throws Exception {
		Backend.signUp("13800000001", "Li", "secret");
		// The upload reply's JSON holds the stored picture URL under type_data, and that URL
		// serves as the logo for both the organisation and the group.
		String logo = JsonParser.parseString(PersonalLetterBiz.uploadPic(picture("logo.jpg", 60, 60)).getJsonString())
				.getAsJsonObject().get("type_data").getAsString();
		MainAct main = openMyTab();
		Organization acme = new Organization(2, "Acme");
		acme.setLogUrl(logo);
		// The second item, Beta, has no logo set, so the reused cell must fall back to the default
		// organisation logo.
		reusedCellShowsDefault(new MyJobIntroduceAdapter(main, Arrays.asList(acme, new Organization(3, "Beta"))),
				R.id.my_fragment_job_org_logo, R.drawable.default_org_logo);
		// Gson fills the group's logo field straight from JSON; the second group, built from its
		// id alone, has no logo.
		Group runners = new Gson().fromJson("{\"id\":2,\"name\":\"Runners\",\"logo\":\"" + logo + "\"}", Group.class);
		reusedCellShowsDefault(new MyGroupGridAdapter(main, Arrays.asList(runners, new Group(3))),
				R.id.my_fragment_grid_item_img, R.drawable.default_group_logo);
	}

	/** The adapter's first cell, once its item's logo has loaded, bound again to the second item, which has none. */
	private static void reusedCellShowsDefault(BaseAdapter adapter, int image, int defaultLogo) throws Exception {
		View cell = adapter.getView(0, null, null);
		ImageView logo = (ImageView) cell.findViewById(image);
		// Waits for the asynchronous image load to replace the default drawable with one not
		// created from the default resource.
		Backend.waitUntil(() -> logo.getDrawable() != null && shadowOf(logo.getDrawable()).getCreatedFromResId() != defaultLogo);
		// Handing the same cell back as convertView makes the adapter rebind it for item 1; if
		// binding skipped the no-logo case, the first item's logo would stay.
		adapter.getView(1, cell, null);
		assertEquals(defaultLogo, shadowOf(logo.getDrawable()).getCreatedFromResId());
	}
}
