/*
 * Builds a full-screen black dialog whose only content is a ViewPager2 with one page per address
 * in urls. Each page is an ImageView that Glide fills when the page is bound, and a tap on any
 * page dismisses the dialog. The pager and the array are open to subclasses, which add views over
 * the pager after this constructor has run.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;

/**
 * Full-screen photo pager: swipes through the given image addresses, starting at index; a tap
 * closes it.
 */
public class PhotoPagerDialog extends Dialog {
    protected final String[] urls;
    protected final ViewPager2 pager;

    public PhotoPagerDialog(Context context, String[] urls, int index) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.urls = urls;
        // Requested before setContentView, since window features must be asked for before content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        pager = new ViewPager2(context);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ImageView view = new ImageView(parent.getContext());
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                view.setOnClickListener(v -> dismiss());
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                Glide.with(getContext()).load(urls[position]).into((ImageView) holder.itemView);
            }

            @Override
            public int getItemCount() {
                return urls.length;
            }
        });
        // Jumps to the starting page without a scroll animation; done after the adapter is set so
        // the page exists.
        pager.setCurrentItem(index, false);
        setContentView(pager);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
    }
}
