/*
 * Models one weibo comment. Comments from the server are built from JSON and can be passed between
 * screens as parcels. A new comment is built with setters and then handed to WeiboBiz.comment.
 * type is never read from JSON; only local code sets it, before posting.
 */
package cn.obdara.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.zytec.android.utils.QuickSetParcelableUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Comment on a weibo. Built from the server JSON (keys comment_id, uid, uname, face, content,
 * ctime, reply_comment_id, and weibo: the commented weibo, null or absent when unknown or deleted),
 * or locally with setters before it is posted.
 */
public class Comment extends BaseModel implements Parcelable {
	/**
	 * The ordinal is sent as "transpond", so the order is fixed: 0 comment only, 1 also forward.
	 */
	public enum CommentType {
		/**
		 * Reordering or inserting constants changes the numbers sent to the server.
		 */
		COMMENT_ONLY, TRANSPOND_WEIBO
	}

	private int			commentId;
	private int			uid;
	private String		uname;
	private String		userface;
	private String		content;
	private int			timestamp;
	private int			replyCommentId;
	private Weibo		weibo;
	private CommentType	type;

	public Comment() {
	}

	/**
	 * Every key except "weibo" is required; getInt and getString throw JSONException when one is
	 * missing, and callers turn that into a ZYException.
	 */
	public Comment(JSONObject data) throws JSONException {
		commentId = data.getInt("comment_id");
		uid = data.getInt("uid");
		uname = data.getString("uname");
		userface = data.getString("face");
		content = data.getString("content");
		timestamp = data.getInt("ctime");
		replyCommentId = data.getInt("reply_comment_id");
		// isNull is true both for an absent key and for a JSON null, so either leaves weibo null.
		if (!data.isNull("weibo")) {
			weibo = new Weibo(data.getJSONObject("weibo"));
		}
	}

	public int getCommentId() {
		return commentId;
	}

	public int getUid() {
		return uid;
	}

	public String getUname() {
		return uname;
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

	public int getReplyCommentId() {
		return replyCommentId;
	}

	public void setReplyCommentId(int replyCommentId) {
		this.replyCommentId = replyCommentId;
	}

	public Weibo getWeibo() {
		return weibo;
	}

	public void setWeibo(Weibo weibo) {
		this.weibo = weibo;
	}

	public CommentType getType() {
		return type;
	}

	public void setType(CommentType type) {
		this.type = type;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		QuickSetParcelableUtil.write(dest, this);
	}

	/**
	 * Android finds this public static field by the name CREATOR when it rebuilds a Comment from a
	 * parcel.
	 */
	public static final Parcelable.Creator<Comment>	CREATOR	= new Parcelable.Creator<Comment>() {
																public Comment createFromParcel(Parcel source) {
																	return QuickSetParcelableUtil.read(source, Comment.class);
																}

																public Comment[] newArray(int size) {
																	return new Comment[size];
																}
															};
}
