/*
 * Models one timeline post. The JSONObject constructor reads the server fields and builds a nested
 * Weibo for a repost's original. It also expands the raw type_data text into picture and file
 * lists, a shared source and a Sina link. Only typeData is written back, so a round trip through
 * toJsonString rebuilds the attachments by parsing it again. update refreshes the mutable counters
 * from a newer copy, and the boolean helpers decide whether a post shows as plain, as a linked app
 * item or as a repost whose original is gone.
 */
package cn.obdara.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.obdara.App;
import cn.obdara.R;
import cn.zytec.android.utils.QuickSetParcelableUtil;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A weibo (timeline post). Built from the server JSON by the strict JSONObject constructor;
 * toJsonString writes the same keys back (Gson, from the current fields and the raw type_data), so
 * the result can be parsed again. Equality goes by weibo id.
 */
public class Weibo extends BaseModel implements Parcelable {
	/**
	 * Label of the app item kind for reltype 9..13.
	 */
	public static final Map<Integer, Integer>	TYPE_STRING_RES_MAP	= new HashMap<Integer, Integer>();
	static {
		// Keys are reltype values. The range test in isCommonWeibo must cover the same numbers as
		// these keys.
		TYPE_STRING_RES_MAP.put(9, R.string.recruitment);
		TYPE_STRING_RES_MAP.put(10, R.string.supply);
		TYPE_STRING_RES_MAP.put(11, R.string.demand);
		TYPE_STRING_RES_MAP.put(12, R.string.activity);
		TYPE_STRING_RES_MAP.put(13, R.string.policy);
	}

	@SerializedName("weibo_id")
	private int						weiboId;
	@SerializedName("uid")
	private int						uid;
	@SerializedName("uname")
	private String					username;
	@SerializedName("face")
	private String					userface;
	@SerializedName("content")
	private String					content;
	@SerializedName("ctime")
	private int						timestamp;
	@SerializedName("from")
	private int						from;					// client the weibo was sent from
	@SerializedName("comment")
	private int						comment;
	@SerializedName("transpond_count")
	private int						transpondCount;
	@SerializedName("like_num")
	private int						likes;
	@SerializedName("has_like")
	private int						hasLike;				// 0/1
	@SerializedName("favorited")
	private int						favorited;				// 0/1
	@SerializedName("company_id")
	private int						companyId;
	@SerializedName("org_name")
	private String					orgName;
	@SerializedName("reltype")
	private int						relType;
	@SerializedName("relevancy")
	private int						revelancy;
	@SerializedName("transpond_id")
	private int						transpondId;			// root weibo of a repost, 0 for none
	@SerializedName("transpond")
	private Weibo					transpond;
	@SerializedName("type_data")
	private String					typeData;				// raw attachments JSON

	// Taken from type_data, or local: transient keeps them out of the JSON (not out of the parcel).
	private transient ArrayList<AttachPic>	attachPics	= new ArrayList<AttachPic>();
	private transient ArrayList<AttachFile>	attachFiles	= new ArrayList<AttachFile>();
	private transient SharedSource			sharedSource;
	private transient String				sinaWeiboUrl;
	private transient String				sinaWeiboJsonStr;
	private transient boolean				del;			// deleted here, to be dropped from lists

	/**
	 * Builds a Weibo with empty attachment lists. Those lists come from the field initialisers,
	 * not from either constructor.
	 */
	public Weibo() {
	}

