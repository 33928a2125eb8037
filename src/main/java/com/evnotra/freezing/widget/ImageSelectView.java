/*
 * Runs an image picker for composing a post: a header button with a count badge toggles a sliding
 * panel that holds a grid of chosen image paths. The list mThumbIds backs the grid. While
 * isHasExtraImg is true, its last two entries are the album and camera tool items, which
 * needAddToolImg appends and needRemoveImg strips as the count moves past four or five images.
 * Images come in through addImage, addImages and onActivityResult, and leave through the grid's
 * delete buttons, which post a message to the view's Handler. When picLimit is on, a server flag
 * stored in preferences decides whether images are allowed, and a refusal clears the list, closes
 * the panel and shows an upgrade dialog.
 */
package com.evnotra.freezing.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evnotra.freezing.R;
import com.evnotra.freezing.http.ApiUrls;
import com.evnotra.freezing.http.DefaultStringCallback;
import com.evnotra.freezing.http.HttpHelper;
import com.evnotra.freezing.http.HttpRequester;
import com.evnotra.freezing.http.ImageDisplayBuilder;
import com.evnotra.freezing.ui.base.AbsListAdapter;
import com.evnotra.freezing.ui.base.CommonDialogFragment;
import com.evnotra.freezing.util.DensityUtil;
import com.evnotra.freezing.util.ImagePicker;
import com.evnotra.freezing.util.IntentNavigator;
import com.evnotra.freezing.util.JsonUtils;
import com.evnotra.freezing.util.KeyboardUtil;
import com.evnotra.freezing.util.PreferenceManager;
import com.evnotra.freezing.util.ViewUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The hosting context must be a FragmentActivity: initData and showCommonDialog cast it to one,
 * and the adapter casts it to Activity, so any other context fails with ClassCastException.
 */
public class ImageSelectView extends LinearLayout implements View.OnClickListener, Ovulation_Panel.OnPanelListener {
    private static final String TAG = "ImageSelectView";
    /**
     * Compared against the full list size, tool entries included, before the adapter's tool items
     * launch the camera or album.
     */
    private static final int MAX_IMGS = 6;

    private Context mContext;
    private Ovulation_Panel topPanel;
    private GridView imageGrid;
    protected ImageLoader imageLoader; //universal image loader
    private ImagePicker mImageSelectHelper;
    private PreferenceManager spfUtil;//保存相册开启状态到本地的sp

    private View btn_select_img;
    private BadgeView badge;//右上角的badge，显示当前已选的图片数量

    private ImageAdapter mImageAdapter;

    private View mView = null;
    private View mHeaderView = null;
    private Handler handler;

    /**
     * Selected local paths or http URLs in display order. When isHasExtraImg is true the two tool
     * entries come last, so the real image count is the size minus two.
     */
    private List<String> mThumbIds = new ArrayList<>();

    /**
     * Marks that the two tool entries sit at the end of mThumbIds; every method that counts or
     * indexes from the end reads it to tell tools from images.
     */
    private boolean isHasExtraImg = false;

    private OnImgSelectBtnClickListener mOnImgSelectClickListener;
    private Ovulation_Panel.OnPanelListener mOnPanelListener;
    private OnPhotoOrCamaraClickListener mOnPhotoOrCamaraClickListener;

    private boolean isPicLimit = true; //判断是在哪一个页面中开启图片限制
    private FrameLayout f_head_container;
    private final String UPGRADE_INSTRUCTIONS = "http://forum.example/thread-37874208-1-1.html";
    /**
     * Copied from preferences once in initData; only while it is true does needLoadLimit contact
     * the server.
     */
    private boolean isFirstGetLimit;

    public ImageSelectView(Context context) {
        super(context);
        // Applies deletions posted by the adapter's delete buttons, where message 10 carries the
        // row in arg1. The bounds check skips a row past the end. Example: five images without
        // tools, delete one, size drops to 4, and the tools are appended for six entries.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 10) {
                    int position = msg.arg1;
                    int size = mThumbIds.size();
                    if (position < size) {
                        mThumbIds.remove(position);
                    }
                    if (mThumbIds.size() == 4) {
                        needAddToolImg();
                    }
                    mImageAdapter.notifyDataSetChanged();
                    setBadgeNum();
                }

