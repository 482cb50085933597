/*
 * Maps a normalized position from 0 to 1 to an integer between minValue and maxValue, laid out
 * either horizontally or vertically. The constructor reads XML attributes and calls initRange,
 * which loads the thumb bitmaps and sets padding to half the thumb width. Programmatic value
 * changes pass through applyNormalizedValue, which clamps, redraws and optionally notifies the
 * listener. onTouchEvent follows one active pointer, turns its coordinate into a normalized value,
 * and fires start, change and stop callbacks. onDraw paints either a colored track with a
 * zero-based highlight or a stretched background bitmap, then step circles and the thumb; only
 * normalizedValue survives instance-state save and restore.
 */
package com.ixleto.jingzi;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;

/**
 * Single-thumb seek bar that can be laid out horizontally or vertically,
 * with optional step markers and a zero indicator.
 */
public class TwoWaysRangeSeekBar extends View {
	
    public static final int DEFAULT_HIGHLIGHT_COLOR = Color.argb(0XFF, 0X33, 0XB5, 0XE5);
	
	private int barColor;
	private float barThickness;
	private float strokeWidth;
	private int stepCount;
	
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    //use or not means whether use custom bitmap you set
	private boolean useDefaultThumb = true;
	/**
	 * backgroundRect is reset on every draw and reused, and the step layout also reads it.
	 */
	private RectF backgroundRect = new RectF();
	private RectF progressRect = new RectF();
	private float thumbHalfWidth;
	private float thumbHalfHeight;
	/**
	 * Set to half the thumb width, so the thumb center at 0 or 1 keeps the whole thumb bitmap
	 * inside the view.
	 */
	private float padding;
	private float thumbWidth;
	
	private int activeColor;
	//bitmap on each slip of seek bar
	private Bitmap thumbPressed;
	private Bitmap thumbNormal;
	 //background Image
	private Bitmap backgroundBitmap;
	private float bitmapHalfWidth;
	private float bitmapHalfHeight;
    /**
     * Built on the first background draw from the view size at that moment and kept after that.
     */
    private Matrix bitmapMatrix;
    private boolean showIndicator;
	
	//position
	private double normalizedValue = 0.5;
	private double minValue;
	private double maxValue;

	private boolean notifyWhileDragging = true;
	private OnRangeSeekBarChangeListener listener;
	/**
	 * absoluteMin and absoluteMax keep the integer bounds as passed to initRange; minValue and
	 * maxValue hold the same bounds as doubles for the math.
	 */
	private int absoluteMin;
	private int absoluteMax;
	
	private Orientation orientation = Orientation.HORIZONTIAL;
	/**
	 * Together these extract the pointer index from bits 8 to 15 of a pointer action.
	 */
	private static final int ACTION_POINTER_INDEX_MASK = 0x0000ff00, ACTION_POINTER_INDEX_SHIFT = 8;
	private static final int INVALID_POINTER_ID = 255;

	private int activePointerId = INVALID_POINTER_ID;

	private int touchSlop;
	private float touchX;
	private float touchY;
	private boolean dragging;
	
	private int innerRingColor;
	/**
	 * Filled once, on the first draw that has steps; it is never cleared.
	 */
	private ArrayList<Point> stepPoints = new ArrayList<Point>();

	/**
	 * Listener for changes of the selected value.
	 */
	public interface OnRangeSeekBarChangeListener {

		public void onValueChanged(TwoWaysRangeSeekBar bar, int value, boolean fromUser);
		public void onStopTracking(TwoWaysRangeSeekBar bar, int value);
		public void onStartTracking(TwoWaysRangeSeekBar bar, int value);
	}

