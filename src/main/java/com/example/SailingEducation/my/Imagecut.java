/*
 * Lets the user place a rectangle over a picture, named by a file path and a crop size in the
 * launching intent's extras, and saves the covered part as a JPEG. One second after creation a
 * delayed task decodes the picture, sizes the ImageView to keep its aspect ratio, builds the
 * shared frame Rect and adds a drawView that paints it. onTouch moves or resizes that frame in
 * view pixels and redraws. The OK button maps the frame into bitmap pixels, writes the cut, sets
 * result code 10 and finishes. Touches that start outside the frame go to the ScrollView.
 */
package com.example.SailingEducation.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.example.SailingEducation.R;
import com.example.SailingEducation.StaticValue;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Imagecut extends Activity implements View.OnTouchListener {
    private ScrollView scrollview;
    private RelativeLayout cutlayout;
    private ImageView imageview;

    final int _selimagebtn=1;
    private int ScreenRate = 10;//缩放区域(四个角)的感应大小,加载图片后按屏幕密度重新计算
    /**
     * Null until the delayed load creates it; onTouch only reaches cutview.invalidate after a
     * press has set movetype, and that needs the frame made in the same step.
     */
    private drawView cutview = null;
    private Paint paint;//画笔
    /**
     * Crop rectangle in view pixels, shared by onTouch (which edits it), drawView.onDraw (which
     * paints it) and the OK handler (which maps it onto the bitmap); null until the delayed load.
     */
    private Rect frame;//画笔框架
    /**
     * Display density, read in the delayed load; crop sizes from the extras are multiplied by it,
     * e.g. 150 at density 2 gives 300 pixels.
     */
    static private float density;
    private static final int CORNER_WIDTH = 8;//定义截屏区角线的长度(宽度)
    int movetype = -1;//movetype 用来记录移动的类型    1:移动框架 2:往左上缩放 3:往右上缩放 4:往左下缩放 5:往右下缩放
    /**
     * X, Y hold the point the last applied move started from, and movex, movey the current point;
     * each move applies only the difference between them.
     */
    float X, Y, movex, movey;
    /**
     * Dead zone in pixels: a move shorter than this on both axes is ignored, and since X, Y are
     * not advanced it adds to the next one.
     */
    int movexy = 5;
    /**
     * Frame size captured on each press, so a drag (movetype 1) keeps the size fixed while the
     * position is clamped.
     */
    int width, height;
    /**
     * Drawable area, refreshed by every onDraw as the smaller of the ImageView and canvas sizes; 0
     * before the first draw.
     */
    int canvaswidth, canvasheight;
    //裁剪区域宽度和高度
    private int imagewidth = 0;
    /**
     * imagewidth and imageheight are the starting crop size in density-independent units from the
     * extras; 0 until the delayed load.
     */
    private int imageheight = 0;
    /**
     * While true, every press on a corner becomes a plain move, so the corner resize cases in
     * onTouch do not run.
     */
    private boolean moveonly = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagecut);

        //==回上頁==========
        final ImageButton _backbtn = findViewById(R.id.returnbtn);
        _backbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        scrollview = findViewById(R.id.scrollView1);
        cutlayout = findViewById(R.id.cutlayout);
        cutlayout.setOnTouchListener(this);
        imageview = findViewById(R.id.imageview1);
        final ProgressBar progressBar1 = findViewById(R.id.progressBar1);
        //==完成==========
        final Button _Btnok = findViewById(R.id.button1);
        _Btnok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Does nothing until the delayed load has shown the picture and made the frame.
                if (imageview.getDrawable() == null) return;
                Bitmap bitmap = ((BitmapDrawable) imageview.getDrawable()).getBitmap();
                // Frame edges are in ImageView pixels; scaling by bitmap size over view size
                // converts them, e.g. a bitmap 1000 wide in a 500-pixel view turns frame.left 120
                // into 240. Multiplying before dividing keeps integer precision.
                int left = frame.left * bitmap.getWidth() / imageview.getWidth();
                if (left < 0) left = 0;
                int width = frame.right * bitmap.getWidth() / imageview.getWidth() - left;
                // Keeps the cut inside the bitmap's right edge, since createBitmap throws when the
                // area runs past the source.
                if (width + left > bitmap.getWidth()) width = bitmap.getWidth() - left;
                int top = frame.top * bitmap.getHeight() / imageview.getHeight();
                if (top < 0) top = 0;
                int height = frame.bottom * bitmap.getHeight() / imageview.getHeight() - top;
                if (top + height > bitmap.getHeight()) height = bitmap.getHeight() - top;
                Bitmap bitmap2 = Bitmap.createBitmap(bitmap, left, top, width, height);

                try {
                    // The fixed name means each cut overwrites the previous one.
                    File f = new File(StaticValue.getcachedir() + "/imagecuttmp.jpg");
                    if (f.exists()) f.delete();
                    f.createNewFile();
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f));
                    boolean compressed;
                    try {
                        // compress returns false when encoding fails, and only a true result sets
                        // result code 10.
                        compressed = bitmap2.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                        bos.flush();
                    } finally {
                        bos.close();
                    }
                    // The view lets go of the picture before it is recycled, so a redraw before
                    // the screen is gone draws nothing instead of a recycled bitmap.
                    imageview.setImageBitmap(null);
                    bitmap.recycle();
                    bitmap2.recycle();
                    // Without result code 10 the screen still finishes, and the caller gets the
                    // default canceled result.
                    if (compressed) {
                        Intent rit = new Intent();
                        Imagecut.this.setResult(10, rit);
                    }
                    Imagecut.this.finish();
                } catch (IOException e) {
                }
            }
        });

        // Without extras nothing is loaded, the frame stays null, and the screen only scrolls and
        // goes back.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // The load runs one second later, after layout, because imageview.getWidth returns 0
            // before the view is laid out and would give a zero-size picture.
            Handler handler = new Handler();
            Runnable refresh = new Runnable() {
                public void run() {
                    //===讀取bundle 值===========
                    imagewidth = bundle.getInt("imagewidth");
                    imageheight = bundle.getInt("imageheight");
                    String f = bundle.getString("file");
                    BitmapFactory.Options newOpts=new BitmapFactory.Options();
                    // Decodes at half width and half height, a quarter of the pixels. A missing or
                    // undecodable file makes decodeFile return null, and then the screen closes.
                    newOpts.inSampleSize=2;
                    Bitmap bitmap = BitmapFactory.decodeFile(f,newOpts);
                    if (bitmap == null) { Imagecut.this.finish(); return; }
                    int width=bitmap.getWidth();
                    int height=bitmap.getHeight();
                    // Height for the view's current width that keeps the picture's aspect ratio,
                    // e.g. an 800x600 decode in a 400-pixel-wide view gives 300.
                    int scaledheight=imageview.getWidth()*height/width;
                    final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageview.getLayoutParams();
                    lp.width =imageview.getWidth();  
                    lp.height =scaledheight;
                    imageview.setLayoutParams(lp);
                    imageview.setImageBitmap(bitmap);

                    density = getResources().getDisplayMetrics().density;
                    // Corner hit radius and corner mark length: 20 units, so 40 pixels at density
                    // 2.
                    ScreenRate = (int) (20 * density);

                    paint = new Paint();
                    frame = new Rect();
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    // Centers the frame horizontally on the screen, e.g. a 1080-pixel screen and
                    // imagewidth 300 at density 2 give left 240 and right 840; the top is 100
                    // pixels down.
                    frame.left = (dm.widthPixels - (int) (imagewidth * density)) / 2;
                    frame.right = frame.left + (int) (imagewidth * density);
                    frame.top = 100;
                    frame.bottom = frame.top + (int) (imageheight * density);

                    cutview = new drawView(Imagecut.this);//声明画图对象
                    cutview.setMinimumWidth((int) (imagewidth * density));
                    cutview.setMinimumHeight((int) (imageheight * density));
                    cutview.invalidate();
                    cutlayout.addView(cutview);
                    progressBar1.setVisibility(View.INVISIBLE);
                }
            };
            handler.postDelayed(refresh,  1000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    //触屏监听
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                movetype = -1;
                // Until the delayed load has made the frame, a touch only goes to the ScrollView.
                if (frame == null) break;
                //当触屏区域不在活动矩形框内时，不移动矩形框
                X = event.getX();
                Y = event.getY();
                // Corners are tested first, in the order top-left, top-right, bottom-left,
                // bottom-right, each needing both axes within ScreenRate, so presses just outside
                // the frame near a corner also match; the inside is tested only if none do.
                if (Math.abs(X - frame.left) < ScreenRate && Math.abs(Y - frame.top) < ScreenRate)//往左上缩放
                    movetype = 2;
                else if (Math.abs(X - frame.right) < ScreenRate && Math.abs(Y - frame.top) < ScreenRate)//往右上缩放
                    movetype = 3;
                else if (Math.abs(X - frame.left) < ScreenRate && Math.abs(Y - frame.bottom) < ScreenRate)//往左下缩放
                    movetype = 4;
                else if (Math.abs(X - frame.right) < ScreenRate && Math.abs(Y - frame.bottom) < ScreenRate)//往右下缩放
                    movetype = 5;
                else if (X > frame.left && X < frame.right && Y > frame.top && Y < frame.bottom) //移动
                    movetype = 1;
                else
                    break;
                if(moveonly) movetype=1;
                width = frame.right - frame.left;
                height = frame.bottom - frame.top;
                break;
            case MotionEvent.ACTION_MOVE:
                if (movetype != -1) {
                    movex = event.getX();
                    movey = event.getY();
                    if (Math.abs(movey - Y) < movexy && Math.abs(movex - X) < movexy) break;
                    switch (movetype) {
                        case 1:
                            // Top is shifted first, then left; each is clamped at 0 and then
                            // pulled back so the far edge plus CORNER_WIDTH fits, because the
                            // right and bottom marks are drawn outside the frame. E.g.
                            // canvasheight 800, height 300, top pushed to 550: bottom 850 plus 8
                            // exceeds 800, so bottom becomes 792 and top 492.
                            frame.top = (int) (frame.top + (movey - Y));
                            if (frame.top <= 0) {
                                frame.top = 0;
                            }
                            frame.bottom = frame.top + height;
                            if ((frame.bottom + CORNER_WIDTH) > canvasheight) {
                                frame.bottom = canvasheight - CORNER_WIDTH;
                                frame.top = frame.bottom - height;
                            }
                            frame.left = (int) (frame.left + (movex - X));
                            if (frame.left <= 0) {
                                frame.left = 0;
                            }
                            frame.right = frame.left + width;
                            if ((frame.right + CORNER_WIDTH) > canvaswidth) {
                                frame.right = canvaswidth - CORNER_WIDTH;
                                frame.left = frame.right - width;
                            }
                            break;
                        // An edge moves only when its new value stays inside the canvas and at
                        // least three ScreenRate from the opposite edge (120 pixels at density 2);
                        // each axis is checked on its own, so a drag blocked on one axis still
                        // moves on the other.
                        case 2:
                            if (frame.left + (movex - X) > 0 && frame.left + (movex - X) < frame.right - ScreenRate * 3) frame.left = (int) (frame.left + (movex - X));
                            if (frame.top + (movey - Y) > 0 && frame.top + (movey - Y) < frame.bottom - ScreenRate * 3) frame.top = (int) (frame.top + (movey - Y));
                            break;
                        case 3:
                            if (frame.right + (movex - X) < canvaswidth - CORNER_WIDTH && frame.right + (movex - X) > frame.left + ScreenRate * 3) frame.right = (int) (frame.right + (movex - X));
                            if (frame.top + (movey - Y) > 0 && frame.top + (movey - Y) < frame.bottom - ScreenRate * 3) frame.top = (int) (frame.top + (movey - Y));
                            break;
                        case 4:
                            if (frame.left + (movex - X) > 0 && frame.left + (movex - X) < frame.right - ScreenRate * 3) frame.left = (int) (frame.left + (movex - X));
                            if (frame.bottom + (movey - Y) < canvasheight - CORNER_WIDTH && frame.bottom + (movey - Y) > frame.top + ScreenRate * 3) frame.bottom = (int) (frame.bottom + (movey - Y));
                            break;
                        case 5:
                            if (frame.right + (movex - X) < canvaswidth - CORNER_WIDTH && frame.right + (movex - X) > frame.left + ScreenRate * 3) frame.right = (int) (frame.right + (movex - X));
                            if (frame.bottom + (movey - Y) < canvasheight - CORNER_WIDTH && frame.bottom + (movey - Y) > frame.top + ScreenRate * 3) frame.bottom = (int) (frame.bottom + (movey - Y));
                            break;
                    }
                    // Advancing the reference point makes the next move apply only the new
                    // distance.
                    X = movex;
                    Y = movey;
                    cutview.invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // movetype is kept on release, so the release reaches the ScrollView only if the
                // press started outside the frame.
                X = 0;
                Y = 0;
                break;
        }
        // Presses outside the frame and their moves scroll the picture; returning true keeps the
        // later events of the gesture coming here.
        if(movetype==-1) scrollview.onTouchEvent(event);
        return true;
    }

    /**
     * Overlay added over the ImageView that darkens everything around the shared frame and draws
     * its green corner marks.
     */
    public class drawView extends View {
        public drawView(Context context) {
            super(context);
        }

        @Override
        public void onDraw(Canvas canvas) {
            // onTouch uses these values as the limits for moving and resizing the frame.
            canvaswidth = imageview.getWidth();
            canvasheight = imageview.getHeight();
            if (canvaswidth > canvas.getWidth()) canvaswidth = canvas.getWidth();
            if (canvasheight > canvas.getHeight()) canvasheight = canvas.getHeight();
            //FullScreen
            paint.setColor(getResources().getColor(R.color.black_overlay));
            // The four strips cover all outside the frame; the +1 on the right and bottom keeps
            // the frame's last column and row uncovered.
            paint.setStrokeWidth(0);
            paint.setStyle(Paint.Style.FILL);
            //上
            canvas.drawRect(0, 0, canvaswidth, frame.top, paint);
            //左
            canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
            //右
            canvas.drawRect(frame.right + 1, frame.top, canvaswidth, frame.bottom + 1, paint);
            //下
            canvas.drawRect(0, frame.bottom + 1, canvaswidth, canvasheight, paint);

            //画笔区域
            canvas.drawRect(frame.left, frame.top, frame.right, frame.top + CORNER_WIDTH, paint);
            canvas.drawRect(frame.left, frame.top, frame.left + CORNER_WIDTH, frame.bottom, paint);

            // Each green mark is an L, ScreenRate long and CORNER_WIDTH thick; the top and left
            // marks lie inside the frame, the right and bottom marks past frame.right and
            // frame.bottom.
            paint.setColor(0xFF00FF00);
            //-----画四个角------------------------
            //左上
            canvas.drawRect(frame.left, frame.top, frame.left + ScreenRate, frame.top + CORNER_WIDTH, paint);
            canvas.drawRect(frame.left, frame.top, frame.left + CORNER_WIDTH, frame.top + ScreenRate, paint);
            //右上
            canvas.drawRect(frame.right - ScreenRate, frame.top, frame.right, frame.top + CORNER_WIDTH, paint);
            canvas.drawRect(frame.right, frame.top, frame.right + CORNER_WIDTH, frame.top + ScreenRate, paint);
            //左下
            canvas.drawRect(frame.left, frame.bottom, frame.left + ScreenRate, frame.bottom + CORNER_WIDTH, paint);
            canvas.drawRect(frame.left, frame.bottom - ScreenRate, frame.left + CORNER_WIDTH, frame.bottom, paint);
            //右下
            canvas.drawRect(frame.right - ScreenRate, frame.bottom, frame.right + CORNER_WIDTH, frame.bottom + CORNER_WIDTH, paint);
            canvas.drawRect(frame.right, frame.bottom - ScreenRate, frame.right + CORNER_WIDTH, frame.bottom + CORNER_WIDTH, paint);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the view's hold on the picture and removes the drawView from the layout.
        imageview.setImageBitmap(null);
        cutlayout.removeAllViews();
    }
}
