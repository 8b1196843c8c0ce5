package app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

/**
 * Base of the drawn progress bars: the paint, the colours and stroke widths of the reached and
 * unreached parts and the text colour.
 */
public class BaseProgressBar extends ProgressBar {
    protected Paint paint = new Paint();
    protected int unreachedColor = Color.parseColor("#E5E5E5");
    protected int reachedColor = Color.parseColor("#1E6FD9");
    protected int textColor = Color.parseColor("#333333");
    protected int unreachedStrokeWidth = dp2px(4);
    protected int reachedStrokeWidth = dp2px(4);

    public BaseProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    protected int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
