/*
 * Shows the available sticker backgrounds as thumbnails in a RecyclerView. The item count comes
 * from AccessUtils, and each position's image comes from Common.getStickerBgResource and is loaded
 * by Glide into the holder's ImageView at a fixed square size.
 */
package com.ixlefen.abcnotes.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixlefen.abcnotes.App;
import com.ixlefen.abcnotes.R;
import com.ixlefen.abcnotes.util.AccessUtils;
import com.ixlefen.abcnotes.util.Common;
import com.bumptech.glide.Glide;

public class StickerBgAdapter extends RecyclerView.Adapter {
    /**
     * Thumbnail edge in pixels, read once from the preview_sticker_width dimension; getDimension
     * already converts to pixels and the cast drops the fraction, so 48.75 becomes 48.
     */
    private int resize;

    public StickerBgAdapter() {
        resize = (int)App.getInstance().getResources().getDimension(R.dimen.preview_sticker_width);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.sticker_bg_item, parent, false);
        return new StickerBgAdapter.StickerHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Context ctx = holder.itemView.getContext();
        // Glide scales each image to resize by resize pixels and shows bg100preview until it
        // loads; because the request is tied to the target view, a recycled holder's earlier load
        // is replaced rather than landing in the wrong row.
        Glide.with(ctx)
                .load(Common.getStickerBgResource(ctx, position))
                .override(resize, resize)
                .placeholder(R.drawable.bg100preview)
                .into(((StickerBgAdapter.StickerHolder) holder).stickerBg);
    }

    /**
     * Positions 0 to this count minus one are the ones passed to getStickerBgResource, so the two
     * must agree.
     */
    @Override
    public int getItemCount() {
        return AccessUtils.getStickerBgCount();
    }

    static class StickerHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.sticker_bg)
        ImageView stickerBg;

        StickerHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }
}
