/*
 * Shows a post-detail action menu as a popup list pinned to the top-right corner below the status
 * bar. show builds the items for the given viewMode, wraps them in MenuAdapter inside an inflated
 * ListView and opens a focusable PopupWindow. A row tap passes that row's MenuItem to the caller's
 * listener and closes the popup. Callers tell actions apart by actionType, since labels for the
 * same action can differ.
 */
package com.evnotra.freezing.ui.bbs;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evnotra.freezing.R;
import com.evnotra.freezing.ui.base.AbsListAdapter;
import com.evnotra.freezing.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 内容详情菜单辅助类
 */
public class PostDetailTopMenuHelper {
    /**
     * Plain holder: label is the row text and actionType is the number, 1 to 5, assigned in
     * buildMenuItems.
     */
    public static class MenuItem {
        public String label;
        public int actionType;
    }

    /**
     * The popup is 180dp wide and as tall as its rows. With TOP and RIGHT gravity the x offset
     * counts from the right edge, so the popup sits 4dp in from the right and 4dp below the status
     * bar.
     */
    public static void show(final Activity activity, View parent, int viewMode, final OnMenuItemClick onItemClickListener) {
        // 加载菜单数据
        final MenuAdapter adapter = new MenuAdapter(activity, buildMenuItems(viewMode));
        // 加载容器布局
        View container = LayoutInflater.from(activity).inflate(R.layout.layout_listview, null);
        ListView listView = (ListView) container.findViewById(R.id.listview);
        listView.setAdapter(adapter);
        // 创建popwindow，并初始化
        final PopupWindow popupWindow = new PopupWindow();
        popupWindow.setBackgroundDrawable(new BitmapDrawable()); // 必须
        popupWindow.setOutsideTouchable(true); // 点击外部消失
        // Focusable together with outside-touchable lets a touch outside the popup or the back key
        // close it without choosing an item.
        popupWindow.setFocusable(true);
        popupWindow.setWidth(DensityUtil.dip2px(activity, 180.0f));
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(container);
        // 显示
        int margin = DensityUtil.dip2px(activity, 4.0f);
        popupWindow.showAtLocation(parent, Gravity.TOP | Gravity.RIGHT, margin, DensityUtil.getStatusBarHeight() + margin); // 位置

        // 事件监听
        // ListView Item点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
                // With a null listener a tap does nothing, not even dismiss; the popup then closes
                // only by an outside touch or back.
                if (null != onItemClickListener) {
                    onItemClickListener.onMenuItemClick(adapter.getItem(position));
                    popupWindow.dismiss();
                }
            }
        });
    }

    /**
     * Items always appear in this order: actionType 1, 2, 3, then the optional 4, then 5. Only
     * viewMode 1 or 5 adds the actionType 4 item; any other mode leaves it out.
     */
    private static List<MenuItem> buildMenuItems(int viewMode) {
        List<MenuItem> data = new ArrayList<MenuItem>();
        MenuItem share = new MenuItem();
        share.actionType = 1;
        share.label = "分享";
        data.add(share);

        MenuItem favorite = new MenuItem();
        favorite.actionType = 2;
        favorite.label = "收藏";
        data.add(favorite);

        MenuItem toFloor = new MenuItem();
        toFloor.actionType = 3;
        toFloor.label = "楼层直达";
        data.add(toFloor);

        // Modes 1 and 5 both add actionType 4 and differ only in the label, so the listener gets
        // the same number for either direction.
        if (1 == viewMode) {
            MenuItem order = new MenuItem();
            order.actionType = 4;
            order.label = "倒序浏览";
            data.add(order);
        } else if (5 == viewMode) {
            MenuItem order = new MenuItem();
            order.actionType = 4;
            order.label = "顺序浏览";
            data.add(order);
        }

        MenuItem copyLink = new MenuItem();
        copyLink.actionType = 5;
        copyLink.label = "复制帖子链接";
        data.add(copyLink);

        return data;
    }

    /**
     * Reuses convertView when the list hands one back and only rewrites the label, so a recycled
     * row shows the right text.
     */
    private static class MenuAdapter extends AbsListAdapter<MenuItem> {

        public MenuAdapter(Context context, List<MenuItem> data) {
            super(context, data);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.layout_text, parent, false);
            }
            MenuItem item = listData.get(position);
            ((TextView) convertView.findViewById(R.id.text_name)).setText(item.label);
            return convertView;
        }
    }


    /**
     * Called with the tapped item just before the popup is dismissed.
     */
    public interface OnMenuItemClick {
        public void onMenuItemClick(MenuItem item);
    }
}
