package cn.obdara.ui.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import cn.obdara.Backend;
import cn.obdara.R;
import cn.obdara.biz.DocumentBiz;
import cn.obdara.biz.WeiboBiz;
import cn.obdara.server.HomeScene;
import cn.obdara.util.ui.WebAct;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Job 10: Wang opens his organisation's apps: an app opens its entry page; the documents, listed
 * by group, open, are saved to his documents and deleted from them.
 */
public class OrgAppsJobsTest extends HomeJobs {

	@Test
	public void anAppOpensItsPageAndDocumentsOpenSaveAndDelete() throws Exception {
		HomeScene.app(server, li.getDefaultOrgId(), "Wiki", "http://wiki.acme.example/");
		as("13800000001");
		WeiboBiz.publishSync(String.valueOf(li.getDefaultOrgId()), "for @Wang", "[]",
				"[" + HomeScene.file(server, "notes.txt", "the notes") + "]");
		as("13800000002");
		startMain();
		mainAct().findViewById(R.id.btn_org_apps).performClick();
		OrgAppsAct apps = openNext(OrgAppsAct.class);
		ViewGroup list = (ViewGroup) apps.findViewById(R.id.ll_apps);
		Backend.waitUntil(() -> list.getChildCount() == 3);
		assertEquals("Wiki", text(list.getChildAt(0), R.id.tv_app_name));
		list.getChildAt(0).performClick();
		assertEquals("http://wiki.acme.example/", openNext(WebAct.class).getIntent().getStringExtra("url"));

		assertEquals(app.getString(R.string.doc_management), text(list.getChildAt(2), R.id.tv_app_name));
		list.getChildAt(2).performClick();
		DocManageAct docs = openNext(DocManageAct.class);
		ExpandableListView groups = (ExpandableListView) docs.findViewById(R.id.ex_lv_doc_list);
		Backend.waitUntil(() -> groups.getExpandableListAdapter() != null);
		for (int g = 0; g < 4; g++) {
			assertEquals(g < 2 ? 0 : 1, groups.getExpandableListAdapter().getChildrenCount(g));
		}
		assertEquals(app.getString(R.string.public_doc), text(child(groups, 3), R.id.tv_doc_group_name));
		groups.performItemClick(child(groups, 3), 3, 3);
		assertEquals("notes.txt", text(child(groups, 4), R.id.tv_doc_group_doc_name));
		installTextViewer();
		docMenu(groups, 4, 0);
		assertEquals("the notes", openedText());

		docMenu(groups, 4, 1);
		Backend.waitUntil(() -> groups.getCount() == 6);
		assertEquals("notes.txt", text(child(groups, 1), R.id.tv_doc_group_doc_name));
		assertEquals("notes.txt", DocumentBiz.retrieveMyDocs().get(0).getDocName());

		docMenu(groups, 1, 1);
		Backend.waitUntil(() -> groups.getCount() == 5);
		assertEquals(app.getString(R.string.personal_letter_doc), text(child(groups, 1), R.id.tv_doc_group_name));
		assertEquals(0, DocumentBiz.retrieveMyDocs().size());
	}

	/** Taps the document at flat position i and picks item of its menu. */
	private static void docMenu(ExpandableListView list, int i, int item) {
		list.performItemClick(child(list, i), i, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** The laid-out view at flat position i of the list. */
	private static View child(ExpandableListView list, int i) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.getChildAt(i - list.getFirstVisiblePosition());
	}
}
