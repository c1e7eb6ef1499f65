/*
 * Stand-in for the RMSwitch view library, which no registry serves: a small working switch with
 * the members this app calls.
 */
package com.rm.rmswitch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A switch drawn as a track and a thumb: green with the thumb on the right when on, grey with the
 * thumb on the left when off. A click does not toggle it; its click listener sets it.
 */
public class RMSwitch extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;

    public RMSwitch(Context context) {
        this(context, null);
    }

    public RMSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth(), height = getHeight(), radius = height / 2;
        paint.setColor(Color.parseColor(checked ? "#81C784" : "#BDBDBD"));
        canvas.drawRoundRect(0, height / 4, width, height * 3 / 4, radius / 2, radius / 2, paint);
        paint.setColor(Color.parseColor(checked ? "#2E7D32" : "#757575"));
        canvas.drawCircle(checked ? width - radius : radius, radius, radius, paint);
    }
}
