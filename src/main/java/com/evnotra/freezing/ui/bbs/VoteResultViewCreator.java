/*
 * Renders one poll option's result row. onCreateView inflates the vote result layout, and
 * onUpdateView fills in the percent, the numbered option text, the vote count and a progress bar
 * from that option's fields.
 */
package com.evnotra.freezing.ui.bbs;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evnotra.freezing.R;
import com.evnotra.freezing.entity.PoVote;
import com.evnotra.freezing.util.ViewUtil;

public class VoteResultViewCreator extends BaseViewCreator<PoVote.Polloptions>{

	@Override
	public View onCreateView(LayoutInflater inflater, int position, PoVote.Polloptions ppo) {
		return createVoteResultView(inflater, position, ppo);
	}

	@Override
	public void onUpdateView(View view, int position, PoVote.Polloptions ppo) {
		bindVoteResultView(view,position,ppo);
	}
	
	public View createVoteResultView(LayoutInflater inflater, int position, PoVote.Polloptions ppo) {
		return inflater.inflate(R.layout.layout_vote_result_item, null);
	}
	
	public void bindVoteResultView(View view, int position, PoVote.Polloptions ppo) {
		TextView percent = (TextView) ViewUtil.findView(view, R.id.vote_result_percent_txt);
		TextView content = (TextView) ViewUtil.findView(view, R.id.vote_result_content_txt);
		TextView vote = (TextView) ViewUtil.findView(view, R.id.vote_result_votes_txt);
		ProgressBar pb = (ProgressBar) ViewUtil.findView(view, R.id.vote_result_progressbar);
		
		// Drops the last character of percent and appends a percent sign, e.g. "42.50" becomes
		// "42.5%"; an empty percent would make substring throw.
		percent.setText(ppo.percent.substring(0,ppo.percent.length()-1)+"%");
		// Position is zero-based, so the first option is shown as "1. ".
		content.setText((position+1)+". "+ppo.polloption);
		vote.setText(ppo.votes+"票");
		
		// The full percent string is parsed, and a non-numeric value throws NumberFormatException.
		double d = Double.valueOf(ppo.percent);
		
		// Zero maps to progress 1 instead of 0; other values are truncated, e.g. 42.5 gives 42.
		pb.setProgress(0 != d ? (int)d : 1);
	}
}
