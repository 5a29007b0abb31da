// Stand-in for the android-wheel library's WheelView, written for this app's callers; not the library.
// Draws the items around the current one; a vertical drag moves the current item.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class WheelView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ArrayWheelAdapter<?> adapter;
	private int visibleItems = 5;
	private int currentItem;
	private float lastY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(16 * getResources().getDisplayMetrics().density);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		setCurrentItem(currentItem);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Clamps an out-of-range index to the nearest item, where android-wheel leaves a non-cyclic
	 * wheel unchanged, and notifies no changing listeners.
	 */
	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		currentItem = Math.max(0, Math.min(index, count - 1));
		invalidate();
	}

	private float itemHeight() {
		return paint.getTextSize() * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (itemHeight() * visibleItems), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null) {
			return;
		}
		float middle = getHeight() / 2f;
		for (int i = -visibleItems / 2; i <= visibleItems / 2; i++) {
			int index = currentItem + i;
			if (index >= 0 && index < adapter.getItemsCount()) {
				paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
				canvas.drawText(adapter.getItemText(index).toString(), getWidth() / 2f,
						middle + i * itemHeight() + paint.getTextSize() / 3, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			lastY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			int steps = (int) ((lastY - event.getY()) / itemHeight());
			if (steps != 0) {
				lastY -= steps * itemHeight();
				setCurrentItem(currentItem + steps);
			}
		}
		return true;
	}
}
