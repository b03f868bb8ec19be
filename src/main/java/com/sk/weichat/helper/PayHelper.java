/*
 * Collects a payment password through PayPasswordVerifyDialog and signs request parameters with
 * it. inputPayPassword closes the dialog and then passes the entered password to OnPassword.
 * securePay adds a Unix-seconds time and a hex HMAC-SHA256 secret to the caller's params, then
 * passes them and the raw signature bytes to OnSigned. Any exception while signing goes to
 * OnError, and OnSigned is then not called.
 */
package com.sk.weichat.helper;

import android.content.Context;

import com.sk.weichat.ui.message.PayPasswordVerifyDialog;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 支付密码：输入，及用支付密码给请求签名(服务器用其保存的支付密码验证)
 */
public class PayHelper {

    public static void inputPayPassword(Context context, String action, String money, final OnPassword onPassword) {
        final PayPasswordVerifyDialog dialog = new PayPasswordVerifyDialog(context);
        dialog.setAction(action);
        dialog.setMoney(money);
        dialog.setOnInputFinishListener(new PayPasswordVerifyDialog.OnInputFinishListener() {
            @Override
            public void onInputFinish(String password) {
                // The dialog is already closed when the listener receives the password.
                dialog.dismiss();
                onPassword.onPassword(password);
            }
        });
        dialog.show();
    }

    /**
     * params加上time和secret：secret为以支付密码为密钥对 data+time 的 HmacSHA256(十六进制)
     */
    @SuppressWarnings("unchecked")
    public static void securePay(Context context, String payPassword, Map params, String data, OnError onError, OnSigned onSigned) {
        byte[] signature;
        try {
            // Whole seconds since the epoch; for example, 1234567 ms becomes "1234". The same
            // string is both signed and sent, so the two always match.
            String time = String.valueOf(System.currentTimeMillis() / 1000);
            Mac mac = Mac.getInstance("HmacSHA256");
            // The key is the password's UTF-8 bytes. A null password throws inside the try and
            // ends in onError.
            mac.init(new SecretKeySpec(payPassword.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            // The data is signed with time appended directly after it, with no separator, so the
            // verifying side must join them the same way.
            signature = mac.doFinal((data + time).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : signature) {
                // Each byte becomes two lowercase hex digits, giving 64 characters for the 32-byte
                // MAC. %02x prints a negative byte as its unsigned value; for example, -1 gives
                // "ff".
                hex.append(String.format("%02x", b));
            }
            // params is changed in place, and the caller's map carries the new entries. An
            // exception from put, such as on an unmodifiable map, also goes to onError.
            params.put("time", time);
            params.put("secret", hex.toString());
        } catch (Exception e) {
            onError.onError(e);
            return;
        }
        // This call is outside the try, so an exception thrown by onSigned reaches the caller
        // instead of onError.
        onSigned.onSigned(params, signature);
    }

    public interface OnPassword {
        void onPassword(String password);
    }

    public interface OnError {
        void onError(Throwable e);
    }

    public interface OnSigned {
        void onSigned(Map params, byte[] signature);
    }
}
