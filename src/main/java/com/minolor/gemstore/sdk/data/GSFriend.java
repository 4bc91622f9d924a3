package com.minolor.gemstore.sdk.data;

/**
 * 游戏内用户的一个朋友的信息信息
 * 
 */
public class GSFriend {

	/**
	 * Every string starts as empty rather than null, so getters return "" for fields that were
	 * never filled.
	 */
	private String profileImagePath = "";
	private String nickName = "";
	private String uniqueKey = "";
	private String sexCode = "";
	private String sexCodeName = "";
	private String age = "";
	/**
	 * Defaults to false until setUsed is called.
	 */
	private boolean isUsed = false;

	/**
	 * 取得AGE
	 * 
	 * @return String
	 */
	public String getAge() {
		return age;
	}

	/**
	 * 取得用户昵称
	 * 
	 * @return String
	 */
	public String getNickName() {
		return nickName;
	}

	/**
	 * 取得用户头像文件路径
	 * 
	 * @return String
	 */
	public String getProfileImagePath() {
		return profileImagePath;
	}

	/**
	 * 取得用户性别代码
	 * 
	 * @return String
	 */
	public String getSexCode() {
		return sexCode;
	}

	/**
	 * 取得用户性别名称
	 * 
	 * @return String
	 */
	public String getSexCodeName() {
		return sexCodeName;
	}

	/**
	 * 取得用户唯一编号
	 * 
	 * @return String
	 */
	public String getUniqueKey() {
		return uniqueKey;
	}

	/**
	 * 该用户是否激活

	 * @return boolean
	 */
	public boolean isUsed() {
		return isUsed;
	}

	/**
	 * 设置AGE
	 * 
	 * @param age
	 *            AGE
	 */
	public void setAge(String age) {
		this.age = age;
	}

	/**
	 * 设置用户昵称
	 * 
	 * @param nickName
	 *            用户昵称
	 */
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	/**
	 * 设置用户头像文件路径
	 * 
	 * @param profileImagePath
	 *            用户头像文件路径
	 */
	public void setProfileImagePath(String profileImagePath) {
		this.profileImagePath = profileImagePath;
	}

	/**
	 * 设置用户性别代码

	 * 
	 * @param sexCode
	 *            用户性别代码
	 */
	public void setSexCode(String sexCode) {
		this.sexCode = sexCode;
	}

	/**
	 * 设置用户性别名称
	 * 
	 * @param sexCodeName
	 *            用户性别名称
	 */
	public void setSexCodeName(String sexCodeName) {
		this.sexCodeName = sexCodeName;
	}

	/**
	 * 设置用户唯一编号
	 * 
	 * @param uniqueKey
	 *            用户唯一编号
	 */
	public void setUniqueKey(String uniqueKey) {
		this.uniqueKey = uniqueKey;
	}

	/**
	 * 设置该用户是否激活

	 * 
	 * @param isUsed
	 *            该用户是否激活
	 */
	public void setUsed(boolean isUsed) {
		this.isUsed = isUsed;
	}

}
