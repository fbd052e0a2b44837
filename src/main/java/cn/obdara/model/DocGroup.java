/*
 * Names a group of documents; the constructor stores the given list itself, not a copy, so later
 * changes to that list show through getDocs.
 */
package cn.obdara.model;

import java.util.List;

public class DocGroup extends BaseModel{
	
	public DocGroup(){}
	
	public DocGroup(String name,List<Document> docs){
		mGroupName=name;
		mDocs=docs;
	}
	
	public String getGroupName() {
		return mGroupName;
	}

	public void setGroupName(String groupName) {
		mGroupName = groupName;
	}
	
	public List<Document> getDocs() {
		return mDocs;
	}

	public void setDocs(List<Document> docs) {
		mDocs = docs;
	}



	private String mGroupName;
	
	private List<Document> mDocs;

}
