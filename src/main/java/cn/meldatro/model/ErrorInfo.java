package cn.meldatro.model;

import java.util.HashMap;

/**
 * Each instance fills its own code-to-message table in the constructor.
 */
public class ErrorInfo {

	final HashMap<Object, Object> map = new HashMap<>();
	private CharSequence _error;
	private int _code;

	public ErrorInfo(String error, int code) {
		_error = error;
		_code = code;
		map.put(100001, "该账号未注册，请先注册后登录");
		map.put(100002, "账号和密码不正确，请确认后再试！");
		map.put(500500, "服务器程序内部错误，信息已经报告！");
		map.put(500001, "服务器端返回数据格式错误！");
	}

	/**
	 * Code-only form; the stored error text is "".
	 */
	public ErrorInfo(int errorNo) {
		this("", errorNo);
	}

	/**
	 * int code is boxed to Integer, matching the keys put above; a Long key would not match.
	 * A code not in the table gives the stored error text.
	 */
	public CharSequence getMessage(int code) {
		Object message = map.get(code);
		return message == null ? _error : message.toString();
	}

	public void setError(CharSequence _error) {
		this._error = _error;
	}

	public int getCode() {
		return _code;
	}

	public void setCode(int _code) {
		this._code = _code;
	}
}
