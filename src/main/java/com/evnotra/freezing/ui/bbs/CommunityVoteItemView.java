/*
 * Builds a vote panel for a forum thread from a PoVote: a list with a header naming single or
 * multiple choice, one checkbox row per option, and a footer with the deadline, a reply checkbox
 * and a submit button. The constructor inflates the root and then fills the list. Option rows
 * write their checked state back into the adapter's data, and submit reads those flags, checks the
 * count against maxchoices and posts the chosen option ids. After a successful post the listener,
 * if set, receives the chosen options and the reply checkbox state.
 */
package com.evnotra.freezing.ui.bbs;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evnotra.freezing.R;
import com.evnotra.freezing.entity.PoVote;
import com.evnotra.freezing.http.ApiUrls;
import com.evnotra.freezing.http.DefaultStringCallback;
import com.evnotra.freezing.http.HttpHelper;
import com.evnotra.freezing.http.HttpRequester;
import com.evnotra.freezing.util.DialogUtil;
import com.evnotra.freezing.util.ViewUtil;
import com.evnotra.freezing.widget.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 投票视图
 * 
 */
public class CommunityVoteItemView {

	private LayoutInflater inflater = null;
	/**
	 * Callers add rootView to their own layout, and getRootView returns the same view.
	 */
	public View rootView;
	private ListView listView = null;
	private CommonAdapter<PoVote.Polloptions> adapter = null;
	private LoadingDialog loadingDialog = null;
	private Context context = null;
	/**
	 * Set by the caller after construction; while it is null, a successful vote has no callback.
	 */
	public OnVoteListener listener = null;

	private PoVote vote = null;
	/**
	 * Set in bindVote before any row is created, so rows get the right checkbox drawable and click
	 * behaviour.
	 */
	private boolean isMultiple = false;//是否多投
	private boolean allowVote = false;//是否允许投票

	public CommunityVoteItemView(Context context,PoVote vote,boolean allowVote){
		this.context = context;
		this.vote=vote;
		this.allowVote=allowVote;
		inflater = LayoutInflater.from(context);
		inflateRootView();
		initList();
	}

	public void inflateRootView() {
		rootView = inflater.inflate(R.layout.f_vote, null);
	}

	public View getRootView() {
		return rootView;
	}

