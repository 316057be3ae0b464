/*
 * Gives a ViewPager one ImageView page per image address. Each page is added empty, and its bitmap
 * is then fetched and decoded on a pool thread. The bitmap is posted to the UI thread through the
 * fragment from setFragment, so that call must come before any page is created.
 */
package com.evremex.systems.rentcafe.resident.alfuttaim.controls;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;

import com.evremex.systems.rentcafe.resident.alfuttaim.utils.Common;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Pages of a ViewPager, one image each, loaded from its address in the background.
 */
public class ImageSwiperAdapter extends PagerAdapter {

    private final ArrayList<String> mImageSources;
    private final String mCaption;
    private Fragment mFragment;

    public ImageSwiperAdapter(ArrayList<String> imageSources, String caption) {
        mImageSources = imageSources;
        mCaption = caption;
    }

    /**
     * The fragment showing the pages: a loaded image reaches its page only while the fragment is
     * still added.
     */
    public void setFragment(Fragment fragment) {
        mFragment = fragment;
    }

    @Override
    public int getCount() {
        return mImageSources.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the ImageView itself as the page key, so an identity check is
        // enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setContentDescription(mCaption);
        // The page is added before its load starts, so it shows at once and is filled in later.
        container.addView(imageView);

        String source = mImageSources.get(position);
        // The lambda captures this page's own ImageView, so the bitmap lands on the page that
        // asked for it.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try (InputStream in = new URL(source).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (mFragment.isAdded()) {
                    mFragment.requireActivity().runOnUiThread(() -> imageView.setImageBitmap(bitmap));
                }
            } catch (Exception ex) {
                // A bad address or a network or read failure ends only this page's load, and the
                // page stays empty.
                Common.logException(ex);
            }
        });
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

}
