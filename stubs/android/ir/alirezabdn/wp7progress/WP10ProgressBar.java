// Stand-in for ir.alirezabdn.wp7progress.WP10ProgressBar (the registry does not serve wp7progressbar).
package ir.alirezabdn.wp7progress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * An indeterminate progress view in the Windows 10 style: a few dots chase each other around a
 * circle while shown.
 */
public class WP10ProgressBar extends View {
    private static final int DOTS = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float fraction;

    public WP10ProgressBar(Context context) {
        this(context, null);
    }

    public WP10ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedValue accent = new TypedValue();
        boolean found = context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true);
        paint.setColor(found && accent.type >= TypedValue.TYPE_FIRST_COLOR_INT && accent.type <= TypedValue.TYPE_LAST_COLOR_INT ? accent.data : Color.GRAY);
    }

    public void showProgressBar() {
        setVisibility(VISIBLE);
        if (animator != null) return;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(2400);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            fraction = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void hideProgressBar() {
        if (animator != null) animator.cancel();
        animator = null;
        setVisibility(GONE);
    }

    /** Wrap_content gives a 48dp square. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) animator.cancel();
        animator = null;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animator == null) return;
        float size = Math.min(getWidth(), getHeight());
        float dot = size / 16, radius = size / 2 - dot;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        for (int i = 0; i < DOTS; i++) {
            // Each dot trails the previous one; eased so the dots bunch at the bottom and spread at the top.
            float t = (fraction - i * 0.06f + 1f) % 1f;
            double eased = t - Math.sin(2 * Math.PI * t) / (2 * Math.PI);
            double angle = Math.PI / 2 + 2 * Math.PI * eased;
            canvas.drawCircle(cx + (float) (radius * Math.cos(angle)), cy + (float) (radius * Math.sin(angle)), dot, paint);
        }
    }
}
