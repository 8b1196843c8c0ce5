/*
 * Manages up to maxCount picture paths in a grid. While fewer than maxCount are held, one extra
 * trailing tile is an add entry that calls OnAddClickListener. Tapping a picture tile removes its
 * path, using the RecyclerView captured in onAttachedToRecyclerView to find the tile's position.
 * Paths that do not start with "http" get a fixed base prefix before Glide loads them.
 */
package com.edu.twohour.mvvm.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import res.DrawableIds;
import res.LayoutIds;
import res.ViewIds;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 两小时课堂
 * <br>
 * 图片适配器
 *
 */
public class PicAdapter extends RecyclerView.Adapter<PicAdapter.PicHolder> {
    private List<String> paths;
    private int maxCount = 3;
    private OnAddClickListener addListener;
    /**
     * Set only in onAttachedToRecyclerView; until then onRemoveClicked does nothing.
     */
    private RecyclerView recyclerView;

    /**
     * One listener instance is shared by every picture tile, since the position is worked out from
     * the clicked view.
     */
    private View.OnClickListener itemClickListener = v -> {
        onRemoveClicked(v);
    };

    public PicAdapter(List<String> paths,
                      PicAdapter.OnAddClickListener addListener) {
        this.paths = paths;
        this.addListener = addListener;
    }

    /**
     * The clicked item view's layout position is also its index in paths, because the add tile is
     * always last; for example, tapping the second tile removes paths[1].
     */
    private void onRemoveClicked(View view) {
        if (recyclerView != null) {
            int pos = recyclerView.getChildLayoutPosition(view);
            paths.remove(pos);
            notifyDataSetChanged();
        }
    }

    /**
     * Creates the list on first use when null was passed in.
     */
    public void addPath(String path) {
        if (paths == null) {
            paths = new ArrayList<>();
        }
        paths.add(path);
        notifyDataSetChanged();
    }

    /**
     * A null list counts as room for more; otherwise fewer than maxCount paths are needed.
     */
    public boolean canAddMore() {
        if (paths == null) {
            return true;
        } else {
            return paths.size() < maxCount;
        }
    }

    @Override
    public int getItemCount() {
        //未到最大数量，则最后一项为添加入口
        int size = paths == null ? 0 : paths.size();
        // Two paths give 3 items, the last being the add tile. Three paths give 3 items with no
        // add tile, and a null list gives 1.
        if (size < maxCount) {
            return size + 1;
        } else {
            return size;
        }
    }

    public List<String> getPaths() {
        return paths;
    }

    /**
     * Also true when every stored path is null or empty.
     */
    public boolean isEmpty() {
        if (paths == null || paths.isEmpty()) {
            return true;
        }
        for (String path : paths) {
            if (!TextUtils.isEmpty(path)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onBindViewHolder(@NonNull @NotNull PicAdapter.PicHolder holder, int position) {
        // The position equal to the path count is the add tile; with a null list, position 0 is.
        if (paths == null || paths.size() == position) {
            holder.image.setImageResource(DrawableIds.addPicture);
            holder.deleteButton.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (addListener != null) {
                        addListener.onAddClick();
                    }
                }
            });
        } else {
            holder.deleteButton.setVisibility(View.VISIBLE);

            String picUrl = paths.get(position);

            // A null entry is not loaded, but still gets the delete button and remove listener.
            if (picUrl != null) {
                if (!picUrl.startsWith("http")) {
                    picUrl = "https://files.example/" + picUrl;
                }
                Glide.with(holder.image)
                        .load(picUrl)
                        .placeholder(DrawableIds.addPicture)
                        .into(holder.image);
            }
            holder.itemView.setOnClickListener(itemClickListener);
        }
    }

    @NonNull
    @NotNull
    @Override
    public PicHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        return new PicHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.picItem, parent, false));
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull @NotNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    public interface OnAddClickListener {
        void onAddClick();
    }

    /**
     * Looks up the picture and delete views once per inflated item.
     */
    protected static class PicHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public ImageView deleteButton;

        public PicHolder(@NonNull @NotNull View itemView) {
            super(itemView);
            image = itemView.findViewById(ViewIds.picImage);
            deleteButton = itemView.findViewById(ViewIds.deleteImage);
        }
    }
}
