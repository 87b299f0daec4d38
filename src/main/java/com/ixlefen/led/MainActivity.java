/*
 * Settings screen for a scrolling dot-matrix text display. It reads saved font size, colors,
 * shape, speed and scroll state from Utils into fields, then builds the widgets from those fields.
 * Each control saves its change and pushes it straight into the LED view's public fields, usually
 * followed by reset(). It also acts as the view's ILed callback, restarting drawing or reapplying
 * the shape when the drawing thread ends. The show button saves the text and opens PanelActivity,
 * and an interstitial ad is shown two seconds after it loads.
 */
package com.ixlefen.led;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.cengalabs.flatui.FlatUI;
import com.cengalabs.flatui.views.FlatButton;
import com.cengalabs.flatui.views.FlatEditText;
import com.cengalabs.flatui.views.FlatSeekBar;
import com.cengalabs.flatui.views.FlatTextView;
import com.cengalabs.flatui.views.FlatToggleButton;
import com.ixlefen.led.utils.ColorPickerDialog;
import com.ixlefen.led.utils.Contants;
import com.ixlefen.led.utils.ILed;
import com.ixlefen.led.utils.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;

public class MainActivity extends Activity implements View.OnClickListener,
		ILed {

	private FlatSeekBar seekBarFontSize;
	private FlatSeekBar seekBarSpeed;

	private Spinner chooseShape;
	private FlatButton btnShow;
	private Button btnBKColor;
	private Button btnTextColor;

	private FlatEditText editText;
	private FlatTextView txtFontSize;
	private FlatToggleButton toggleScorll;
	private int fontSize;//字体大小
	private int fontColor;//字体颜色
	private int bkDotColor;
	/**
	 * -1 means no shape is known yet, and onThreadStoped only reapplies the shape once it differs
	 * from -1; init() sets it to SHAPE_RECT or the saved value.
	 */
	private int currShape = -1;
	private int speed;
	/**
	 * 1 means scrolling and 0 means static, the same encoding stored under "isScorll".
	 */
	private int isScorll = 1;
	private ColorPickerDialog bkColorDlg;
	private ColorPickerDialog textColorDlg;

	private LED led;
	// 声明广告view
	private AdView mAdView;
	// 声明插页广告
	private InterstitialAd mInterstitial;
	// 外面插播广告的多次显示开关
	private boolean isEveryTimeShowAdOnResume = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FlatUI.initDefaultValues(this);
		FlatUI.setDefaultTheme(R.array.sea);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_main);

		OnlineConfigAgent.getInstance().updateOnlineConfig(this);
		String ad_onresume = OnlineConfigAgent.getInstance().getConfigParams(
				this, "ad_onresume");
		// Comparing from the literal side keeps a null parameter from throwing, and any value
		// other than "y" leaves the flag false.
		if ("y".equals(ad_onresume)) {
			isEveryTimeShowAdOnResume = true;
		}
		// led must be assigned before init(), because init() writes led.isScorll.
		led = findViewById(R.id.led);
		led.setILed(this);

		// 友盟
		MobclickAgent.setCheckDevice(false);

		// Order matters: init() fills the fields, and initviews() seeds the widgets from them.
		init();
		initviews();

		// Admob广告
		mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		mInterstitial = new InterstitialAd(this);
		mInterstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		adRequest = new AdRequest.Builder().build();
		mInterstitial.loadAd(adRequest);
		mInterstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// The runnable checks the load state again when the two-second delay ends.
				handler.postDelayed(adRunnable, 2000);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
			}

		});
	}

	/**
	 * handleMessage is empty; the handler only posts adRunnable on the thread that created the
	 * activity.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
		}

	};
	private AdRunnable adRunnable = new AdRunnable();

	class AdRunnable implements Runnable {
		@Override
		public void run() {
			if (mInterstitial.isLoaded()) {
				mInterstitial.show();
			}
		}

	}

	private void initviews() {

		editText = findViewById(R.id.edit_text);
		String text = Utils.getText(MainActivity.this);
		editText.setText(text);
		// Puts the cursor after the restored text.
		editText.setSelection(editText.getText().length());
		txtFontSize = findViewById(R.id.txt_fontsize);
		txtFontSize.setText(fontSize + "");
		seekBarFontSize = findViewById(R.id.seekbar_fontsize);
		// With the clamp in onProgressChanged, the usable range is 11 to 40.
		seekBarFontSize.setMax(40);
		seekBarFontSize.setProgress(fontSize);
		toggleScorll = findViewById(R.id.toggle_scorll);

		toggleScorll.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unchecked stops scrolling and redraws once as a static frame; checked resumes
				// through reset(). The 0/1 value saved here is what init() restores.
				if (toggleScorll.isChecked() == false) {
					System.out.println("toggle methed = false");
					led.isStop = true;
					led.isScorll = false;
					led.redraw();
					Utils.saveValue(MainActivity.this, "isScorll", 0);
				} else {
					System.out.println("toggle methed = true");
					led.isStop = false;
					led.isScorll = true;
					led.reset();
					Utils.saveValue(MainActivity.this, "isScorll", 1);
				}
			}
		});

		// setChecked does not fire the click listener, so the LED's scroll state here comes only
		// from init().
		if (isScorll == 0) {
			toggleScorll.setChecked(false);
		} else {
			toggleScorll.setChecked(true);
		}

		seekBarFontSize
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Saving and applying only when the finger lifts means one reset per drag,
						// not one per step.
						Utils.saveValue(MainActivity.this, "fontSize",
								seekBar.getProgress());
						led.fontSize = seekBar.getProgress();
						led.reset();
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Dragging below 11 snaps back; for example, progress 5 becomes 11 and the
						// label shows 11. isStop pauses drawing while the drag lasts.
						if (seekBar.getProgress() < 11) {
							seekBar.setProgress(11);
						}
						txtFontSize.setText(seekBar.getProgress() + "");
						led.isStop = true;
					}
				});

		// speed
		seekBarSpeed = findViewById(R.id.seekbar_speed);
		seekBarSpeed.setMax(100);
		seekBarSpeed.setProgress(speed);
		seekBarSpeed
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						Utils.saveValue(MainActivity.this, "speed",
								seekBar.getProgress());

						// Higher progress gives a shorter delay. 0 gives MAX_DELAY and 100 gives
						// 0. With a MAX_DELAY of 100, progress 25 gives 100 - (int)(25.0) = 75.
						double value = seekBar.getProgress() / 100d;

						System.out.println("value-=" + value);
						led.delay = Contants.MAX_DELAY
								- (int) (Contants.MAX_DELAY * value);

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
					}
				});

		btnShow = findViewById(R.id.btn_show);
		btnShow.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is saved before PanelActivity starts, and initviews() reloads it from
				// the same store on the next create.
				Utils.saveText(MainActivity.this, editText.getText().toString());
				Intent in = new Intent(MainActivity.this, PanelActivity.class);
				startActivity(in);
			}
		});

		btnBKColor = findViewById(R.id.btn_bk_color);
		btnBKColor.setOnClickListener(this);
		// The buttons show the current colors as their backgrounds.
		btnBKColor.setBackgroundColor(bkDotColor);

		btnTextColor = findViewById(R.id.btn_text_color);
		btnTextColor.setOnClickListener(this);
		btnTextColor.setBackgroundColor(fontColor);

		chooseShape = findViewById(R.id.spinner_choose_shape);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Empty or whitespace-only text is not passed to the LED, so it keeps the last
				// nonblank text. afterTextChanged clears isStop in every case, even when nothing
				// was passed.
				if (s != null && s.toString().trim().length() > 0) {
					led.isStop = true;
					led.setText(s.toString());
					led.reset();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				led.isStop = false;
			}
		});

		ArrayAdapter<CharSequence> adapter = ArrayAdapter
				.createFromResource(this, R.array.shape_array,
						R.layout.spinner_button);
		adapter.setDropDownViewResource(R.layout.simple_flat_list_item);
		chooseShape.setAdapter(adapter);
		chooseShape
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Position 0 is the square and 1 is the circle. The led.shape guard skips
						// saving and reset when the shape already matches, including the initial
						// selection.
						switch (position) {
						// 正方形
						case 0:
							if (led.shape != Contants.SHAPE_RECT) {
								Utils.saveValue(MainActivity.this, "shape",
										Contants.SHAPE_RECT);
								currShape = Contants.SHAPE_RECT;
								led.shape = Contants.SHAPE_RECT;
								led.isStop = true;
								led.reset();
							}
							break;
						// 圆形
						case 1:
							if (led.shape != Contants.SHAPE_CIRCLE) {
								Utils.saveValue(MainActivity.this, "shape",
										Contants.SHAPE_CIRCLE);
								currShape = Contants.SHAPE_CIRCLE;
								led.shape = Contants.SHAPE_CIRCLE;
								led.setVisibility(View.GONE);
								led.isStop = true;
								led.setVisibility(View.VISIBLE);
								// The surface outlives GONE and VISIBLE, so no callback redraws.
								led.reset();
							}
							break;
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		// This programmatic selection also reaches onItemSelected, which applies the shape only if
		// led.shape differs. Any value other than SHAPE_RECT selects the circle item.
		if (currShape == Contants.SHAPE_RECT) {
			chooseShape.setSelection(0);
		} else {
			chooseShape.setSelection(1);
		}

	}

	@Override
	public void onClick(View v) {
		// Only the two color buttons are registered with this listener.
		switch (v.getId()) {
		case R.id.btn_bk_color:
			showColorDlg(1);
			break;
		case R.id.btn_text_color:
			showColorDlg(2);
			break;
		}
	}

	private void init() {
		fontSize = Utils.getValue(this, "fontSize");

		// -1 marks a missing value. Font size and both colors write their defaults back; shape,
		// speed and scroll use defaults without saving them.
		if (fontSize == -1) {
			fontSize = Contants.DEFAULT_TEXT_SIZE;
			Utils.saveValue(this, "fontSize", Contants.DEFAULT_TEXT_SIZE);
		}
		fontColor = Utils.getValue(this, "fontColor");
		if (fontColor == -1) {
			fontColor = Contants.DEFAULT_TEXT_COLOR;
			Utils.saveValue(this, "fontColor", Contants.DEFAULT_TEXT_COLOR);
		}
		bkDotColor = Utils.getValue(this, "bkDotColor");
		if (bkDotColor == -1) {
			bkDotColor = Contants.DEFAULT_DOT_BK_COLOR;
			Utils.saveValue(this, "bkDotColor",
					Contants.DEFAULT_DOT_BK_COLOR);
		}
		// 1正方形，2为圆形
		currShape = Utils.getValue(this, "shape");
		if (currShape == -1) {
			currShape = Contants.SHAPE_RECT;
		}
		System.out.println("init shape=" + currShape);

		speed = Utils.getValue(this, "speed");
		if (speed == -1) {
			speed = Contants.DEFAULT_SPEED;
		}
		isScorll = Utils.getValue(this, "isScorll");
		// When unset, only the field becomes 1; led.isScorll is left as the view already holds it.
		if (isScorll == -1) {
			isScorll = 1;
		} else if (isScorll == 0) {
			led.isScorll = false;
		} else if (isScorll == 1) {
			led.isScorll = true;
		}
	}

	private void showColorDlg(int type) {
		// 1 opens the background-dot picker and any other value opens the text-color picker. Each
		// starts from the color held in its field.
		if (type == 1) {
			bkColorDlg = new ColorPickerDialog(this, bkDotColor,
					getString(R.string.choose_bk_color),
					new ColorPickerDialog.OnColorChangedListener() {
						@Override
						public void colorChanged(int color) {
							btnBKColor.setBackgroundColor(color);
							Utils.saveValue(MainActivity.this, "bkDotColor",
									color);
							// The new color goes to the view before isStop and reset(), so the
							// next frame uses it.
							led.bkDotColor = color;
							led.isStop = true;
							led.reset();
						}
					});
			bkColorDlg.show();
		} else {
			textColorDlg = new ColorPickerDialog(this, fontColor,
					getString(R.string.choose_text_color),
					new ColorPickerDialog.OnColorChangedListener() {
						@Override
						public void colorChanged(int color) {
							btnTextColor.setBackgroundColor(color);
							Utils.saveValue(MainActivity.this, "fontColor",
									color);
							led.fontColor = color;
							led.isStop = true;
							led.reset();
						}
					});
			textColorDlg.show();
		}
	}

	@Override
	protected void onPause() {
		System.out.println("onPause");
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		System.out.println("onresume");
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		System.out.println("onWindowFocusChanged");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ixlefen.led.utils.ILed#onThreadCanceled()
	 */
	@Override
	public void onThreadCanceled() {
		System.out.println("onThreadCanceled");
		System.out.println("isStop=" + led.isStop + ",isRest=" + led.isReset);
		// When the thread is canceled, drawing restarts at once through run(0).
		led.run(0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ixlefen.led.utils.ILed#onThreadStoped()
	 */
	@Override
	public void onThreadStoped() {
		// After the thread stops, the stored shape is put back on the view and drawing restarts.
		if (currShape != -1) {
			led.shape = currShape;
			System.out.println("led.shape=" + led.shape);
			led.reset();
		}
	}

	// 监听返回键
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean retValue = false;
		// A back key-down opens the quit dialog and returns false without reaching super, so the
		// dialog decides whether to finish.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			openQuitDialog();
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			// 按下enter　键，隐藏soft input
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), 0);
			}
			// Enter is consumed on both down and up, so it hides the keyboard and never reaches
			// the text field.
			retValue = true;
		} else {
			retValue = super.dispatchKeyEvent(event);
		}
		return retValue;
	}

	private void openQuitDialog() {
		AlertDialog.Builder quitDialog = new AlertDialog.Builder(this);
		quitDialog.setMessage(getString(R.string.quit_text));
		quitDialog.setTitle(getString(R.string.app_name));
		quitDialog.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// OK ends the activity; Cancel only closes the dialog.
						finish();
						dialog.dismiss();
					}
				});
		quitDialog.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog alertDialog = quitDialog.create();
		alertDialog.show();
	}

}
