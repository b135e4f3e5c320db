/*
 * Shows a list of image URLs as fixed-size ImageViews, sized by the width and height passed in.
 * The adapter listens to touches on each image. A press darkens the image and a release or cancel
 * restores it. A release also reports an item click through the OnItemClickListener of the
 * AdapterView given in the constructor. That is why the adapter keeps a reference to root and
 * stores each image's position as its tag.
 */
package com.cydaro.smgtnlib.UI.Adapter;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.cydaro.smgtnlib.R;
import com.cydaro.smgtnlib.UI.Base.Slog;
import com.cydaro.smgtnlib.util.ImageLoadingHelper;

import java.util.List;

public class GardenIntroductionPhotosAdapter extends MyAdapter implements View.OnTouchListener, View.OnClickListener{
    private Context mContext;
    private LayoutInflater mInflater;
    private List<String> photos;

    private boolean itemEnable;

    /**
     * The adapter view whose item click listener gets the clicks built in onTouch. It must be the
     * view this adapter feeds, or the wrong listener is called.
     */
    private AdapterView<?> root;

    /**
     * Pixel size forced onto every cell in getView; setContents can change it.
     */
    private int itemWidth;
    private int itemHeight;

    public GardenIntroductionPhotosAdapter(Context context, List<String> contents, boolean enable, int itemW, int itemH, AdapterView<?> parent) {
        this.mContext = context;
        this.photos = contents;
        this.itemEnable = enable;
        this.itemWidth = itemW;
        this.itemHeight = itemH;
        this.root = parent;

        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return photos == null ? 0 : photos.size();
    }

    /**
     * flush picks whether the list redraws now. With false, the new list and sizes show only on
     * the next redraw the caller triggers.
     */
    public void setContents(List<String> contents, int itemW, int itemH, boolean flush) {

        this.photos = contents;
        this.itemWidth = itemW;
        this.itemHeight = itemH;

        if (flush == true) {
            notifyDataSetChanged();
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        return itemEnable;
    }

    @Override
    public boolean isEnabled(int position) {
        return itemEnable;
    }

    @Override
    public Object getItem(int position) {
        // A null list or a position past the end yields null.
        if ((photos == null) || (photos.size() <= position)) {
            return null;
        }

        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //修改高度
        View newView = null;
        if (convertView == null) {
            // Inflating against parent with attachToRoot false gives the view
            // AbsListView.LayoutParams, which the cast below needs. It also means the layout's
            // root must be an ImageView.
            newView = mInflater.inflate(R.layout.introduction_photos, parent, false);
        } else {
            newView = convertView;
        }

        ImageView imageView = (ImageView) newView;
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) imageView.getLayoutParams();
        lp.width = itemWidth;
        lp.height = itemHeight;
        // Sizes are reapplied on each bind because a recycled view may carry the old size.
        imageView.setLayoutParams(lp);

        String url = photos.get(position);
        ImageLoadingHelper.displayImage(url , imageView);

        // Registering this adapter as the touch listener is what makes the press effect and the
        // click forwarding work.
        imageView.setOnTouchListener(this);
        //保存位置
        imageView.setTag(position);

        return newView;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        Slog.d("SGDebug", "onTouch");
        if (view instanceof ImageView) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Slog.d("SGDebug", "MotionEvent.ACTION_DOWN");
                    // Subtracts 80 from each colour channel: a pixel of 200,150,50 shows as
                    // 120,70,0, clamped at 0.
                    changeLight((ImageView) view, -80);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    changeLight((ImageView) view, 0);
                    break;
                case MotionEvent.ACTION_UP:
                    Slog.d("SGDebug", "MotionEvent.ACTION_UP");
                    changeLight((ImageView) view, 0);

                    // With no listener set on root, or with items disabled, the release only
                    // restores brightness.
                    AdapterView.OnItemClickListener l = root.getOnItemClickListener();

                    if (l != null && itemEnable) {
                        // The tag set in getView supplies both the position and, through
                        // getItemId, the id, which are equal here.
                        l.onItemClick(root, view, (int)view.getTag(), getItemId((int)view.getTag()));
                    }//end of if (l != null && itemEnable)

                    break;
                default:
                    break;
            }//end of switch (motionEvent.getAction())
        }//end of if (view instanceof ImageView)

        return true;
    }

    /**
     * 改变Image亮度的方法
     * @param imageview
     * @param brightness
     */
    private void changeLight(ImageView imageview, int brightness) {
        // In this 4×5 matrix the fifth column adds an offset to R, G and B while alpha passes
        // through. A brightness of 0 gives the identity, which restores the original image.
        ColorMatrix matrix = new ColorMatrix();
        matrix.set(new float[] { 1, 0, 0, 0, brightness, 0, 1, 0, 0,
                brightness, 0, 0, 1, 0, brightness, 0, 0, 0, 1, 0 });
        imageview.setColorFilter(new ColorMatrixColorFilter(matrix));
    }
}
