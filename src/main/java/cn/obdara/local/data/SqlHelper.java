/*
 * Defines the local SQLite schema through the SQLiteOpenHelper callbacks, together with the column
 * and table name constants that the per-table helpers use to build their queries. When the
 * database file is first created, onCreate makes every table with create-if-not-exists statements
 * and then seeds the area table from a bundled asset. onUpgrade adds tables that later schema
 * versions introduced. Seeding passes data from readAreaSql, which turns an asset into a String,
 * to insertAreaTable, which runs one execSQL inside a transaction. Much of the SQL in onCreate
 * spells out column names literally instead of using the constants, so a constant and its
 * statement must be changed together.
 */
package cn.obdara.local.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.obdara.App;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SqlHelper extends SQLiteOpenHelper {
    /**
     * Held so that readAreaSql can reach the app's assets while onCreate runs.
     */
    private Context context;

	public static final String TABLE_AREA = "area";

	public static final String AREA_ID = "id";

	public static final String AREA_PARENT_ID = "pid";

	public static final String AREA_NAME = "name";

	/**
	 * Table that caches timeline entries; rows are scoped to a user and an organisation by the
	 * my_uid and company_id columns.
	 */
	public static final String weiboTable = "home_weibo";

	public static final String weiboId = "weiboId";

	public static final String cTime = "cTime";

	public static final String content = "content";

	/**
	 * The string value differs from the field name, and the home_weibo statement in onCreate uses
	 * the same literal, so the two must stay in step.
	 */
	public static final String transpond = "transpone";
	//微博来自
	public static final String from = "weiboFrom";

	public static final String userName = "userName";

	public static final String favorited = "favorited";

	public static final String timestamp = "timestamp";

	public static final String comment = "comment";

	public static final String type = "type";

	public static final String transpondCount = "transpondCount";

	public static final String userface = "userface";

	public static final String transpondId = "transpondId";
	//微博赞数
	public static final String likeNum = "like_num";
	//是否已赞
	public static final String hasLike = "has_like";
	//这条微博的json格式String
	public static final String weiboJson = "weiboJson";

	public static final String siteId = "site_id";

	/**
	 * Owner column in the cache tables; the weibo helper filters every read, update and delete on
	 * it so that each logged-in account sees only its own cached rows.
	 */
	public static final String MY_UID = "my_uid";

	//用户表
	public static final String userTable = "User";
	//微博分类
	public static final String weiboCategory = "weibo_category";

	//登录用户的信息表
	public static final String id = "uid";

	/**
	 * Holds the same string as id above, so either constant addresses the one uid column.
	 */
	public static final String uid = "uid";
	//设置用户是否登录
	public static final String isLogin = "login";

	public static final String weeoaToken = "weeoa_token";

	public static final String sinaToken = "sina_token";

	public static final String password = "password";

	public static final String secretToken = "secretToken";

	public static final String province = "province";

	public static final String city = "city";

	public static final String location = "location";

	public static final String face = "face";

	public static final String mobile = "mobile";
	//用户性别
	public static final String sex = "sex";
	//用户微博数
	public static final String weiboCount = "weiboCount";

	public static final String uname = "uname";

	public static final String unamePy = "uname_py";

	public static final String email = "email";
	//用户粉丝数
	public static final String followersCount = "followersCount";
	//用户关注数
	public static final String followedCount = "followedCount";

	public static final String birthday = "birthday";

	public static final String sinaUid = "sina_uid";

	public static final String signature = "signature";
	//用户是否是关注状态
	public static final String isFollowed = "isFollowed";

	public static final String lastWeiboId = "lastWeibo";

	public static final String parentId = "parent_id";

	public static final String myDeptTable = "user_dept";

	public static final String deptName = "dept_name";

	public static final String deptId = "dept_id";

	/**
	 * Organisation column; timeline reads and the scoped delete match it against the current
	 * user's default org id.
	 */
	public static final String COMPANY_ID = "company_id";

	public static final String myEmpTable = "user_emp";
	//当前用户的最后一条微博id
	public static final String myLastWeibo = "myLastWeibo";

	public static final String userJson = "userJson";

	public static final String SERVING_TABLE = "SERVING";

	public static final String SERVING_LOGO="SERVING_LOGO";

	public static final String SERVING_ID = "ID";

	public static final String SERVING_NAME = "SERVING_NAME";

	public static final String SERVING_REMARK = "SERVING_REMARK";

	public static final String NEW_MSG_COUNT = "NEW_MSG_COUNT";

	public static final String ORG_LOGO="ORG_LOGO";

	public static final String ORG_ID = "ORG_ID";

	public static final String ORG_NAME="ORG_NAME";

	public static final String SUBSCRIBED = "SUBSCRIBED";

	public static final String GROUP_TABLE = "GROUP_TABLE";

	public static final String GROUP_ID="GROUP_ID";

	public static final String GROUP_NAME="GROUP_NAME";

	public static final String GROUP_REMARK="GROUP_REMARK";

	public static final String GROUP_LOGO = "GROUP_LOGO";

	public static final String GROUP_CREATOR_ID="GROUP_CREATOR_ID";

	public static final String GROUP_CREATE_TIME="GROUP_CREATE_TIME";

	public static final String GROUP_BULLETIN = "GROUP_BULLETIN";

	public static final String WEIBO_COUNT = "WEIBO_COUNT";

	public static final String GROUP_CTRL_STATE="GROUP_CTRL_STATE";

	public static final String GROUP_CREATOR_FACE="GROUP_CREATOR_FACE";

	public static final String GROUP_CREATOR_NAME="GROUP_CREATOR_NAME";

	public static final String GROUP_PERSON_COUNT = "GROUP_PERSON_COUNT";

	public static final String followedUserTable = "followed_user";

	public static final String GROUP_USER_TABLE = "GROUP_USER_TABLE";

	public static final String PLMSG_TABLE = "plmsg";

	public static final String PLMSG_ID = "plmsg_id";

	public static final String PLMSG_JSON = "plmsg_json";

	public static final String PLMSG_COUNT = "plmsg_count";

	public static final String NEW_PLMSG_COUNT = "new_plmsg_count";

	public static final String PLMSG_GROUP_TABLE = "plmsg_group";

	public static final String PLMSG_GROUP_ID = "plmsg_group_id";

	public static final String PLMSG_GROUP_JSON = "plmsg_group_json";

	public static final String M_TIME = "mtime";


    /**
     * The parent constructor only records the name and version, and the database opens on the
     * first getReadable or getWritable call; onCreate and onUpgrade run then, and they use the
     * context stored here.
     */
    public SqlHelper(Context context, String name,
                     SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// None of these tables declares a primary key or unique constraint, so inserting the same
		// record twice stores two rows instead of replacing one.
		db.execSQL(" create table if not exists area ( id integer, pid integer, name varchar)");

		// Only uname is declared not null; an insert that leaves it null fails, and every other
		// column accepts nulls.
		String sql ="Create Table if not exists User ( uid integer,uname varchar not null,weeoa_token varchar,sina_token varchar,password varchar,sina_uid varchar,secretToken varchar,province integer,city integer,location varchar,face varchar,mobile varchar,sex varchar,weiboCount integer ,followersCount integer ,followedCount integer ,birthday integer ,signature text ,isFollowed boolean,lastWeibo integer,company_id integer,login boolean,myLastWeibo text,userJson text)";
        db.execSQL(sql);
        db.execSQL("Create Table if not exists home_weibo (" +
                "weiboId integer," +
				"uid integer," +
				"company_id integer," +
                "userName varchar," +
				"content text," +
                "cTime varchar," +
				"weiboFrom integer," +
                "timestamp integer," +
                "comment integer," +
				"type integer," +
                "transpone text," +
                "transpondCount integer," +
				"userface text," +
                "transpondId integer," +
                "favorited integer," +
				"like_num integer," +
                "has_like integer," +
                "weiboJson text," +
				"site_id integer," +
                "my_uid integer," +
				"weibo_category integer)");

		// Employee and followed-user tables share an identical column layout.
		db.execSQL("Create Table if not exists " + SqlHelper.myEmpTable
				+ " (uid integer," + "uname text," + "email text," + "mobile text,"
				+ "sex integer," + "face text," + "uname_py text,"
				+ "dept_name text," + "dept_id integer,"
				+ "company_id integer," + "my_uid integer)");

		db.execSQL("Create Table if not exists " + SqlHelper.myDeptTable
				+ " (dept_id integer," + "dept_name text," + "parent_id integer,"
				+ "company_id integer," + "my_uid integer)");

		db.execSQL("Create Table if not exists "+SqlHelper.SERVING_TABLE+" ("+SqlHelper.SERVING_ID+" integer,"+SqlHelper.ORG_ID+" integer,"+SqlHelper.SERVING_NAME+" text,"+SqlHelper.SERVING_LOGO+" text,"+SqlHelper.SERVING_REMARK+" text,"+SqlHelper.NEW_MSG_COUNT+" integer,"+SqlHelper.ORG_LOGO+" text,"+SqlHelper.ORG_NAME+" text,"+SqlHelper.SUBSCRIBED+" integer)");

		db.execSQL("Create Table if not exists "+SqlHelper.GROUP_TABLE+" ("+SqlHelper.GROUP_ID+" integer,"+SqlHelper.GROUP_NAME+" text,"+SqlHelper.GROUP_LOGO+" text,"+SqlHelper.GROUP_REMARK+" text,"
                +SqlHelper.GROUP_CREATOR_ID+" integer,"+SqlHelper.GROUP_CREATE_TIME+" integer,"+SqlHelper.GROUP_BULLETIN+" text,"
                +SqlHelper.WEIBO_COUNT+" integer,"+SqlHelper.GROUP_CTRL_STATE+" integer,"+SqlHelper.GROUP_CREATOR_FACE+" text,"
                +SqlHelper.GROUP_CREATOR_NAME+" text,"+SqlHelper.GROUP_PERSON_COUNT+" integer)");

		db.execSQL("Create Table if not exists " + SqlHelper.followedUserTable
				+ " (uid integer," + "uname text," + "email text," + "mobile text,"
				+ "sex integer," + "face text," + "uname_py text,"
				+ "dept_name text," + "dept_id integer,"
				+ "company_id integer," + "my_uid integer)");

		//群组表的成员信息表创建语句
		db.execSQL("Create Table if not exists " + SqlHelper.GROUP_USER_TABLE
				+ " ( uid integer," + "uname varchar not null," + "uname_py text,"
				+ "face varchar," + "email text," + "mobile varchar,"
				+ "sex varchar," + SqlHelper.GROUP_ID + " integer)");

		// Seeding happens only on first creation; onUpgrade never calls it, so an upgraded
		// database keeps whatever area rows it already had.
		initArea(db);
	}

	/**
	 * Reads the whole area.sql asset and runs it as one statement batch; the elapsed milliseconds
	 * are logged whether or not the file was found.
	 */
	private void initArea(SQLiteDatabase sqLiteDatabase) {
		long start = System.currentTimeMillis();
		try {
			String sql = readAreaSql("area.sql");
			insertAreaTable(sqLiteDatabase, sql);
		} catch (IOException e) {
			// a missing area file is skipped; the duration is still logged
		}
		long end = System.currentTimeMillis();
		App.Logger.e("insert duration", "" + (end - start));
	}


	/**
	 * Seeds from area1.sql through area7.sql, since the loop runs i = 1..7. Each file commits in
	 * its own transaction, so if area4.sql cannot be read, files 1 to 3 stay inserted and 4 to 7
	 * are skipped.
	 */
	protected void
	initAreaTable(SQLiteDatabase sqLiteDatabase) {

		long start = System.currentTimeMillis();

		try {
			for (int i = 1; i < 8; i++) {
				String filename = "area" + i + ".sql";
				String sql = readAreaSql(filename);
				insertAreaTable(sqLiteDatabase, sql);
			}
		} catch (IOException e) {
			// stop at the first file that cannot be read
		}

		long end = System.currentTimeMillis();

		App.Logger.e("insert area sql file duration", "" + (end - start));

	}

	/**
	 * Marking the transaction successful before endTransaction is what commits it; without that
	 * call, endTransaction rolls back the executed SQL.
	 */
	private void insertAreaTable(SQLiteDatabase sqLiteDatabase, String sql) {
		App.Logger.e("db is open", sqLiteDatabase.isOpen() + "");
		sqLiteDatabase.beginTransaction();
		sqLiteDatabase.execSQL(sql);
		sqLiteDatabase.setTransactionSuccessful();
		sqLiteDatabase.endTransaction();
	}

	/**
	 * Returns the asset's full text. A missing asset throws IOException from open before the try,
	 * so the caller decides whether to skip it.
	 */
	private String readAreaSql(String sqlFilename) throws IOException {
		InputStream inputStream;
		String result = "";
		inputStream = context.getAssets().open(sqlFilename, 0);
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			// Copies in 4 KB chunks until read returns -1 at end of stream; an empty file yields
			// an empty string.
			byte buf[] = new byte[1024*4];
			int len;
			while ((len = inputStream.read(buf)) > 0) {
				byteArrayOutputStream.write(buf, 0, len);
			}
			// Decodes with the platform default charset, which is UTF-8 on Android.
			result = new String(byteArrayOutputStream.toByteArray());
		} finally {
			// The stream is closed even when a read fails, and that IOException still reaches the
			// caller.
			inputStream.close();
		}
		return result;
	}

	/**
	 * Each branch creates a table only if it is absent, which matches what onCreate already made
	 * for fresh installs. Upgrading from 1 to 3 runs both branches, 2 to 3 runs only the
	 * group-member one, and 1 to 2 runs only the followed-user one.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(oldVersion < 2){
			db.execSQL("Create Table if not exists " + SqlHelper.followedUserTable
					+ " (uid integer," + "uname text," + "email text," + "mobile text,"
					+ "sex integer," + "face text," + "uname_py text,"
					+ "dept_name text," + "dept_id integer,"
					+ "company_id integer," + "my_uid integer)");
		}
		if(newVersion == 3){
			//升级的时候群组表的成员信息表创建
			db.execSQL("Create Table if not exists " + SqlHelper.GROUP_USER_TABLE
					+ " ( uid integer," + "uname varchar not null," + "uname_py text,"
					+ "face varchar," + "email text," + "mobile varchar,"
					+ "sex varchar," + SqlHelper.GROUP_ID + " integer)");
		}
	}
}
