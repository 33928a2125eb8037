/*
 * Drop-down menu dialog that lists strings and reports the tapped item. showMenu builds it with an
 * 8 dp top padding and a 15 dp horizontal window offset, adds the items, sets the listener and
 * shows it. The adapter wraps the menuItems list when onCreate runs, so items are added before the
 * first show. Tapping an item dismisses the dialog and reports its text. A touch that reaches the
 * dialog, a printing key or the back key cancels the menu.
 */
package com.evnotra.freezing.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evnotra.freezing.R;
import com.evnotra.freezing.util.DensityUtil;

import java.util.ArrayList;
import java.util.Collections;

public class NewMenuDialog extends Dialog {
    private Context context;
    /**
     * Pixel value used as the top padding of the root layout.
     */
    private int topPadding;
    private ArrayList<String> menuItems;
    /**
     * Used only as the inflate parent for layout parameters; the view is not attached to it.
     */
    private ViewGroup parentView;

    /**
     * May stay null, in which case a tap only dismisses the menu.
     */
    OnMenuDialogItemClickListening itemClickListener = null;

    public interface OnMenuDialogItemClickListening {

        public void onMenuItemClick(String item);

    }

    public NewMenuDialog(Context context, int top, ViewGroup parentView) {
        super(context, R.style.Theme_SelectSearchSource2);
        this.context = context;
        this.topPadding = top;
        this.parentView = parentView;
        menuItems = new ArrayList<>(4);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated against parentView without attaching, then set as the dialog's content.
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.l_new_menu_dialog, parentView, false));
        initViews();
    }

    private void initViews() {
        ListView lv1 = (ListView) findViewById(R.id.lv1);
        lv1.setAdapter(new ArrayAdapter<String>(context,
                R.layout.l_new_menu_dialog_item, menuItems));
        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismisses first, then reports the item's toString so the listener receives the
                // shown text.
                dismiss();
                if (itemClickListener != null) {
                    itemClickListener.onMenuItemClick(parent.getItemAtPosition(position).toString());
                }
            }
        });
        RelativeLayout rl_dialog = (RelativeLayout) findViewById(R.id.rl_dialog);
        rl_dialog.setPadding(0, topPadding, 0, 0);
    }

    /**
     * A null array is ignored; items are appended in order and duplicates are kept.
     */
    public void addMenuItems(String[] items) {
        if (items != null) {
            Collections.addAll(menuItems, items);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no view consumed reach here, and any press-down cancels the menu and
        // consumes the event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            cancel();
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The framework handles the key first; if it does not, a printing key cancels the menu and
        // every other key is left unhandled.
        if (super.onKeyDown(keyCode, event)) {
            return true;
        } else if (event.isPrintingKey()) {
            cancel();
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back cancels rather than only dismissing, so any cancel listener also runs.
        cancel();
    }

    /**
     * 展示下拉框
     */
    public static NewMenuDialog showMenu(Activity context,
                                         OnMenuDialogItemClickListening listener, ViewGroup parentView,
                                         String... menuItem) {
        // Converted from dp so the padding matches across screen densities.
        int top = DensityUtil.dip2px(context, 8);
        NewMenuDialog menu = new NewMenuDialog(context, top, parentView);
        menu.addMenuItems(menuItem);
        Window dialogWindow = menu.getWindow();
        // A fresh set of parameters replaces the window's attributes, with x set to a 15 dp
        // offset.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.x = DensityUtil.dip2px(context, 15);
        dialogWindow.setAttributes(params);

        menu.setItemClickListener(listener);
        // The calling Activity becomes the owner before show, and the shown menu is returned so
        // the caller can dismiss it.
        menu.setOwnerActivity(context);
        menu.show();
        return menu;
    }

    public void setItemClickListener(OnMenuDialogItemClickListening itemclick) {
        this.itemClickListener = itemclick;
    }
}
