/*
 * Supplies grid tiles for a list of VideoSummary categories, each showing an icon decoded from
 * Base64 and the category name. setVideos sets the list, and getCount and getView read it; with no
 * list set, the grid has no tiles. Tiles are reused when the grid passes one back, and each call
 * clears the old icon and name before filling in the new ones.
 */
package com.zallafen.insurance.android.agentapp.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.security.AppUtils;
import app.security.Logger;

import app.util.MessageUtils;

import com.amazeforkids.R;
import com.zallafen.insurance.common.data.VideoSummary;

import java.util.ArrayList;

public class VideoCategoryGridAdapter extends BaseAdapter {
    private Context context;
    /**
     * Null until setVideos is called, which getCount treats as zero tiles.
     */
    private ArrayList<VideoSummary> videos;

    public VideoCategoryGridAdapter(Context context) {
        this.context = context;
    }

    public void setVideos(ArrayList<VideoSummary> videos) {
        this.videos = videos;
    }

    @Override
    public int getCount() {
        return videos != null ? videos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Items are not exposed by position; every call returns null.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }

    // Inflates or reuses a category tile and fills in its icon and name
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RelativeLayout categoryItem = null;
        try {
            VideoSummary videoSummary = videos.get(position);
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                // Inflated without a parent, so layout params from the XML root are not applied to
                // the tile.
                categoryItem = (RelativeLayout) inflater.inflate(R.layout.video_category_grid_item, null);
            } else {
                categoryItem = (RelativeLayout) convertView;
            }
            // The rounded white background is set on every call, for new and reused tiles alike.
            categoryItem.setBackground(context.getDrawable(R.drawable.rectangular_white_background_10dp_corners));

            // The icon is decoded from Base64 on every call. The old icon and name are cleared
            // first, so a recycled tile shows none when the new item has none.
            ((ImageView) categoryItem.findViewById(R.id.category_thumbnail)).setImageDrawable(null);
            ((TextView) categoryItem.findViewById(R.id.category_name)).setText("");
            // A null or empty icon string skips decoding, and a string that decodes to null leaves
            // the image cleared.
            if (videoSummary.getCategoryIcon() != null && videoSummary.getCategoryIcon().length() > 0) {
                Bitmap bitmap = AppUtils.decodeBase64Bitmap(videoSummary.getCategoryIcon());
                if (bitmap != null) {
                    ImageView imageView = categoryItem.findViewById(R.id.category_thumbnail);
                    imageView.setImageBitmap(bitmap);
                }
            }

            if ( MessageUtils.isNotEmpty(videoSummary.getCategory())) {
                TextView categoryName = categoryItem.findViewById(R.id.category_name);
                categoryName.setText(videoSummary.getCategory());
            }

        } catch (Exception exception) {
            // A null message is logged as an empty string.
            String message = exception.getMessage();
            if (message == null) {
                message = "";
            }
            Logger.logError("VideoCategoryGridAdapter", message);
        }
        return categoryItem;
    }
}