	public void initList(){
		listView=(ListView) ViewUtil.findView(rootView, R.id.listview);
		adapter = new CommonAdapter<PoVote.Polloptions>(inflater, new VoteOptionHolder());
		// Header and footer are added inside bindVote before setAdapter, the order older ListView
		// versions require for header and footer views.
		bindVote(vote);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void bindVote(final PoVote vote) {
		// An expiration of 0 means no deadline, so the vote never ends; otherwise it has ended
		// once server time passes it, e.g. expiration 1000 and server time 1001 give isEnd true.
		final boolean isEnd = 0L == vote.data.expiration ? false
				: vote.data.server_time > vote.data.expiration;

		LinearLayout headerView = (LinearLayout) inflater.inflate(
				R.layout.layout_vote_header, null);
		TextView typeTxt = (TextView) ViewUtil.findView(headerView,
				R.id.vote_header_title_txt);


		LinearLayout footerView = (LinearLayout) inflater.inflate(
				R.layout.layout_vote_footer, null);
		TextView timeTxt = (TextView) ViewUtil.findView(footerView,
				R.id.vote_end_time_txt);
		final CheckBox replyCb = (CheckBox) ViewUtil.findView(footerView,
				R.id.cb_reply);
		Button sureBtn = (Button) ViewUtil.findView(footerView,
				R.id.vote_sure_btn);
		sureBtn.setEnabled(!isEnd);
		sureBtn.setText(isEnd ? R.string.vote_end_btn_txt
				: R.string.page_detail_vote_btn_txt);
		sureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isEnd) {
					return;
				}
				// 提交投票结果
				submitVote(vote.data.maxchoices, replyCb.isChecked());
			}
		});

		isMultiple = vote.data.multiple == 0 ? false : true;
		typeTxt.setText(isMultiple ? context
				.getResources().getString(
						R.string.vote_type_multiple,
						String.valueOf(vote.data.maxchoices))
				: context.getResources().getString(
						R.string.vote_type_single));
		// With no deadline the time text is hidden but still formatted from 0; expiration is in
		// seconds, so it is multiplied by 1000 for Date, and isEnd picks the "已" or "将" wording.
		timeTxt.setVisibility(0L == vote.data.expiration ? View.INVISIBLE
				: View.VISIBLE);
		timeTxt.setText(context
				.getResources()
				.getString(
						R.string.vote_end_time_txt,
						new SimpleDateFormat("yyyy-MM-dd HH:mm")
								.format(new Date(vote.data.expiration * 1000)),
						isEnd ? "已" : "将"));

		listView.addHeaderView(headerView);
		listView.addFooterView(footerView);
		adapter.updateData(vote.data.polloptions);
	}




	/**
	 * 提交最终投票数据
	 */
	private void submitVote(final int maxChoices,final boolean replyChecked) {
		final List<PoVote.Polloptions> selectedOptions = new ArrayList<PoVote.Polloptions>();
		int selectedCount = 0;
		final StringBuffer answers = new StringBuffer();
		// Walks the adapter's data, counting checked options and appending each id with a trailing
		// comma, e.g. ids 3 and 7 give "3,7,".
		for (int i = 0; i < adapter.getDataSet().size(); i++) {
			if (adapter.getDataSet().get(i).isCheck) {
				selectedCount++;
				answers.append(adapter.getDataSet().get(i).polloptionid)
						.append(",");
				selectedOptions.add(adapter.getDataSet().get(i));
			}
		}
		// The too-many check runs before the empty check; in single-choice mode a click clears
		// every other flag, so this limit bites for multiple-choice votes.
		if (selectedCount > maxChoices) {
			DialogUtil.showDialog(
					context,
					context.getResources().getString(
							R.string.vote_type_multiple_max_choose,
							String.valueOf(maxChoices)));
			return;
		}
		if (answers.length() == 0) {
			DialogUtil.showDialog(context, R.string.vote_submit_error);
			return;
		}
		new HttpRequester(loadingDialog).execute(context, new DefaultStringCallback() {
			@Override
			public String requestHttp() {
				ArrayMap<String, String> paramsMap = new ArrayMap<String,String>(2);
				paramsMap.put("tid", String
						.valueOf(vote == null ? 0 : vote.data.tid));
				// Drops the trailing comma, so "3,7," is sent as "3,7"; answers is non-empty here
				// because of the check above.
				paramsMap.put("pollanswers", answers.toString().substring(0,
						answers.length() - 1));
				return HttpHelper.createClient(context).doPost(ApiUrls.pollUrl,paramsMap);
			}

			@Override
			public void onSuccess(String json) {
				if (null != listener) {
					listener.voteSuccess(selectedOptions, replyChecked);
				}
			}
		});
	}


	/**
	 * Creates and binds option rows for the adapter; lastChecked remembers the last box clicked in
	 * single-choice mode so it can be unchecked on screen.
	 */
	public class VoteOptionHolder extends BaseViewCreator {
		private CheckBox lastChecked = null;
		@Override
		public View onCreateView(LayoutInflater inflater, int position, Object item) {
			return createItemView(inflater,position , (PoVote.Polloptions)item);
		}

		@Override
		public void onUpdateView(View view, int position, Object item) {
			bindItemView(view,position,(PoVote.Polloptions)item);
		}

		public View createItemView(LayoutInflater inflater, final int position, PoVote.Polloptions item){
			final View rootView = inflater.inflate(
					R.layout.layout_vote_item, null);
			final CheckBox checkBox = (CheckBox) rootView
					.findViewById(R.id.cb_option);

			// Multiple and single choice use different left drawables, chosen once when the row is
			// created.
			checkBox.setCompoundDrawablesWithIntrinsicBounds(
					isMultiple ? R.drawable.vote_checkbox_multiple_selector
							: R.drawable.vote_checkbox_single_selector, 0,
					0, 0);
			return rootView;
		}

		public void bindItemView(View view,final int position,PoVote.Polloptions item){
			final CheckBox checkBox = (CheckBox) view
					.findViewById(R.id.cb_option);
			checkBox.setText(item.polloption);
			// The box shows the option's stored flag, so a reused row shows its own option's
			// state.
			checkBox.setChecked(item.isCheck);

			checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final boolean isChecked = ((CheckBox) v).isChecked();
					if (isMultiple) {// 多选
						adapter.getDataSet().get(position).isCheck = isChecked;
					} else {// 单选
						// Single choice clears every flag before setting the clicked one, so at
						// most one option stays checked, and clicking the checked box again leaves
						// none.
						for (int i = 0; i < adapter.getDataSet().size(); i++) {
							adapter.getDataSet().get(i).isCheck = false;
						}
						adapter.getDataSet().get(position).isCheck = isChecked;
						// Unchecks the previously clicked box on screen, because clearing its data
						// flag does not rebind its view. The box just clicked keeps its new state.
						if (null != lastChecked && lastChecked != v) {
							lastChecked.setChecked(false);
						}
						lastChecked = (CheckBox) v
								.findViewById(R.id.cb_option);
					}
				}
			});

		}

	}


	public interface OnVoteListener{
		/**
		 * Called after a successful vote with the options checked at submit time and whether the
		 * reply box was ticked.
		 */
		public void voteSuccess(List<PoVote.Polloptions> selectedOptions,boolean replyAfterVote);
		public void voteResult();
	}
}
