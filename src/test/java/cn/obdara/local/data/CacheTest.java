package cn.obdara.local.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.obdara.App;
import cn.obdara.AppSession;
import cn.obdara.model.Auth;
import cn.obdara.model.BaseModel;
import cn.obdara.model.Department;
import cn.obdara.model.Employee;
import cn.obdara.model.OrgStructNode;
import cn.obdara.model.User;
import cn.obdara.model.Weibo;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SQLite caches: the logged-in user, the timeline, the contacts and the area data, each read
 * back as the screens read it.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {
	private static final String ORG = "{\"id\":%d,\"short_name\":\"%s\",\"name\":\"%s\",\"type\":\"1\",\"state\":1}";
	private static final String WEIBO = "{\"weibo_id\":%d,\"uid\":7,\"uname\":\"Li\",\"face\":null,\"content\":\"%s\",\"ctime\":1,"
			+ "\"from\":0,\"comment\":0,\"transpond_count\":0,\"like_num\":0,\"has_like\":0,\"favorited\":0,\"company_id\":5,"
			+ "\"org_name\":\"Acme\",\"reltype\":0,\"relevancy\":0,\"transpond_id\":%d,\"transpond\":%s,\"type_data\":%s}";

	private Context context;
	private User user;

	@Before
	public void logIn() {
		context = RuntimeEnvironment.getApplication();
		// The helpers are singletons that outlive a test's application: start from no stored user.
		UserSqlHelper.getInstance(context).clearUser();
		Auth auth = new Gson().fromJson("{\"token\":\"t-1\",\"user\":{\"id\":7,\"uname\":\"Li\",\"inited\":1,\"default_org_id\":5,"
				+ "\"organizations\":[" + String.format(ORG, 1, "Square", "Square") + "," + String.format(ORG, 5, "Acme", "Acme Ltd")
				+ "]}}", Auth.class);
		auth.getUser().setPassword("secret");
		((App) context).getAppSession().cacheAuthInfo(auth, true);
		user = auth.getUser();
	}

	@Test
	public void theLoggedInUserComesBackWithItsOrganizationsAndToken() {
		AppSession restarted = new AppSession(context);
		User cached = restarted.getCurrentUser();
		assertEquals("Li", cached.getUserName());
		assertEquals("secret", cached.getPassword());
		assertEquals(Arrays.asList(1, 5), Arrays.asList(cached.getOrganizations().get(0).getId(), cached.getOrganizations().get(1).getId()));
		assertEquals("Acme", cached.getDefaultOrganization().getShortName());
		assertEquals("t-1", restarted.getToken());

		UserSqlHelper.getInstance(context).clearUser();
		assertNull(new AppSession(context).getCurrentUser());
	}

	@Test
	public void theTimelineKeepsRepostsPicturesAndCounters() throws Exception {
		String pic = "[{\"type\":\"image\",\"picurl\":\"p/a.jpg\",\"thumburl\":\"p/a_t.jpg\",\"thumbmiddleurl\":\"p/a_m.jpg\",\"attach_id\":\"9\"}]";
		Weibo root = new Weibo(new JSONObject(String.format(WEIBO, 10, "root", 0, "null", pic)));
		Weibo repost = new Weibo(new JSONObject(String.format(WEIBO, 11, "again", 10, root.toJsonString(), "null")));
		repost.setLikes(3);
		repost.setHasLike(true);
		WeiboSqlHelper cache = WeiboSqlHelper.getInstance(context);
		cache.updateWeiboCache(new ArrayList<BaseModel>(Arrays.asList(root, repost)));

		List<BaseModel> cached = cache.getWeiBoList();
		assertEquals(Arrays.asList(repost, root), cached);
		Weibo first = (Weibo) cached.get(0);
		assertEquals(3, first.getLikes());
		assertTrue(first.hasLike());
		assertEquals("root", first.getTranspond().getContent());
		assertEquals(1, first.getTranspond().getAttachPics().size());
		assertFalse(first.isTransWbHasDel());
		assertEquals(11, cache.getMaxWeiboID());

		user.setDefaultOrgId(1);
		assertTrue(cache.getWeiBoList().isEmpty());
	}

	@Test
	public void contactsReplaceTheCacheOfThatOrganization() throws Exception {
		Employee wang = new Employee(new JSONObject("{\"id\":8,\"username\":\"Wang\",\"email\":\"w@acme.test\",\"sex\":null,"
				+ "\"py\":\"w|wang|wang\",\"mobile\":\"139\",\"face\":\"\",\"company_id\":5,\"dept_id\":2,\"dept_name\":\"Sales\"}"));
		Department sales = new Gson().fromJson("{\"id\":2,\"name\":\"Sales\",\"parent_id\":0}", Department.class);
		ContactSqlHelper contacts = ContactSqlHelper.getInstance(context);
		contacts.updateContactsCache(Arrays.asList(new OrgStructNode(true, sales), new OrgStructNode(false, wang)), 7, 5);
		contacts.updateContactsCache(Arrays.asList(new OrgStructNode(true, sales), new OrgStructNode(false, wang)), 7, 5);

		List<Employee> emps = contacts.getEmployeeList(7, 5);
		assertEquals(1, emps.size());
		assertEquals("Sales", emps.get(0).getDeptName());
		assertTrue(contacts.getEmployeeList(7, 1).isEmpty());
	}

	@Test
	public void areasLoadWholeFromTheShippedFile() {
		AreaSqlHelper areas = AreaSqlHelper.getInstance(context);
		assertEquals(5, areas.getProvinces().size());
		assertEquals("Shenzhen", areas.getCities(3).get(1).getName());
	}

	@Test
	public void anUpgradeFromTheFirstVersionCreatesTheFollowedTable() {
		SQLiteDatabase v1 = context.openOrCreateDatabase(BaseSqlHelper.DB_NAME, Context.MODE_PRIVATE, null);
		v1.execSQL("drop table if exists " + SqlHelper.followedUserTable);
		v1.setVersion(1);
		v1.close();
		FollowedUserSqlHelper followed = FollowedUserSqlHelper.getInstance(context);
		followed.addFollowedUser(new User(8, "Wang", ""), 7);
		assertEquals("Wang", followed.getEmployeeList(7).get(0).getName());
	}
}
