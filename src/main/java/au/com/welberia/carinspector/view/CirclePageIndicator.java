package au.com.welberia.carinspector.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A {@link PageIndicator} drawing one circle for each page of a {@link ViewPager}, the one of the
 * shown page filled.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    /**
     * Paint of the circle of the shown page.
     */
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Paint of the outline of every circle.
     */
    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Circle radius in pixels.
     */
    private final float mRadius;

    /**
     * The pager the circles stand for.
     */
    private ViewPager mViewPager;

    /**
     * Listener the page events are passed on to.
     */
    private ViewPager.OnPageChangeListener mListener;

    /**
     * Constructor.
     * 
     * @param context
     *            context
     */
    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    /**
     * Constructor.
     * 
     * @param context
     *            context
     * @param attrs
     *            attribute set
     */
    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRadius = 4 * density;
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(Color.GRAY);
        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintStroke.setStrokeWidth(density);
        mPaintStroke.setColor(Color.GRAY);
    }

    /**
     * @return the number of pages, 0 without a pager or adapter
     */
    private int getCount() {
        return (mViewPager == null || mViewPager.getAdapter() == null) ? 0 : mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        // Circles are one radius apart, centred horizontally.
        float spacing = 3 * mRadius;
        float x = getPaddingLeft() + mRadius
                + (getWidth() - getPaddingLeft() - getPaddingRight() - (count * spacing - mRadius)) / 2;
        float y = getPaddingTop() + mRadius;
        // The outline is drawn inside the radius so the circles fit the measured height.
        float outline = mRadius - mPaintStroke.getStrokeWidth() / 2;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x + i * spacing, y, outline, mPaintStroke);
            if (i == mViewPager.getCurrentItem()) {
                canvas.drawCircle(x + i * spacing, y, mRadius, mPaintFill);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        int width = getPaddingLeft() + getPaddingRight() + (int) Math.ceil(count * 3 * mRadius - mRadius);
        int height = getPaddingTop() + getPaddingBottom() + (int) Math.ceil(2 * mRadius);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public void setViewPager(ViewPager view) {
        mViewPager = view;
        mViewPager.setOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        mViewPager.setCurrentItem(item);
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
