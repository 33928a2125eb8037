/*
 * Last step of posting, where the user picks a target board and post type, or a recommended pair,
 * and then submits. onCreate starts two independent requests. One classifies the draft's subject
 * and message and, if items come back, inserts a recommendation header above the board list. The
 * other loads all boards, regroups them with sortBoards and fills boardAdapter. Clicking a
 * sub-board loads its post types into the second list, and clicking a recommendation hides that
 * list. submitPost prefers a chosen recommendation, writes TypeID, fid and fname into the incoming
 * extras and hands them to SendPostTask.
 */
package com.evnotra.freezing.ui.bbs;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.evnotra.freezing.R;
import com.evnotra.freezing.common.CloseActivityBrodcast;
import com.evnotra.freezing.entity.BaseFiledList;
import com.evnotra.freezing.entity.CommunityStructure;
import com.evnotra.freezing.entity.PoPostType;
import com.evnotra.freezing.entity.PostRecommendType;
import com.evnotra.freezing.http.ApiUrls;
import com.evnotra.freezing.http.DefaultStringCallback;
import com.evnotra.freezing.http.HttpHelper;
import com.evnotra.freezing.http.HttpRequester;
import com.evnotra.freezing.ui.base.SimpleBaseActivity;
import com.evnotra.freezing.util.CommonUtils;
import com.evnotra.freezing.util.DialogUtil;
import com.evnotra.freezing.util.GsonUtils;
import com.evnotra.freezing.util.IntentNavigator;
import com.evnotra.freezing.util.ViewUtil;
import com.evnotra.freezing.widget.LoadingDialog;
import com.evnotra.freezing.widget.NoScrollListView;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CommunityChooseBoardActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Kept as a field so onDestroy can dismiss it if the board request is still running.
	 */
	private LoadingDialog loadingDialog;
	private CloseActivityBrodcast closeReceiver;

	private Button rightButton;
	private ListView boardListView;
	private ListView postTypeList;
	private ChoosePostTypeAdapter postTypeAdapter;
	private PostRecommendTypeAdapter recommendAdapter;
	private Bundle extras;
	private ChooseBoardAdapter boardAdapter;
	private ArrayList<PoPostType> postTypes;
	private ArrayList<CommunityStructure> boardList;
	private LinearLayout titleLayout;
	private boolean extraBoolean = false;

	private View headView;

	/**
	 * Set once the header is added. From then on, position 0 of boardListView is the header, so
	 * every board click position must be shifted back by one to index boardList.
	 */
	private boolean hasRecommend = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_chooseboard);

		extras = getIntent().getExtras();
		// extras is kept as a field because loadRecommendTypes and submitPost read it later.
		extraBoolean = extras.getBoolean("extra_boolean", false);

		initViews();
		loadRecommendTypes();
		loadBoards();

		closeReceiver = new CloseActivityBrodcast(this);
		// submitPost sends this same action after a successful post, and onDestroy unregisters the
		// receiver.
		registerReceiver(closeReceiver,new IntentFilter("com.evnotra.crazy.CloseActivity"));
	}

	public void initViews() {
		rightButton = (Button) ViewUtil.findViewAndSetClick(this,R.id.btn_title_right, this);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setBackgroundDrawable(null);
		rightButton.setText("发表");
		rightButton.setTextSize(16);

		boardListView = (ListView) ViewUtil.findView(this, R.id.lvBoard);
		// Inflated with the list as parent only for layout params and not attached; it becomes a
		// header only when recommendations arrive.
		headView = LayoutInflater.from(this).inflate(R.layout.choose_board_head, boardListView, false);

		boardList = new ArrayList<CommunityStructure>();
		boardAdapter = new ChooseBoardAdapter(this, boardList);


		postTypeList = (ListView) ViewUtil.findView(this, R.id.lv_post_type);
		postTypes = new ArrayList<PoPostType>();
		postTypeAdapter = new ChoosePostTypeAdapter(this, postTypes);
		postTypeList.setAdapter(postTypeAdapter);

		titleLayout = (LinearLayout) ViewUtil.findView(this, R.id.rl_title);

		boardListView.setAdapter(boardAdapter);

		boardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Example: with the header present, tapping the first board row gives position 1,
				// which becomes index 0 in boardList. Tapping the header gives -1, which the next
				// line turns into no board.
				if(hasRecommend) {
					position-=1;
				}
				CommunityStructure bsf = position < 0 ? null : boardList.get(position); // 点击头部(推荐)行时无版块
				if(bsf != null) {
					// Rows with gid 0 are group headers and ignore clicks; only sub-boards change
					// the choice and load post types.
					if(bsf.gid > 0) { //选中板块
						if(postTypeList.getVisibility() != View.VISIBLE) {
							postTypeList.setVisibility(View.VISIBLE);
						}
						boardAdapter.setChosenType(position);
						// The post type list is emptied and reloaded for the new board, so the
						// choice goes back to its first row.
						postTypes.clear();
						postTypeAdapter.setChosenType(0);

						if(hasRecommend) {
							// Moves the recommendation choice to -1, a position no row has, so a
							// hand-picked board and a recommendation are not both highlighted.
							recommendAdapter.setChosenType(-1);
						}

						// postTypes was emptied above, so the type list shows nothing until this
						// reply arrives.
						loadPostTypes(bsf.fid);
					}
				}
			}
		});

		postTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the highlight changes here; submitPost reads the chosen type back from the
				// adapter.
				postTypeAdapter.setChosenType(position);
			}
		});
	}

	/**
	 * Fills postTypes, emptied by the board click, with the types of the given board. On an empty
	 * or unparsable reply the list stays empty.
	 */
	private void loadPostTypes(final int id) {

		// No loading dialog is passed here, unlike loadBoards, so the screen stays usable while
		// types load.
		new HttpRequester(null).execute(this, new DefaultStringCallback() {
			@Override
			public String requestHttp() {
				return HttpHelper.createClient(getApplicationContext()).doGet(ApiUrls.threadTypeListUrl + id, null);
			}

			@Override
			public void onSuccess(String response) {
				if(!TextUtils.isEmpty(response)) {
					BaseFiledList<PoPostType> bsfs = (BaseFiledList<PoPostType>) GsonUtils.parseGeneric(response, new TypeToken<BaseFiledList<PoPostType>>() {}.getType());
					if(bsfs != null && CommonUtils.isNotEmpty(bsfs.data)) {
						postTypes.clear();
						ArrayList<PoPostType> temp = new ArrayList<PoPostType>();
						temp.addAll(bsfs.data);
						for(PoPostType pt : temp) {
							// Entries with typeid -1 are dropped. -1 is also what getChosenTypeId
							// returns when no item is chosen.
							if(!(pt.typeid == -1)) {
								postTypes.add(pt);
							}
						}
						postTypeAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	private void loadRecommendTypes() {
		new HttpRequester(null).execute(this, new DefaultStringCallback(){
			@Override
			public String requestHttp() {
				ArrayMap<String, String> params = new ArrayMap<String, String>(2);
				// The draft subject and message come from the extras that started this activity. A
				// missing key puts a null value into the map.
				params.put("title",extras.getString("subject"));
				params.put("content",extras.getString("message"));
				return HttpHelper.createClient(getApplicationContext()).doPost("https://bbs.forum.example/data_center/api/classify?", params);
			}

			@Override
			public boolean onError(int code, String message) {
				// A failed classification request gets true back and nothing else, so this path
				// adds no header.
				return true;
			}

			@Override
			public void onSuccess(String response) {
				if(!TextUtils.isEmpty(response)) {
					PostRecommendType recommendType = GsonUtils.parseObject(response, PostRecommendType.class);
					// Only a non-null data list reaches showRecommendTypes, which also returns
					// early on an empty one.
					if(recommendType != null && recommendType.data != null) {
						showRecommendTypes(recommendType.data);
					}
				}

			}
		});
	}


	private void showRecommendTypes(List<PostRecommendType.Item> recommendItems) {

		if(recommendItems == null || recommendItems.size() == 0)
			return;

		// The adapter is detached before addHeaderView and set again afterwards, because older
		// Android versions refuse to add a header to a ListView that already has an adapter.
		boardListView.setAdapter(null);
		boardListView.addHeaderView(headView);
		boardListView.setAdapter(boardAdapter);

		NoScrollListView recommendList = (NoScrollListView) ViewUtil.findView(headView, R.id.lv_board_recommend);
		// Set before any recommendation can be clicked; the board click handler reads it to undo
		// the header offset.
		hasRecommend = true;
		LinearLayout headLayout = (LinearLayout) ViewUtil.findView(headView, R.id.ll_board_head);

		headLayout.setVisibility(View.VISIBLE);

		recommendAdapter = new PostRecommendTypeAdapter(this, recommendItems);
		recommendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This position comes from the header's own list, so no header offset applies.
				recommendAdapter.setChosenType(position);
				if(postTypeList.getVisibility() == View.VISIBLE) {
					// Hidden because a recommendation carries its own board and type, and
					// submitPost ignores the type list while a recommendation is chosen.
					postTypeList.setVisibility(View.GONE);
				}
				// Moves the board highlight back to row 0, away from any hand-picked sub-board.
				boardAdapter.setChosenType(0);
			}
		});
		recommendList.setAdapter(recommendAdapter);

	}

	private void loadBoards() {
		loadingDialog = DialogUtil.showLoadingDialog(this, null);
		// This is the only request that passes the loading dialog to HttpRequester.
		new HttpRequester(loadingDialog).execute(this, new DefaultStringCallback() {
			@Override
			public String requestHttp() {
				return HttpHelper.createClient(getApplicationContext()).doGet(ApiUrls.groupClassUrl, null);
			}

			@Override
			public void onSuccess(String response) {
				if(!TextUtils.isEmpty(response)) {
					BaseFiledList<CommunityStructure> bsfs = (BaseFiledList<CommunityStructure>) GsonUtils.parseGeneric(response, new TypeToken<BaseFiledList<CommunityStructure>>(){}.getType());
					// An unparsable reply leaves the board list empty.
					if(bsfs == null) return;
					fillBoards(bsfs.data);
				}
			}
		});
	}

	private void fillBoards(List<CommunityStructure> bsfs) {
		if(CommonUtils.isNotEmpty(bsfs)){
			ArrayList<CommunityStructure> allBsfs = sortBoards(bsfs);
			// Rows are appended, not replaced. loadBoards runs once from onCreate, so the list is
			// filled once.
			boardList.addAll(allBsfs);
			boardAdapter.notifyDataSetChanged();
		}
	}

	// 调整版块数据格式，按大版块分组，增加我的收藏
	private ArrayList<CommunityStructure> sortBoards(List<CommunityStructure> bsfs) {
		ArrayList<CommunityStructure> allBsfs = new ArrayList<CommunityStructure>(); // 排序后的数据
		ArrayList<CommunityStructure> favs = new ArrayList<CommunityStructure>(); // 我的收藏
		// The favorites group always opens the result, even when no sub-board is a favorite.
		favs.add(CommunityStructure.getMyBigGroup());
		SparseArray<ArrayList<CommunityStructure>> temp = new SparseArray<ArrayList<CommunityStructure>>();
		for(CommunityStructure bsf : bsfs) {
			// This board id gets a fixed display name before grouping.
			if(bsf.fid == 2147){
				bsf.fname = "孕期社区";
			}
			// The favorite flag comes from stored preferences, keyed by the board id as a string.
			bsf.isMyFavGroup = SimpleBaseActivity.spfUtil.isInFavGroup(bsf.fid+"");
			if(bsf.gid == 0) { // 大版块
				ArrayList<CommunityStructure> children = new ArrayList<CommunityStructure>();
				children.add(bsf);
				// Keyed by fid so each sub-board can find its group by gid in the second pass.
				// SparseArray keeps its keys sorted, so groups come out in ascending fid order
				// whatever order the server used.
				temp.put(bsf.fid, children);
			} else {
				if(bsf.isMyFavGroup) { // 小版块，需要添加到我的收藏
					favs.add(bsf);
				}
			}
		}
		allBsfs.addAll(favs);
		// This second pass runs after all groups exist, so a sub-board may come before its group
		// in the input. A sub-board whose gid matches no group is left out here, though as a
		// favorite it still appears in the first block.
		for(CommunityStructure bsf : bsfs) {
			if(bsf.gid > 0) {
				ArrayList<CommunityStructure> children = temp.get(bsf.gid);
				if(children != null) {
					children.add(bsf);
				}
			}
		}

		int size = temp.size();
		// Example: groups with fid 9 and 3, sub-board 5 (gid 3, favorite) and sub-board 6 (gid 9)
		// give: my group, 5, then 3, 5, then 9, 6. A favorite therefore shows twice.
		for(int i = 0; i < size; i++) {
			int key = temp.keyAt(i);
			allBsfs.addAll(temp.get(key));
		}

		return allBsfs;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_title_right:
				submitPost();
				break;
		}
	}

	private void submitPost() {

		int typeId = -1;
		int fidId = -1;
		String groupName = "";

		// A recommendation wins over the hand-picked board and type whenever the adapter reports a
		// chosen item.
		if(recommendAdapter != null && recommendAdapter.getChosenPostType() != null) {
			PostRecommendType.Item recommendItem = recommendAdapter.getChosenPostType();

			if(recommendItem != null) {
				fidId = recommendItem.fid;
				typeId = recommendItem.type_id;
				groupName = recommendItem.f_name;
			}
		} else {
			// Example: with board row 4 and type row 0 chosen, fid and fname come from boardList
			// entry 4 and TypeID from the first loaded type. Each value stays -1 or empty when its
			// adapter yields no item.
			typeId = postTypeAdapter.getChosenTypeId();
			fidId = boardAdapter.getChosenBoardId();
			groupName = boardAdapter.getChosenBoardName();
		}


		if(extras != null) {
			// These keys go into the bundle that started the activity, so SendPostTask gets the
			// original draft fields together with the chosen target.
			extras.putInt("TypeID", typeId);
			extras.putInt("fid", fidId);
			extras.putString("fname", groupName);

			new SendPostTask(this, extras, new SendPostTask.SendPostCallBack() {
				@Override
				public void sendSucceed(int fid_tid) {
					if(extraBoolean) {
						//直接发帖
					} else {
						//签到任务
					}
					IntentNavigator.startPostDetailWithSendFlag(CommunityChooseBoardActivity.this,fid_tid, true);
					// This is the same action the activity registered for in onCreate, sent after
					// opening the new post.
					sendBroadcast(new Intent("com.evnotra.crazy.CloseActivity"));
					CommunityChooseBoardActivity.this.finish();
				}

				@Override
				public void sendFailed(String message) {
					Toast.makeText(CommunityChooseBoardActivity.this, message, Toast.LENGTH_LONG).show();
				}
			}).showValidateDialog();
		}
	}




	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call below so the analytics agent can track this screen's
		// session.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, matching the registration in onCreate. Dismissing
		// the dialog covers a board request that is still running when the activity closes.
		unregisterReceiver(closeReceiver);
		super.onDestroy();
		DialogUtil.dismissLoadingDialog(loadingDialog);
	}

}