	public Weibo(JSONObject data) throws JSONException {
		// Field initialisers have already created attachPics and attachFiles before this body
		// runs. Ints use getInt and throw JSONException on an absent or null key, while strings
		// may be absent or null.
		weiboId = data.getInt("weibo_id");
		uid = data.getInt("uid");
		username = getString(data, "uname");
		userface = getString(data, "face");
		content = getString(data, "content");
		timestamp = data.getInt("ctime");
		from = data.getInt("from");
		comment = data.getInt("comment");
		transpondCount = data.getInt("transpond_count");
		likes = data.getInt("like_num");
		hasLike = data.getInt("has_like");
		favorited = data.getInt("favorited");
		companyId = data.getInt("company_id");
		orgName = getString(data, "org_name");
		relType = data.getInt("reltype");
		revelancy = data.getInt("relevancy");
		transpondId = data.getInt("transpond_id");
		if (!data.isNull("transpond")) {
			// The original is parsed with this same strict constructor, so it must carry every int
			// key too. A null or absent transpond leaves the field null, and isTransWbHasDel reads
			// that as a deleted original when transpondId is non-zero.
			transpond = new Weibo(data.getJSONObject("transpond"));
		}
		// An array, or a string holding one; null or "false" means no attachments.
		typeData = getString(data, "type_data");
		if (typeData != null && !typeData.equals("false")) {
			JSONArray ja = new JSONArray(typeData);
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				// Every element needs a "type" string, or JSONException aborts the whole
				// constructor. Unknown types are skipped without error.
				String type = jo.getString("type");
				if (type.equals("image")) {
					// Pictures and files accumulate in the order they appear.
					attachPics.add(new AttachPic(jo));
				} else if (type.equals("file")) {
					attachFiles.add(new AttachFile(jo));
				} else if (type.equals("share")) {
					JSONObject value = jo.getJSONObject("value");
					// Keeps only the relevancy and reltype of the shared item, and a later share
					// element replaces an earlier one.
					sharedSource = new SharedSource(value.getInt("relevancy"), value.getInt("reltype"));
				} else if (type.equals("sina")) {
					// Keeps the whole Sina object as text and builds the link from its user's
					// idstr and its own idstr. Both keys must exist or JSONException is thrown,
					// and a later sina element overwrites an earlier one.
					JSONObject joSina = jo.getJSONObject("value");
					sinaWeiboJsonStr = joSina.toString();
					sinaWeiboUrl = "http://m.weibo.cn/" + joSina.getJSONObject("user").getString("idstr") + "/"
							+ joSina.getString("idstr");
				}
			}
		}
	}

	private static String getString(JSONObject data, String key) throws JSONException {
		// isNull covers both an absent key and a JSON null, so either gives null rather than an
		// exception.
		return data.isNull(key) ? null : data.getString(key);
	}

	public String toJsonString() {
		// Gson skips the transient attachment fields, the static map and CREATOR. serializeNulls
		// keeps null keys present as JSON null, and the nested transpond is written with the same
		// rules.
		return new GsonBuilder().serializeNulls().create().toJson(this);
	}

	/**
	 * Copies the state that changes after loading (counters, like, favorite, deletion).
	 */
	public void update(Weibo other) {
		// Identity, content, repost and attachments stay as they are. Only the counters, the like
		// and favourite flags and the local deletion mark are taken from other, so a post already
		// in a list is refreshed in place.
		comment = other.comment;
		transpondCount = other.transpondCount;
		likes = other.likes;
		hasLike = other.hasLike;
		favorited = other.favorited;
		del = other.del;
	}

	/**
	 * No linked app item (reltype 9..13) and no Sina weibo to show in detail.
	 */
	public boolean isCommonWeibo() {
		// Example: reltype 10 gives false. Reltype 3 gives true with no sina attachment and false
		// with one, because sinaWeiboUrl is then set.
		return (relType < 9 || relType > 13) && sinaWeiboUrl == null;
	}

	/**
	 * A repost whose original weibo has been deleted.
	 */
	public boolean isTransWbHasDel() {
		// Example: transpondId 42 with transpond null gives true. A transpondId of 0 always gives
		// false.
		return transpondId != 0 && transpond == null;
	}

	/**
	 * Text after the time on the second line of a weibo: where it was published.
	 */
	public String getFromString() {
		// Joins a localized prefix, read from App's context on each call, with orgName.
		return App.getAppContext().getString(R.string.from) + orgName;
	}

	public int getWeiboId() {
		return weiboId;
	}

	public int getUid() {
		return uid;
	}

	public String getUsername() {
		return username;
	}

	public String getUserface() {
		return userface;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getTimestamp() {
		return timestamp;
	}

	public int getComment() {
		return comment;
	}

	public void setComment(int comment) {
		this.comment = comment;
	}

	public int getTranspondCount() {
		return transpondCount;
	}

	public void setTranspondCount(int transpondCount) {
		this.transpondCount = transpondCount;
	}

	public int getLikes() {
		return likes;
	}

	public void setLikes(int likes) {
		this.likes = likes;
	}

	public boolean hasLike() {
		// Only exactly 1 counts as liked, and any other stored value reads as false.
		return hasLike == 1;
	}

	public void setHasLike(boolean hasLike) {
		// Stores 1 or 0, the same encoding the has_like key carries, so toJsonString writes it
		// back in that form.
		this.hasLike = hasLike ? 1 : 0;
	}

	public boolean isFavorited() {
		return favorited == 1;
	}

	public void setFavorited(boolean favorited) {
		this.favorited = favorited ? 1 : 0;
	}

	public int getCompanyId() {
		return companyId;
	}

	public String getOrgName() {
		return orgName;
	}

	public int getRelType() {
		return relType;
	}

	public int getRevelancy() {
		return revelancy;
	}

	public Weibo getTranspond() {
		return transpond;
	}

	public void setTranspond(Weibo transpond) {
		this.transpond = transpond;
	}

	public ArrayList<AttachPic> getAttachPics() {
		return attachPics;
	}

	public ArrayList<AttachFile> getAttacheFiles() {
		return attachFiles;
	}

	public SharedSource getSharedSource() {
		return sharedSource;
	}

	public String getSinaWeiboUrl() {
		return sinaWeiboUrl;
	}

	public String getSinaWeiboJsonStr() {
		return sinaWeiboJsonStr;
	}

	public boolean isDel() {
		return del;
	}

	public void setDel(boolean del) {
		this.del = del;
	}

	@Override
	public boolean equals(Object o) {
		// Two Weibo objects with the same weiboId are equal whatever their other fields hold, so
		// list lookups such as indexOf find a stale copy of a reloaded post.
		return o instanceof Weibo && ((Weibo) o).weiboId == weiboId;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		// Paired with CREATOR, which reads back through QuickSetParcelableUtil.read.
		QuickSetParcelableUtil.write(dest, this);
	}

	public static final Parcelable.Creator<Weibo>	CREATOR	= new Parcelable.Creator<Weibo>() {
																public Weibo createFromParcel(Parcel source) {
																	return QuickSetParcelableUtil.read(source, Weibo.class);
																}

																public Weibo[] newArray(int size) {
																	return new Weibo[size];
																}
															};
}
