/*
 * Shows the account-and-password login dialog. It fills the username with the first saved account,
 * offers a dropdown of saved accounts, and once the user types "@" it shows email completions
 * built from emailDomains. The username watcher, the focus listeners and the row delete buttons
 * all change one shared list that MyLoginListAdapter displays, so each change to it is followed by
 * notifyDataSetChanged. Saved accounts are read from PreferenceManager as one comma-separated
 * string. Logging in with both fields filled saves the name and hands the credentials to the
 * hosting activity, which the casts require to be a LoginMainActivity.
 */
package com.evnotra.freezing.ui.login;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnotra.freezing.R;
import com.evnotra.freezing.http.ApiUrls;
import com.evnotra.freezing.ui.other.CommonActivity;
import com.evnotra.freezing.util.BaseTextWatcher;
import com.evnotra.freezing.util.CommonUtils;
import com.evnotra.freezing.util.NetworkUtil;
import com.evnotra.freezing.util.PreferenceManager;
import com.evnotra.freezing.util.TextSpanUtils;
import com.evnotra.freezing.util.ViewUtil;
import com.evnotra.freezing.widget.dialog.ConfirmDialogFragment;

import java.util.ArrayList;
import java.util.Collections;

public class LoginEvnotraDialogFragment extends DialogFragment implements DialogInterface.OnKeyListener, View.OnClickListener {

  private PreferenceManager userStorage;
  private EditText userNameEdit;
  private EditText passwordEdit;
  private ImageButton dropdownButton;
  private ImageButton deleteButton;
  private ListView accountListView;
  private View occupyView;
  private boolean passwordVisible = false;
  private static boolean dropdownShowing;
  // 0：无焦点   1：用户名   2：密码
  private int focusState = 0;

  /**
   * Position in the dropdown list of the last tapped row, reset to -1 when the username is
   * cleared; being static, it is shared by every instance of the dialog.
   */
  public static int selectedIndex = -1;

  private static final String[] emailDomains = { "163.com", "126.com", "qq.com" };
  /**
   * Holds the completions built the last time the username ended with "@"; the contains-"@" branch
   * filters only these, and the slots stay null until the first "@" is typed, which is why that
   * filter checks for empty entries.
   */
  private String[] suggestedEmails = new String[emailDomains.length];

  private MyLoginListAdapter accountAdapter;

  /**
   * Set by the clear button so the watcher skips the setText("") it triggers; otherwise the empty
   * text would reach the watcher's last branch and empty the shared list of saved accounts.
   */
  private boolean skipNextTextChange = false;

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    Dialog dialog = new Dialog(getActivity(), R.style.animdialog1);
    dialog.setContentView(R.layout.l_login_evnotra);
    // With the dialog not cancelable, the back key is handled in onKey instead of closing the
    // dialog.
    setCancelable(false);

    ViewUtil.findViewAndSetClick(dialog, R.id.tv_login_suggest, this);
    ViewUtil.findViewAndSetClick(dialog, R.id.btn_login_cancle, this);
    ViewUtil.findViewAndSetClick(dialog, R.id.login_show_password, this);
    ViewUtil.findViewAndSetClick(dialog, R.id.login_forget_password, this);
    ViewUtil.findViewAndSetClick(dialog, R.id.login_login, this);
    ViewUtil.findViewAndSetClick(dialog, R.id.login_phone, this);

    userNameEdit = ViewUtil.findView(dialog, R.id.editText_login_1);
    passwordEdit = ViewUtil.findView(dialog, R.id.editText_login_2);
    dropdownButton = ViewUtil.findViewAndSetClick(dialog, R.id.button_login_1, this);
    accountListView = ViewUtil.findView(dialog, R.id.login_list);
    deleteButton = ViewUtil.findViewAndSetClick(dialog, R.id.delete_button_edit, this);
    occupyView = ViewUtil.findView(dialog, R.id.login_occupy);

