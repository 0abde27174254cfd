/*
 * Gift screen that shows a QR code, copies an account name to the clipboard when created, and
 * launches an external messaging app. A long press on the code and the main button both call
 * goWechat. While the gift is unclaimed, goWechat marks it claimed and hides two floating badges.
 * Leaving through onBack or the return button finishes a login passed in the arguments, such as
 * the bundle FastLoginStage builds, and then exits.
 */
package com.tellano.ui.origin;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.tellano.engine.controller.TellanoController;
import com.tellano.ui.views.FloatView;
import com.tellano.utils.ResourcesUtil;

/**
 * 领取礼包界面
 */

public class GetGiftStage extends Stage {

    /**
     * The claim flag is saved before the launch, so it stays set even when the app is not
     * installed; later calls skip straight to the launch.
     */
    public void goWechat() {
        if (!TellanoController.getInstance().getUserInfoCache().getClickGetGift()) {
            TellanoController.getInstance().getUserInfoCache().saveClickGetGift(true);
            FloatView.tellanoBadge.hide(false);
            FloatView.giftBadge.hide(false);
        }
        try {
            //前往微信
            Intent intent = new Intent(Intent.ACTION_MAIN);
            // Explicit launcher component of package com.tencent.mm started in a new task; if no
            // such activity exists, startActivity throws ActivityNotFoundException and a long
            // toast is shown instead.
            ComponentName wechatLauncher = new ComponentName("com.tencent.mm","com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(wechatLauncher);
            startActivity(intent);
        }
        catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), "检查到您手机没有安装微信，请安装后使用该功能", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onBack()
    {
        // With no arguments or no loginType nothing is reported and the stage just exits; missing
        // keys such as tpName come back as null and are passed on as null.
        Bundle bundle = getArguments();
        if (null != bundle) {
            String loginType = bundle.getString("loginType");
            if (loginType != null) {
                String userId = bundle.getString("userId");
                String displayName = bundle.getString("displayName");
                String loginToken = bundle.getString("loginToken");
                String userType = bundle.getString("userType");
                String tpName = bundle.getString("tpName");
                String tpUserId = bundle.getString("tpUserId");
                TellanoController.getInstance().notifyLoginSuccess(loginType, userId, displayName, loginToken, userType, tpName, tpUserId);
            }
        }
        requestExit(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourcesUtil.getLayoutId(getActivity(), "sevenga_fragment_get_gift"), null);

        ImageView qrcodeImageView = (ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "qrcode"));

        qrcodeImageView.setOnLongClickListener(
                new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        goWechat();
                        // Returning true consumes the long press so no click follows it.
                        return true;
                    }
                }
        );

        // 前往微信
        view.findViewById(ResourcesUtil.getId(getActivity(), "register_register_btn")).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        goWechat();
                    }
                });
        // 返回上一页
        view.findViewById(ResourcesUtil.getId(getActivity(), "register_return_btn")).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBack();
                    }
                });

        //复制公众号名到剪贴板
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // 创建普通字符型ClipData

        ClipData clipData = ClipData.newPlainText("Label", "example_game");
        // 将ClipData内容放到系统剪贴板里。
        clipboard.setPrimaryClip(clipData);
        // The clipboard is overwritten every time this view is created, before any button press.
        Toast.makeText(this.getContext(), "微信号已成功复制到粘贴板，请在微信中搜索并关注公众号示例游戏或者example_game", Toast.LENGTH_LONG).show();

        return view;
    }
}
