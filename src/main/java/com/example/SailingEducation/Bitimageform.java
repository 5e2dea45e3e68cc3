/*
 * Shows a full-screen pager of images whose file paths arrive in the "imageslist" extra, separated
 * by carriage returns, with pinch-zoom and panning. Each page's ImageView has its own Matrix in
 * mScaleMatrix; tag_second holds that index, and tag_first is 0 while the placeholder is shown and
 * 1 after the file is loaded. Files load lazily in instantiateItem. Every event on the pager goes
 * through onTouch, which pans the current image, decides whether the pager may see the event, and
 * always feeds the scale detector. After each change, checkBorderAndCenterWhenScale keeps the
 * image against the view edges or centred.
 */
package com.example.SailingEducation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class Bitimageform extends Activity implements
        View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener, ViewPager.OnPageChangeListener {
    private ArrayList<String> arraylist = new ArrayList<>();
    private ImageView[] mImageViews;
    /**
     * Zoom limits are ratios of the image's displayed width to the pager width.
     */
    public static final float SCALE_MAX = 4.0f;
    public static final float SCALE_MIN = 0.6f;
    /**
     * One transformation matrix per image
     */
    private Matrix[] mScaleMatrix;
    private ScaleGestureDetector mScaleGestureDetector = null;

    private ViewPager viewPager;
    /**
     * Measured pager size, set once in the delayed setup; all fitting, clamping and centring use
     * these values.
     */
    private static float imagewidth;
    private static float imageheight;
    /**
     * Current page, refreshed in isViewFromObject; oldimageindex is -1 until a page has been
     * recorded.
     */
    private int imageindex = 0;
    private int oldimageindex = -1;
    /**
     * When the finger count changes, the last focal point is reset so that adding or lifting a
     * finger does not cause a jump.
     */
    int lastPointerCount;
    /**
     * True only while the pager sits exactly on a page (scroll offset 0), so panning never fights
     * a page swipe.
     */
    boolean isCanDrag;
    boolean isCanpage;
    float mLastX;
    float mLastY;
    String CachePath;
    TextView Title;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.bitimageform);
        Title = (TextView) findViewById(R.id.navigationTitle);
        ImageButton btnreturn = findViewById(R.id.returnbtn);
        btnreturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Bitimageform.this.overridePendingTransition(-1, -1);
            }
        });
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        Handler handler = new Handler();
        // Delayed so the pager has been measured before sizing the images
        handler.postDelayed(new Runnable() {
            public void run() {
                Intent intent = getIntent();
                Bundle data = intent.getExtras();
                if (data != null) {
                    String imagelist = data.getString("imageslist");
                    // Empty entries are dropped, so "a\r\rb" gives two images and a title of
                    // "1/2".
                    String[] images = imagelist.split("\r");
                    for (int i = 0; i < images.length; i++) {
                        if (!images[i].equals(""))
                            arraylist.add(images[i]);
                    }
                    Title.setText("1/" + arraylist.size());
                    imagewidth = viewPager.getMeasuredWidth();
                    imageheight = viewPager.getMeasuredHeight();
                    mScaleMatrix = new Matrix[arraylist.size()];
                    mImageViews = new ImageView[arraylist.size()];
                    ImageView imageView;
                    for (int i = 0; i < mImageViews.length; i++) {
                        imageView = new ImageView(Bitimageform.this);
                        imageView.setImageResource(R.drawable.photo);
                        mImageViews[i] = imageView;
                        mImageViews[i].setBackgroundResource(R.color.white);
                        // Placeholder state 0 until loadimages runs; tag_second ties the view to
                        // its matrix slot.
                        mImageViews[i].setTag(R.id.tag_first, 0);
                        mImageViews[i].setTag(R.id.tag_second, i);
                        mImageViews[i].setScaleType(ImageView.ScaleType.MATRIX);
                        mScaleMatrix[i] = new Matrix();
                        RectF rectf = getMatrixRectF(mImageViews[i]);
                        // Fit-to-width scale for the placeholder: an intrinsic width of 200 on a
                        // 1080-wide pager gives p = 5.4. The image is then centred vertically if
                        // it is shorter than the pager.
                        float p = imagewidth / rectf.width();
                        mScaleMatrix[i].setScale(p, p);
                        checkBorderAndCenterWhenScale(i, imagewidth, imageheight);
                        mImageViews[i].setImageMatrix(mScaleMatrix[i]);
                    }
                }
                mScaleGestureDetector = new ScaleGestureDetector(Bitimageform.this, Bitimageform.this);
                viewPager.setAdapter(new MyAdapter());
                viewPager.setOnTouchListener(Bitimageform.this);
                viewPager.setOnPageChangeListener(Bitimageform.this);
                viewPager.setCurrentItem(0);
            }
        }, 10);
    }

    /**
     * Swaps in the decoded file, marks the page as loaded, then refits it to the pager width.
     */
    private void loadimages(String imagepath, final ImageView imageView) {
        Drawable d = Drawable.createFromPath(imagepath);
        imageView.setImageDrawable(d);
        imageView.setTag(R.id.tag_first, 1);
        widthofscreen(imageView);
    }

    /**
     * The fit is post-multiplied onto the current matrix, so it corrects whatever scale is there.
     * A 540-wide drawable under the old 5.4 scale maps to 2916, so p = 1080/2916 ≈ 0.37 and the
     * result is 1080 wide.
     */
    private void widthofscreen(final ImageView imageView) {
        int index = Integer.valueOf(imageView.getTag(R.id.tag_second).toString());
        RectF rectf = getMatrixRectF(imageView);
        float p = imagewidth / rectf.width();
        mScaleMatrix[index].postScale(p, p);
        checkBorderAndCenterWhenScale(
                index, imagewidth, imageheight);
        imageView.setImageMatrix(mScaleMatrix[index]);
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        int pointerCount = ev.getPointerCount();
        float x = 0, y = 0;
        for (int i = 0; i < pointerCount; i++) {
            x += ev.getX(i);
            y += ev.getY(i);
        }
        x = x / pointerCount;
        y = y / pointerCount;

        if (pointerCount != lastPointerCount) {
            mLastX = x;
            mLastY = y;
        }
        lastPointerCount = pointerCount;
        isCanpage = true;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float dx = x - mLastX;
                float dy = y - mLastY;
                mLastX = x;
                mLastY = y;
                int index = imageindex;
                if (mImageViews[index].getDrawable() != null) {
                    RectF rec = getMatrixRectF(mImageViews[index]);
                    // Paging is allowed only when the image is no wider than the view, and
                    // movement is zeroed on any axis where the image already fits.
                    isCanpage = (rec.width() <= imagewidth);
                    if (rec.width() <= imagewidth) dx = 0;
                    if (rec.height() <= imageheight) dy = 0;
                    if (dx != 0 || dy != 0) {
                        if (isCanDrag) {
                            mScaleMatrix[index].postTranslate(dx, dy);
                            checkBorderAndCenterWhenScale(index, imagewidth, imageheight);
                            mImageViews[index].setImageMatrix(mScaleMatrix[index]);
                        }
                    }
                    // rec is measured before this move's translation. At the left edge while
                    // dragging right, or at the right edge while dragging left, the gesture goes
                    // to the pager so the page can turn.
                    if (rec.left == 0 && dx > 0) {
                        isCanpage = true;
                    }
                    if (rec.right == imagewidth && dx < 0)
                        isCanpage = true;
                    if (!isCanDrag) {
                        isCanpage = true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastPointerCount = 0;
                break;
        }
        // The pager receives the event only when paging is allowed, while the scale detector
        // receives every event.
        if (isCanpage) {
            viewPager.onTouchEvent(ev);
        }
        mScaleGestureDetector.onTouchEvent(ev);
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        int index = imageindex;
        if (mImageViews[index].getTag(R.id.tag_first).equals(0))
            return true;
        float p = getMatrixRectF(mImageViews[index]).width() / imagewidth;
        float scale = detector.getScaleFactor();
        if (p * scale < SCALE_MIN) {
            scale = SCALE_MIN / p;
        } else if (p * scale > SCALE_MAX) {
            scale = SCALE_MAX / p;
        }
        mScaleMatrix[index].postScale(scale, scale, imagewidth / 2, imageheight / 2);
        checkBorderAndCenterWhenScale(index, imagewidth, imageheight);
        mImageViews[index].setImageMatrix(mScaleMatrix[index]);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        int index = imageindex;
        double p0 = Math.ceil(getMatrixRectF(mImageViews[index]).width());
        double p1 = Math.ceil(imagewidth);
        // Both widths are rounded up before comparing, so sub-pixel differences do not trigger a
        // refit.
        if (p0 < p1)// zoomed out below the view width: fit back to the width
            widthofscreen(mImageViews[index]);
    }

    /**
     * On an axis where the image is at least as large as the view, a gap at either edge is closed.
     * On an axis where it is smaller, it is centred: deltaX = w/2 - right + width/2. With a 1080
     * view and left 0, right 540, deltaX = 270, which moves left to 270.
     */
    private void checkBorderAndCenterWhenScale(int index, float viewwidth, float viewheight) {
        float deltaX = 0;
        float deltaY = 0;
        final RectF rect = getMatrixRectF(mImageViews[index]);
        if (rect.width() >= viewwidth) {
            if (rect.left > 0) {
                deltaX = 0 - rect.left;
            }
            if (rect.right < viewwidth) {
                deltaX = viewwidth - rect.right;
            }
        }
        if (rect.height() >= viewheight) {
            if (rect.top > 0) {
                deltaY = 0 - rect.top;
            }
            if (rect.bottom < viewheight) {
                deltaY = viewheight - rect.bottom;
            }
        }
        // Center the image along any axis where it is smaller than the view
        if (rect.width() < viewwidth) {
            deltaX = viewwidth * 0.5f - rect.right + 0.5f * rect.width();
        }
        if (rect.height() < viewheight) {
            deltaY = viewheight * 0.5f - rect.bottom + 0.5f * rect.height();
        }
        mScaleMatrix[index].postTranslate(deltaX, deltaY);
    }

    /**
     * Maps the drawable's intrinsic bounds through that page's matrix. With no drawable it returns
     * an empty rect of width 0.
     */
    private RectF getMatrixRectF(ImageView image) {
        Matrix matrix;
        int index = Integer.valueOf(image.getTag(R.id.tag_second).toString());
        matrix = mScaleMatrix[index];
        RectF rect = new RectF();
        Drawable d = image.getDrawable();
        if (null != d) {
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(rect);
        }
        return rect;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        isCanDrag = positionOffsetPixels == 0;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    /**
     * Pages are the ImageViews created during setup, so a page reuses its view and matrix each
     * time it comes back.
     */
    public class MyAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return arraylist.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Serves as the page-change hook: it updates the index and title, and resets the
            // previous page to fit the width if its rounded width differs from the view width.
            imageindex = viewPager.getCurrentItem();
            Title.setText((imageindex + 1) + "/" + arraylist.size());
            if (oldimageindex != -1 && oldimageindex != imageindex) {
                double p0 = Math.ceil(getMatrixRectF(mImageViews[oldimageindex]).width());
                double p1 = Math.ceil(imagewidth);
                if (p0 != p1)// reset the previous page to fit the view width
                    widthofscreen(mImageViews[oldimageindex]);
            }
            oldimageindex = imageindex;
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mImageViews[position]);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // The file is decoded only on a page's first creation; later visits keep the loaded
            // drawable.
            if (mImageViews[position].getTag(R.id.tag_first).equals(0))
                loadimages(arraylist.get(position), mImageViews[position]);
            ((ViewPager) container).addView(mImageViews[position]);
            return mImageViews[position];
        }

    }

    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Bitimageform.this.finish();
            Bitimageform.this.overridePendingTransition(-1, -1);
            return true;
        }
        return super.onKeyDown(keyCode, msg);
    }
}
