/*
 * Walks Wang through his organisation's app list: orgApp() registers a web app, and Li's weibo
 * attaches a file so a document exists. The app list opens WebAct with the app's URL. The document
 * screen's ExpandableListView is read by flat position, with group headers and expanded children
 * counted alike, and docMenu() opens a document's menu.
 */
package cn.obdara.ui.home;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.ExpandableListView;

import cn.obdara.Backend;
import cn.obdara.R;
import cn.obdara.biz.DocumentBiz;
import cn.obdara.biz.WeiboBiz;
import cn.obdara.util.ui.WebAct;

import org.junit.Test;

/**
 * Wang opens his organisation's apps: an app opens its entry page; the documents, listed
 * by group, open, are saved to his documents and deleted from them.
 */
public class OrgAppsJobsTest extends HomeJobs {

	@Test
	public void anAppOpensItsPageAndDocumentsOpenSaveAndDelete() throws Exception {
		orgApp(li.getDefaultOrgId(), "Wiki", "http://wiki.acme.example/");
		asLi();
		WeiboBiz.publishSync(String.valueOf(li.getDefaultOrgId()), "for @Wang", "[]",
				"[" + storedFile("notes.txt", "the notes") + "]");
		asWang();
		startMain();
		click(mainAct(), R.id.btn_org_apps);
		OrgAppsAct apps = next(OrgAppsAct.class);
		ViewGroup list = (ViewGroup) apps.findViewById(R.id.ll_apps);
		// Wiki is at 0 and document management at 2; entry 1 is not checked.
		Backend.waitUntil(() -> list.getChildCount() == 3);
		assertEquals("Wiki", text(list.getChildAt(0), R.id.tv_app_name));
		list.getChildAt(0).performClick();
		assertEquals("http://wiki.acme.example/", next(WebAct.class).getIntent().getStringExtra("url"));

		assertEquals(app.getString(R.string.doc_management), text(list.getChildAt(2), R.id.tv_app_name));
		list.getChildAt(2).performClick();
		DocManageAct docs = next(DocManageAct.class);
		ExpandableListView groups = (ExpandableListView) docs.findViewById(R.id.ex_lv_doc_list);
		Backend.waitUntil(() -> groups.getExpandableListAdapter() != null);
		for (int g = 0; g < 4; g++) {
			// Four groups: the first two empty, the last two with one document each.
			assertEquals(g < 2 ? 0 : 1, groups.getExpandableListAdapter().getChildrenCount(g));
		}
		assertEquals(app.getString(R.string.public_doc), text(laidOutRow(groups, 3), R.id.tv_doc_group_name));
		groups.performItemClick(laidOutRow(groups, 3), 3, 3);
		// Expanding group 3 puts its document at flat position 4, after the four headers.
		assertEquals("notes.txt", text(laidOutRow(groups, 4), R.id.tv_doc_group_doc_name));
		installTextViewer();
		docMenu(groups, 4, 0);
		assertEquals("the notes", openedText());

		// Item 1 saves the document; the copy lands under group 0 at flat position 1, making six
		// rows.
		docMenu(groups, 4, 1);
		Backend.waitUntil(() -> groups.getCount() == 6);
		assertEquals("notes.txt", text(laidOutRow(groups, 1), R.id.tv_doc_group_doc_name));
		assertEquals("notes.txt", DocumentBiz.retrieveMyDocs().get(0).getDocName());

		// For the saved copy, item 1 deletes it, which leaves group 1's header at flat position 1.
		docMenu(groups, 1, 1);
		Backend.waitUntil(() -> groups.getCount() == 5);
		assertEquals(app.getString(R.string.personal_letter_doc), text(laidOutRow(groups, 1), R.id.tv_doc_group_name));
		assertEquals(0, DocumentBiz.retrieveMyDocs().size());
	}

	/** Taps the document at flat position i and picks item of its menu. */
	private static void docMenu(ExpandableListView list, int i, int item) {
		list.performItemClick(laidOutRow(list, i), i, 0);
		pick(item);
	}
}
