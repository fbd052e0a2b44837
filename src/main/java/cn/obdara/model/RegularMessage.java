/*
 * Defines the fixed message groups for comments, likes, mentions, service and notifications. Each
 * group pairs a drawable id and a string resource id with the NewMessageCount.CountType used to
 * find its count.
 */
package cn.obdara.model;

import cn.obdara.R;

import java.util.ArrayList;
import java.util.List;

public class RegularMessage extends MessageGroup{

	/**
	 * Filled once when the class loads, in the order the static block adds entries, so the order
	 * is comment, like, at-me, service, notification. It is shared by every user of the class.
	 */
	private static final List<BaseModel> regularMessageList = new ArrayList<BaseModel>();
	private NewMessageCount.CountType countType;
	private int iconID;
	private int nameID;

	static{
		regularMessageList.add(new RegularMessage(R.drawable.msg_group_icon_comment, R.string.comment, NewMessageCount.CountType.COMMENT));
		regularMessageList.add(new RegularMessage(R.drawable.msg_group_icon_like, R.string.like, NewMessageCount.CountType.LIKE));
		regularMessageList.add(new RegularMessage(R.drawable.msg_group_icon_atme, R.string.at_me_doc, NewMessageCount.CountType.ATME));
		regularMessageList.add(new RegularMessage(R.drawable.msg_group_icon_service, R.string.service, NewMessageCount.CountType.SERVICE));
		regularMessageList.add(new RegularMessage(R.drawable.msg_group_icon_notification, R.string.notification, NewMessageCount.CountType.NOTIFICATION));
	}

	/**
	 * Stores resource ids rather than loaded resources, so a context is needed later to turn them
	 * into an icon and a name.
	 */
	public RegularMessage(int iconID, int nameID, NewMessageCount.CountType countType) {
		this.iconID = iconID;
		this.nameID = nameID;
		this.countType = countType;
	}

	public int getIconID() {
		return iconID;
	}

	public int getNameID() {
		return nameID;
	}

	public NewMessageCount.CountType getCountType() {
		return countType;
	}
	
	
}
