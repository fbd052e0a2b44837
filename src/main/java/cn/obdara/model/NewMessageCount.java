/*
 * Holds every unread counter. update copies all of them from a fresh server answer and reports
 * whether any changed. Screens reset single counters with the update*Count methods when a list is
 * opened. getCountByType groups the counters into the fixed message rows, and getMessageTotalCount
 * adds private letters to those rows. weibo is never part of any row or of the total.
 */
package cn.obdara.model;

import com.google.gson.annotations.SerializedName;

/**
 * Unread counts (UserApi/countNew). MainAct keeps one instance, refreshed from the server by
 * update and lowered locally when the user opens a list.
 */
public class NewMessageCount extends BaseModel {
	/**
	 * Kinds of the fixed message rows.
	 */
	public enum CountType {
		COMMENT, LIKE, ATME, SERVICE, NOTIFICATION
	}

	@SerializedName("weibo")
	private int	weibo;
	@SerializedName("weibo_comment")
	private int	weiboComment;
	@SerializedName("app_comment")
	private int	appComment;
	@SerializedName("like")
	private int	like;
	@SerializedName("atme")
	private int	atme;
	@SerializedName("service")
	private int	service;
	@SerializedName("pl_message")
	private int	plMessage;
	@SerializedName("common_group_msg")
	private int	commonGroupMsg;
	@SerializedName("follow_msg")
	private int	followMsg;
	@SerializedName("group_invite")
	private int	groupInvite;
	@SerializedName("group_apply")
	private int	groupApply;
	@SerializedName("freshman")
	private int	freshman;

	/**
	 * Takes all counts of n and tells whether any of them differed.
	 */
	public boolean update(NewMessageCount n) {
		// Must run before the assignments below, which would otherwise make every field compare
		// equal.
		boolean changed = weibo != n.weibo || weiboComment != n.weiboComment || appComment != n.appComment
				|| like != n.like || atme != n.atme || service != n.service || plMessage != n.plMessage
				|| commonGroupMsg != n.commonGroupMsg || followMsg != n.followMsg || groupInvite != n.groupInvite
				|| groupApply != n.groupApply || freshman != n.freshman;
		weibo = n.weibo;
		weiboComment = n.weiboComment;
		appComment = n.appComment;
		like = n.like;
		atme = n.atme;
		service = n.service;
		plMessage = n.plMessage;
		commonGroupMsg = n.commonGroupMsg;
		followMsg = n.followMsg;
		groupInvite = n.groupInvite;
		groupApply = n.groupApply;
		freshman = n.freshman;
		return changed;
	}

	public int getWeiboCount() {
		return weibo;
	}

	public int getWeiboCommentCount() {
		return weiboComment;
	}

	public int getAppCommentCount() {
		return appComment;
	}

	/**
	 * Everything shown on the message tab: the fixed rows plus private letters.
	 */
	public int getMessageTotalCount() {
		// Trace: plMessage 2, weiboComment 1, appComment 1 and like 3 give 2 + (1+1) + 3 = 7;
		// weibo is never counted.
		int total = plMessage;
		for (CountType type : CountType.values()) {
			total += getCountByType(type);
		}
		return total;
	}

	public int getCountByType(CountType type) {
		switch (type) {
		case COMMENT:
			// Weibo and app comments share one row.
			return weiboComment + appComment;
		case LIKE:
			return like;
		case ATME:
			return atme;
		case SERVICE:
			return service;
		case NOTIFICATION:
			// Five server counters share the notification row.
			return commonGroupMsg + followMsg + groupInvite + groupApply + freshman;
		default:
			// No current constant reaches this branch.
			return 0;
		}
	}

	// The update*Count() methods below mark one kind as read.

	public void updateWeiboCount() {
		weibo = 0;
	}

	public void updateAtMeCount() {
		atme = 0;
	}

	public void updateAppCommentCount() {
		appComment = 0;
	}

	public void updateWeiboCommentCount() {
		weiboComment = 0;
	}

	public void updateLikeCount() {
		like = 0;
	}

	public void updateCommonGroupMsgCount() {
		commonGroupMsg = 0;
	}

	public void updateFollowMsgCount() {
		followMsg = 0;
	}

	public void updateGroupInviteMsgCount() {
		groupInvite = 0;
	}

	public void updateGroupApplyMsgCount() {
		groupApply = 0;
	}

	public void updateFreshmanCount() {
		freshman = 0;
	}

	/**
	 * n messages of one subscription were read.
	 */
	public void updateServiceCount(int n) {
		// Subtracts instead of clearing, since one subscription's read messages make up only part
		// of the service count.
		service -= n;
	}

	/**
	 * n letters of one list were read.
	 */
	public void updatePlMessageCount(int n) {
		// Subtracts instead of clearing, since only one list's letters were read.
		plMessage -= n;
	}
}
