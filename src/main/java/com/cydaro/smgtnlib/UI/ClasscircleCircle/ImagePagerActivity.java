/*
 * Full-screen gallery. onCreate reads the URL array, the optional cache names and the start index
 * from the intent, and puts one inflated page per URL into a ViewPager. A "n / total" indicator
 * follows the selected page. Each page starts its own image load, and the listener of that load
 * shows a spinner while it runs and hides it at the end. On failure it also shows a toast that
 * names the cause.
 */
package com.cydaro.smgtnlib.UI.ClasscircleCircle;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cydaro.smgtnlib.R;
import com.cydaro.smgtnlib.util.ImageLoadingHelper;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

/**
 * Full-size images, one page each. image_urls holds the full URLs, image_index the first page
 * shown; image_cachenames is optional and, where given, names each image's cached copy by
 * position (entries may be null).
 */
public class ImagePagerActivity extends Activity {

    /**
     * Keys for the extras that callers put in the starting intent.
     */
    public static final String EXTRA_IMAGE_URLS = "image_urls";
    public static final String EXTRA_IMAGE_CACHENAMES = "image_cachenames";
    public static final String EXTRA_IMAGE_INDEX = "image_index";

    private String[] urls;
    private String[] cacheNames;
    private TextView indicator;

    @Override
    protected void onCreate(Bundle savedBd) {
        super.onCreate(savedBd);
        setContentView(R.layout.image_detail_pager);

        // Required: the page count and the indicator both read urls.length.
        urls = getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);
        cacheNames = getIntent().getStringArrayExtra(EXTRA_IMAGE_CACHENAMES);
        // With no index given, the gallery opens on the first image.
        int index = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);

        indicator = findViewById(R.id.indicator);
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new ImagePagerAdapter());
        // Keeps the indicator in step as the user swipes.
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        pager.setCurrentItem(index);
        // Reads the position back from the pager, so the first indicator text matches the page the
        // pager actually selected.
        showIndicator(pager.getCurrentItem());
    }

    private void showIndicator(int position) {
        // Shown one-based: position 0 of 4 URLs passes 1 and 4 to the format.
        indicator.setText(getString(R.string.viewpager_indicator, position + 1, urls.length));
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return urls.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the page view itself, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are inflated anew each time. destroyItem removes them, and nothing recycles
            // them.
            View page = View.inflate(ImagePagerActivity.this, R.layout.image_detail_fragment, null);
            final ProgressBar loading = page.findViewById(R.id.loading);
            ImageView image = page.findViewById(R.id.image);
            // With 2 cache names and position 3, no cache name is used. A null entry in the array
            // has the same effect.
            String cacheName = (cacheNames != null && cacheNames.length > position) ? cacheNames[position] : null;

            ImageLoadingHelper.displayImage(urls[position], cacheName, image, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    loading.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    int message;
                    // Only these four causes get their own message; every other fail type shows
                    // the generic error.
                    switch (failReason.getType()) {
                    case IO_ERROR:
                        message = R.string.classmate_circle_download_error;
                        break;
                    case DECODING_ERROR:
                        message = R.string.classmate_circle_decoding_error;
                        break;
                    case NETWORK_DENIED:
                        message = R.string.classmate_circle_network_denied;
                        break;
                    case OUT_OF_MEMORY:
                        message = R.string.classmate_circle_out_of_memory;
                        break;
                    default:
                        message = R.string.classmate_circle_unkown_error;
                    }
                    Toast.makeText(ImagePagerActivity.this, message, Toast.LENGTH_SHORT).show();
                    loading.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bmp) {
                    loading.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    loading.setVisibility(View.GONE);
                }
            });

            // The pager shows only pages added to the container here.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
