/*
 * A progress dialog that inflates a layout holding a progress bar and a percentage label. It hands
 * that layout to BaseDialog as the custom view, so no message text is shown.
 */
package org.cocos2dx.lua;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import tiantianbuyudaren.cocos2dx.game.gameplatformapp.mi.R;

public class CustomProgressDialog extends BaseDialog {

	private TextView tv_progress;
	private ProgressBar pb_progressbar;

	@SuppressLint("InflateParams")
	public CustomProgressDialog(Context context) {
		super(context);

		View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_content_view, null);
		contentView.setLayoutParams(new ViewGroup.LayoutParams(convertDpToPx(400), ViewGroup.LayoutParams.WRAP_CONTENT));
		pb_progressbar = contentView.findViewById(R.id.pb_progressbar);
		tv_progress = contentView.findViewById(R.id.tv_progress);
		this.setCustomView(contentView);
		// BaseDialog resets cancelability from its own cancel flag, false by default, when the
		// dialog is created.
		this.setCancelable(false);
	}

	/**
	 * 设置进度
	 */
	public void setProgress(int prog) {
		pb_progressbar.setProgress(prog);
		// Updates both widgets together; %% yields a literal percent sign, so 42 shows as "42%".
		tv_progress.setText(String.format("%d%%", prog));

	}
}
