/*
 * Pairs one conversation summary with the list of its messages, both stored as passed to the
 * constructor; the list is typed as BaseModel, so it is not limited to PersonalLetter instances.
 */
package cn.obdara.model;

import java.util.List;

public class PersonalLetterInfo extends BaseModel {
	private PLMessage		mPLMessage;
	private List<BaseModel>	mPersonalLetters;

	public PersonalLetterInfo(PLMessage plm, List<BaseModel> pls) {
		mPLMessage = plm;
		mPersonalLetters = pls;
	}

	public PLMessage getPLMessage() {
		return mPLMessage;
	}

	public void setPLMessage(PLMessage pLMessage) {
		mPLMessage = pLMessage;
	}

	public List<BaseModel> getPersonalLetters() {
		return mPersonalLetters;
	}

	public void setPersonalLetters(List<BaseModel> personalLetter) {
		mPersonalLetters = personalLetter;
	}
}
