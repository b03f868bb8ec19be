/*
 * Shows a money transfer card and, on tap, loads the transfer's details from the server before
 * opening the detail screen. bindMessage sets the received state from the file size, the
 * description, and an amount formatted to two decimals. Taps on warpView go to
 * BaseChatHolder.onClick; onBodyClick calls requestTransferDetail, whose callback passes the
 * result to handleResult, which opens TransferMoneyDetailActivity or shows the server message.
 */
package com.sk.weichat.view.chatHolder;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.sk.weichat.R;
import com.sk.weichat.bean.Transfer;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.pay.TransferMoneyDetailActivity;
import com.sk.weichat.ui.base.AppConfig;
import com.sk.weichat.util.ToastUtils;
import com.sk.weichat.view.SafeClickListener;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
import com.xuan.xuanhttplibrary.okhttp.result.Result;

import java.text.DecimalFormat;
import java.util.HashMap;

import okhttp3.Call;

class TransferHolder extends BaseChatHolder {

    TextView moneyText;
    TextView descText;
    private TextView receivedText;

    @Override
    public void bindViews(View parent) {
        descText = parent.findViewById(R.id.chat_text_desc);
        moneyText = parent.findViewById(R.id.chat_text_money);
        warpView = parent.findViewById(R.id.chat_warp_view);
        receivedText = parent.findViewById(R.id.had_shou);
    }

    @Override
    public void bindMessage(ChatMessage message) {

        // A file size of 2 dims the card to 0.6 alpha and shows the label, with a different text
        // for the sender and the receiver.
        if (message.getFileSize() == 2) {
            warpView.setAlpha(0.6f);
            if (message.getFromUserId().equals(loginUserId)) {
                receivedText.setVisibility(View.VISIBLE);
                receivedText.setText("已收款");
            } else {
                receivedText.setVisibility(View.VISIBLE);
                receivedText.setText("已被领取");
            }

        } else {
            // Every other value restores full alpha and hides the label, since a view bound
            // earlier may have been dimmed.
            warpView.setAlpha(1);
            receivedText.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(message.getFilePath())) {
            if (message.getFromUserId().equals(loginUserId)) {
                if (FriendDao.getInstance().getFriend(loginUserId, message.getToUserId()) != null) {
                    descText.setText("星河转账");
                }
            } else {
                descText.setText("星河转账");
            }
        } else {
            if (message.getFilePath().equals("转账给你") && message.getFromUserId().equals(loginUserId)) {
                descText.setText("星河转账");
            } else {
                if (FriendDao.getInstance().getFriend(loginUserId, message.getFromUserId()) != null) {
                    descText.setText("星河转账");
                }
            }
        }
        descText.setText("星河转账");
        // Amounts with a dot are parsed and formatted with "#.00", for example 12.5 gives "12.50".
        if (message.getContent().contains(".")) {
            Double money = Double.valueOf(message.getContent());
            DecimalFormat decimalFormat = new DecimalFormat("#.00");
            Log.d("转账金额", decimalFormat.format(money));
            // "#.00" prints no digit before the point for amounts under 1, so 0.5 gives ".50" and
            // a "0" is prefixed to make "0.50".
            if (money >= 1) {
                moneyText.setText(decimalFormat.format(money) + getString(R.string.rmb));
            } else {
                moneyText.setText("0" + decimalFormat.format(money) + getString(R.string.rmb));
            }
        } else {
            // Amounts without a dot get ".00" appended as text, so "8" shows as "8.00".
            moneyText.setText(message.getContent() + ".00" + getString(R.string.rmb));
        }

        warpView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                TransferHolder.super.onClick(v);
            }
        });
    }

    @Override
    protected void onBodyClick(View body) {
        requestTransferDetail();
    }

    /**
     * GET request carrying the access token and the transfer id taken from the message's object
     * id; a transport error shows the network error toast.
     */
    private void requestTransferDetail() {
        String accessToken = AppConfig.getLoginUser(context).accessToken;
        String transferId = message.getObjectId();
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("id", transferId);
        HttpUtils.get().url(AppConfig.getUrlConfig(context).transferDetailUrl)
                .params(params)
                .build()
                .execute(new BaseCallback<Transfer>(Transfer.class) {

                    @Override
                    public void onResponse(ObjectResult<Transfer> result) {
                        handleResult(result);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtils.showNetworkError(context);
                    }
                });
    }

    private void handleResult(ObjectResult<Transfer> result) {
        // Besides success, two other result codes also open the detail screen, as long as data is
        // present; the packet id and the detail serialised to JSON go along as extras.
        if ((result.getResultCode() == Result.CODE_SUCCESS || result.getResultCode() == 100301 || result.getResultCode() == 100302) && result.getData() != null) {
            Intent intent = new Intent(context, TransferMoneyDetailActivity.class);
            intent.putExtra("messageId", message.getPacketId());
            intent.putExtra("transfer_detail", JSON.toJSONString(result.getData()));
            context.startActivity(intent);
        } else {
            Toast.makeText(context, result.getResultMsg(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public boolean isReplyable() {
        // Transfer cards cannot be replied to.
        return false;
    }

    @Override
    public int getLayoutRes(boolean isMine) {
        return (isMine) ? R.layout.chat_from_item_transfer : R.layout.chat_to_item_transfer;
    }
}
