/*
 * Holds one member's profile, login counters and QQ sign-in data, plus string key constants for
 * storing these values. Most members only read or write a field. The derived ones build display
 * text: toString picks the first non-empty of user name, phone and email; getActorLabel turns the
 * role number into a label; getAlertMessage joins both with the login count into a welcome line.
 * Defaults matter: sex starts at 1, so getSexTxt gives 女 until setSex is called, and tele and
 * password start empty rather than null.
 */
package cn.meldatro.model;

import java.util.Locale;

public class MemberInfo {
	/**
	 * Key names for stored account values. Each string differs from the others, so entries stored
	 * under them do not overwrite one another.
	 */
	public static final String WD_USER_ACCOUNT = "wd_member_account_sharepreference";
	public static final String WD_USER_ID = "user_id";
	public static final String WD_USER_NAME = "user_name";
	public static final String WD_EMAIL = "member_email";
	public static final String WD_TELE = "member_tele";
	public static final String WD_ACTORID = "member_actorid";
	public static final String WD_CLASS_ID = "member_class_id";
	public static final String WD_SCHOOL_ID = "member_school_id";
	public static final String WD_STATUS = "member_status";
	public static final String WD_FLAG = "member_flag";
	public static final String WD_LOGIN_ACCOUNT_COUNT = "account_login_count";
	public static final String WD_PASSWORD = "password";
	public static final String WD_MEMBER_CODE = "member_code";
	public static final String WD_FIRST_NAME = "member_first_name";
	public static final String WD_LAST_NAME = "member_last_name";
	public static final int WD_FINAL_STATUS = 2;
	private String first_name; // 名
	private String laste_name; // 姓
	private int sex = 1; // 性别
	private int age; // 年龄
	private int actor_id; // 角色
	private String head_icon; // 头像
	private String email; // 邮箱
	private String tele = ""; // 移动电话
	private String qq; // QQ
	private int status; // 状态
	private int flag;
	private String code;
	private String verify_key; // 授权码
	private int id; // 会员号
	private int registerType; // 注册类型
	private String lasted_time; // 最后登录时间
	private int login_count; // 登录次数
	private String _userName;
	private String _password = ""; // 密码
	private String _createtime;
	private String _updatetime;
	private double _lat;
	private double _lon;
	// QQ登陆认证信息
	private String mOpenID;
	private String mAccessToken;
	/**
	 * Read back through getQQExpiresIn, whose name does not match setExpiresIn.
	 */
	private int mExpiresIn;
	private String _mUnionID;

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(String accessToken) {
		this.mAccessToken = accessToken;
	}

	public String getOpenID() {
		return mOpenID;
	}

	public void setOpenID(String openID) {
		this.mOpenID = openID;
	}

	public int getQQExpiresIn() {
		return mExpiresIn;
	}

	public void setExpiresIn(int expiresIn) {
		this.mExpiresIn = expiresIn;
	}

	public void setHeadIcon(String head_icon) {
		this.head_icon = head_icon;
	}

	public String getHeadIcon() {
		return head_icon;
	}

	public void setFirstName(String first_name) {
		this.first_name = first_name;
	}

	public String getFirstName() {
		return this.first_name;
	}

	public void setLastName(String laste_name) {
		this.laste_name = laste_name;
	}

	public String getLastName() {
		return this.laste_name;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getSex() {
		return this.sex;
	}

	/**
	 * 获取用户性别描述字符串，1为“女”，其它为“男”
	 */
	public String getSexTxt() {
		return (this.getSex() == 1) ? "女" : "男";
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getAge() {
		return this.age;
	}

	public void setUserName(String username) {
		_userName = username;
	}

	public String getUserName() {
		return _userName;
	}

	/**
	 * Fills the positional slots with toString, getActorLabel, login_count and a hint text; the
	 * default locale is used for the %3$d number. For user name li, role 2 and 3 logins, the
	 * result is 欢迎您：li老师,您是第3次登录； with nothing after the semicolon.
	 */
	public String getAlertMessage() {
		String format = "欢迎您：%1$s%2$s,您是第%3$d次登录；%4$s";
		String title = "请完善您的基本信息，以便得到更好的服务！";
		// Only a count above 1 blanks the hint, so a first login, and also a count of 0 on a fresh
		// object, still shows it.
		if (this.login_count > 1)
			title = "";
		return String.format(Locale.getDefault(), format, this.toString(), this.getActorLabel(), this.login_count,
				title);
	}

	/**
	 * 返回字符串：用户名或手机号码或邮箱
	 */
	@Override
	public String toString() {
		// Falls back in order: user name, phone, email, then the fixed anonymous label. Null and
		// empty are treated alike at each step, so a member with only an email returns that email.
		// getAlertMessage relies on this for its first slot.
		String user = _userName;
		if (user == null || user.equals("")) {
			user = this.tele;
		}
		if (user == null || user.equals(""))
			user = this.email;
		if (user == null || user.equals(""))
			user = "匿名会员";
		return user;
	};

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEmail() {
		return this.email;
	}

	public void setTele(String tele) {
		this.tele = tele;
	}

	public String getTele() {
		return this.tele;
	}

	public void setQQ(String qq) {
		this.qq = qq;
	}

	public String getQQ() {
		return this.qq;
	}

	public void setActorID(int actor_id) {
		this.actor_id = actor_id;
	}

	/**
	 * 角色号，1:学生，2：老师，3：家长
	 * 
	 * @return 角色号
	 */
	public int getActorID() {
		return this.actor_id;
	}

	/**
	 * 角色名
	 */
	public String getActorLabel() {
		// Starts with the student label, so role 1 and any unlisted number, such as 0 on a new
		// object, both give 同学.
		String actor_name = "同学";
		int actor_id = this.actor_id;
		switch (actor_id) {
		case 1:
			actor_name = "同学";
			break;
		case 2:
			actor_name = "老师";
			break;
		case 3:
			actor_name = "家长";
			break;
		}
		return actor_name;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return this.status;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getFlag() {
		return this.flag;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return this.code;
	}

	public void setVerifyKey(String verify_key) {
		this.verify_key = verify_key;
	}

	public String getVerifyKey() {
		return this.verify_key;
	}

	public void setID(int id) {
		this.id = id;
	}

	public int getID() {
		return this.id;
	}

	public void setRegisterType(int registerType) {
		this.registerType = registerType;
	}

	public int getRegisterType() {
		return this.registerType;
	}

	public void setLastedTime(String lasted_time) {
		this.lasted_time = lasted_time;
	}

	public String getLastedTime() {
		return this.lasted_time;
	}

	public void setLoginCount(int login_count) {
		this.login_count = login_count;
	}

	public int getLoginCount() {
		return this.login_count;
	}

	public String getPassword() {
		return _password;
	}

	public void setPassword(String password) {
		this._password = password;
	}

	public String getCreatetime() {
		return _createtime;
	}

	public void setCreatetime(String _createtime) {
		this._createtime = _createtime;
	}

	public String getUpdatetime() {
		return _updatetime;
	}

	public void setUpdatetime(String _updatetime) {
		this._updatetime = _updatetime;
	}

	public double getlat() {
		return _lat;
	}

	public void setlat(double _lat) {
		this._lat = _lat;
	}

	public double getlon() {
		return _lon;
	}

	public void setlon(double _lon) {
		this._lon = _lon;
	}

	public void setUnionID(String _mUnionID) {
		this._mUnionID = _mUnionID;
	}

	public String getUnionID() {
		return _mUnionID;
	}
}
