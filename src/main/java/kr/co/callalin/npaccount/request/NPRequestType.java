package kr.co.callalin.npaccount.request;

/**
 * Each request the account library makes; its code is the requestTag of the request's result
 * and its name the path the server answers it on.
 */
public enum NPRequestType {
	LoginAccount(1), LoginFacebook(2), LoginGuest(3), LoginNaver(4), LoginKakao(5),
	GetUserInfo(10), GetFriends(11), Logout(12), UnregisterService(13), GetLoginType(14),
	GetServiceInfo(15), RegisterPush(16), UnregisterPush(17),
	GetBannerList(20), RegisterCoupon(21), GetNexonSN(22),
	PostFacebook(30), PostImageFacebook(31);

	public static final int LOGIN_TYPE_ACCOUNT = 1;
	public static final int LOGIN_TYPE_FACEBOOK = 101;
	public static final int LOGIN_TYPE_NAVER = 201;
	public static final int LOGIN_TYPE_KAKAO = 301;
	public static final int LOGIN_TYPE_GUEST = 9999;

	private final int code;

	NPRequestType(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public static NPRequestType fromLoginType(int loginType) {
		switch (loginType) {
		case LOGIN_TYPE_ACCOUNT:
			return LoginAccount;
		case LOGIN_TYPE_FACEBOOK:
			return LoginFacebook;
		case LOGIN_TYPE_NAVER:
			return LoginNaver;
		case LOGIN_TYPE_KAKAO:
			return LoginKakao;
		case LOGIN_TYPE_GUEST:
			return LoginGuest;
		default:
			return null;
		}
	}

	/**
	 * The code of the login request for a login type, or 0 for an unknown type.
	 */
	public static int getCodeFromLoginType(int loginType) {
		NPRequestType type = fromLoginType(loginType);
		return type == null ? 0 : type.getCode();
	}
}
