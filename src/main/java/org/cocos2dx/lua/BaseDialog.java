/*
 * A Dialog base that builds its whole layout in code when the dialog is first created. The layout
 * is a vertical panel with a title row of two fixed drawables, followed by either a
 * caller-supplied custom view or a grey message text. The setters only store values in fields.
 * initViews reads them once, from onCreate, so size, position, full-screen, cancel, message and
 * custom view must all be set before the dialog is first shown. Window size and position go
 * through the window's attributes, and dp values are turned into pixels with the two conversion
 * helpers.
 */
package org.cocos2dx.lua;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tiantianbuyudaren.cocos2dx.game.gameplatformapp.mi.R;

/**
 * 自定义Dialog
 * 
 */
public abstract class BaseDialog extends Dialog {

	// 上下文对象
	private Context mContext;
	// 是否有标题，默认有
	private boolean mHasTitle = true;
	// 标题
	private String mTitle;
	// 标题图标
	private int mTitleIcon = 0;
	// 提示信息
	private String mMessage;
	// 自定义视图
	private View mCustomView;
	// 横向宽度
	private int mWidth;
	// 纵向高度
	private int mHeight;
	// 横向坐标
	private int mX;
	// 纵向坐标
	private int mY;
	// 是否可以取消（点击返回键或dialog范围外），默认不可以
	private boolean mCancel;
	// 是否全屏大小，默认不是
	private boolean mFullScreen;

	/**
	 * Applies the R.style.BaseDialog theme and keeps the context, which the sp conversion uses for
	 * its resources.
	 */
	public BaseDialog(Context context) {
		super(context, R.style.BaseDialog);
		mContext = context;
	}

	/** 是否可以取消 */
	public boolean isCancel() {
		return mCancel;
	}

	/** 设置是否可以取消 */
	public void setCancel(boolean isCancel) {
		// Read only in initViews, where it sets both back-key and outside-touch cancelling and
		// overrides any earlier setCancelable call, so it must be set before the dialog is
		// created.
		this.mCancel = isCancel;
	}

