/*
 * Lets the user send feedback text, prefilled from the "poiname" intent extra. On submit it builds
 * a Problem from the user id in GlobalVar and the text, serializes it with Gson, and posts it
 * asynchronously to the problem URL. A non-empty reply shows a thank-you toast and clears the
 * field, and a failure shows the error message.
 */
package com.telmedor.tdtjs.activities.menu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telmedor.tdtjs.R;
import com.telmedor.tdtjs.entities.Problem;
import com.telmedor.tdtjs.utils.GlobalVar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

/**
 * 文件名：ProblemActivity.java
 * 文件功能：问题反馈页面
 */
public class ProblemActivity extends Activity{

	private Controls c;
	private String str;
	private Gson gson;
	private GlobalVar g;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_problem);
		// Must run before the editTextProblem.setText call below, which needs the bound view.
		bindCtrls();
		
		gson = new Gson();
		g = (GlobalVar) getApplicationContext();
		str = getIntent().getStringExtra("poiname");
		
		c.editTextProblem.setText(str);
	}
	
	private void bindCtrls() {
		c = new Controls();
		c.imageButtonGoBack = (ImageButton) findViewById(R.id.imageButtonGoBack);
		c.buttonComplete = (Button) findViewById(R.id.buttonComplete);
		c.editTextProblem = (EditText) findViewById(R.id.editTextProblem);

		c.imageButtonGoBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// 提交问题反馈
		c.buttonComplete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// 检测反馈内容合法性
				if (c.editTextProblem.getText().toString().length() < 15) {
					// Length counts UTF-16 characters, so 14 characters are rejected and exactly
					// 15 are accepted.
					Toast.makeText(ProblemActivity.this, "内容需超过15个字符", Toast.LENGTH_SHORT).show();
					return;
				}

                Problem p = new Problem();
				// USERID is whatever GlobalVar holds, for example the id stored from the sign-up
				// reply in SignUpActivity; Gson leaves out null fields by default.
				p.user_id = g.USERID;
				p.con = c.editTextProblem.getText().toString();
				
				sendProblemUpRequest(p);
			}
		});
	}
	
	/**
	 * 反馈问题提交
	 * @param p
	 */
	private void sendProblemUpRequest(Problem p){
		String jsonString=gson.toJson(p);
		ByteArrayEntity entity = null;
		try {
			// UTF-8 bytes keep non-ASCII feedback text intact, matching the JSON content type.
			entity = new ByteArrayEntity(jsonString.getBytes("UTF-8"));
			
			AsyncHttpClient asyn=new AsyncHttpClient();
			// Timeout of 10000 ms, that is 10 seconds.
			asyn.setTimeout(10000);
			asyn.post(this, g.getProblemUrl(), entity, "application/json",
					  new AsyncHttpResponseHandler() {
	
			    @Override
			    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			    	// An empty body gives no toast and keeps the text, so the user can submit
			    	// again.
			    	if(!new String(responseBody).equals("")){
			    		Toast.makeText(ProblemActivity.this, "反馈问题已提交，谢谢您提出的宝贵意见", Toast.LENGTH_SHORT).show();
			    		c.editTextProblem.setText("");
			    	}
			    }
				
			    @Override
			    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			    	// Any failure, including a timeout, only shows the error message; the typed
			    	// text is kept.
			    	Toast.makeText(ProblemActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
			    }
			});
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported in Java, so this branch is not expected to run; if it did,
			// nothing would be sent.
			e.printStackTrace();
		}
	}
	
	class Controls {
		public ImageView imageButtonGoBack;
		public Button buttonComplete;
		public EditText editTextProblem;
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.none, R.anim.activity_hide);
	}
}
