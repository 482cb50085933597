/*
 * Draws its text turned by a quarter-turn index: 1 rotates it 90 degrees clockwise, 2 turns it
 * upside down, 3 rotates it 90 degrees counterclockwise, and any other value leaves it upright.
 * onMeasure measures as if the text were unrotated and swaps the result for odd indices. onDraw
 * applies the matching canvas transform, then draws the compound drawables and the text layout.
 * getExtendedPaddingTop places the text vertically against the rotated height.
 */
package com.ixleto.jingzi;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class RotateTextView extends TextView implements ScrollListener {

    private int mDirection = 4;
    private boolean mNeedRotationCheck = false;

    public RotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        loadAttributes(context, attrs);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(
                attrs, R.styleable.RotateView);
        // index 0 of the RotateView attribute set
        mDirection = ta.getInt(0, 4);
        ta.recycle();
    }

    private void swapLayoutSize() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        int temp = lp.height;
        lp.height = lp.width;
        lp.width = temp;
        setLayoutParams(lp);
    }

    @Override
    public void setOrientation(int degree, boolean animated) {
        // Maps 0 to 4, 90 to 3, 180 to 2 and 270 to 1; integer division drops any remainder, so 45
        // also gives 4.
        setRotateDirection((4 - (degree / 90)));
    }

    @Override
    public int getExtendedPaddingTop() {
        Layout layout = getLayout();
        if (layout == null) {
            return 0;
        }

        int top = getCompoundPaddingTop();
        int bottom = getCompoundPaddingBottom();
        // For odd directions the view's width is the text's vertical extent. Example: 100 px after
        // padding and 40 px of text with centre gravity gives top + 30.
        int pHeight = ((mDirection % 2) == 0) ? getHeight() : getWidth();
        pHeight -= top + bottom;
        int textHeight = layout.getLineTop(getLineCount());

        if(textHeight >= pHeight) {
            return top;
        }

        int g = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;

        if (g == Gravity.TOP) {
            return top;
        } else if (g == Gravity.BOTTOM) {
            return top + pHeight - textHeight;
        }
        return top + (pHeight - textHeight) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (layout == null) {
            return;
        }

        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        // The colour and state are set here because the layout is drawn directly rather than
        // through TextView's own drawing.
        paint.drawableState = getDrawableState();

        canvas.save();

        switch (mDirection) {
            case 1:
                // Shifting right by the width and then rotating 90 makes the text read top to
                // bottom inside the view.
                canvas.translate(getWidth(), 0);
                canvas.rotate(90);
                break;
            case 2:
                canvas.translate(getWidth(), getHeight());
                canvas.rotate(180);
                break;
            case 3:
                canvas.translate(0, getHeight());
                canvas.rotate(-90);
                break;
            default:    // no rotation
                break;
        }

        Drawable[] drawables = getCompoundDrawables();
        if (drawables[0] != null) {
            drawables[0].draw(canvas);
        }
        if (drawables[1] != null) {
            drawables[1].draw(canvas);
        }
        if (drawables[2] != null) {
            drawables[2].draw(canvas);
        }
        if (drawables[3] != null) {
            drawables[3].draw(canvas);
        }

        // The top offset comes from getExtendedPaddingTop, so gravity is applied against the
        // rotated height.
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
        layout.draw(canvas);

        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w, h;

        // Odd directions measure with the specs swapped and swap the result back, so text measured
        // 200 by 50 is reported as 50 by 200.
        if (mDirection % 2 == 1) {
            super.onMeasure(heightMeasureSpec, widthMeasureSpec);
            w = getMeasuredHeight();
            h = getMeasuredWidth();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            w = getMeasuredWidth();
            h = getMeasuredHeight();
        }

        setMeasuredDimension(w, h);
    }

    public void setRotateDirection( int direction ){
        int oldStatus = mDirection % 2;
        int status = direction % 2;

        mDirection = direction;

        // The layout params swap only when the index moves between odd and even and
        // mNeedRotationCheck is set; requestLayout always runs so that onMeasure applies the new
        // direction.
        if( (status != oldStatus) && mNeedRotationCheck ) {
            swapLayoutSize();
        }

        requestLayout();
    }
}
