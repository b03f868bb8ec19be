/*
 * Shows the answer to one help question, chosen by the "title" extra sent from HelpActivity.
 * onCreate reads the extra before building the title bar. showContent then uses it as the heading
 * and matches it against twelve fixed question strings to fill the content view.
 */
package com.sk.weichat.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;

public class HelpDetailsActivity extends BaseActivity {

    /**
     * Question text taken from the intent; it serves both as the heading and as the switch key in
     * showContent.
     */
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_details);

        Intent intent = getIntent();
        // Must be read before showContent runs, since that method depends on it.
        title = intent.getStringExtra("title");

        getSupportActionBar().hide();

        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView mTitle = findViewById(R.id.tv_title_center);
        // The top bar always shows the same fixed caption; the specific question appears
        // separately in the title view.
        mTitle.setText("常见问题详情");

        showContent();
    }

    private void showContent() {
        TextView tvTitle = findViewById(R.id.title);
        tvTitle.setText(title);
        TextView content = findViewById(R.id.content);
        // Matching is exact string equality, including full-width brackets such as those in the
        // wallet-details case. A title that matches no case leaves the content view as the layout
        // defines it.
        switch (title) {
            case "如何发红包":
                content.setText("云聊支持单聊和群聊红包，在聊天界面点击右下角+号，再点击【发红包】即可开始给好友或群发红包（初次发红包需要实名认证、绑定银行卡、设置支付密码）");
                break;
            case "如何提现":
                content.setText("点击【我的】-【我的钱包】-【提现】输入提现金额-选择提现至银行卡-输入支付密码即可提现成功");
                break;
            case "如何充值":
                content.setText("点击【我的】-【我的钱包】-【充值】选择或输入充值金额-输入支付密码即可充值");
                break;
            case "银行卡绑定":
                content.setText("打开云聊进入【我的】界面，点击【我的钱包】——【我的银行卡】即可添加银行卡");
                break;
            case "转账异常":
                content.setText("您好，未领取的转账会超过24小时后自动退回至您的账户");
                break;
            case "提现到账":
                content.setText("提现资金一般都是即时到账的（最迟2小时内到账）如果提现资金没有超时还未到账，可以下载银行发卡行app查询入账明细即可看到入账情况");
                break;
            case "如何建群":
                content.setText("点击右上角+号-【创建群聊】，选择需要邀请的群员，点击完成即可创建群聊");
                break;
            case "下载链接":
                content.setText("云聊下载链接：http://www.download.example/，您也可以在手机应用商店搜索云聊可以直接下载的，苹果安卓手机都一样哦~");
                break;
            case "添加好友":
                content.setText("点击【消息】界面或【通讯录】界面右上角+号，可通过手机号、云聊号或二维码添加对方为好友");
                break;
            case "关于卡顿":
                content.setText("打开软件个人中心点击设置，点清除缓存按钮即可解决，清除缓存不影响聊天记录、图片等重要信息");
                break;
            case "零钱（红包）明细":
                content.setText("进入【我的】-【我的钱包】点击【账单】或【红包记录】即可查看账单明细");
                break;
            case "发朋友圈":
                content.setText("点击朋友圈界面悬浮【发布】按钮，输入文字、图片或视频后即可发布");
                break;

        }

    }
}
