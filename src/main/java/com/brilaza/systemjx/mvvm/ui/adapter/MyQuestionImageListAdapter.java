/*
 * Image grid for question attachments with an optional trailing "add" cell. A maxCount of -1 means
 * view only: images without clear buttons and no add cell. For any other maxCount, an add cell
 * follows the images while fewer than maxCount are shown, and tapping it calls onAddImageClick.
 * Tapping an image opens it in DotPhotoDialog. Its clear button removes the path from the caller's
 * list and rebinds.
 */
package com.brilaza.systemjx.mvvm.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaza.systemjx.R;
import com.bumptech.glide.Glide;

import app.dialog.DotPhotoDialog;

import java.util.ArrayList;

public class MyQuestionImageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<String> imagePaths;
    /**
     * -1 means view only; any other value caps the cells shown, counting the add cell.
     */
    private int maxCount;

    public MyQuestionImageListAdapter(Context context, ArrayList<String> imagePaths, int maxCount) {
        this.context = context;
        this.imagePaths = imagePaths;
        this.maxCount = maxCount;
    }

    @Override
    public int getItemCount() {
        if (imagePaths != null) {
            if (maxCount != -1) {
                // With maxCount 3, two paths give 3 cells (two images plus the add cell), three
                // paths give 3 images, and five paths show only the first three.
                return maxCount > imagePaths.size() ? imagePaths.size() + 1 : maxCount;
            } else {
                return imagePaths.size();
            }
        } else if (maxCount != -1) {
            // With no list but a cap, only the add cell is shown.
            return 1;
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions at or past the image count are the add cell (type 1). With maxCount -1 every
        // position is an image.
        if (maxCount != -1 && position >= (imagePaths == null ? 0 : imagePaths.size())) {
            return 1;
        }
        return 0;
    }

    private OnItemClickListener itemClickListener;

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ImageViewHolder) {
            ((ImageViewHolder) holder).bind(position);
        }
    }

    @Override
    public @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both types inflate the same layout and differ only in the holder that wires it.
        if (1 == viewType) {
            return new AddImageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_image, parent, false));
        } else
            return new ImageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_image, parent, false));
    }

    class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageView, clearView;

        private int position = -1;

        public ImageViewHolder(@NonNull View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.iv_img);
            clearView = (ImageView) view.findViewById(R.id.iv_clear);
            // The clear button is shown only in editable mode; otherwise it keeps the layout's own
            // visibility.
            if (maxCount != -1)
                clearView.setVisibility(View.VISIBLE);
            imageView.setOnClickListener(this);
            clearView.setOnClickListener(this);
        }

        void bind(int position) {
            this.position = position;
            //加载图片
            Glide.with(context).load(imagePaths.get(position))
                    .placeholder(R.drawable.ic_add_pic)
                    .into(imageView);
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.iv_img) {
                    // The dialog gets only the tapped path, so it opens at index 0.
                    DotPhotoDialog dotPhotoDialog = new DotPhotoDialog(context, new String[]{imagePaths.get(position)}, 0);
                    dotPhotoDialog.show();
            } else if (view.getId() == R.id.iv_clear) {
                    // Removes from the caller's list directly. The full notify recounts cells, so
                    // the add cell reappears once below the cap.
                    imagePaths.remove(position);
                    notifyDataSetChanged();
            }
        }
    }

    class AddImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView addImageView;

        public AddImageViewHolder(@NonNull View view) {
            super(view);
            // The whole cell is clickable, and the switch has only a default branch, so any click
            // reaches the listener.
            view.setOnClickListener(this);
            addImageView = (ImageView) view.findViewById(R.id.iv_img);
            addImageView.setImageResource(R.drawable.ic_add_pic);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                default:
                    if (itemClickListener != null) {
                        itemClickListener.onAddImageClick();
                    }
                    break;
            }
        }


    }

    /**
     * Asked to supply a new image when the add cell is tapped.
     */
    public interface OnItemClickListener {
        public abstract void onAddImageClick();
    }
}