	/**
	 * 根据手机的分辨率从 dip 的单位 转成为 px(像素)
	 */
	public int convertDpToPx(float dpValue) {
		// Scales by densityDpi/160 and adds 0.5 so the int cast rounds: at 480 dpi, 400 dp gives
		// 3.0 × 400 + 0.5 = 1200.5, cast to 1200 px.
		return (int) (getContext().getResources().getDisplayMetrics().densityDpi / 160f
				* dpValue + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
	 */
	public int convertSpToPx(float spValue) {
		// Uses scaledDensity, which includes the user's font scale: at 2.0, 14 sp gives 28.5, cast
		// to 28 px.
		final float scale = mContext.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * scale + 0.5f);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content is built here rather than in the constructor, so properties can still be set
		// between construction and the first show.
		initViews(getContext());
	}

	/**
	 * 初始化视图
	 */
	private void initViews(Context context) {
		// dialog整体布局
		LinearLayout linearLayout = new LinearLayout(context);
		// The panel is 400 dp wide with a 200 dp minimum, and its height follows the content.
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(convertDpToPx(400),
				LinearLayout.LayoutParams.WRAP_CONTENT));
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setMinimumWidth(convertDpToPx(200));
		linearLayout.setBackgroundResource(R.drawable.dialog_bg);

		// 标题
		RelativeLayout titleView = new RelativeLayout(context);
		RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(
				convertDpToPx(400),
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleLayoutParams.topMargin = convertDpToPx(45);
		titleLayoutParams.leftMargin = convertDpToPx(40);
		titleView.setLayoutParams(titleLayoutParams);
		{
			// 标题图标
			ImageView titleIconView = new ImageView(context);
			RelativeLayout.LayoutParams titleIconLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			titleIconLayoutParams.leftMargin = convertDpToPx(30);
			titleIconLayoutParams.topMargin = convertDpToPx(30);
			titleIconView.setLayoutParams(titleIconLayoutParams);
			titleIconView.setBackgroundResource(R.drawable.dialog_title_icon);
			titleView.addView(titleIconView);
			
			// 标题
			ImageView titleTextView = new ImageView(context);
			RelativeLayout.LayoutParams titleTextViewLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The title image is pinned to the row's right edge, 40 dp in and 80 dp down, while
			// the icon sits at the left, 30 dp in and 30 dp down.
			titleTextViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			titleTextViewLayoutParams.rightMargin = convertDpToPx(40);
			titleTextViewLayoutParams.topMargin = convertDpToPx(80);
			titleTextView.setLayoutParams(titleTextViewLayoutParams);
			titleTextView.setBackgroundResource(R.drawable.dialog_title_update);
			titleView.addView(titleTextView);
		}
		linearLayout.addView(titleView);

		// 自定义内容
		RelativeLayout contentViewLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams contentViewLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		contentViewLayoutParams.topMargin = convertDpToPx(10);
		contentViewLayout.setLayoutParams(contentViewLayoutParams);
		// A custom view replaces the message text entirely; the message is shown only when no
		// custom view was set.
		if (mCustomView != null) {
			contentViewLayout.addView(mCustomView);
		} else {
			// 显示信息
			TextView messageTextView = new TextView(context);
			messageTextView.setText(getMessage());
			messageTextView.setTextColor(Color.GRAY);
			RelativeLayout.LayoutParams messageLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			messageLayoutParams.topMargin = convertDpToPx(40);
			messageLayoutParams.bottomMargin = convertDpToPx(40);
			messageLayoutParams.leftMargin = convertDpToPx(20);
			messageLayoutParams.rightMargin = convertDpToPx(20);
			messageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			contentViewLayout.addView(messageTextView, messageLayoutParams);
		}
		linearLayout.addView(contentViewLayout);
		// 设置dialog布局
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// Each size or position value is applied only if positive, so the default zero keeps the
		// theme's own window layout.
		if (getWidth() > 0)
			attrs.width = getWidth();
		if (getHeight() > 0)
			attrs.height = getHeight();
		if (getX() > 0)
			attrs.x = getX();
		if (getY() > 0)
			attrs.y = getY();
		// Checked after the size overrides, so full screen wins over any width and height set
		// earlier.
		if (mFullScreen) {
			attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
			attrs.height = WindowManager.LayoutParams.MATCH_PARENT;
		}

		getWindow().setAttributes(attrs);
		if (mCancel) {
			setCanceledOnTouchOutside(true);
			setCancelable(true);
		} else {
			setCanceledOnTouchOutside(false);
			setCancelable(false);
		}
		// Lets the window resize when the soft keyboard opens, so a custom view with input fields
		// stays visible.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(linearLayout);
	}

	/** 获得标题 */
	public String getTitle() {
		return mTitle;
	}

	/** 设置标题 */
	public void setTitle(String title) {
		// Only stores the text. This is a String overload, not an override of
		// Dialog.setTitle(CharSequence), so a String argument leaves the window title untouched,
		// and initViews never reads the stored value.
		this.mTitle = title;
	}

	/** 获得标题图标 */
	public int getTitleIcon() {
		return mTitleIcon;
	}

	/** 设置标题图标 */
	public void setTitleIcon(int titleIcon) {
		mTitleIcon = titleIcon;
	}

	/** 获得提示信息 */
	public String getMessage() {
		return mMessage;
	}

	/** 设置提示信息 */
	public void setMessage(String message) {
		this.mMessage = message;
	}

	/** 获得自定义view */
	public View getCustomView() {
		return mCustomView;
	}

	/** 设置自定义View */
	public void setCustomView(View customView) {
		this.mCustomView = customView;
	}

	/** 是否全屏 */
	public boolean getFullScreen() {
		return mFullScreen;
	}

	/** 设置是否全屏 */
	public void setFullScreen(boolean fullScreen) {
		this.mFullScreen = fullScreen;
	}

	/** 判断是否有标题 */
	public boolean isHasTitle() {
		return mHasTitle;
	}

	/** 设置是否有标题 */
	public void setHasTitle(boolean hasTitle) {
		this.mHasTitle = hasTitle;
	}

	/** dialog的宽度 */
	public int getWidth() {
		return mWidth;
	}

	/** 设置dialog宽度 */
	public void setWidth(int width) {
		this.mWidth = width;
	}

	/** dialog的高度 */
	public int getHeight() {
		return mHeight;
	}

	/** 设置dialog高度 */
	public void setHeight(int height) {
		this.mHeight = height;
	}

	/** dialog的横坐标 */
	public int getX() {
		return mX;
	}

	/** 设置dialogX坐标 */
	public void setX(int x) {
		this.mX = x;
	}

	/** dialog的纵坐标 */
	public int getY() {
		return mY;
	}

	/** 设置dialogY坐标 */
	public void setY(int y) {
		this.mY = y;
	}
}
