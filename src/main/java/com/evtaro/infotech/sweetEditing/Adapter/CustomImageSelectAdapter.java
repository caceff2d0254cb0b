/*
 * Feeds a grid with one square, center-cropped ImageView for each Image in the given list, and
 * decodes each picture from its path on every getView call. The cell side comes from
 * setLayoutParams, which also redraws the grid. Until it is called the size is 0, so cells are 0x0
 * and pictures decode at full size. After releaseResources the list and context are null, so the
 * adapter must not be asked for counts or views again.
 */
package com.evtaro.infotech.sweetEditing.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.evtaro.infotech.sweetEditing.Model.Image;

import java.util.ArrayList;

/**
 * The album grid's cells: one square ImageView a picture, showing a thumbnail decoded at about
 * the cell's size.
 */
public class CustomImageSelectAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Image> images;
    private int size;

    public CustomImageSelectAdapter(Context context, ArrayList<Image> images) {
        this.context = context;
        this.images = images;
    }

    /**
     * Sets the width and height of every cell, in pixels.
     */
    public void setLayoutParams(int size) {
        this.size = size;
        notifyDataSetChanged();
    }

    public void releaseResources() {
        images = null;
        context = null;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Image getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return images.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // The params are set on reused views as well, so a new size reaches every cell.
        imageView.setLayoutParams(new GridView.LayoutParams(size, size));
        imageView.setImageBitmap(decodeThumbnail(images.get(position).path));
        return imageView;
    }

    /**
     * Decodes the picture with the largest power-of-two sample size that keeps both sides at
     * least the cell size.
     */
    private Bitmap decodeThumbnail(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Example: a 4000x3000 picture in 500-pixel cells tries 2000x1500, 1000x750 and 500x375.
        // At 375 the height falls below 500, so the sample size stops at 4 and the picture decodes
        // at 1000x750.
        while (size > 0 && options.outWidth / (options.inSampleSize * 2) >= size
                && options.outHeight / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
