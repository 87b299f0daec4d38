/*
 * Shows a text string as a dot-matrix display on a SurfaceView. The constructors load stored
 * settings, and surfaceCreated turns the view size into a panel of dot columns and rows. reset()
 * then draws the text into a small bitmap, places it at the center of a panel bitmap and paints
 * each panel pixel as one enlarged dot. When scrolling is on, it also starts a thread that moves
 * the text left each frame and wraps it around. The fields isStop, isReset and runs are shared
 * between callers and that thread, and they decide when a loop ends.
 */
package com.ixlefen.led;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ixlefen.led.utils.Contants;
import com.ixlefen.led.utils.ILed;
import com.ixlefen.led.utils.Utils;

public class LED extends SurfaceView implements SurfaceHolder.Callback {

	private Context mContext = null;

	public int delay;
	public int fontColor = Color.YELLOW;
	public int fontSize = 36;
	public int bkDotColor = Color.BLUE;
	private int bkColor = Color.BLACK;
	private Bitmap textBitmap;
	private Canvas textBitmapCanvas;
	private Bitmap drawBitmap;
	private Canvas drawBitmapCanvas;
	private int dotGap = 2;
	public int shape;
	/**
	 * Dot size is in screen pixels, so one pixel of the panel bitmap covers a 30x30 area of the
	 * view.
	 */
	private int dotHeight = 30;
	private int dotWidth = 30;
	/**
	 * Panel size counted in dots, not in pixels; surfaceCreated sets it.
	 */
	private int ledPanelWidth;
	private int ledPanelHeight;
	private Paint paintDraw = new Paint();
	private Rect rectDraw = new Rect();
	private RectF rectFDraw = new RectF();
	private SurfaceHolder sh = null;
	/**
	 * Starts true, so no loop runs until reset() clears it.
	 */
	public boolean isStop = true;
	/**
	 * Left column of the text in panel coordinates; reset, redraw and the scroll thread all write
	 * it.
	 */
	private int currLedLeft = 0;
	private Canvas myCanvas;
	private String text = "Text";
	public boolean isScorll = true;
	public boolean isReset = false;
	// Counts the scroll loops started; a loop ends once a newer one has started.
	private volatile int runs = 0;

	/**
	 * Receives onThreadStoped when a loop exits because of a reset; it must be set before that
	 * happens, since it is called without a null check.
	 */
	private ILed iLed;

	public void setILed(ILed iLed) {
		this.iLed = iLed;
	}

	public LED(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init(context);
	}

	public LED(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init(context);
	}

	public LED(Context context) {
		super(context);
		mContext = context;
		init(context);
	}

