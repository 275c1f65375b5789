/*
 * Serializable holder of text fields read from an ID card, with every field starting as an empty
 * string rather than null.
 */
package com.zenvetia.camera;

import java.io.Serializable;

public class CardInfo implements Serializable {
	public static final int ALL = 0;
	public static final int FRONT = 1;
	public static final int BACK = 2;
	public String mFather = "";
	public String mMother = "";
	public String mName = "";
	public String mSex = "";
	public String mBirthday = "";
	public String mAddress = "";
	public String mPartner = "";
	public String mMilitary = "";
	public String mBirthplace = "";
	public String mIDNo = "";
	public String mIssueDate = "";
	public String mIDSn = "";

	/**
	 * FRONT resets name, sex, birthday, ID number and issue date; BACK resets the other seven
	 * fields; ALL resets both groups; any other flag changes nothing.
	 */
	public void clear(int aClearFlag) {
		if(ALL == aClearFlag || FRONT == aClearFlag){
			mName = "";
			mSex = "";
			mBirthday = "";
			mIDNo = "";
			mIssueDate = "";	
		}
		if(ALL == aClearFlag || BACK == aClearFlag){
			mFather = "";
			mMother = "";
			mPartner = "";
			mMilitary = "";
			mBirthplace = "";
			mAddress = "";
			mIDSn = "";
		}
	}
}
