/*
 * Adds voice search: the mic button opens a recognition dialog, and the first phrase it returns is
 * put into the search field and sent as a keyword query.
 */
package com.telmedor.tdtjs.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.baidu.voicerecognition.android.ui.BaiduASRDigitalDialog;
import com.baidu.voicerecognition.android.ui.DialogRecognitionListener;

import java.util.ArrayList;

public class VoiceActivity extends LocationActivity {

	private BaiduASRDigitalDialog mDialog = null;
	private DialogRecognitionListener mDialogListener = null;
	private Button BtnStart, BtnOpen;
	private EditText InputBox;
	private String API_KEY = "YOUR_API_KEY";
	private String SECRET_KEY = "YOUR_SECRET_KEY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化语音识别对话框
		if (mDialog == null) {
			if (mDialog != null) {
				mDialog.dismiss();
			}
			Bundle params = new Bundle();
			params.putString("open_api_key", API_KEY);
			params.putString("open_secret_key", SECRET_KEY);
			params.putInt("BaiduASRDigitalDialog_theme",
					16777217);
			mDialog = new BaiduASRDigitalDialog(this, params);
			// Uses only the first recognised phrase, strips full-width and ASCII commas and the
			// full-width full stop, then runs a keyword search around the map center.
			mDialogListener = new DialogRecognitionListener() {

				@Override
				public void onResults(Bundle results) {
					ArrayList<String> rs = results != null ? results
							.getStringArrayList("results_recognition")
							: null;
					if (rs != null && rs.size() > 0) {
						c.editTextSearch.setText(rs.get(0).replace("，", "").replace(",", "").replace("。", ""));
						
						// Set to 1 as in MapActivity's Enter handler before the same keyword
						// query.
						queryType = 1;
						
						 g.getmPoiQuery().setWmrId(g.getIdByPos(VoiceActivity.this));
						 g.getmPoiQuery().queryByKeyword(c.editTextSearch.getText().toString(), mRenderer.getWorldCenter(),null);
					}
				}
			};
			mDialog.setDialogRecognitionListener(mDialogListener);
		}

		mDialog.setSpeechMode(1); // 设置识别模式
		mDialog.getParams().putBoolean("nlu_enable",
				false);

		// mDialog is set by this point, since onCreate builds it whenever it is null.
		c.imageButtonMic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.show();
			}
		});
	}

	@Override
	public void onDestroy() {
		// 关闭仍在显示的识别对话框
		if (mDialog != null)
			mDialog.dismiss();
		super.onDestroy();
	}
}