	private void init(Context context) {
		sh = getHolder();
		sh.addCallback(this);
		// A stored value of -1 counts as unset and falls back to the default in Contants.
		fontColor = Utils.getValue(context, "fontColor") == -1 ? Contants.DEFAULT_TEXT_COLOR
				: Utils.getValue(context, "fontColor");
		fontSize = Utils.getValue(context, "fontSize") == -1 ? Contants.DEFAULT_TEXT_SIZE
				: Utils.getValue(context, "fontSize");
		bkDotColor = Utils.getValue(context, "bkDotColor") == -1 ? Contants.DEFAULT_DOT_BK_COLOR
				: Utils.getValue(context, "bkDotColor");
		shape = Utils.getValue(context, "shape") == -1 ? Contants.SHAPE_RECT : Utils
				.getValue(context, "shape");
		int speed = Utils.getValue(context, "speed") == -1 ? Contants.DEFAULT_SPEED : Utils
				.getValue(context, "speed");
		// speed is a percentage; higher speed means a shorter frame delay
		double dspeed = (double) speed / 100;
		// With a MAX_DELAY of 200 and a speed of 75, dspeed is 0.75 and the delay is 200 - 150 =
		// 50 ms; a speed of 100 gives no delay.
		delay = Contants.MAX_DELAY - (int) (dspeed * Contants.MAX_DELAY);
		System.out.println("init delay==" + delay);
		
		int isScorllValue = Utils
				.getValue(context, "isScorll");
		System.out.println("isScorllValue=="+isScorllValue);
		// Scrolling is on when the value is unset (-1) or 1; any other stored value turns it off.
		if (isScorllValue == -1 || isScorllValue == 1) {
			isScorll = true;
		} else {
			isScorll = false;
		}
		
		System.out.println("led init isScorll=" + isScorll);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Draws one dot for each panel pixel, so every frame costs width times height drawDot calls.
	 */
	private void showDrawBitmap(Canvas canvas) {
		if (canvas != null) {
			int x = 0;
			int y = 0;
			for (y = 0; y < drawBitmap.getHeight(); y++) {
				for (x = 0; x < drawBitmap.getWidth(); x++) {
					drawDot(canvas, x, y, drawBitmap.getPixel(x, y));
				}
			}
		}
	}

	/**
	 * With dots 30 wide and a gap of 2, column 3 spans 92 to 120 and the next column starts at
	 * 122, which leaves a 2-pixel gap. Shapes other than the two checked draw nothing.
	 */
	private void drawDot(Canvas canvas, int x, int y, int color) {
		paintDraw.setColor(color);
		if (this.shape == Contants.SHAPE_CIRCLE) {
			rectFDraw.left = dotWidth * x + dotGap;
			rectFDraw.right = rectFDraw.left + dotWidth - dotGap;
			rectFDraw.top = dotHeight * y + dotGap;
			rectFDraw.bottom = rectFDraw.top + dotWidth - dotGap;
			canvas.drawOval(rectFDraw, paintDraw);
		} else if (this.shape == Contants.SHAPE_RECT) {
			rectDraw.left = dotWidth * x + dotGap;
			rectDraw.right = rectDraw.left + dotWidth - dotGap;
			rectDraw.top = dotHeight * y + dotGap;
			rectDraw.bottom = rectDraw.top + dotHeight - dotGap;
			canvas.drawRect(rectDraw, paintDraw);
		}
	}

	/**
	 * Builds a bitmap with one pixel per dot and fills it with the dot background colour. It
	 * returns false when createBitmap throws, for example on a zero panel width when the view is
	 * narrower than one dot.
	 */
	private boolean createDrawBitmap(Canvas c) {
		boolean result = false;
		try {
			drawBitmap = Bitmap.createBitmap(ledPanelWidth, ledPanelHeight,
					Bitmap.Config.ARGB_8888);
			drawBitmapCanvas = new Canvas(drawBitmap);
			drawBitmapCanvas.drawColor(this.bkDotColor);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Each text pixel later becomes one dot, so fontSize is counted in panel rows. With bounds of
	 * left 2, top -26 and bottom 7, the bitmap is 33 high and the baseline lands at y 26, so the
	 * glyph tops touch row 0 and the descenders fit.
	 */
	private void createTextBitmap(String text) {
		Rect rect = new Rect();
		Paint paint = new Paint();
		paint.setColor(this.fontColor);
		paint.setTextSize(this.fontSize);
		paint.getTextBounds(text, 0, text.length(), rect);
		textBitmap = Bitmap.createBitmap(rect.width(), rect.height(),
				Bitmap.Config.ARGB_8888);
		textBitmapCanvas = new Canvas(textBitmap);
		textBitmapCanvas.drawText(text, -rect.left,
				rect.height() - rect.bottom, paint);
		textBitmapCanvas = null;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		System.out.println("surfaceCreate...");
		// Integer division drops partial dots; a 1080x300 view gives 36 columns and 10 rows.
		this.ledPanelWidth = this.getWidth() / dotWidth;
		this.ledPanelHeight = this.getHeight() / dotHeight;
		// Reloads the stored text, replacing any value passed to setText, before reset draws it.
		this.text = Utils.getText(mContext);
		reset();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		System.out.println("surfaceChanged...");
		if(!isStop && text.length()>0 && isScorll){
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		System.out.println("surfaceDestroyed...");
		// The scroll loop checks this flag and ends at its next frame.
		this.isStop = true;
	}
	
	public void run(final int left){
		
		// The loop keeps running only while its id equals runs, so each call ends the loop started
		// before it after that loop's current frame.
		final int id = ++runs;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				while(!isStop && id == runs){
					if(isReset || isStop){
						iLed.onThreadStoped();
						break;
					}
					
					// Moves two columns left per frame. Once the text's right edge has passed
					// column 0, it restarts at the right edge; 50-wide text on 36 columns jumps
					// from -52 to 36.
					currLedLeft -= 2;
					
					if (currLedLeft < -textBitmap.getWidth()) {
						currLedLeft = drawBitmapCanvas.getWidth();
					}
					
					Canvas canvas = sh.lockCanvas();
					// A null canvas means the surface is no longer available, so the loop exits.
					if(sh != null && canvas != null){
						// The panel is cleared to the dot background before the text is drawn, so
						// no trail is left from the previous position.
						drawBitmapCanvas.drawColor(bkDotColor);
						drawBitmapCanvas.drawBitmap(textBitmap,
								currLedLeft, (ledPanelHeight - textBitmap
										.getHeight()) / 2, null);
						showDrawBitmap(canvas);
						sh.unlockCanvasAndPost(canvas);
					}else{
						break;
					}
					
					try {
						Thread.sleep(delay);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			}
		}).start();
	}

	public void reset() {
		try {
			Thread.sleep(100);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// While isReset is true, a running scroll loop reports onThreadStoped and exits; isReset
		// is cleared before run(0) starts the next loop, which also ends a loop that missed it.
		isReset = true;
		isStop = false;
		// The canvas is used without a null check, so reset must run only while the surface
		// exists, as it does from surfaceCreated.
		Canvas c = sh.lockCanvas();
		myCanvas = c;
		c.drawColor(bkColor);
		createDrawBitmap(c);
		// createTextBitmap needs non-blank text, because empty bounds would give a zero-size
		// bitmap.
		if (text.trim().length() == 0) {
			text = "Default Text";
		}
		createTextBitmap(text);
		// With 36 columns and text 20 wide, center is 8; text 50 wide gives -7, so both of its
		// ends are cut off equally.
		int center = (ledPanelWidth - textBitmap.getWidth()) / 2;
		currLedLeft = center;
		System.out.println("currLedLeft===" + currLedLeft);
		drawBitmapCanvas.drawBitmap(textBitmap, currLedLeft,
				(ledPanelHeight - textBitmap.getHeight()) / 2, null);
		showDrawBitmap(c);
		sh.unlockCanvasAndPost(c);
		isReset = false;
		// With scrolling off, the centered frame stays on screen.
		if(isScorll){
			run(0);
		}
	}

	/**
	 * Draws the same centered frame as reset, but it does not change isReset or isStop and does
	 * not start a loop. A running loop therefore carries on from the center.
	 */
	public void redraw() {
		Canvas c = sh.lockCanvas();
		myCanvas = c;
		Paint p = new Paint();
		// CLEAR mode wipes the surface's pixels before the background colour is painted.
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		c.drawPaint(p);
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		c.drawColor(bkColor);
		createDrawBitmap(c);
		if (text.trim().length() == 0) {
			text = "Default Text";
		}
		createTextBitmap(text);
		int center = (ledPanelWidth - textBitmap.getWidth()) / 2;
		currLedLeft = center;
		System.out.println("currLedLeft===" + currLedLeft);
		drawBitmapCanvas.drawBitmap(textBitmap, currLedLeft,
				(ledPanelHeight - textBitmap.getHeight()) / 2, null);
		showDrawBitmap(c);
		sh.unlockCanvasAndPost(c);
	}

	/**
	 * Locks the surface area given by currLedLeft and the text bitmap's size, and every 100 ms
	 * paints the whole panel into it. It stops on isStop or isReset, or when no canvas is
	 * available.
	 */
	private class DrawThread extends Thread {
		@Override
		public void run() {
			super.run();
			while (!isStop) {
				if (isReset || isStop) {
					System.out.println("&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&");
					iLed.onThreadStoped();
					System.out.println("Thread resturn......");
					Thread.currentThread().interrupt();
					break;
				}
				Canvas c = sh
						.lockCanvas(new Rect(
								currLedLeft,
								(ledPanelHeight - textBitmap.getHeight()) / 2,
								currLedLeft + textBitmap.getWidth(),
								(ledPanelHeight - textBitmap.getHeight()) / 2
										+ textBitmap.getHeight()));
				if (sh != null && c != null) {
					System.out.println("show...");
					showDrawBitmap(c);
					sh.unlockCanvasAndPost(c);
					try {
						Thread.sleep(100);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					break;
				}
			}
		}

	}

	/**
	 * Advances currLedLeft and renders the panel bitmap every 100 ms without drawing to the
	 * surface. It wraps the text the same way the loop in run() does.
	 */
	private class PreDrawThread extends Thread {

		@Override
		public void run() {
			super.run();
			while (!isStop) {
				if (isReset || isStop) {
					iLed.onThreadStoped();
					System.out.println("Thread resturn......");
					Thread.currentThread().interrupt();
					break;
				}
				currLedLeft -= 2;
				System.out.println("currLedLeft=" + currLedLeft);

				if (currLedLeft < -textBitmap.getWidth()) {
					currLedLeft = drawBitmapCanvas.getWidth();
				}
				drawBitmapCanvas.drawColor(bkDotColor);
				drawBitmapCanvas.drawBitmap(textBitmap, currLedLeft,
						(ledPanelHeight - textBitmap.getHeight()) / 2, null);
				try {
					Thread.sleep(100);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

}
