package app.dialog;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

/**
 * A progress bar that its subclasses draw themselves, with these colours, stroke widths and paint.
 */
public class BaseProgressBar extends ProgressBar {
    protected Paint paint = new Paint();
    protected int textColor = 0xff333333;
    protected int unreachedColor = 0xffd3d6da;
    protected int unreachedStrokeWidth = dp2px(4);
    protected int reachedColor = 0xff476ae1;
    protected int reachedStrokeWidth = dp2px(4);

    public BaseProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
    }

    protected int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }
}
