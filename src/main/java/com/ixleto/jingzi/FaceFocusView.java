/*
 * Draws the focus-frame image over each detected camera face. setFaces takes Camera.Face arrays
 * and uses a Handler message to delay any switch between having and not having faces by 70 ms.
 * onDraw maps each face from the camera's -1000..1000 coordinates into view pixels with a Matrix
 * built from the mirror flag and display orientation, then enlarges, squares and clamps the box
 * before drawing the image. Locking focus freezes the face list, setBlockDraw suppresses drawing,
 * and the focus callbacks only request a redraw.
 */
package com.ixleto.jingzi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import device.FeatureFlags;

@SuppressLint("NewApi")
public class FaceFocusView extends View implements ScrollListener,
		FocusListener {

	/**
	 * Created on the constructing thread, normally the UI thread; message 1 applies pendingFaces
	 * and redraws.
	 */
	private Handler handler; // 延时刷新人脸
	private int rotateDirection;// 旋转方向
	// 是否锁定对焦
	private boolean focusLocked;
	//对焦框图片
	private Drawable focusDrawable;

	// 脸
	private RectF faceRect;
	private Matrix matrix;
	private Paint paint;
	//对焦框的宽和高
	private int focusWidth;
	private int focusHeight;
	private Camera.Face[] faces;
	// 对焦框颜色
	private int focusColor;
	private boolean mirror;// 镜像
	/**
	 * volatile so a change made from another thread is seen by the next onDraw.
	 */
	private volatile boolean blockDraw;

	/**
	 * Faces held back during the 70 ms delay; delayedUpdatePending marks that message 1 is queued.
	 */
	private Camera.Face[] pendingFaces;
	private int displayOrientation;
	private int lastOrientation;
	private boolean delayedUpdatePending;

	public FaceFocusView(Context context, AttributeSet attrs) {
		super(context, attrs);// 调用父类同类构造方法

		this.lastOrientation = -1;//上次方向
		this.faceRect = new RectF();
		this.focusColor = Color.rgb(255, 196, 0);//对焦框颜色
		this.matrix = new Matrix();
		this.paint = new Paint();
		this.paint.setAntiAlias(true);
		this.paint.setStyle(Paint.Style.STROKE);//设置为空心
		// Stroke width uses the cached density, so DisplayUtil.initDisplayMetrics must have run
		// before this view is built.
		this.paint.setStrokeWidth(DisplayUtil.dpToPx(2.0F));//边线宽度
		this.handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what != 1)
					return;
				FaceFocusView.this.delayedUpdatePending = false;
				FaceFocusView.this.faces = FaceFocusView.this.pendingFaces;
				FaceFocusView.this.invalidate();
			}
		};
		//对焦框
		Bitmap focusBitmap = moLoadRawBitmap("move_focus_to_camera");
		focusDrawable = new BitmapDrawable(focusBitmap);
		//对焦框的宽和高
		this.focusWidth = focusBitmap.getWidth();
		this.focusHeight = focusBitmap.getHeight();
	}

	private Bitmap moLoadRawBitmap(String name){
		Bitmap result = null;
		Drawable drawable;
		Resources res = getResources();
		drawable = res.getDrawable(R.drawable.ic_focus_200dp);
		if(drawable != null){
			result = drawable2Bitmap(drawable);
		}
		return result;
	}

	private Bitmap drawable2Bitmap(Drawable drawable){
		Bitmap result = null;
		if(drawable == null){
			return null;
		}else if(drawable instanceof BitmapDrawable){
			return ((BitmapDrawable)drawable).getBitmap();
		}else{
			int width = drawable.getIntrinsicWidth();
			int height = drawable.getIntrinsicHeight();
			// Drawables that are not BitmapDrawables are rendered into a new bitmap at their
			// intrinsic size, using ARGB_8888 unless the drawable reports itself opaque.
			Bitmap.Config cfg = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
			result = Bitmap.createBitmap(width, height, cfg);
			Canvas canvas = new Canvas(result);
			drawable.setBounds(0,0,width,height);
			drawable.draw(canvas);
		}

		return result;
	}

	@Override
	public void setOrientation(int orientation,
			boolean animated) {
		// The snapped angle is stored first, so calcRotateDirection below compares against it and
		// returns the direction for that snapped angle.
		this.lastOrientation = snapRotation(orientation, this.lastOrientation);
		setRotateDirection(calcRotateDirection(orientation,
				this.lastOrientation));
	}

	@Override
	public void onFocusStart(boolean success) {
		postInvalidate();
	}

	@Override
	public void onFocusEnd(boolean success) {
		postInvalidate();
	}

	@Override
	public void clear() {
		this.faces = null;
		postInvalidate();
	}

	@Override
	public void onFocusUpdate() {
		postInvalidate();
	}

	public int calcRotateDirection(int orientation, int lastOrientation) {
		int snapped = snapRotation(orientation, lastOrientation);
		// Maps a snapped angle to 4, 3, 2 or 1: 0 gives 4 - 0 = 4, and 90 gives (135 % 360) / 90 =
		// 1, so 4 - 1 = 3.
		return 4 - ((45 + snapped) % 360) / 90 % 4;
	}

	public boolean isFocusLocked() {
		return this.focusLocked;
	}

	// 锁定对焦
	public void lockFocus() {
		this.focusLocked = true;
	}

	// 对焦框高
	public int getFocusHeight() {
		return this.focusHeight;
	}

	// 对焦框宽
	public int getFocusWidth() {
		return this.focusWidth;
	}

	// 最近一张脸的区域
	public Rect getLastestFaceRect() {
		if ((this.faces == null) || (this.faces.length == 0))
			return null;
		// The platform Rect of the first face, still in camera coordinates.
		return this.faces[0].rect;
	}

	// 配置矩阵，将驱动坐标(-1000~1000)映射到视图坐标
	public void configureMatrix(Matrix matrix, boolean mirror,
			int rotation, int width, int height) {
		matrix.setScale(mirror ? -1.0F : 1.0F, 1.0F);
		matrix.postRotate(rotation);
		// Mirror, then rotate, then scale 2000 units to the view size and move the origin to the
		// center, e.g. with no mirror or rotation in a 1080 x 1920 view, (1000, 1000) maps to
		// (540, 960) + (540, 960) = (1080, 1920).
		matrix.postScale(width / 2000.0F, height / 2000.0F);
		matrix.postTranslate(width / 2.0F, height / 2.0F);
	}

	public void unlockFocus() {
		this.focusLocked = false;
	}

	// 方向变化不足50度时保持原方向，否则取最近的90度倍数
	public int snapRotation(int orientation, int lastOrientation) {
		boolean changed = true;
		if (lastOrientation != -1) {
			int diff = Math.abs(orientation - lastOrientation);
			// Compares the shorter way round the circle, e.g. 350 against 10 gives min(340, 20) =
			// 20, under 50, so the old angle is kept.
			if (Math.min(diff, 360 - diff) < 50)
				changed = false;
		}
		if (changed)
			return (orientation + 45) / 90 * 90 % 360;
		return lastOrientation;
	}

	protected void onDraw(Canvas canvas) {
		if ((!this.blockDraw) && (this.faces != null)
				&& (this.faces.length > 0)) {
			int width = getWidth();
			int height = getHeight();
			// Swaps the size so width and height follow the display orientation before the matrix
			// is built; offsetX and offsetY then center that area in the view.
			if ((height > width)
					&& ((this.displayOrientation == 0) || (this.displayOrientation == 180))) {
				int swap = height;
				height = width;
				width = swap;
			} else if ((width > height)
					&& ((this.displayOrientation == 90) || (this.displayOrientation == 270))) {
				int swap = height;
				height = width;
				width = swap;
			}
			configureMatrix(this.matrix, this.mirror, this.displayOrientation, width, height);
			int offsetX = (getWidth() - width) / 2;
			int offsetY = (getHeight() - height) / 2;
			canvas.save();
			for (int index = 0;; ++index) {
				if (index >= this.faces.length) {
					canvas.restore();
					break;
				} else if ((FeatureFlags.showAllFaces)
						|| (this.faces[index].score >= 50)) {
					this.faceRect.set(this.faces[index].rect);
					this.matrix.mapRect(this.faceRect);
					this.paint.setColor(this.focusColor);
					this.faceRect.offset(offsetX, offsetY);
					// Shifts the face box 13 px left and 26 px up, then grows it by 26 px on each
					// side.
					this.faceRect.offset(-13.0F, -26.0F);
					this.faceRect.inset(-26.0F, -26.0F);
					// A box narrower than the frame image is widened past the image width, e.g.
					// 100 wide against a 200 image gives shortfall 50, each side grows 76, and the
					// width becomes 252.
					if (this.faceRect.width() < this.focusWidth) {
						float shortfall = (this.focusWidth - this.faceRect.width()) / 2.0F;
						this.faceRect.inset(-shortfall - 26.0F, 0.0F);
					}
					if (this.faceRect.height() < this.focusHeight) {
						float shortfall = (this.focusHeight - this.faceRect
								.height()) / 2.0F;
						this.faceRect.inset(0.0F, -shortfall - 26.0F);
					}
					// Grows the shorter side to match the longer, e.g. 200 x 300 becomes 300 x
					// 300, so the frame is square.
					if (this.faceRect.width() < this.faceRect.height()) {
						this.faceRect.inset(-(this.faceRect.height() - this.faceRect
								.width()) / 2.0F, 0.0F);
					} else if (this.faceRect.height() < this.faceRect.width()) {
						this.faceRect.inset(0.0F, -(this.faceRect.width() - this.faceRect
								.height()) / 2.0F);
					}
					// Shifts the square back inside the view on each axis without resizing it.
					if (this.faceRect.left < 0) {
						this.faceRect.offset(-this.faceRect.left, 0.0F);
					} else if (this.faceRect.right > getWidth()) {
						this.faceRect.offset(getWidth() - this.faceRect.right, 0.0F);
					}
					//对焦框移动处理
					if (this.faceRect.top < 0) {
						this.faceRect.offset(0.0F, -this.faceRect.top);
					} else if (this.faceRect.bottom > getHeight()) {
						this.faceRect.offset(0.0F, getHeight() - this.faceRect.bottom);
					}
					this.focusDrawable.setBounds((int)faceRect.left,(int)faceRect.top,(int)faceRect.right,(int)faceRect.bottom);
					this.focusDrawable.draw(canvas);
				}
			}
		}
		super.onDraw(canvas);
	}

	public void setBlockDraw(boolean blockDraw) {
		this.blockDraw = blockDraw;
	}

	public void setDisplayOrientation(int displayOrientation) {
		this.displayOrientation = displayOrientation;
	}

	public void setFaces(Camera.Face[] newFaces) {

		// While focus is locked, new faces are ignored and the current ones stay drawn.
		if (this.focusLocked)
			return;
		if (this.faces != null && newFaces != null) {
			// 有脸与无脸切换时延时更新
			if (((newFaces.length > 0) && (this.faces.length == 0))
					|| ((newFaces.length == 0) && (this.faces.length > 0))) {

				this.pendingFaces = newFaces;
				if (delayedUpdatePending == false) {
					this.delayedUpdatePending = true;
					this.handler.sendEmptyMessageDelayed(1, 70L);
				}
				return;
			}
		}
		// Any other update cancels a queued delayed switch and applies at once, so a stale pending
		// array cannot overwrite it later.
		if (this.delayedUpdatePending == true) {
			this.delayedUpdatePending = false;
			this.handler.removeMessages(1);
		}
		this.faces = newFaces;
		invalidate();
	}

	public void setMirror(boolean mirror) {
		this.mirror = mirror;
	}

	public void setRotateDirection(int rotateDirection) {
		this.rotateDirection = rotateDirection;
		invalidate();
	}

}
