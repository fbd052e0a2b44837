package cn.obdara.ui.model;

import cn.obdara.model.BaseModel;

/**
 * 公共通知
 */
public class NoticeItem extends BaseModel {

	public final static int REL_TYPE_FOLLOW = 0;// 关注消息
	public final static int REL_TYPE_GROUP_APPLY = 9;// 用户申请加入用户组通知类别
	public final static int REL_TYPE_GROUP = 10;// 用户组
	public final static int REL_TYPE_GROUP_INVITE = 11;// 邀请加入用户组通知类别

	/**
	 * Negative, so it differs from every other rel type constant here.
	 */
	public final static int REL_TYPE_ORG_APPLY = -1;// 公司申请通知

	/**
	 * mId together with mRelType identifies a notice in equals, so two notices with the same id
	 * but different rel types stay distinct.
	 */
	private int mId;
	private int mIncepterId;
	private int mOrgId;
	private String mOrgName;
	private int mSenderId;
	private int mSendTime;
	private String mTitle;
	private int mRelType;
	private int mRelevancy;// 关联主体ID
	private String mSenderName;
	private String mSenderFace;
	/**
	 * Stored as an int flag; isRead treats only 1 as read, so 0, the default, or any other value
	 * counts as unread.
	 */
	private int mIsRead;
	private String mMobile;
	/**
	 * A label entry is a section heading kept in the same list as notices. It carries only
	 * mLabelNameResId, and equals ignores every notice field for it.
	 */
	private boolean mIsLabel;
	private int mLabelNameResId;

	/**
	 * Leaves mIsLabel false, so items built this way are notices.
	 */
	public NoticeItem() {
		super();
	}
	
	/**
	 * Sets only the label fields; passing false yields a notice whose other fields stay at their
	 * defaults.
	 */
	public NoticeItem(int labelNameResId, boolean isLabel){
		mLabelNameResId = labelNameResId;
		mIsLabel = isLabel;
	}

	public boolean isLabel(){
		return mIsLabel;
	}
	
	public void setIsLabel(boolean isLabel){
		mIsLabel = isLabel;
	}
	
	public int getLabelNameResId() {
		return mLabelNameResId;
	}

	public void setLabelNameResId(int labelName) {
		this.mLabelNameResId = labelName;
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public int getOrgId() {
		return mOrgId;
	}

	public void setOrgId(int orgId) {
		this.mOrgId = orgId;
	}

	public String getOrgName() {
		return mOrgName;
	}

	public void setOrgName(String orgName) {
		this.mOrgName = orgName;
	}

	public int getSenderId() {
		return mSenderId;
	}

	public void setSenderId(int senderId) {
		this.mSenderId = senderId;
	}

	public int getSendTime() {
		return mSendTime;
	}

	public void setSendTime(int sendTime) {
		this.mSendTime = sendTime;
	}

	public int getRelType() {
		return mRelType;
	}

	public void setRelType(int relType) {
		this.mRelType = relType;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public int getIncepterId() {
		return mIncepterId;
	}

	public void setIncepterId(int incepterId) {
		this.mIncepterId = incepterId;
	}

	public String getSenderName() {
		return mSenderName;
	}

	public void setSenderName(String senderName) {
		this.mSenderName = senderName;
	}

	public String getSenderFace() {
		return mSenderFace;
	}

	public void setSenderFace(String senderFace) {
		this.mSenderFace = senderFace;
	}

	public boolean isRead() {
		return mIsRead == 1;
	}

	public int getRelevancy() {
		return mRelevancy;
	}

	public void setRelevancy(int relevancy) {
		this.mRelevancy = relevancy;
	}

	public String getMobile() {
		return mMobile;
	}

	public void setMobile(String mobile) {
		this.mMobile = mobile;
	}
	
	/**
	 * Labels match on resource id, notices match on rel type plus id, and a label never equals a
	 * notice. For example, two notices with id 5 but rel types REL_TYPE_FOLLOW and REL_TYPE_GROUP
	 * compare as false.
	 */
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		
		if(o instanceof NoticeItem){
			NoticeItem n = (NoticeItem) o;
			
			if(n.isLabel() && isLabel()){
				result = n.getLabelNameResId() == getLabelNameResId();
			}else if(!n.isLabel() && !isLabel()){
				if(n.mRelType == mRelType){
					result = n.mId == mId;
				}
			}
		}
		
		return result;
	}

}
