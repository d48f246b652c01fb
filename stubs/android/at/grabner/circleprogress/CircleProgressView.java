// Stand-in for at.grabner.circleprogress.CircleProgressView (the registry does not serve at.grabner:circleprogress).
package at.grabner.circleprogress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A ring that draws value/maxValue as an arc over a rim, with the value (or a text) in the
 * centre. spin() shows an indeterminate rotating arc, with the loading image in the centre, until
 * a value is set; setValueAnimated moves the arc to the new value.
 */
public class CircleProgressView extends View {
    private static final float SPIN_BAR_LENGTH = 60f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float density = getResources().getDisplayMetrics().density;

    private float value, maxValue = 100, spinAngle;
    private float barWidth = 4 * density, outerContourSize = density, innerContourSize = density;
    private int barColor = Color.DKGRAY, rimColor = Color.LTGRAY, spinBarColor = Color.DKGRAY, fillCircleColor = Color.TRANSPARENT;
    private int outerContourColor = Color.GRAY, innerContourColor = Color.GRAY;
    private String text = "", unit = "%";
    private boolean unitVisible = true, showTextWhileSpinning = true;
    private TextMode textMode = TextMode.PERCENT;
    private Bitmap loadingImage;
    private AnimationState state = AnimationState.IDLE;
    private AnimationStateChangedListener listener;
    private ValueAnimator spinAnimator, valueAnimator;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeCap(Paint.Cap.BUTT);
        textPaint.setTextSize(14 * density);
        unitPaint.setTextSize(10 * density);
    }

    /** Seeking by touch is not offered; the app turns it off. */
    public void setSeekModeEnabled(boolean seekModeEnabled) {
    }

    public void setShowTextWhileSpinning(boolean showTextWhileSpinning) {
        this.showTextWhileSpinning = showTextWhileSpinning;
        invalidate();
    }

    public void setUnit(String unit) {
        this.unit = unit;
        invalidate();
    }

    public void setUnitVisible(boolean unitVisible) {
        this.unitVisible = unitVisible;
        invalidate();
    }

    public void setOuterContourSize(float outerContourSize) {
        this.outerContourSize = outerContourSize;
        invalidate();
    }

    public void setOuterContourColor(int color) {
        outerContourColor = color;
        invalidate();
    }

    public void setInnerContourColor(int color) {
        innerContourColor = color;
        invalidate();
    }

    public void setBarColor(int color) {
        barColor = color;
        invalidate();
    }

    public void setRimColor(int color) {
        rimColor = color;
        invalidate();
    }

    public void setSpinBarColor(int color) {
        spinBarColor = color;
        invalidate();
    }

    public void setFillCircleColor(int color) {
        fillCircleColor = color;
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setUnitColor(int color) {
        unitPaint.setColor(color);
        invalidate();
    }

    /** Text size in pixels. */
    public void setTextSize(int textSize) {
        textPaint.setTextSize(textSize);
        invalidate();
    }

    /** Unit size in pixels. */
    public void setUnitSize(int unitSize) {
        unitPaint.setTextSize(unitSize);
        invalidate();
    }

    public void setTextTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        invalidate();
    }

    public void setUnitTextTypeface(Typeface typeface) {
        unitPaint.setTypeface(typeface);
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setTextMode(TextMode textMode) {
        this.textMode = textMode;
        invalidate();
    }

    /** Shown in the centre while the ring spins. */
    public void setLoadingImage(Bitmap loadingImage) {
        this.loadingImage = loadingImage;
        invalidate();
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    /** Sets the value at once; a spinning ring stops. */
    public void setValue(float value) {
        stopAnimators();
        this.value = value;
        setState(AnimationState.IDLE);
        invalidate();
    }

    /** Moves the arc from the current value to the new one; a spinning ring stops first. */
    public void setValueAnimated(float target) {
        boolean wasSpinning = state == AnimationState.SPINNING;
        stopAnimators();
        if (wasSpinning) setState(AnimationState.START_ANIMATING_AFTER_SPINNING);
        setState(AnimationState.ANIMATING);
        valueAnimator = ValueAnimator.ofFloat(value, target);
        valueAnimator.setDuration(900);
        valueAnimator.addUpdateListener(animation -> {
            value = (float) animation.getAnimatedValue();
            if (animation.getAnimatedFraction() >= 1f) setState(AnimationState.IDLE);
            invalidate();
        });
        valueAnimator.start();
    }

    public void spin() {
        if (state == AnimationState.SPINNING) return;
        stopAnimators();
        setState(AnimationState.SPINNING);
        startSpinAnimator();
    }

    public void setOnAnimationStateChangedListener(AnimationStateChangedListener listener) {
        this.listener = listener;
    }

    private void startSpinAnimator() {
        spinAnimator = ValueAnimator.ofFloat(0f, 360f);
        spinAnimator.setDuration(1000);
        spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
        spinAnimator.setInterpolator(new LinearInterpolator());
        spinAnimator.addUpdateListener(animation -> {
            spinAngle = (float) animation.getAnimatedValue();
            invalidate();
        });
        spinAnimator.start();
    }

    private void stopAnimators() {
        if (spinAnimator != null) spinAnimator.cancel();
        if (valueAnimator != null) valueAnimator.cancel();
        spinAnimator = valueAnimator = null;
    }

    private void setState(AnimationState newState) {
        if (state == newState) return;
        state = newState;
        if (listener != null) listener.onAnimationStateChanged(newState);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (state == AnimationState.SPINNING && spinAnimator == null) startSpinAnimator();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (spinAnimator != null) spinAnimator.cancel();
        spinAnimator = null;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + w / 2, cy = getPaddingTop() + h / 2;
        float outer = Math.min(w, h) / 2;
        float barRadius = outer - outerContourSize - barWidth / 2;
        float inner = outer - outerContourSize - barWidth;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillCircleColor);
        canvas.drawCircle(cx, cy, inner, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(barWidth);
        paint.setColor(rimColor);
        canvas.drawCircle(cx, cy, barRadius, paint);

        rect.set(cx - barRadius, cy - barRadius, cx + barRadius, cy + barRadius);
        boolean spinning = state == AnimationState.SPINNING;
        if (spinning) {
            paint.setColor(spinBarColor);
            canvas.drawArc(rect, spinAngle - 90, SPIN_BAR_LENGTH, false, paint);
        } else if (maxValue > 0) {
            paint.setColor(barColor);
            canvas.drawArc(rect, -90, 360 * Math.min(value, maxValue) / maxValue, false, paint);
        }

        paint.setStrokeWidth(outerContourSize);
        paint.setColor(outerContourColor);
        canvas.drawCircle(cx, cy, outer - outerContourSize / 2, paint);
        paint.setStrokeWidth(innerContourSize);
        paint.setColor(innerContourColor);
        canvas.drawCircle(cx, cy, inner, paint);

        if (spinning && loadingImage != null) {
            float half = inner * 0.6f;
            rect.set(cx - half, cy - half, cx + half, cy + half);
            canvas.drawBitmap(loadingImage, null, rect, null);
        } else if (!spinning || showTextWhileSpinning) {
            // Any text mode other than TEXT draws the rounded percentage in this stub; for
            // example, value 30 of maxValue 60 gives 50. The library instead draws the value
            // itself in its VALUE mode.
            String centre = textMode == TextMode.TEXT ? (text == null ? "" : text)
                    : String.valueOf(maxValue > 0 ? Math.round(100 * value / maxValue) : 0);
            float textWidth = textPaint.measureText(centre);
            float unitWidth = unitVisible && unit != null ? unitPaint.measureText(unit) : 0;
            float x = cx - (textWidth + unitWidth) / 2;
            float baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(centre, x, baseline, textPaint);
            if (unitWidth > 0) canvas.drawText(unit, x + textWidth, baseline, unitPaint);
        }
    }
}
