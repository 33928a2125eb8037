/*
 * Application entry point. onCreate publishes the instance and context and sets up the image
 * loader before any activity runs. It also keeps the ad list that setAdList stores, and
 * getAdvertisesByPlace and showAdvertise filter that list by place and board for views such as
 * thread detail.
 */
package com.evnotra.freezing.common;

import android.app.Application;
import android.view.View;

import com.evnotra.freezing.entity.AdList;
import com.evnotra.freezing.entity.Advertise;
import com.evnotra.freezing.widget.AutoScrollADDisplayer;
import com.evnotra.lib.utilandview.ContextProvider;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：保存全局实例，初始化图片加载，并保存启动页预加载的广告列表
 */
public class EfApplication extends Application {

    private static EfApplication instance;

    /**
     * 启动页取到的全部广告，各位置共用
     */
    private List<Advertise> adList = new ArrayList<>();

    public static EfApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set in onCreate, so getInstance() returns null only before the application has been
        // created.
        instance = this;
        ContextProvider.context = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * 保存广告列表，为空时清空
     */
    public void setAdList(AdList list) {
        // Replaced with a new list instead of cleared, so lists returned earlier by
        // getAdvertisesByPlace are unaffected.
        adList = new ArrayList<>();
        if (list != null && list.data != null) {
            adList.addAll(list.data);
        }
    }

    /**
     * 取某个位置的全部广告，没有时返回空列表
     */
    public List<Advertise> getAdvertisesByPlace(String place) {
        List<Advertise> result = new ArrayList<>();
        for (Advertise advertise : adList) {
            // Called on place, so place must not be null. Ads with a null place never match.
            if (place.equals(advertise.place)) {
                result.add(advertise);
            }
        }
        return result;
    }

    /**
     * 在轮播控件中显示该位置、该版块(fid，无版块为0)的第一条图片广告；没有广告时隐藏控件
     */
    public void showAdvertise(AutoScrollADDisplayer displayer, String place, int fid) {
        for (Advertise advertise : getAdvertisesByPlace(place)) {
            // Only ads with at least one image qualify. Example: for place "threadDetail" and fid
            // 0, an ad for fid 12 or an ad with empty urls is passed over, and the next match is
            // tried.
            if (advertise.fid == fid && advertise.urls != null && !advertise.urls.isEmpty()) {
                displayer.setVisibility(View.VISIBLE);
                displayer.setAdvertise(advertise);
                return;
            }
        }
        displayer.setVisibility(View.GONE);
    }
}
