/*
 * Holds a user's icon, nickname, gender and note; toString prints all four, and a null field
 * prints as the text null.
 */
package com.mimevan.androidbase.base.sharelogin;

public class UserInfo {
	
	//用户头像
    private String userIcon;
    //用户昵称
    private String userName;
    //用户的性别，不知道为空
    private Gender userGender;
    //用户备注信息
    private String userNote;

    @Override
    public String toString() {
    	StringBuilder sb = new StringBuilder();
    	sb.append("UserInfo [");
    	sb.append("userIcon=").append(userIcon).append(", ");
    	sb.append("userName=").append(userName).append(", ");
    	sb.append("userGender=").append(userGender).append(", ");
    	sb.append("userNote=").append(userNote);
    	sb.append("]");
    	return sb.toString();
    }

    /**
     * Has only the two values MALE and FEMALE.
     */
    public enum Gender {
    	MALE, FEMALE
    }

}
