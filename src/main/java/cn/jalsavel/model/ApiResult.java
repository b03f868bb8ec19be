/*
 * Response wrapper: isSuccess holds only when statusCode equals 8, and result is read through
 * getData or getList according to its runtime kind.
 */
package cn.jalsavel.model;

import java.util.List;
import java.util.Map;

/**
 * 接口返回结果：状态码8为成功，result为对象或集合
 */
public class ApiResult {

	public static final int STATUS_SUCCESS = 8;

	private int statusCode;

	private String msg;

	private Object result;

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	public boolean isSuccess() {
		return statusCode == STATUS_SUCCESS;
	}

	public int getCode() {
		return statusCode;
	}

	public String getMessage() {
		return msg;
	}

	/**
	 * 对象结果，不是对象时为null
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> getData() {
		// Returns null rather than throwing when result is a List, some other object or null.
		return result instanceof Map ? (Map<String, Object>) result : null;
	}

	/**
	 * 集合结果，不是集合时为null
	 */
	@SuppressWarnings("unchecked")
	public <T> List<T> getList() {
		// The element type is not checked, so a wrong T only fails when an element is used.
		return result instanceof List ? (List<T>) result : null;
	}

	@Override
	public String toString() {
		return "ApiResult{statusCode=" + statusCode + ", msg=" + msg + ", result=" + result + "}";
	}
}
