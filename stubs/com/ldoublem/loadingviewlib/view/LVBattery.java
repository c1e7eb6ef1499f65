/*
 * Stand-in for the LVBattery view of the loadingviewlib library, which no registry serves: a small
 * working battery view with the members this app calls.
 */
package com.ldoublem.loadingviewlib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a battery filled to its level, with the number after setShowNum(true). startAnim() starts
 * a charging animation that fills the rest of the battery step by step; stopAnim() stops it.
 */
public class LVBattery extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int value;
    private boolean showNum;
    private boolean charging;
    private int step;
    private final Runnable chargeStep = new Runnable() {
        @Override
        public void run() {
            step = (step + 1) % 5;
            invalidate();
            postDelayed(this, 300);
        }
    };

    public LVBattery(Context context) {
        this(context, null);
    }

    public LVBattery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setValue(int value) {
        this.value = Math.max(0, Math.min(100, value));
        invalidate();
    }

    public void setShowNum(boolean showNum) {
        this.showNum = showNum;
        invalidate();
    }

    /** Starts the charging animation. */
    public void startAnim() {
        if (!charging) {
            charging = true;
            post(chargeStep);
        }
    }

    /** Stops the charging animation. */
    public void stopAnim() {
        charging = false;
        removeCallbacks(chargeStep);
        step = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth(), height = getHeight();
        float line = height / 16f, cap = width / 12f, body = width - cap;
        paint.setColor(Color.parseColor("#424242"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(line);
        canvas.drawRect(line, line, body - line, height - line, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(body - line, height / 3, width, height * 2 / 3, paint);
        int level = charging ? value + (100 - value) * step / 4 : value;
        paint.setColor(Color.parseColor(value < 20 ? "#F44336" : "#4CAF50"));
        canvas.drawRect(2 * line, 2 * line, 2 * line + (body - 4 * line) * level / 100f, height - 2 * line, paint);
        if (showNum) {
            paint.setColor(Color.parseColor("#212121"));
            paint.setTextSize(height / 2.5f);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(value + "%", body / 2, height / 2 + paint.getTextSize() / 3, paint);
        }
    }
}
