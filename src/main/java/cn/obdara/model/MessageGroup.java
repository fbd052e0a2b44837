/*
 * The unread count lives here so subclasses can set it directly. Its display text comes from
 * StringUtil.
 */
package cn.obdara.model;

import cn.zytec.java.utils.StringUtil;

/**
 * Row of the message list (a fixed message kind or a private letter list) with its unread count.
 */
public abstract class MessageGroup extends BaseModel {
	protected int	newMsgCount;

	public int getNewMsgCount() {
		return newMsgCount;
	}

	public void setNewMsgCount(int newMsgCount) {
		this.newMsgCount = newMsgCount;
	}

	/**
	 * The formatting of the count is left entirely to StringUtil.genNewMsgCountString.
	 */
	public String getNewMsgCountString() {
		return StringUtil.genNewMsgCountString(newMsgCount);
	}
}
