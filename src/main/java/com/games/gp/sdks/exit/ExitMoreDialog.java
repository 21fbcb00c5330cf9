/*
 * Dialog that builds, when constructed, a scrolling list of every promoted game from AdSDKApi, one
 * row per game with its icon and name. Tapping a row reports that game through CallPushEvent. An
 * optional reward tip heads the list.
 */
package com.games.gp.sdks.exit;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.mobigame.GameShowData;

// 应用墙：列出所有内推游戏的图标和名字，点击打开该游戏
public class ExitMoreDialog extends Dialog {

    public ExitMoreDialog(Activity activity, DialogInterface.OnDismissListener onDismiss) {
        super(activity);
        if (onDismiss != null) {
            setOnDismissListener(onDismiss);
        }
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        // 设置了奖励提示模板时显示在列表上方
        if (!"".equals(AdSDKApi.mGMGWallRewardTipFormat)) {
            TextView tip = new TextView(activity);
            // The format gets mGMGWallRwardBasicNum as its only argument, so a format with one %d
            // and a value of 10 shows that text with 10.
            tip.setText(String.format(AdSDKApi.mGMGWallRewardTipFormat, AdSDKApi.mGMGWallRwardBasicNum));
            list.addView(tip);
        }
        // Rows reflect the data when the dialog is constructed; games added later appear only in a
        // dialog built afterwards.
        for (final GameShowData data : AdSDKApi.getAllPushDatas()) {
            TextView item = new TextView(activity);
            item.setText(data.name);
            // The icon is decoded from the cached file that MobiGame wrote.
            item.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(activity.getResources(), data.iconPath), null, null, null);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 应用墙上报为位置 0
                    AdSDKApi.CallPushEvent(data.id, 0);
                }
            });
            list.addView(item);
        }
        ScrollView scroll = new ScrollView(activity);
        // A ScrollView takes one child, so all rows go into the vertical list first.
        scroll.addView(list);
        setContentView(scroll);
    }
}
