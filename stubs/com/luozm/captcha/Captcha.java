// Stand-in for the luozm slider captcha view (not served): the picture with a gap, a piece that
// follows the slider, and a pass when the slider leaves the piece on the gap.
package com.luozm.captcha;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Random;

public class Captcha extends LinearLayout {
    /** How far, in slider steps out of 100, the piece may stop from the gap and still pass. */
    static final int TOLERANCE = 3;

    public interface CaptchaListener {
        String onAccess(long time);

        String onFailed(int failCount);

        String onMaxFailed();
    }

    private final Random random = new Random();
    private final FrameLayout picture;
    private final ImageView image;
    private final View gap;
    private final View piece;
    private final SeekBar slider;
    private final TextView message;
    private CaptchaListener listener;
    private int maxFailedCount = 3;
    private int failedCount;
    private int target;
    private long startTime;

    public Captcha(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int block = (int) (40 * getResources().getDisplayMetrics().density);
        picture = new FrameLayout(context);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        picture.addView(image, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, block * 4));
        gap = new View(context);
        gap.setBackgroundColor(Color.argb(160, 0, 0, 0));
        picture.addView(gap, new FrameLayout.LayoutParams(block, block, Gravity.CENTER_VERTICAL));
        piece = new View(context);
        piece.setBackgroundColor(Color.WHITE);
        picture.addView(piece, new FrameLayout.LayoutParams(block, block, Gravity.CENTER_VERTICAL));
        addView(picture, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        slider = new SeekBar(context);
        slider.setMax(100);
        addView(slider, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        message = new TextView(context);
        addView(message, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                piece.setTranslationX(offset(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                startTime = SystemClock.uptimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                check(seekBar.getProgress());
            }
        });
        reset(true);
    }

    private float offset(int progress) {
        return (picture.getWidth() - piece.getLayoutParams().width) * progress / 100f;
    }

    /** The slider stopped at progress: a pass, a failure, or the last allowed failure. */
    void check(int progress) {
        if (listener == null) {
            return;
        }
        if (Math.abs(progress - target) <= TOLERANCE) {
            message.setText(listener.onAccess(SystemClock.uptimeMillis() - startTime));
            return;
        }
        failedCount++;
        if (maxFailedCount > 0 && failedCount >= maxFailedCount) {
            message.setText(listener.onMaxFailed());
        } else {
            message.setText(listener.onFailed(failedCount));
        }
    }

    public void setCaptchaListener(CaptchaListener listener) {
        this.listener = listener;
    }

    /** Zero or less: no limit. */
    public void setMaxFailedCount(int count) {
        maxFailedCount = count;
    }

    public void setBitmap(int resId) {
        image.setImageResource(resId);
    }

    /** A new gap, the slider back at the start; clearFailed also forgets the failures so far. */
    public void reset(boolean clearFailed) {
        if (clearFailed) {
            failedCount = 0;
        }
        target = 20 + random.nextInt(71);
        slider.setProgress(0);
        piece.setTranslationX(0);
        picture.post(() -> gap.setTranslationX(offset(target)));
    }
}
