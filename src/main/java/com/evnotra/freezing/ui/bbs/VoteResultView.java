/*
 * Builds the result view of a poll: a list of options, a list of voters and a line saying when the
 * poll ends or ended. The constructor inflates the layout, then bindData finds the two ListViews,
 * attaches their adapters and fills them from vote; callers take the finished view from
 * getRootView. bindData reads rootView, so inflateRootView must run first.
 */
package com.evnotra.freezing.ui.bbs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evnotra.freezing.R;
import com.evnotra.freezing.entity.PoVote;
import com.evnotra.freezing.util.ViewUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VoteResultView {
    private LayoutInflater inflater = null;
    private View rootView = null;
    private ListView optionsListView = null;
    private CommonAdapter<PoVote.Polloptions> optionsAdapter = null;
    private ListView voterListView = null;
    private CommonAdapter<PoVote.Pollvoter> voterAdapter = null;
    private TextView endTimeText = null;

    private Context context = null;
    /**
     * May be null; bindData then leaves both lists empty and the end-time text unset.
     */
    private PoVote vote = null;


    public VoteResultView(Context context, PoVote vote) {
        this.context = context;
        this.vote = vote;
        this.inflater = LayoutInflater.from(context);

        inflateRootView();
        bindData();
    }

    public void inflateRootView() {
        rootView = inflater.inflate(R.layout.f_vote_result, null);
    }

    public View getRootView() {
        return rootView;
    }

    public void bindData() {
        optionsListView = ViewUtil.findView(rootView, R.id.listview);
        optionsAdapter = new CommonAdapter<PoVote.Polloptions>(inflater, new VoteResultViewCreator());
        optionsListView.setAdapter(optionsAdapter);

        voterListView = ViewUtil.findView(rootView, R.id.voted_listview);
        voterAdapter = new CommonAdapter<PoVote.Pollvoter>(inflater, new VoterViewCreator());
        voterListView.setAdapter(voterAdapter);

        if (null != vote) {
            // An expiration of 0 means no end time. Otherwise the poll counts as ended only when
            // server_time is past expiration: with expiration 150 and server_time 200, isEnd is
            // true, and at 150 or below it is false, so the text uses the upcoming wording.
            final boolean isEnd = 0L != vote.data.expiration && vote.data.server_time > vote.data.expiration;
            endTimeText = ViewUtil.findView(rootView, R.id.vote_result_end_time_txt);

            // expiration is in seconds and is multiplied by 1000 to get the milliseconds Date
            // expects; SimpleDateFormat uses the device's default time zone. With no expiration
            // the text is set to empty.
            endTimeText.setText(0L == vote.data.expiration ? "" : context.getResources().getString(R.string.vote_end_time_txt, new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(vote.data.expiration * 1000L)), isEnd ? "已" : "将"));
            voterAdapter.updateData(vote.data.pollvoter);
            voterAdapter.notifyDataSetChanged();
            optionsAdapter.updateData(vote.data.polloptions);
            optionsAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Numbers each voter row from 1 by its position and shows its polloption text.
     */
    private class VoterViewCreator extends BaseViewCreator<PoVote.Pollvoter> {

        @Override
        public View onCreateView(LayoutInflater inflater, int position, PoVote.Pollvoter pollvoter) {
            return createView(inflater, position, pollvoter);
        }

        @Override
        public void onUpdateView(View contentView, int position, PoVote.Pollvoter pollvoter) {
            updateView(contentView, position, pollvoter);
        }

        public View createView(LayoutInflater inflater, int position, PoVote.Pollvoter data) {
            return inflater.inflate(R.layout.layout_voted_item, null);
        }

        public void updateView(View contentView, int position, PoVote.Pollvoter data) {
            TextView contentText = ViewUtil.findView(contentView, R.id.voted_content_txt);
            // The row at position 0 reads "1. " followed by the option text.
            contentText.setText((position + 1) + ". " + data.polloption);
        }
    }

}
