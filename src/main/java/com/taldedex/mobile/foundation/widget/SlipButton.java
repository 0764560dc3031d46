/*
 * Two-state slide switch drawn from background and knob bitmaps supplied through styled
 * attributes, each with an on and an off image. A press inside the background starts a slip, moves
 * track the finger, and on lift the half the finger ended in sets the state, with OnSlipListener
 * told only when it changed. onDraw picks the on or off bitmaps from currentX against half the
 * background width. It places the knob under the finger while slipping and at a rest rectangle
 * otherwise. setPost sets the state from code and moves currentX to match.
 */
package com.taldedex.mobile.foundation.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.taldedex.mobile.R;

/**
 * 开关按钮
 */
public class SlipButton extends View implements View.OnTouchListener {
	/**
	 * downX is the press position. currentX follows the finger while slipping, and otherwise is
	 * the X that onDraw uses to choose the on or off bitmaps.
	 */
	private float downX, currentX;

	private Bitmap backgroundOn = null;
	private Bitmap backgroundOff = null;
	private Bitmap buttonOff = null;
	private Bitmap buttonOn = null;

	private boolean slipping = false;

	/**
	 * Touch sets 0 for off and 1 for on. setPost stores any int, and onDraw treats every non-zero
	 * value as on.
	 */
	private int state = 0;
	private Matrix matrix;
	private Paint paint;
	private OnSlipListener slipListener = null;
	private int backgroundWidth, backgroundHeight, buttonWidth, buttonHeight;
	private Rect leftRect, rightRect;

	public SlipButton(Context context) {
		this(context, null);
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		matrix = new Matrix();
		paint = new Paint();

		// 定制背景等
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.SlipButton);
		// An id of 0 means unset.
		int backgroundOnResourceId = typedArray.getResourceId(R.styleable.SlipButton_onBackground, 0);
		if (backgroundOnResourceId > 0) {
			backgroundOn = BitmapFactory.decodeResource(getResources(),
					backgroundOnResourceId);
		}
		int backgroundOffResourceId = typedArray.getResourceId(R.styleable.SlipButton_offBackground, 0);
		if (backgroundOffResourceId > 0) {
			backgroundOff = BitmapFactory.decodeResource(getResources(),
					backgroundOffResourceId);
		}
		// A single supplied background serves both states; having neither throws. The knob bitmaps
		// below follow the same rule.
		if (backgroundOn == null && backgroundOff == null) {
			throw new RuntimeException("The background resource does not exist.");
		} else if (backgroundOn == null) {
			backgroundOn = backgroundOff;
		} else if (backgroundOff == null) {
			backgroundOff = backgroundOn;
		}

		int buttonOffResourceId = typedArray.getResourceId(R.styleable.SlipButton_offSlider, 0);
		if (buttonOffResourceId > 0) {
			buttonOff = BitmapFactory.decodeResource(getResources(),
					buttonOffResourceId);
		}
		int buttonOnResourceId = typedArray.getResourceId(R.styleable.SlipButton_onSlider, 0);
		if (buttonOnResourceId > 0) {
			buttonOn = BitmapFactory.decodeResource(getResources(),
					buttonOnResourceId);
		}
		if (buttonOff == null && buttonOn == null) {
			throw new RuntimeException("The button resource does not exist.");
		} else if (buttonOff == null) {
			buttonOff = buttonOn;
		} else if (buttonOn == null) {
			buttonOn = buttonOff;
		}
		typedArray.recycle();

		// Paired bitmaps must match in size, since onDraw swaps them at the same positions.
		backgroundWidth = backgroundOn.getWidth();
		if (backgroundWidth != backgroundOff.getWidth()) {
			throw new RuntimeException("The size of background dose not match.");
		}
		backgroundHeight = backgroundOn.getHeight();
		if (backgroundHeight != backgroundOff.getHeight()) {
			throw new RuntimeException("The size of background dose not match.");
		}
		buttonWidth = buttonOff.getWidth();
		if (buttonWidth != buttonOn.getWidth()) {
			throw new RuntimeException("The size of button dose not match.");
		}
		buttonHeight = buttonOff.getHeight();
		if (buttonHeight != buttonOn.getHeight()) {
			throw new RuntimeException("The size of button dose not match.");
		}

		// Knob rest positions: with a 100 px background and a 40 px knob, off sits at x 0 and on
		// at x 60.
		leftRect = new Rect(0, 0, buttonWidth, buttonHeight);
		rightRect = new Rect(backgroundWidth - buttonWidth, 0, backgroundWidth,
				buttonHeight);

		setOnTouchListener(this);
	}

	public int getPos() {
		return state;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float button;
		if (currentX < (backgroundWidth / 2)) {
			// 滑动到前半段与后半段的背景不同，在此做判断
			canvas.drawBitmap(backgroundOff, matrix, paint);
			// 画出关闭时的图片效果。
		} else {
			canvas.drawBitmap(backgroundOn, matrix, paint);
			// 画出打开时的背景效果
		}
		// While slipping, the knob is centred under the finger: currentX 30 with a 40 px knob puts
		// its left edge at 10. The clamp below keeps it inside the background.
		if (slipping) {
			if (currentX >= backgroundWidth) {
				button = backgroundWidth - buttonWidth / 2;
				// 滑动到final位置，不能再滑动，不能在滑动出按钮
			} else {
				button = currentX - buttonWidth / 2;
			}
		} else {
			if (state == 0) {
				button = leftRect.left;
			} else {
				button = rightRect.left;
			}
		}

		if (button < 0) {
			button = 0;
		} else if (button > backgroundWidth - buttonWidth) {
			button = backgroundWidth - buttonWidth;
		}

		// Integer division: a 30 px background and a 25 px knob give 2.
		float buttonY = (backgroundHeight - buttonHeight) / 2;

		if (currentX <= (backgroundWidth / 2)) {
			canvas.drawBitmap(buttonOff, button, buttonY, paint);
			// 画出slipButton
		} else {
			canvas.drawBitmap(buttonOn, button, buttonY, paint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// resolveSize reports the background size unless the parent's spec is exact or caps it
		// lower.
		setMeasuredDimension(resolveSize(backgroundWidth, widthMeasureSpec),
				resolveSize(backgroundHeight, heightMeasureSpec));
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A press beyond the background's right or bottom edge returns false without starting
			// a slip.
			if (event.getX() > backgroundWidth
					|| event.getY() > backgroundHeight) {
				return false;
			}
			slipping = true;
			downX = event.getX();
			currentX = downX;
			break;
		case MotionEvent.ACTION_MOVE:
			currentX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			slipping = false;
			int lastState = state;
			// The lift point alone decides the state: with a 100 px background, lifting at 50 or
			// beyond turns it on and at 49 turns it off.
			if (event.getX() >= (backgroundWidth / 2)) {
				state = 1;
			} else {
				state = 0;
			}
			if (slipListener != null && lastState != state) {
				slipListener.onSlip(state);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A parent took the drag: the state stays and the knob goes back to it.
			slipping = false;
			setPost(state);
			break;
		default:
			break;
		}
		invalidate();
		return true;
	}

	public void setOnSlipListener(OnSlipListener listener) {
		slipListener = listener;
	}

	/**
	 * Sets the state without calling OnSlipListener, and moves currentX to the left or right edge
	 * so onDraw shows the matching bitmaps.
	 */
	public void setPost(int post) {
		state = post;
		if (state == 0) {
			currentX = 0;
		} else {
			currentX = backgroundWidth;
		}
		invalidate();
	}

	public interface OnSlipListener {

		void onSlip(int state);
	}
}