    userStorage = PreferenceManager.getInstance();
    // 载入保存过的用户信息
    ArrayList<String> userNameList = new ArrayList<>();
    // The same list instance goes to the adapter and to every listener below, so their clear and
    // add calls change what the dropdown shows.
    loadSavedAccounts(userNameList);
    if (userNameList.size() > 0) {
      userNameEdit.setText(userNameList.get(0));
    }


    if (userNameList.size() <= 0) {
      deleteButton.setVisibility(View.GONE);
    }

    String[] listKey = new String[] { "userName", "deletButton" };
    // The adapter reads only the id array: to[0] is the row's name text and to[1] its delete
    // button.
    accountAdapter = new MyLoginListAdapter(getActivity(), userNameList, R.layout.login_edittext_list_item, listKey,
        new int[] { R.id.login_user, R.id.login_deleteButton });
    accountListView.setAdapter(accountAdapter);
    accountListView.setOnItemClickListener((parent, view, position, id) -> onAccountSelected(userNameList, parent, view, position, id));

    // 为用户名输入框设置事件监听
    addUserNameWatcher(userNameList);

    passwordEdit.setOnFocusChangeListener((view, hasFocus) -> onPasswordFocusChanged(view, hasFocus));

    dialog.setOnKeyListener(this);
    return dialog;
  }

  /**
   * Setting the text runs the watcher, which may clear or filter the shared list; moving focus to
   * the password then makes the username lose focus, and that handler reloads the saved accounts.
   */
  private void onAccountSelected(ArrayList userNameList, AdapterView<?> parent, View view, int position, long id) {
    userNameEdit.setText((String) userNameList.get(position));
    selectedIndex = position;
    accountListView.setVisibility(View.GONE);
    dropdownButton.setBackgroundResource(R.drawable.pulldown_nor);
    passwordEdit.requestFocus();
  }

  private void onPasswordFocusChanged(View view, boolean hasFocus) {
    // Values follow the codes noted on focusState; onKey reads them to pick the field whose
    // keyboard to hide.
    focusState = hasFocus ? 2 : 0;
  }

  private void addUserNameWatcher(ArrayList userNameList) {
    userNameEdit.addTextChangedListener(new BaseTextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
        if (skipNextTextChange) {
          skipNextTextChange = false;
          return;
        }

        // The list is made visible first, and the branches below hide it again when they have
        // nothing to show.
        accountListView.setVisibility(View.VISIBLE);
        String string = s.toString();
        deleteButton.setVisibility(TextUtils.isEmpty(string) ? View.GONE : View.VISIBLE);
        if (string.endsWith("@")) {

          if (TextUtils.isEmpty(string)) {
            return;
          }

          userNameList.clear();
          for (int i = 0; i < emailDomains.length; i++) {
            suggestedEmails[i] = string + emailDomains[i];
            userNameList.add(suggestedEmails[i]);
          }

          accountAdapter.notifyDataSetChanged();
        } else if (string.contains("@")) {
          userNameList.clear();
          for (String email : suggestedEmails) {
            if (!TextUtils.isEmpty(email) && email.contains(string)) {
              userNameList.add(email);
            }
          }

          if (userNameList.size() > 0) {
            accountAdapter.notifyDataSetChanged();
          } else {
            accountListView.setVisibility(View.GONE);
          }
        } else {
          // Without "@" the list is emptied, so saved accounts drop out of the dropdown until the
          // username loses focus and they are reloaded.
          userNameList.clear();
          accountListView.setVisibility(View.GONE);
          accountAdapter.notifyDataSetChanged();
        }
      }
    });

    userNameEdit.setOnFocusChangeListener((view, hasFocus) -> onUserNameFocusChanged(userNameList, view, hasFocus));
  }

  /**
   * Losing focus reloads the shared list from storage, which discards any email suggestions;
   * gaining focus brings back the clear button when the field has text.
   */
  private void onUserNameFocusChanged(ArrayList userNameList, View view, boolean hasFocus) {
    if (!hasFocus) {
      loadSavedAccounts(userNameList);
      accountAdapter.notifyDataSetChanged();
      focusState = 0;
      accountListView.setVisibility(View.GONE);
    } else {
      focusState = 1;
      if (!TextUtils.isEmpty(userNameEdit.getText().toString())) {
        deleteButton.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Focus is moved to the placeholder view first so the field does not keep it; the return value
   * is whether the input method was active for the anchor before hiding.
   */
  protected boolean hideKeyboard(View anchor) {
    occupyView.requestFocus();
    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    boolean active = imm.isActive(anchor);
    imm.hideSoftInputFromWindow(anchor.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    anchor.clearFocus();
    return active;
  }

  /**
   * Replaces the contents of output with the stored names split on commas; a null or empty string
   * leaves it empty. Example: "a,b" gives [a, b].
   */
  private void loadSavedAccounts(ArrayList<String> output) {
    output.clear();
    String names = userStorage.getHistoryUserNames();
    if (!TextUtils.isEmpty(names)) {
      Collections.addAll(output, names.split(","));
    }
  }

  // 开启/关闭密码明文显示
  private void togglePasswordVisibility(View view, boolean showPassword) {
    // Called with the already toggled flag, so each tap switches both the icon and the input type
    // between visible and masked text, then puts the cursor after the last character.
    view.setBackgroundResource(showPassword ? R.drawable.sign_btn_pswhide : R.drawable.sign_btn_pswshow);
    passwordEdit.setInputType(showPassword ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    passwordEdit.setSelection(passwordEdit.getText().length());
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_login_cancle:
        this.dismiss();
        break;
      case R.id.tv_login_suggest:
        // 推荐改用微信登录
        this.dismiss();
        ((LoginMainActivity) getActivity()).wechatLogin();
        break;
      case R.id.button_login_1:
        if (accountListView.getVisibility() == View.VISIBLE) { // 如果是打开状态就收起来
          dropdownShowing = false;
          dropdownButton.setBackgroundResource(R.drawable.pulldown_nor);
          accountListView.setVisibility(View.GONE);
        } else {
          // The dropdown shows whatever the shared list holds at this moment: saved accounts,
          // suggestions, or nothing.
          dropdownShowing = true;
          dropdownButton.setBackgroundResource(R.drawable.pulldown_pull);
          accountListView.setVisibility(View.VISIBLE);
        }
        break;
      case R.id.delete_button_edit:
        // The flag must be set before setText so that the watcher consumes it on exactly this
        // change.
        skipNextTextChange = true;
        userNameEdit.setText("");
        selectedIndex = -1;
        deleteButton.setVisibility(View.GONE);
        break;
      case R.id.login_show_password:
        passwordVisible = !passwordVisible;
        togglePasswordVisibility(v, passwordVisible);
        break;
      case R.id.login_forget_password:
        Intent forgetIntent = new Intent(getActivity(), FindMyPassWordActivity.class);
        forgetIntent.putExtra("userName", TextSpanUtils.nullToEmpty(userNameEdit.getText().toString()));
        startActivity(forgetIntent);
        break;
      case R.id.login_login:
        // While offline the tap ends with a toast; doLogin runs only when a network is available.
        if (!NetworkUtil.isNetworkAvailable(getActivity())) {

          Toast.makeText(getActivity(), R.string.error_get_data, Toast.LENGTH_SHORT).show();
          return;
        }
        doLogin();
        break;
      case R.id.login_phone:
        CommonActivity.startUrl(getActivity(), ApiUrls.registerUrl);
        break;
      default:
        break;
    }
  }

  private void doLogin() {


    // Both fields must be non-empty; otherwise a notice dialog appears and nothing is saved or
    // sent.
    if (!TextUtils.isEmpty(userNameEdit.getText().toString()) && !TextUtils.isEmpty(passwordEdit.getText().toString())) {

      // The name is saved to history before the request starts, so it is kept whatever the login
      // result is; the type value 3 is passed through to LoginMainActivity.
      userStorage.saveHistoryUserName(userNameEdit.getText().toString(), false);
      ((LoginMainActivity) getActivity()).loginWithCredentials(userNameEdit.getText().toString(), passwordEdit.getText().toString(),
          3);
    } else {
      // The notice dialog's confirm button only closes the notice and leaves the login dialog
      // open.
      final ConfirmDialogFragment confirmDialog = ConfirmDialogFragment.newInstance();
      confirmDialog.setDialogTitle("造造提示");
      confirmDialog.setDialogMessage("请确认输入正确的账户名和密码～");
      confirmDialog.setCartoonPic(ConfirmDialogFragment.WARNING);
      confirmDialog.setOnComfirmClickListener(new ConfirmDialogFragment.OnComfirmClickListener() {
        @Override
        public void onComfirmed(Fragment dialog) {
          confirmDialog.dismiss();
        }
      });
      CommonUtils.showDialogFragment((FragmentActivity) getActivity(), confirmDialog, "Loginconfig");
    }
  }

  @Override
  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    // Back first hides the keyboard of the focused field, then closes an open dropdown and
    // consumes the event; any other case returns false.
    if (keyCode == KeyEvent.KEYCODE_BACK) {

      if (focusState != 0) {
        EditText editText = focusState == 1 ? userNameEdit : passwordEdit;
        hideKeyboard(editText);
        hideKeyboard(editText);
      }

      if (accountListView.getVisibility() == View.VISIBLE) {
        accountListView.setVisibility(View.GONE);
        return true;
      }
    }
    return false;
  }

  /**
   * 列表适配器
   */
  public class MyLoginListAdapter extends BaseAdapter {

    protected Context context;
    /**
     * The same list object the dialog's listeners change; getCount and getView read it directly.
     */
    protected ArrayList<String> list;
    protected int itemLayout;
    protected String[] from;
    protected int[] to;

    public MyLoginListAdapter(Context context, ArrayList<String> list, int itemLayout, String[] from, int[] to) {
      this.context = context;
      this.list = list;
      this.itemLayout = itemLayout;
      this.from = from;
      this.to = to;
    }

    @Override
    public int getCount() {
      return list.size();
    }

    @Override
    public Object getItem(int position) {
      return null;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

      ViewHolder vh;
      // Rows are recycled: the holder built on inflation is kept in the view's tag so later calls
      // skip the view lookups.
      if (convertView == null) {
        convertView = LayoutInflater.from(context).inflate(itemLayout, null);
        vh = new ViewHolder();
        vh.nameText = (TextView) convertView.findViewById(to[0]);
        vh.deleteButton = (ImageButton) convertView.findViewById(to[1]);
        convertView.setTag(vh);
      } else {
        vh = (ViewHolder) convertView.getTag();
      }

      vh.nameText.setText(list.get(position));
      vh.deleteButton.setBackgroundResource(R.drawable.del_input);
      // A fresh listener is attached on each call so that it holds this row's current position
      // after recycling.
      vh.deleteButton.setOnClickListener(new ItemDeleteListener(position));
      return convertView;
    }

    class ItemDeleteListener implements View.OnClickListener {
      private int position;

      public ItemDeleteListener(int position) {
        this.position = position;
      }

      @Override
      public void onClick(View v) {
        // 从保存的账号中删除这一行的账号
        String name = list.remove(position);
        ArrayList<String> savedNames = new ArrayList<>();
        loadSavedAccounts(savedNames);
        savedNames.remove(name);
        userStorage.saveHistoryUserName(TextUtils.join(",", savedNames), true);
        notifyDataSetChanged();
      }
    }

    class ViewHolder {

      public TextView nameText;
      public ImageButton deleteButton;
    }
  }
}