	public TwoWaysRangeSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TwoWaysRangeSeekBar);
		int max = a.getInt(R.styleable.TwoWaysRangeSeekBar_max_bar, 0);
		int min = a.getInt(R.styleable.TwoWaysRangeSeekBar_min_bar, 0);
		// When neither bound is set, start_value becomes the low end of the range and end_value
		// (default 100) the high end.
		if ((max == 0) && (min == 0)) {
			min = a.getInt(R.styleable.TwoWaysRangeSeekBar_start_value, 0);
			max = a.getInt(R.styleable.TwoWaysRangeSeekBar_end_value, 100);
		}
		// The same resource is used for both the normal and the pressed thumb.
		int thumbNor = a.getResourceId(R.styleable.TwoWaysRangeSeekBar_init_thumb, R.drawable.seekbar_thumb_normal);

		barColor = a.getColor(R.styleable.TwoWaysRangeSeekBar_bar_color, Color.argb(0x00, 0x00, 0x00, 0x00));
		barThickness = a.getDimension(R.styleable.TwoWaysRangeSeekBar_bar_thickness, 0);
		// Both thickness fields are raised to at least 2 pixels in initRange.
		strokeWidth = barThickness;
		stepCount = a.getInteger(R.styleable.TwoWaysRangeSeekBar_step_count, 0);

		int selected = a.getInt(R.styleable.TwoWaysRangeSeekBar_select_value, 0);
		
		int type = a.getInt(R.styleable.TwoWaysRangeSeekBar_seek_bar_orientation, 0);
		setHorizontal(type == 0);
		
		int viewType =a.getInteger(R.styleable.TwoWaysRangeSeekBar_view_type, 0);

		initRange(min, max, barColor, thumbNor, thumbNor);
		// Must run after initRange, because the conversion needs minValue and maxValue. No
		// listener is set yet, so nothing is notified.
		setSelectedValue(selected);
		activeColor = a.getInteger(R.styleable.TwoWaysRangeSeekBar_bar_highlight_color, DEFAULT_HIGHLIGHT_COLOR); //#ff33b5e5
		// View type 0 draws the colored track; any other type needs a background_image resource,
		// which is decoded below.
		useDefaultThumb = viewType == 0;
		
		innerRingColor = a.getInteger(R.styleable.TwoWaysRangeSeekBar_line_color, Color.WHITE);
		showIndicator = a.getBoolean(R.styleable.TwoWaysRangeSeekBar_show_indicator, false);
		
		if( !useDefaultThumb ){
			int bitmapId = a.getResourceId(R.styleable.TwoWaysRangeSeekBar_background_image, 0);
			backgroundBitmap = BitmapFactory.decodeResource(getResources(), bitmapId);
			bitmapHalfWidth = backgroundBitmap.getWidth()*0.5f;
			bitmapHalfHeight = backgroundBitmap.getHeight()*0.5f;
		}
		a.recycle();
	}

	/**
	 * Sets the normalized value (clamped to 0..1) and notifies the listener.
	 * The View will get invalidated when calling this method.
	 * 
	 * @param value
	 *            The new normalized value to set.
	 */
	private void setNormalizedValue(double value) {
		applyNormalizedValue(value, true);
	}

	/**
	 * 
	 * @return The currently selected value.
	 */
	public int getSelectedValue() {
		return normalizedToValue(normalizedValue);
	}
	
	public int getProgress(){
		return getSelectedValue();
	}

	/**
	 * Changes the selected value to the given value.
	 * 
	 * @param value
	 *            The new selected value.
	 */
	public void setSelectedValue(int value) {
		// For example, with min 0 and max 100, a value of 25 becomes 0.25. An empty range always
		// maps to 0.
		if (0d == maxValue - minValue)
			setNormalizedValue(0);
		else
		setNormalizedValue(selectedValueToNormalized(value));
	}
	
	public void setProgress(int progress){
		setSelectedValue(progress);
	}
	
	public void setSeekValue(double value) {
		setNormalizedValue(valueToNormalized(value));
	}

	public int getAbsoluteMinValue() {
		return absoluteMin;
	}

	public int getAbsoluteMaxValue() {
		return absoluteMax;
	}

	/**
	 * Registers given listener callback to notify about changed selected
	 * values.
	 * 
	 * @param listener
	 *            The listener to notify about changed selected values.
	 */
	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * For example, with width 300 and padding 20, a value of 0.5 maps to 20 + 0.5 * 260 = 150.
	 */
	private float normalizedToX(double value) {
		return (float) (padding + value * (getWidth() - 2 * padding));

	}

	/**
	 * intValue truncates toward zero; for example, with range -50 to 50 and normalized 0.333, the
	 * value -16.7 becomes -16.
	 */
	private int normalizedToValue(double normalized) {
		double v = minValue + normalized * (maxValue - minValue);
		return Double.valueOf(v).intValue();
	}
	
	private double selectedValueToNormalized(int value){
		if (0 == maxValue - minValue)
			return 0d;
		return (value*1.0 - minValue) / (maxValue - minValue);
	}
	
	/**
	 * Snaps to the nearest horizontal step point by pixel distance. The result is index * (1 /
	 * (stepCount - 1)) * |max - min|; for example, 5 steps over a range of 100 at index 2 gives 2
	 * * 0.25 * 100 = 50. It also writes normalizedValue back and redraws.
	 */
	private int getStepSelectedValue() {
		if (stepCount == 0) {
			return normalizedToValue( normalizedValue );
		}
		int toStepIndex = -1;
		int minXDisplace = Integer.MAX_VALUE;
		for( int ii = 0; ii < stepPoints.size(); ii++ ){
			if (Orientation.HORIZONTIAL.equals(orientation))  {
				if(minXDisplace > Math.abs( normalizedToX( normalizedValue ) - stepPoints.get(ii).x ) ){
					minXDisplace = (int)Math.abs( normalizedToX( normalizedValue ) - stepPoints.get(ii).x );
					toStepIndex = ii;
				} 
			}
		}
		if (toStepIndex == -1 || minXDisplace == Integer.MAX_VALUE) {
			return normalizedToValue( normalizedValue );
		}
		int selIdx = (int)(toStepIndex * (1.0 / (stepCount-1)) * Math.abs(maxValue - minValue));
		normalizedValue = selectedValueToNormalized(selIdx);
		invalidate();
		return selIdx;
	}
	
	/**
	 * Listener calls from here report fromUser as false.
	 */
	private void applyNormalizedValue(double value, boolean notifyListener) {
		normalizedValue = Math.max(0, Math.min(1, value));
		invalidate();
		if (listener != null && notifyListener) {
			listener.onValueChanged(this, getSelectedValue(), false);
		}
	}

	/**
	 * Also re-enables focus, reloads the touch slop and resets the paint. The current
	 * normalizedValue is kept, so the thumb stays in place while its value changes with the new
	 * range.
	 */
	private final void initRange(int minValue, int maxValue, int color, int thumbNor, int thumbPre) {
		this.absoluteMin = minValue;
		this.absoluteMax = maxValue;
		this.minValue = minValue * 1d;
		this.maxValue = maxValue * 1d;
		this.barColor = color;
		
		this.thumbNormal = BitmapFactory.decodeResource(getResources(), thumbNor);
		this.thumbPressed = BitmapFactory.decodeResource(getResources(), thumbPre);
		this.thumbWidth = thumbNormal.getWidth();
		thumbHalfWidth = thumbWidth * 0.5f;
		thumbHalfHeight = 0.5f * thumbNormal.getHeight();
		if( barThickness < 2 )
			barThickness = 2;
		if( strokeWidth < 2 )
			strokeWidth = 2;
		padding = thumbHalfWidth;
		setFocusable(true);
		setFocusableInTouchMode(true);
		initTouchSlop();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
	}

	private final void initTouchSlop() {
		ViewConfiguration config = ViewConfiguration.get(getContext());
		touchSlop = config.getScaledTouchSlop();
	}

	private void disallowParentIntercept() {
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	/**
	 * Tracks touch events and moves the thumb to the touch position.
	 */
	private final void trackTouch(MotionEvent event) {
		int pointerIndex = event.findPointerIndex(activePointerId);
		double value = Orientation.HORIZONTIAL.equals(orientation) ? xToNormalized(event.getX(pointerIndex)) : yToNormalized(event.getY(pointerIndex));
			applyNormalizedValue(value, false);
	}

	/**
	 * Checks whether the touch position hits the thumb along either axis.
	 * 
	 * @return the orientation whose axis hits the thumb, or null if none does
	 */
	private Orientation resolveTouchedOrientation(float x, float y) {
		final boolean isTouchOnThumb = isTouchOnHorizontalThumb(x, normalizedValue);
		final boolean isTouchOnMinVThumb = isTouchOnVerticalThumb(y, normalizedValue);
		if(isTouchOnThumb){
			return Orientation.HORIZONTIAL;
		}else if(isTouchOnMinVThumb){
			return Orientation.VERTICAL;
		}
		return null;
	}

	private boolean isTouchOnHorizontalThumb(float x, double value) {
		return Math.abs(x - normalizedToX(value)) <= thumbHalfWidth;
	}

	private boolean isTouchOnVerticalThumb(float y, double value) {
		return Math.abs(y - normalizedToY(value)) <= thumbHalfHeight;
	}

	/**
	 * Along the cross axis, the size is the thumb bitmap size, capped by the spec unless the spec
	 * is UNSPECIFIED. Along the main axis, the view takes the default size from its spec.
	 */
	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int orientationMeasureSpec) {
		int width = 0;
		int height = 0;
		if( Orientation.HORIZONTIAL.equals(orientation) ){
			height = thumbNormal.getHeight();
			if( MeasureSpec.getMode(orientationMeasureSpec) != MeasureSpec.UNSPECIFIED ){
				height = Math.min(height, MeasureSpec.getSize(orientationMeasureSpec));
			}
			width = View.getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		}else{
			width = thumbNormal.getWidth();
			if( MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED)
				width = Math.min(width, MeasureSpec.getSize(widthMeasureSpec));
			height = View.getDefaultSize(getSuggestedMinimumHeight(), orientationMeasureSpec);
		}
		
		setMeasuredDimension(width, height);
	}

	private enum Orientation{ 
		HORIZONTIAL,
		VERTICAL
	}
	
	/**
	 * scaleX equals (width - 2 * translateX) / bitmapWidth. For example, with width 400,
	 * thumbHalfWidth 40 (so translateX is 10) and a bitmap 190 wide, the scale is 380 / 190 = 2.
	 * translateY centers the bitmap vertically.
	 */
	private void drawHorizontalBackground(Canvas canvas){
		canvas.save();
		if(bitmapMatrix == null){
			float translateX = thumbHalfWidth*0.25f;
			float scaleX = (0.5f*(getWidth()-2*translateX))/bitmapHalfWidth;
			float translateY = getHeight()*0.5f - bitmapHalfHeight;
			bitmapMatrix = new Matrix();
			bitmapMatrix.setTranslate(translateX, translateY);
			bitmapMatrix.postScale(scaleX, 1);
		}
		Bitmap bitmap = backgroundBitmap;
		
		canvas.drawBitmap(bitmap, bitmapMatrix, paint);
		canvas.restore();
	}
	
	/**
	 * Mirrors the horizontal version: the bitmap is centered horizontally and stretched only along
	 * y.
	 */
	private void drawVerticalBackground(Canvas canvas){
		canvas.save();
		if(bitmapMatrix == null){
			float translateX = getWidth()*0.5f - bitmapHalfWidth;
			float translateY = thumbHalfHeight*0.25f;
			float scaleY = (0.5f*(getHeight()-2*translateY))/bitmapHalfHeight;
			bitmapMatrix = new Matrix();
			bitmapMatrix.setTranslate(translateX, translateY);
			bitmapMatrix.postScale(1, scaleY);
		}
		Bitmap bitmap = backgroundBitmap;
		
		canvas.drawBitmap(bitmap, bitmapMatrix, paint);
		canvas.restore();
	}
	
	/**
	 * Draws the bitmap centered on the given x and centered vertically in the view.
	 */
	private void drawHorizontalThumb(float value, boolean pressed, Canvas canvas){
		canvas.save();
		canvas.drawBitmap(
				pressed ? thumbPressed : thumbNormal, 
				value-thumbHalfWidth, getHeight()*0.5f - thumbHalfHeight, paint);
		canvas.restore();
	}
	
	private void drawVerticalThumb(float value, boolean pressed, Canvas canvas){
		canvas.save();
		canvas.drawBitmap(
				pressed ? thumbPressed : thumbNormal,
				getWidth()*0.5f - thumbHalfWidth, value-thumbHalfHeight, paint);
		canvas.restore();
	}
	
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		
		if(useDefaultThumb){
			
			final boolean selectedValuesAreDefault = (Orientation.HORIZONTIAL.equals(orientation));

			// draw seek bar background line
			paint.setColor(activeColor);
			if (Orientation.HORIZONTIAL.equals(orientation)) {
				backgroundRect.set(padding, (getHeight()-barThickness)*.5f, getWidth()-padding, (getHeight()+barThickness)*.5f);
			} else {
				backgroundRect.set((getWidth()-barThickness)*.5f, padding, (getWidth()+barThickness)*.5f, getHeight()-padding);
			}
			canvas.drawRect(backgroundRect, paint);
			
			// highlight the part between zero and the current value
			progressRect = new RectF(backgroundRect);
			if(Orientation.HORIZONTIAL.equals(orientation)){
				if(normalizedToX(valueToNormalized(0))<normalizedToX(normalizedValue)){
					progressRect.left = normalizedToX(valueToNormalized(0));
					progressRect.right = normalizedToX(normalizedValue);
				}else{
					progressRect.right = normalizedToX(valueToNormalized(0));
					progressRect.left = normalizedToX(normalizedValue);
				}
			}else{
				if(normalizedToY(valueToNormalized(0))>normalizedToY(normalizedValue)){
					progressRect.bottom = normalizedToY(valueToNormalized(0));
					progressRect.top = normalizedToY(normalizedValue);
				}else{
					progressRect.top = normalizedToY(valueToNormalized(0));
					progressRect.bottom = normalizedToY(normalizedValue);
				}
			}
			paint.setColor(barColor);
			canvas.drawRect(progressRect, paint);
			
			// Marks the position of value 0 with a ring: an outer circle of radius 3 *
			// barThickness in barColor and an inner circle 1 * barThickness smaller in
			// innerRingColor. The center is the normalized zero times the track length plus
			// padding.
			if(showIndicator){
				float x = getWidth()*0.5f;
				float y = getHeight()*0.5f;
				if(Orientation.HORIZONTIAL.equals(orientation)){
					x = (float)(selectedValueToNormalized(0)*backgroundRect.width() + padding);
				}else{
					y = (float)(selectedValueToNormalized(0)*backgroundRect.height() + padding);
				}
				float radius = barThickness*3f;
				paint.setColor(barColor);
				canvas.drawCircle(x, y, radius, paint);
				paint.setColor(innerRingColor);
				canvas.drawCircle(x, y, radius-barThickness, paint);
			}
		}else{
			if(Orientation.HORIZONTIAL.equals(orientation))
				drawHorizontalBackground(canvas);
			else
				drawVerticalBackground(canvas);
		}
		
		// Step points are built only for horizontal bars. They start at the zero position and are
		// spaced trackWidth / (stepCount - 1) apart.
		if(stepCount > 0 ){
			if (stepPoints.isEmpty()) {
				if (Orientation.HORIZONTIAL.equals(orientation)) {
					backgroundRect.set(padding, (getHeight()-barThickness)*.5f, getWidth()-padding, (getHeight()+barThickness)*.5f);
					Point point = new Point();
					point.x = (int) ((getWidth()) * (0.5f));
					point.y = (int) ((getHeight()) * (0.5f));
					
					if(Orientation.HORIZONTIAL.equals(orientation)){
						point.x = (int)((selectedValueToNormalized(0))*backgroundRect.width() + padding);
					}else{
						point.y = (int)((selectedValueToNormalized(0))*backgroundRect.height() + padding);
					}
					int stepLength = (int) (backgroundRect.width() * (1.0 /  (stepCount-1)));
					for (int ii = 0; ii < stepCount; ii++) {
						Point step = new Point(point);
						step.x += stepLength*ii;
						stepPoints.add( step );
					}
				}
			}
			float radius = barThickness*3f;
			if (Orientation.HORIZONTIAL.equals(orientation)) {
				// Steps to the right of the thumb use activeColor, the others barColor, and each
				// later circle grows by one barThickness.
				for( Point point : stepPoints ){
					paint.setColor( point.x > normalizedToX(normalizedValue) ? activeColor : barColor);
					canvas.drawCircle(point.x, point.y, radius, paint);
					paint.setColor( innerRingColor);
					canvas.drawCircle(point.x, point.y, radius-barThickness, paint);
					radius += barThickness * (1.0);
				}
			}
		}
		// The pressed thumb bitmap is drawn in every state.
		paint.setColor(Color.argb(0XFF, 0, 0, 0));
		if (Orientation.HORIZONTIAL.equals(orientation)) {
			drawHorizontalThumb(normalizedToX(normalizedValue), true, canvas);
		} else {
			drawVerticalThumb(normalizedToY(normalizedValue), true, canvas);
		}
	}

	/**
	 * Reads the "SUPER" and "VALUE" keys written by onSaveInstanceState. It sets normalizedValue
	 * directly, so the listener is not called.
	 */
	@Override
	protected void onRestoreInstanceState(Parcelable parcel) {
		final Bundle bundle = (Bundle) parcel;
		super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
		normalizedValue = bundle.getDouble("VALUE");
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		final Bundle bundle = new Bundle();
		bundle.putParcelable("SUPER", super.onSaveInstanceState());
		bundle.putDouble("VALUE", normalizedValue);
		return bundle;
	}
	
	/**
	 * Returns 0 when the view is no wider than both paddings together. For example, with width
	 * 300, padding 20 and x 85, the result is 65 / 260 = 0.25.
	 */
	private double xToNormalized(float x) {
		return ((getWidth() <= 2 * padding) ? 0 : Math.min(1, Math.max(0, ((x - padding) / (getWidth() - 2 * padding)))));
	}
	
	/**
	 * The top of the view is 0, so normalized values grow downward.
	 */
	private double yToNormalized(float y) {
		return ((getHeight() <= 2 * padding) ? 0 : Math.min(1, Math.max(0, ((y - padding) / (getHeight() - 2 * padding)))));
	}
	
	private float normalizedToY(double value) {
		return (float) (padding + value * (getHeight() - 2 * padding));
	}
	
	private double valueToNormalized(double value) {
		if (0 == maxValue - minValue)
			return 0d;
		return (value - minValue) / (maxValue - minValue);
	}

	/**
	 * Handles thumb selection and movement. Notifies listener callback on
	 * certain events.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled bar consumes nothing, so its touches go to other handlers.
		if (!isEnabled())
			return false;

		int pointerIndex;
		final int action = event.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// Remember where the motion event started
				activePointerId = event.getPointerId(event.getPointerCount() - 1);
				pointerIndex = event.findPointerIndex(activePointerId);
				touchX = event.getX(pointerIndex);
				touchY = event.getY(pointerIndex);
				if (resolveTouchedOrientation(touchX, touchY) == null) {
					return super.onTouchEvent(event);
				} else {
					setPressed(true);
					invalidate();
					notifyDragStart();
					trackTouch(event);
					disallowParentIntercept();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (this.orientation != null) {
					pointerIndex = event.findPointerIndex(activePointerId);
					final float x = event.getX(pointerIndex);
					// A drag starts only after x moves more than touchSlop from the touch point,
					// even on a vertical bar.
					if (dragging) {
						trackTouch(event);
					} else if (Math.abs(x - touchX) > touchSlop) {
						setPressed(true);
						invalidate();
						notifyDragStart();
						trackTouch(event);
						disallowParentIntercept();
					}

					// Fires on each move event with fromUser true, even before a drag has started.
					if (listener != null && notifyWhileDragging) {
						listener.onValueChanged(this, getSelectedValue(), true);
					}
				}
				break;
			// A release without a drag still fires start, moves the thumb, then fires stop, so a
			// tap counts as a complete drag.
			case MotionEvent.ACTION_UP:
				if(!dragging){
					notifyDragStart();
					trackTouch(event);
					notifyDragEnd();
				}else{
					trackTouch(event);
					notifyDragEnd();
					setPressed(false);
				}
				invalidate();
				break;
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					notifyDragEnd();
					setPressed(false);
				}
				invalidate();
				break;
			// The newest pointer becomes the active one.
			case MotionEvent.ACTION_POINTER_DOWN:
				final int index = event.getPointerCount() - 1;
				touchX = event.getX(index);
				activePointerId = event.getPointerId(index);
				invalidate();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				removeActivePointer(event);
				invalidate();
				break;
			default:
				break;
		}
		return true;
	}

	/**
	 * Called when a dragging event starts.
	 */
	void notifyDragStart() {
		dragging = true;
		if (listener != null) {
			listener.onStartTracking(this, this.getSelectedValue());
		}
	}

	/**
	 * Called when a dragging event ends.
	 */
	void notifyDragEnd() {
		dragging = false;
		if (listener != null) {
			listener.onStopTracking(this, this.getSelectedValue());
		}
	}

	/**
	 * Switches tracking to another pointer when the active one goes up.
	 */
	private final void removeActivePointer(MotionEvent ev) {
		final int pointerIndex = (ev.getAction() & ACTION_POINTER_INDEX_MASK) >> ACTION_POINTER_INDEX_SHIFT;
		if (ev.getPointerId(pointerIndex) == activePointerId) {
			final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
			touchX = ev.getX(newPointerIndex);
			touchY = ev.getY(newPointerIndex);
			activePointerId = ev.getPointerId(newPointerIndex);
		}
	}

	/**
	 * A horizontal bar gets the range 0 to max. A vertical bar gets min = max and max = 0, so the
	 * top (normalized 0) reads max. The thumbs are reset to the default drawable.
	 */
	public void setMax(int max) {
		if (Orientation.HORIZONTIAL.equals(orientation)) {
			absoluteMax = max;
			absoluteMin = 0;
		} else {
			absoluteMin = max;
			absoluteMax = 0;
		}
		initRange(absoluteMin, absoluteMax, barColor, R.drawable.seekbar_thumb_normal,
				R.drawable.seekbar_thumb_normal);
	}

	public void setHorizontal(boolean hori) {
		this.orientation = hori ? Orientation.HORIZONTIAL : Orientation.VERTICAL;
	}
	
	public void setNotifyWhileDragging(boolean flag) {
		notifyWhileDragging = flag;
	}
}
