/*
 * Base of the parsed responses, holding resultCode and resultMsg. checkSuccess compares the code
 * with CODE_SUCCESS and shows resultMsg as a toast when it fails.
 */
package com.xuan.xuanhttplibrary.okhttp.result;

import android.content.Context;

import com.sk.weichat.util.ToastUtils;

/**
 * 服务器返回：{"resultCode":1,"resultMsg":"","data":...}，1为成功
 */
public class Result {

    public static final int CODE_SUCCESS = 1;

    private int resultCode;

    private String resultMsg;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    /**
     * 成功返回true，否则提示resultMsg
     */
    public static boolean checkSuccess(Context context, Result result) {
        if (result != null && result.getResultCode() == CODE_SUCCESS) {
            return true;
        }
        // A null result also ends here and shows a toast with null text; a code left at its
        // default 0 counts as a failure.
        ToastUtils.showToast(context, result == null ? null : result.getResultMsg());
        return false;
    }
}
