/*
 * Keeps the logical state in checked, which alone feeds isChecked and the listener, apart from the
 * drawing state in checkProgress, currentColor, tickDrawing and tickDistance. setChecked snaps
 * both at once, while the two start methods move only the drawing fields through animator listener
 * classes. onDraw paints from those fields on every frame and advances tickDistance itself,
 * posting an InvalidateRunnable 10 ms later until the tick is complete.
 */
package peltator.ad.android.apkbackup;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

/**
 * Round check box of the list rows. A click toggles it and animates the fill (checkProgress), the
 * ring colour (currentColor) and then the tick, which is drawn step by step up to tickDistance.
 */
public class SmoothCheckBox extends View implements Checkable {
    /**
     * The animators in both start methods and the delayed ClickEnableRunnable share this one
     * duration, so the parts of each animation end together.
     */
    private static final int ANIM_DURATION = 300;

    /**
     * tickDrawing gates the tick in onDraw. The test finds it still false right after a click and
     * true once 500 ms of main-looper time has passed.
     */
    boolean tickDrawing;
    /**
     * Share of the tick that is drawn, from 0 to 1.
     */
    float tickDistance;
    /**
     * Share of the radius that the checked fill covers, from 0 to 1.
     */
    float checkProgress;
    float colorFraction;
    int currentColor;
    int floorColor = Color.parseColor("#E0E0E0");
    int uncheckedColor = Color.parseColor("#9E9E9E");
    int checkedColor = Color.parseColor("#00897B");
    private boolean checked;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnCheckedChangeListener listener;

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The ring starts in uncheckedColor to match the default checked value of false.
        currentColor = uncheckedColor;
        setOnClickListener(new CheckBoxClickListener(this));
    }

    /**
     * Mixes two colours channel by channel; ratio 0 gives color1 and 1 gives color2.
     */
    public static int blendColor(int color1, int color2, float ratio) {
        // Example: a red channel of 200 blended with 100 at ratio 0.25 gives 200*0.75 + 100*0.25 =
        // 175, and the cast truncates any fraction.
        float inverse = 1f - ratio;
        return Color.argb((int) (Color.alpha(color1) * inverse + Color.alpha(color2) * ratio),
                (int) (Color.red(color1) * inverse + Color.red(color2) * ratio),
                (int) (Color.green(color1) * inverse + Color.green(color2) * ratio),
                (int) (Color.blue(color1) * inverse + Color.blue(color2) * ratio));
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    /**
     * Shows the new state at once, without animation, and tells the listener when it changed.
     */
    @Override
    public void setChecked(boolean checked) {
        // changed is taken before the assignment, so setting the current value again still redraws
        // but doesn't call the listener.
        boolean changed = this.checked != checked;
        this.checked = checked;
        tickDrawing = checked;
        // With tickDistance already at 1, onDraw draws the whole tick and posts no further redraw.
        tickDistance = checked ? 1f : 0f;
        checkProgress = checked ? 1f : 0f;
        currentColor = checked ? checkedColor : uncheckedColor;
        invalidate();
        if (changed && listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    void startCheckedAnimation() {
        // The fill is reset to empty before its animator starts, so the first frame doesn't show a
        // full disc.
        checkProgress = 0f;
        ValueAnimator progress = ValueAnimator.ofFloat(0f, 1f);
        progress.setDuration(ANIM_DURATION);
        progress.addUpdateListener(new CheckProgressAnimListener(this));
        progress.start();

        ValueAnimator color = ValueAnimator.ofFloat(0f, 1f);
        color.setDuration(ANIM_DURATION);
        color.addUpdateListener(new ReverseColorAnimListener(this));
        color.start();

        postDelayed(new ClickEnableRunnable(this), ANIM_DURATION);
    }

    void startUncheckedAnimation() {
        // The unchecked case resets the fill to full and, unlike the checked case, posts no
        // runnable afterwards.
        checkProgress = 1f;
        ValueAnimator progress = ValueAnimator.ofFloat(1f, 0f);
        progress.setDuration(ANIM_DURATION);
        progress.addUpdateListener(new UncheckProgressAnimListener(this));
        progress.start();

        ValueAnimator color = ValueAnimator.ofFloat(0f, 1f);
        color.setDuration(ANIM_DURATION);
        color.addUpdateListener(new ColorAnimListener(this));
        color.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float stroke = Math.min(cx, cy) / 6f;
        // Example: a 60 by 60 view gives cx = cy = 30, a stroke of 5 and a radius of 25, so the
        // ring's outer edge at 27.5 stays inside the view.
        float radius = Math.min(cx, cy) - stroke;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(floorColor);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(checkedColor);
        canvas.drawCircle(cx, cy, radius * checkProgress, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(currentColor);
        canvas.drawCircle(cx, cy, radius, paint);

        if (tickDrawing) {
            // The tick runs from its left end down to its bottom (first 40 %), then up to the right.
            float x1 = cx - radius * 0.5f, y1 = cy;
            float x2 = cx - radius * 0.1f, y2 = cy + radius * 0.4f;
            float x3 = cx + radius * 0.55f, y3 = cy - radius * 0.35f;
            // The last +0.1 step can leave tickDistance just above 1, so the drawn share is capped
            // at 1.
            float drawn = Math.min(tickDistance, 1f);
            paint.setColor(Color.WHITE);
            // Example with radius 25 about (30,30): a tickDistance of 0.2 gives first = 0.5, a
            // stroke from (17.5,30) to (22.5,35). At 0.7 the first stroke is whole and second =
            // 0.5, so the second stroke reaches (35.625,30.625).
            float first = Math.min(drawn / 0.4f, 1f);
            canvas.drawLine(x1, y1, x1 + (x2 - x1) * first, y1 + (y2 - y1) * first, paint);
            if (drawn > 0.4f) {
                float second = (drawn - 0.4f) / 0.6f;
                canvas.drawLine(x2, y2, x2 + (x3 - x2) * second, y2 + (y3 - y2) * second, paint);
            }
            if (tickDistance < 1f) {
                tickDistance += 0.1f;
                postDelayed(new InvalidateRunnable(this), 10);
            }
        }
    }
}