                super.handleMessage(msg);
            }
        };
        // In the layout editor only the Handler is created; data, network and view setup are
        // skipped.
        if (isInEditMode()) {
            return;
        }
        initData(context);
        initUI(context);
    }

    public ImageSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 10) {
                    int position = msg.arg1;
                    int size = mThumbIds.size();
                    if (position < size) {
                        mThumbIds.remove(position);
                    }
                    if (mThumbIds.size() == 4) {
                        needAddToolImg();
                    }
                    mImageAdapter.notifyDataSetChanged();
                    setBadgeNum();
                }

                super.handleMessage(msg);
            }
        };
        if (isInEditMode()) {
            return;
        }
        // picLimit must be read before initData, which uses it to decide whether to query the
        // server; it defaults to true when the attribute is absent.
        TypedArray tArray =  context.obtainStyledAttributes(attrs, R.styleable.ImageSelectView);

        isPicLimit = tArray.getBoolean(R.styleable.ImageSelectView_picLimit, true);
        tArray.recycle();//关闭使用
        initData(context);
        initUI(context);
    }

    private void initData(Context context) {
        mContext = context;
        spfUtil = PreferenceManager.getInstance();
        isFirstGetLimit = spfUtil.isFirstGetLimit();
        mImageSelectHelper = new ImagePicker((FragmentActivity) mContext);
        // The adapter is handed mThumbIds and this Handler, so its delete buttons route back to
        // handleMessage above.
        mImageAdapter = new ImageAdapter(mContext, mThumbIds, handler);
        imageLoader = ImageLoader.getInstance();
        if(isPicLimit){
           needLoadLimit();
        }
    }

    private void initUI(Context context) {
        //init BodyUI
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this view as root attaches the body layout directly. The header is
        // inflated detached and then placed in f_head_container so setCustomView can swap it
        // later.
        mView = inflater.inflate(R.layout.l_image_select, this);
        mHeaderView =  inflater.inflate(R.layout.l_image_select_head, null);
        f_head_container = (FrameLayout) ViewUtil.findView(mView, R.id.f_head_container);
        f_head_container.addView(mHeaderView);
        initHead(context);

        topPanel = (Ovulation_Panel) ViewUtil.findView(mView, R.id.topPanel);
        topPanel.setOnPanelListener(this);

        imageGrid = (GridView) ViewUtil.findView(mView, R.id.brainheroall);
        imageGrid.setAdapter(mImageAdapter);
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int size = mThumbIds.size();
                boolean intercept = false;
                // With tools present, the last row is the camera item and the one before it is the
                // album item; other rows do nothing here. A listener returning true stops the
                // built-in action.
                if ((size - 1 == position) && isHasExtraImg) {//才会设计到to camera
                    if (mOnPhotoOrCamaraClickListener != null) {
                        intercept = mOnPhotoOrCamaraClickListener.onCamaraClick();
                    }
                    if (!intercept) {
                        mImageSelectHelper.takePhoto();
                    }
                } else if (((mThumbIds.size() - 2) == position) && isHasExtraImg) {
                    if (mOnPhotoOrCamaraClickListener != null) {
                        intercept = mOnPhotoOrCamaraClickListener.onPhotoClick();
                    }

                    if (!intercept) {
                        mImageSelectHelper.openAlbum();
                    }
                }
            }
        });

        // The list is still empty here, so the grid starts with just the two tool entries.
        needAddToolImg();
    }

    private void initHead(Context context) {
        btn_select_img = ViewUtil.findViewAndSetClick(mHeaderView, R.id.btn_select_img, this);
        // A new badge is created on each call, so after setCustomView the count shows on the new
        // header's button.
        badge = new BadgeView(context, btn_select_img);

        badge.setScaleX(0.7f);
        badge.setScaleY(0.7f);
        badge.setTranslationX(DensityUtil.dip2px(context, 5.0f));
        badge.setTranslationY(DensityUtil.dip2px(context, -5.0f));
        badge.setBadgePosition(2);

       if(btn_select_img == null) {
           throw new NullPointerException("自定义头部view中必须包含id为btn_select_img的控件");
       }
    }

    private void needLoadLimit() {
        if(isFirstGetLimit) {
            loadLimitData();
        }
    }

    //请求服务器，获取发帖时是否允许插入图片
    private void loadLimitData() {
        // Runs the GET through HttpRequester. onSuccess reads the response's data field as JSON
        // and takes its postimg boolean. A parse failure is caught and leaves the stored flag
        // unchanged, and onError returns true with no other action.
        new HttpRequester(null).execute(mContext, new DefaultStringCallback() {

            @Override
            public String requestHttp() {
                return HttpHelper.createClient(mContext).doGet(ApiUrls.checkPostImgUrl, null);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    if (TextUtils.isEmpty(response)) {
                        return;
                    }
                    JSONObject json =  JsonUtils.parseJsonObject(JsonUtils.getDataField(response));
                    // true means images are allowed. The value is stored so needDoLimit, addImage,
                    // addImages and reflashUI can read it later without a request.
                    boolean limit = json.getBoolean("postimg");
                    spfUtil.setPostImageLimit(limit);
                    if(isFirstGetLimit) {//第一次进入发帖界面的时用户
                        spfUtil.setFirstGetLimit(false);
                    }
                    if (!limit) {// 3、若不允许带图片，则清除选图的缩略图并关闭弹框，提示升级。
                        mThumbIds.clear();
                        isHasExtraImg = false;
                        mImageAdapter.notifyDataSetChanged();

                        setBadgeNum();
                        topPanel.setOpen(false, false);
                        showCommonDialog(json.getString("grouptitle"));
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public boolean onError(int what, String e) {
                return true;
            }
        });
    }

    //判断是否请求服务器以获取允许状态，请求到新的状态写入sp
    private void needDoLimit() {
        // Only a stored refusal triggers a fresh request. A request that then allows images
        // updates the flag but does not open the panel here, so the next tap opens it.
        if(!spfUtil.isPostImageLimit()) {
            loadLimitData();
        } else {
            topPanel.setOpen(true, false);
        }
    }

    private void showCommonDialog(String groupTitle) {
        String title = "快去加油升级吧";
        String content = groupTitle +"暂不可插入图片哦，快去加油升级吧";
        CommonDialogFragment commonDialogFragment = new CommonDialogFragment();
        // The message names the group from grouptitle. Only the right button acts in the listener,
        // opening UPGRADE_INSTRUCTIONS.
        commonDialogFragment.setTitle(title).setMessage(content).
                setLeftButtonText("我知道了").setLeftTextColorRes(R.color.common_title_color).
                setRightButtonText("立即升级").setOnDialogButtonClickListener(new CommonDialogFragment.onDialogButtonClickListener() {
            @Override
            public void onButtonClick(CommonDialogFragment dialog, boolean isLeftClick) {
                if(!isLeftClick) {
                    IntentNavigator.openUrl(mContext, UPGRADE_INSTRUCTIONS);
                }
            }
        });
        commonDialogFragment.show(((FragmentActivity) mContext).getSupportFragmentManager(), "upgrade_dialogFragment");
    }

    /**
     * Rebuilds state from the stored flag. Allowed restores the tool entries if they are missing
     * and there is room; refused clears every image and closes the panel. Unlike the add methods,
     * this does not consult isPicLimit.
     */
    public void reflashUI() {
        if (spfUtil.isPostImageLimit()) {
            needAddToolImg();
        }else{
            mThumbIds.clear();
            isHasExtraImg = false;
            mImageAdapter.notifyDataSetChanged();
            topPanel.setOpen(false, false);
        }
        setBadgeNum();
    }

    /**
     * 隐藏头部视图
     *
     */
    public void hiddenHeadView() {
        f_head_container.setVisibility(GONE);
        ViewUtil.findView(mView, R.id.v_line_above).setVisibility(GONE);
        ViewUtil.findView(mView, R.id.v_line_below).setVisibility(GONE);
    }

    /**
     * 用户可以自定义头部视图
     * 注意，自定义的头部视图中必须包含id为btn_select_img的控件
     * @param headerView the headerView to set
     */
    public void setCustomView(View headerView) {
        // The new header must contain btn_select_img, because initHead looks that button up again
        // and attaches a fresh badge to it.
        f_head_container.removeAllViews();
        f_head_container.addView(headerView);
        this.mHeaderView = headerView;
        initHead(mContext);
    }

    public OnImgSelectBtnClickListener getOnImgSelectClickListener() {
        return mOnImgSelectClickListener;
    }

    /**
     * 选图按钮的点击处理
     *
     * @param li the li to set
     */
    public void setOnImgSelectClickListener(OnImgSelectBtnClickListener li) {
        mOnImgSelectClickListener = li;
    }

    public void openPanel() {

        if (topPanel != null && !topPanel.isOpen()) {
            topPanel.setOpen(true, false);
        }
    }

    public void hidePanel() {
        if (topPanel != null && topPanel.isOpen()) {
            topPanel.setOpen(false, false);
        }
    }


    public void panelRequestFocus() {
        // Toggles the panel rather than always opening it.
        topPanel.setOpen(!topPanel.isOpen(), false);
        topPanel.requestFocus();
    }

    public void clearThumbIds() {
        // Leaves the grid and badge as they were; call reflashUI afterwards to redraw both and
        // restore the tool entries.
        mThumbIds.clear();
        isHasExtraImg = false;
    }

    public boolean isHasExtraImg() {
        return isHasExtraImg;
    }

    public void setHasExtraImg(boolean isHasExtraImg) {
        // The list is not touched, so callers must keep this flag matching whether the last two
        // entries really are tools, or the size-minus-two counting goes wrong.
        this.isHasExtraImg = isHasExtraImg;
    }

    public int getThumbIdsCount() {
        int size = mThumbIds.size();
        // Example: three images plus tools gives size 5 and returns 3.
        return isHasExtraImg ? (size-2): size;
    }

    public List<String> getThumbIds() {
        if (isHasExtraImg) {
            // Removes the tool entries from mThumbIds itself and returns that list, so the grid
            // lacks its album and camera items until needAddToolImg runs again, for example when
            // the panel opens.
            mThumbIds.remove(mThumbIds.size() - 1);
            mThumbIds.remove(mThumbIds.size() - 1);
            isHasExtraImg = false;
        }
        return mThumbIds;
    }

    /**
     * 多图添加(单张)
     *
     */
    public void addImage(String path){
        // The path is dropped without notice only when the server refused images and this view
        // enforces the limit.
        if(!spfUtil.isPostImageLimit() && isPicLimit){
            return;
        }
        // Example: four images plus tools is 6 entries. The path goes in at index 4, giving 7, and
        // needRemoveImg then drops both tools, leaving five images and no album or camera items.
        addOneImg(path);
        needRemoveImg();
        setBadgeNum();
        mImageAdapter.notifyDataSetChanged();
    }


    /**
     * 多图添加(添加集合)
     * 如果是添加单张图片请使用 addImage()
     * @param paths 图片地址
     */
    public void addImages(List<String> paths){
        if(paths == null || paths.size() == 0){
            return;
        }
        if(!spfUtil.isPostImageLimit() && isPicLimit){
            return;
        }
        // Replaces the whole selection. Clearing the flag along with the list makes addOneImg
        // append instead of inserting before tool entries that are gone.
        mThumbIds.clear();
        isHasExtraImg = false; //这里设置 false 可以还原到最初选择状态

        for(String path :paths){
            // Blank paths are skipped, so they neither show nor count.
            if(!TextUtils.isEmpty(path.trim()))
                addOneImg(path);
        }
        // Tools return only when four or fewer images remain.
        needAddToolImg();
        setBadgeNum();
        mImageAdapter.notifyDataSetChanged();
    }

    /**
     * 多图添加(添加集合)
     * 如果是添加单张图片请使用 addImage()
     * @param paths 图片地址
     */
    public void addImages(String [] paths){
        if(paths == null || paths.length == 0){
            return;
        }
        if(!spfUtil.isPostImageLimit() && isPicLimit){
            return;
        }
        mThumbIds.clear();
        isHasExtraImg = false; //这里设置 false 可以还原到最初选择状态

        for(int i = 0; i < paths.length; i++){
            if(!TextUtils.isEmpty(paths[i].trim()))
                addOneImg(paths[i]);
        }
        needAddToolImg();
        setBadgeNum();
        mImageAdapter.notifyDataSetChanged();

    }

    /**
     * Keeps the tool entries last: with tools present the path is inserted just before them, at
     * size minus two, and otherwise it is appended.
     */
    private void addOneImg(String path) {
        if(isHasExtraImg) {
            mThumbIds.add(mThumbIds.size() - 2, path);
        } else {
            mThumbIds.add(path);
        }
    }

    /**
     * 重新请求图片权限
     */
    public void updateLimitData() {
        loadLimitData();
    }

    /**
     * 根据当前状态，判断是否需要显示工具按钮
     */
    public void needAddToolImg() {
            // Adds tools only when they are absent and there are at most four entries, so the list
            // holds at most six right after. Example: four images become six entries, while five
            // images get no tools.
            if ((!isHasExtraImg) && (mThumbIds.size() <= 4)) {
                mThumbIds.add("2131230894");//相册的引用
                mThumbIds.add("2131230893");//拍照的引用
                isHasExtraImg = true;
                mImageAdapter.notifyDataSetChanged();
            }
    }

    /**
     * 需要删除已经显示6张但是引用图片还没有去掉
     */
    private boolean needRemoveImg() {
        boolean isRemove = false;
        // There are two cases. With tools, seven or more entries means five or more images, so the
        // tools are removed. Without tools, anything past the fifth entry is cut. Returns true
        // when either branch ran, including exactly five images where nothing is cut;
        // onActivityResult uses this to stop adding.
        if ((mThumbIds.size() >= 7) && (isHasExtraImg)) {//才会需要remove
            mThumbIds.remove(mThumbIds.size() - 1);
            mThumbIds.remove(mThumbIds.size() - 1);
            isHasExtraImg = false;
            mImageAdapter.notifyDataSetChanged();
            isRemove = true;
        } else if (mThumbIds.size() >= 5 && (!isHasExtraImg)) {
            mThumbIds.subList(5, mThumbIds.size()).clear();
            isRemove = true;
        }
        return isRemove;
    }


    /**
     * 设置badge显示的数量
     */
    public void setBadgeNum() {
        // The badge shows only when the list holds more than two entries, and the number excludes
        // tools. Example: three images with tools is 5 entries and shows 3.
        if (mThumbIds.size() > 2) {
            badge.setText("" + ((isHasExtraImg) ? (mThumbIds.size() - 2) : (mThumbIds.size())));
            badge.show();
        } else {
            badge.hide();
        }
    }

    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            // For request 3021, each returned path in extra_data is added in turn. The loop stops
            // once needRemoveImg reports the five-image cap, so any remaining paths are dropped.
            if (requestCode == 3021) {
                if(data != null){
                    Bundle bundle = data.getExtras();
                    ArrayList<String> list = bundle.getStringArrayList("extra_data");
                    if (list != null && list.size() > 0) {
                        for (String imgPath : list) {
                            addOneImg(imgPath);
                            if (needRemoveImg()) {
                                break;
                            }
                        }
                        mImageAdapter.notifyDataSetChanged();

                    }
                }
            } else if (requestCode == 3023) {
                // For 3023 the picker resolves the photo path. An empty result shows the
                // edit_image_err toast and returns before the badge update.
                String path = mImageSelectHelper.handleActivityResult(requestCode, resultCode, data);
                if(TextUtils.isEmpty(path)) {
                	showToast(R.string.edit_image_err);
                	return;
                }
                //照片图片加入到thumbids
                addOneImg(path);
                needRemoveImg();
                mImageAdapter.notifyDataSetChanged();
            }
        } else if (resultCode == 100) {
            //照片图片加入到thumbids
            mThumbIds.clear();
            isHasExtraImg = false;//重置
            // Any request code with result 100 lands here: the returned extra_data list replaces
            // the selection, and tools come back only for four or fewer images.
            mThumbIds.addAll(data.getStringArrayListExtra("extra_data"));
            if (mThumbIds.size() <= 4) {
                needAddToolImg();
            }
            //如果大于4张则不显示
            mImageAdapter.notifyDataSetChanged();
        }
        // Runs after every branch except the empty-path return above.
        setBadgeNum();
    }

    @Override
    public void onClick(View v) {
        // The external listener is told first, then the panel toggles. Opening goes through
        // needDoLimit, so a stored refusal triggers a new server check instead of opening.
        if (v.getId() == R.id.btn_select_img) {
            if (mOnImgSelectClickListener != null) {
                mOnImgSelectClickListener.onClick(v);
            }

            if (!topPanel.isOpen()) {//打开则进行判断，若不允许带图片，弹框提升
                needDoLimit();
            } else {
                topPanel.setOpen(false, false);
            }
        }
    }

    @Override
    public void onPanelClosed(Ovulation_Panel panel) {
        if (mOnPanelListener != null) {
            mOnPanelListener.onPanelClosed(panel);
        }
        // The button background tracks panel state: normal while closed, pressed while open.
        btn_select_img.setBackgroundResource(R.drawable.bbs_btn_post_image_normal);
    }

    @Override
    public void onPanelOpened(Ovulation_Panel panel) {
        // Restores the tool entries if getThumbIds or a trim removed them and at most four images
        // remain.
        needAddToolImg();
        if (mOnPanelListener != null) {
            mOnPanelListener.onPanelClosed(panel);
        }
        btn_select_img.setBackgroundResource(R.drawable.bbs_btn_post_image_pressed);
        KeyboardUtil.hideKeyboard(ImageSelectView.this, mContext);
    }


    public OnPhotoOrCamaraClickListener getOnPhotoOrCamaraClickListener() {
        return mOnPhotoOrCamaraClickListener;
    }

    /**
     * 拍照或相机按钮点击监听
     *
     * @param onPhotoOrCamaraClickListener the onPhotoOrCamaraClickListener to set
     */
    public void setOnPhotoOrCamaraClickListener(OnPhotoOrCamaraClickListener onPhotoOrCamaraClickListener) {
        this.mOnPhotoOrCamaraClickListener = onPhotoOrCamaraClickListener;
    }


    /**
     * Binds each list entry to a grid cell. Its click and delete handlers capture the row position
     * from the bind that created them.
     */
    private class ImageAdapter extends AbsListAdapter<String> {
        private Handler handler;

        public ImageAdapter(Context context, List<String> data, Handler handler) {
            super(context, data);
            this.handler = handler;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.community_sendpost_photo_new_item, parent, false);
                holder.photoView = (RatioImageView) convertView.findViewById(R.id.community_sendpost_photo_item_1);
                holder.deleteButton = (ImageButton) convertView.findViewById(R.id.community_sendpost_photo_item_2);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if ((position == (listData.size() - 1) || position == (listData.size() - 2))&&isHasExtraImg) {
                imageLoader.displayImage("drawable://"+ Integer.parseInt(listData.get(position)), holder.photoView);//拍照或者图片
                holder.deleteButton.setVisibility(View.GONE);
            } else {
                String imgUrl = listData.get(position);
                holder.photoView.setImageResource(R.drawable.home_img_entrancedefault);
            	// Any entry containing http anywhere, not only as a prefix, goes to
            	// ImageDisplayBuilder; everything else is loaded as a local file.
            	if (imgUrl.contains("http")) {
            		ImageDisplayBuilder.create()
            			.setUrl(imgUrl)
            			.display(holder.photoView);
				} else {
				imageLoader.displayImage("file://" + listData.get(position), holder.photoView);

				}
                holder.deleteButton.setVisibility(View.VISIBLE);
                // Deletion is posted to the view's Handler rather than done here, so the removal,
                // tool restore and badge update all happen in handleMessage.
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //通知主线程删除mThumbIds中的该图片
                        Message msg = handler.obtainMessage(10);
                        msg.arg1 = position;
                        msg.sendToTarget();
                    }
                });
            }
            holder.photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tool clicks check the full list size, tools included, against MAX_IMGS
                    // before launching the camera or album. A plain image click removes the tools
                    // and opens the image browser on mThumbIds at the clicked entry.
                    if ((position == listData.size() - 1)&& isHasExtraImg) {
                        //pickPhotosTakes
                        if (mThumbIds.size() <= MAX_IMGS) {
                            mImageSelectHelper.takePhoto();
                        } else {
                            Toast.makeText(mContext, "只能发表6张图片哦～", Toast.LENGTH_SHORT).show();
                        }
                    } else if ((position == listData.size() - 2) && isHasExtraImg) {
                        //pickPhotosAlbum
                        if (mThumbIds.size() <= MAX_IMGS) {
                            com.orhanobut.logger.Logger.d( "pickPhotosAlbum");
                            mImageSelectHelper.openAlbum();
                        } else {
                            Toast.makeText(mContext, "只能发表6张图片哦～", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (isHasExtraImg) {
                            listData.remove(mThumbIds.size() - 1);
                            listData.remove(mThumbIds.size() - 1);
                            isHasExtraImg = false;
                        }
                        //查看图片界面
                        IntentNavigator.openImageBrowser((Activity)mContext,mThumbIds,listData.get(position),true);
                    }
                }
            });
            return convertView;
        }

        public class ViewHolder {
            RatioImageView photoView;
            ImageButton deleteButton;
        }
    }


    public interface OnImgSelectBtnClickListener {
        void onClick(View v);
    }

    /** 拍照/从相册中选取图片 */
    public interface OnPhotoOrCamaraClickListener {
        /**
         * 拍照监听
         *
         * @return true 事件被拦截和不执行内部操作，false反之
         */
        boolean onCamaraClick();

        boolean onPhotoClick();
    }

    private void showToast(String txt){
    	Toast.makeText(mContext, txt, Toast.LENGTH_SHORT).show();
    }

    private void showToast(int resId){
    	Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
    }
}
