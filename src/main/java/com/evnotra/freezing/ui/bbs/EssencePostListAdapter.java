/*
 * Binds each EssencePost in the adapter's list to one row showing the avatar, the subject with an
 * essence badge in front, the author, the view count and the reply count. getView reuses a
 * recycled row when it gets one. A new row has its child views looked up once and kept in a
 * ViewHolder stored as the row's tag.
 */
package com.evnotra.freezing.ui.bbs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnotra.freezing.R;
import com.evnotra.freezing.entity.EssencePost;
import com.evnotra.freezing.http.ImageDisplayBuilder;
import com.evnotra.freezing.ui.base.AbsListAdapter;
import com.evnotra.freezing.util.TextSpanUtils;

import java.util.List;

/**
 * 描述：用com/evnotra/freezing/entity/EssencePost来填充内容的列表
 */
public class EssencePostListAdapter extends AbsListAdapter<EssencePost> {

    public EssencePostListAdapter(Context context, List<EssencePost> data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A null convertView means there is no row to reuse. The new row is inflated with the
        // parent for layout params but is not attached, because the list attaches it itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.l_essence_post_item, parent, false);

            holder = new ViewHolder();
            holder.avatarView = (ImageView) convertView.findViewById(R.id.civ_headimg);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.authorView = (TextView) convertView.findViewById(R.id.tv_author);
            holder.viewCountView = (TextView) convertView.findViewById(R.id.tv_readcount);
            holder.replyCountView = (TextView) convertView.findViewById(R.id.tv_replycount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // position indexes listData directly, so it has to be within the count the adapter
        // reports.
        EssencePost item = listData.get(position);
        // Both the loading and the failure images are the default user icon, so a reused row does
        // not show the previous post's avatar while the new one loads.
        ImageDisplayBuilder.create()
                .setUrl(item.pic)
                .setLoadingImage(R.drawable.icon_default_paper_user)
                .setFailImage(R.drawable.icon_default_paper_user)
                .display(holder.avatarView);

        // 帖子标题前面添加精华图标
        Drawable drawable = context.getResources().getDrawable(R.drawable.community_icon_essence);
        // The leading space separates the badge from the subject text. The drawable is added by
        // TextSpanUtils.appendDrawable.
        SpannableString spannableString = TextSpanUtils.appendDrawable(" "+item.subject,drawable,true);
        holder.titleView.setText(spannableString);
        holder.authorView.setText(item.author);
        // The counts are turned into strings first, because setText with an int is read as a
        // string resource id.
        holder.viewCountView.setText(item.views + "");
        holder.replyCountView.setText(item.replies + "");
        return convertView;
    }

    /**
     * Holds the row's child views so a reused row needs no findViewById calls.
     */
    public final class ViewHolder {

        ImageView avatarView;
        TextView titleView;
        TextView authorView;
        TextView viewCountView;
        TextView replyCountView;
    }

}
