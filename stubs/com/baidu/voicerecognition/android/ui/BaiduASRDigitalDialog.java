// Stand-in for the speech SDK's recognition dialog: there is no speech service here, so the dialog
// shows a text box and the words typed into it come back as the recognition result.
package com.baidu.voicerecognition.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * 语音识别对话框。点“确定”后把输入的文字放入 "results_recognition" 交给监听器。
 */
public class BaiduASRDigitalDialog extends Dialog {

	private final Bundle mParams;
	private int mSpeechMode;
	private DialogRecognitionListener mListener;
	private final EditText mInput;

	public BaiduASRDigitalDialog(Context context, Bundle params) {
		super(context);
		mParams = params;

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		mInput = new EditText(context);
		mInput.setHint("请说出关键字");
		layout.addView(mInput);
		Button ok = new Button(context);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRecognized(mInput.getText().toString().trim());
			}
		});
		layout.addView(ok);
		setContentView(layout);
	}

	/** 对话框的参数,修改后即时生效 */
	public Bundle getParams() {
		return mParams;
	}

	public void setSpeechMode(int mode) {
		mSpeechMode = mode;
	}

	public void setDialogRecognitionListener(DialogRecognitionListener listener) {
		mListener = listener;
	}

	private void onRecognized(String words) {
		ArrayList<String> list = new ArrayList<String>();
		if (words.length() > 0) {
			list.add(words);
		}
		Bundle results = new Bundle();
		results.putStringArrayList("results_recognition", list);
		mInput.setText("");
		dismiss();
		if (mListener != null) {
			mListener.onResults(results);
		}
	}
}
