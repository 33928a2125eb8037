/*
 * Lets the user browse device images, either all of them or one folder at a time, and pick
 * several. onCreate wires the views, builds the folder list from ImageQuery and shows all images.
 * Tapping the title toggles the folder list, and picking a folder reloads imagePaths through
 * showImages. Tapping a grid cell toggles that path in selectedPaths, and selections survive
 * folder switches because only imagePaths is replaced. The done button hands selectedPaths back to
 * the caller; the back button finishes without setting a result, so the caller gets
 * RESULT_CANCELED.
 */
package com.evnotra.freezing.ui.imageselector;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnotra.freezing.R;
import com.evnotra.freezing.ui.base.AbsListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册：按文件夹浏览本机图片并多选。
 * 点“完成”以 RESULT_OK 返回所选图片路径(String ArrayList "extra_data")，返回键则取消。
 */
public class AlbumActivity extends AbsActivity implements View.OnClickListener {

    private TextView tvTitle;
    private ListView lvBuckets;
    private ImageAdapter imageAdapter;

    /** 当前显示的图片路径 */
    private ArrayList<String> imagePaths = new ArrayList<String>();
    /** 已选图片路径，按选择的先后排列 */
    private ArrayList<String> selectedPaths = new ArrayList<String>();
    private List<ImageBucket> buckets = new ArrayList<ImageBucket>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        lvBuckets = (ListView) findViewById(R.id.lv_buckets);
        GridView gvImages = (GridView) findViewById(R.id.gv_images);
        findViewById(R.id.btn_back).setOnClickListener(this);
        tvTitle.setOnClickListener(this);
        findViewById(R.id.btn_done).setOnClickListener(this);

        imageAdapter = new ImageAdapter();
        gvImages.setAdapter(imageAdapter);
        // The click position indexes imagePaths, so that list must stay in step with the grid;
        // showImages refills it and notifies the adapter together.
        gvImages.setOnItemClickListener((parent, view, position, id) -> toggleSelect(imagePaths.get(position)));

        initBuckets();
        showAllImages();
    }

    /**
     * 文件夹列表：第一项为全部图片，其余为各个文件夹
     */
    private void initBuckets() {
        List<ImageBucket> list = ImageQuery.queryBuckets(mActThis);
        // A null query result leaves buckets empty, so only the all-images entry is listed.
        if (list != null) buckets.addAll(list);
        List<String> names = new ArrayList<String>();
        // Entry 0 is the all-images item, which shifts every folder to its bucket index plus one
        // in names.
        names.add(getString(R.string.album_all_images));
        for (ImageBucket bucket : buckets) {
            names.add(bucket.bucketName);
        }
        lvBuckets.setAdapter(new ArrayAdapter<String>(mActThis, android.R.layout.simple_list_item_1, names));
        lvBuckets.setOnItemClickListener((parent, view, position, id) -> {
            // The folder list is hidden before loading, so choosing an entry also closes it.
            lvBuckets.setVisibility(View.GONE);
            if (position == 0) {
                showAllImages();
            } else {
                // Undo the one-place shift from the all-images entry: list position 3 maps to
                // buckets.get(2).
                ImageBucket bucket = buckets.get(position - 1);
                showImages(bucket.bucketName, ImageQuery.queryImagePathsInBucket(mActThis, bucket.bucketId));
            }
        });
    }

    private void showAllImages() {
        showImages(getString(R.string.album_all_images), ImageQuery.queryAllImagePaths(mActThis));
    }

    private void showImages(String title, List<String> paths) {
        tvTitle.setText(title);
        // imagePaths is cleared and refilled in place rather than reassigned, so the list object
        // given to ImageAdapter's constructor stays the one that changes.
        imagePaths.clear();
        imagePaths.addAll(paths);
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * 点一次选中，再点一次取消
     */
    private void toggleSelect(String path) {
        // remove returns true when the path was already selected, which deselects it; otherwise
        // the path is appended, keeping selectedPaths in tap order.
        if (!selectedPaths.remove(path)) {
            selectedPaths.add(path);
        }
        // Redraw so that each visible cell's check mark is read again from selectedPaths.
        imageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_title:
                lvBuckets.setVisibility(lvBuckets.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.btn_done:
                Intent data = new Intent();
                // selectedPaths is put in the result even when empty, so a caller can get
                // RESULT_OK with no paths.
                data.putStringArrayListExtra("extra_data", selectedPaths);
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }

    private class ImageAdapter extends AbsListAdapter<String> {

        ImageAdapter() {
            super(mActThis, imagePaths);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a reused view keeps its old image and check state until both are
            // set again below.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_album_image, parent, false);
            }
            String path = getItem(position);
            ImageView ivImage = (ImageView) convertView.findViewById(R.id.iv_image);
            // Local paths are turned into file: URIs for the image loader.
            loader.displayImage("file://" + path, ivImage, options);
            // The check state is recomputed on every bind, since a recycled view may have shown a
            // different path.
            convertView.findViewById(R.id.iv_check).setSelected(selectedPaths.contains(path));
            return convertView;
        }
    }
}
