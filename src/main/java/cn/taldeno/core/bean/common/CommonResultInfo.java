package cn.taldeno.core.bean.common;

/**
 * Result code and message of a CommonAsyncTask call; result 1 means success.
 */
public class CommonResultInfo {

	private int result;
	private String msg;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
