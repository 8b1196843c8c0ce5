/*
 * Shows a list of image paths loaded with Glide and, when a maximum count is given, adds a
 * trailing "add" slot that asks the activity to pick a photo. The view type decides the holder:
 * type 0 is an image, type 1 is the add slot, both inflated from the same item layout. Image
 * holders open a full preview dialog on tap and, in limited mode, show a clear button that removes
 * the image from the shared list and refreshes everything. Without a maximum the list is
 * display-only: no add slot and no clear button.
 */
package com.brilaza.systemjx.mvvm.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaza.systemjx.R;
import com.brilaza.systemjx.mvvm.ui.activity.BaseActivity;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

import app.dialog.DotPhotoDialog;

public class ImageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private BaseActivity activity;
    private ArrayList<String> images;
    /**
     * -1 means unlimited and read-only; any other value turns on the add slot and clear buttons.
     */
    private int maxCount = -1;

    public ImageListAdapter(BaseActivity activity, ArrayList<String> images) {
        this(activity, images, -1);
    }

    public ImageListAdapter(BaseActivity activity, ArrayList<String> images, int maxCount) {
        this.activity = activity;
        this.images = images;
        this.maxCount = maxCount;
    }

    // with a max count set, an extra "add" slot follows the images until the limit is reached
    public int getItemCount() {
        if (this.images != null) {
            if (this.maxCount != -1) {
                // Example with maxCount 3: two images give 3 rows (two images plus add), three
                // images give 3 rows with no add slot.
                return this.maxCount <= this.images.size()? this.maxCount : this.images.size() + 1;
            } else {
                return this.images.size();
            }
        } else {
            // A null list still shows a lone add slot when a limit is set.
            return this.maxCount == -1 ? 0 : 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the last image are the add slot, but only in limited mode.
        return this.maxCount == -1 || (this.images != null && position < this.images.size()) ? 0 : 1;
    }

    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PhotoViewHolder) {
            ((PhotoViewHolder)holder).bind(position);
        }
    }

    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (1 == viewType) {
            return new AddViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_photo, parent, false));
        } else {
            return new PhotoViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_photo, parent, false));
        }
    }

    class AddViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView addImageView;

        public AddViewHolder(@NonNull View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
            addImageView = itemView.findViewById(R.id.iv_img);
            // Both holder types use item_photo; this one replaces the image with the add icon.
            addImageView.setImageResource(R.drawable.ic_add_pic);
        }

        @Override
        public void onClick(View v) {
            // pickPhoto belongs to BaseActivity, which is why the adapter takes that type instead
            // of a plain Context.
            activity.pickPhoto();
        }
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private int position = -1;
        ImageView photoView, clearView;

        public PhotoViewHolder(@NonNull View itemView) {
            super(itemView);

            photoView = itemView.findViewById(R.id.iv_img);
            clearView = itemView.findViewById(R.id.iv_clear);
            // Clear buttons appear only in limited mode, matching when images can be added.
            if (maxCount != -1) {
                clearView.setVisibility(View.VISIBLE);
            }

            photoView.setOnClickListener(this);
            clearView.setOnClickListener(this);
        }

        void bind(int position) {
            this.position = position;
            Glide.with(activity).load(images.get(position)).placeholder(R.drawable.ic_add_pic).into(photoView);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_img) {
                    // The preview gets a one-element array starting at index 0, so it shows only
                    // the tapped image.
                    DotPhotoDialog photoDialog = new DotPhotoDialog(activity, new String[] {images.get(position)}, 0);
                    photoDialog.show();
            } else if (v.getId() == R.id.iv_clear) {
                    // Removes from the caller's list itself; the full refresh recomputes the count
                    // so an add slot can return.
                    images.remove(position);
                    notifyDataSetChanged();
            }
        }
    }
}
