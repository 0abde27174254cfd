/*
 * Stand-in for the q.rorbin.badgeview library (BadgeView), which can't be had here: a small working
 * view that puts its target into a container and draws a red dot (number -1) or a count (1..99, then
 * "99+") at the target's top-right corner, moved in by the gravity offsets; 0 or hide() draws
 * nothing.
 */
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

public class QBadgeView extends View implements Badge {

	private final float density;
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int number;
	private float offsetX;
	private float offsetY;
	private View target;

	public QBadgeView(Context context) {
		super(context);
		density = context.getResources().getDisplayMetrics().density;
		dotPaint.setColor(Color.RED);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(10 * density);
		offsetX = density;
		offsetY = density;
	}

	/**
	 * Puts the target into a container, in the target's place, with this view drawn over it. The
	 * target and the container share the target's LayoutParams, so callers that cast or change the
	 * target's params (margins, gravity) still reach its old parent.
	 */
	public Badge bindTarget(View target) {
		this.target = target;
		ViewGroup parent = (ViewGroup) target.getParent();
		if (parent != null) {
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams params = target.getLayoutParams();
			parent.removeView(target);
			Container container = new Container(getContext());
			container.addView(target);
			container.addView(this);
			parent.addView(container, index, params);
		}
		return this;
	}

	/** Sized as the target; every child is laid out over the target's whole area. */
	private static final class Container extends ViewGroup {

		Container(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			View target = getChildAt(0);
			target.measure(widthMeasureSpec, heightMeasureSpec);
			int width = target.getMeasuredWidth(), height = target.getMeasuredHeight();
			for (int i = 1; i < getChildCount(); i++) {
				getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			}
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
			}
		}
	}

	@Override
	public Badge setBadgeNumber(int number) {
		this.number = number;
		setVisibility(number == 0 ? GONE : VISIBLE);
		invalidate();
		return this;
	}

	@Override
	public float getGravityOffsetX(boolean isDpValue) {
		return isDpValue ? offsetX / density : offsetX;
	}

	@Override
	public float getGravityOffsetY(boolean isDpValue) {
		return isDpValue ? offsetY / density : offsetY;
	}

	@Override
	public Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
		this.offsetX = isDpValue ? offsetX * density : offsetX;
		this.offsetY = isDpValue ? offsetY * density : offsetY;
		invalidate();
		return this;
	}

	@Override
	public void hide(boolean animate) {
		// animate is ignored here and the badge just disappears, unlike the library's QBadgeView,
		// which animates the hide when it is true.
		setBadgeNumber(0);
	}

	/** The text drawn inside the badge: "" for the dot, the count, or "99+". */
	private String getBadgeText() {
		return number < 0 ? "" : number > 99 ? "99+" : String.valueOf(number);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (number == 0) {
			return;
		}
		String text = getBadgeText();
		float radius = text.length() == 0 ? 4 * density : Math.max(8 * density, textPaint.measureText(text) / 2 + 3 * density);
		float right = (target != null ? target.getRight() : getWidth()) - offsetX;
		float top = (target != null ? target.getTop() : 0) + offsetY;
		float cx = right - radius;
		float cy = top + radius;
		canvas.drawCircle(cx, cy, radius, dotPaint);
		if (text.length() > 0) {
			canvas.drawText(text, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
		}
	}
}
