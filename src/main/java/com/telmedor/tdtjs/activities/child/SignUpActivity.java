/*
 * Collects a phone number and a password typed twice, checks them on the device, and posts them as
 * JSON to the sign-up URL held by the application-wide GlobalVar. onCreate binds the views first
 * and then sets up GlobalVar, a fresh UserInfo and a Gson instance. The click handler fills the
 * UserInfo and calls sendSignUpRequest, which serializes it and sends it asynchronously. A
 * non-empty reply is stored as the user id on GlobalVar, the phone number is saved through
 * storageUserToken, and MainActivity is opened with an isLogin flag.
 */
package com.telmedor.tdtjs.activities.child;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telmedor.tdtjs.R;
import com.telmedor.tdtjs.activities.MainActivity;
import com.telmedor.tdtjs.entities.UserInfo;
import com.telmedor.tdtjs.utils.GlobalVar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

/**
 * 文件名：SignUpActivity.java
 * 文件功能：注册功能组件
 */
public class SignUpActivity extends Activity{
	
	/**
	 * Wraps the simple class name in brackets, giving "[SignUpActivity]" as the log tag for the
	 * response line.
	 */
	private String TAG = "[" + SignUpActivity.class.getSimpleName() + "]";
	private Controls c;
	private Gson gson;
	protected GlobalVar g;
	
	// 存储注册信息
	private UserInfo u;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up);
		bindCtrls();
		// The application object must be a GlobalVar, or this cast throws ClassCastException; the
		// click handlers set earlier in bindCtrls only run after onCreate returns, so g and u are
		// set by then.
		g = (GlobalVar)getApplicationContext();
		u = new UserInfo();
		gson = new Gson();
	}
	
	private void bindCtrls(){
		c = new Controls();
		c.imageButtonGoBack = (ImageButton) findViewById(R.id.imageButtonGoBack);
		c.buttonComplete = (Button) findViewById(R.id.buttonComplete);
		c.editTextTel = (EditText)findViewById(R.id.editTextTel);
		c.editTextPassword = (EditText)findViewById(R.id.editTextPassword);
		c.editTextPassword2 = (EditText)findViewById(R.id.editTextPassword2);
		
		c.imageButtonGoBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		c.buttonComplete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// 检测手机号和密码格式
				if(c.editTextTel.getText().toString().equals("") || c.editTextTel.getText().toString().length() != 11){
					// Only the length is checked, and it must be exactly 11: "1380000" (7
					// characters) is rejected, while any 11 characters pass, digits or not.
					Toast.makeText(SignUpActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
					return;
				}
				if(c.editTextPassword.getText().toString().equals("")){
					Toast.makeText(SignUpActivity.this, "请输入登录密码", Toast.LENGTH_SHORT).show();
					return;
				}
				// A password of exactly 8 characters passes this check; 7 is rejected.
				if(c.editTextPassword.getText().toString().length() < 8){
					Toast.makeText(SignUpActivity.this, "请输入超过8位的登录密码", Toast.LENGTH_SHORT).show();
					return;
				}
				// The confirmation field is only compared for exact, case-sensitive equality with
				// the first password.
				if(!c.editTextPassword.getText().toString().equals(c.editTextPassword2.getText().toString())){
					Toast.makeText(SignUpActivity.this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
					return;
				}
				u.tel = c.editTextTel.getText().toString();
				u.password = c.editTextPassword.getText().toString();
				
				sendSignUpRequest();
			}
		});
	}
	
	/**
	 * 用户注册实现
	 */
	private void sendSignUpRequest(){
		// Serializes the whole UserInfo, so any fields other than tel and password go out with
		// whatever values they hold.
		String jsonString=gson.toJson(u);
		ByteArrayEntity entity = null;
		try {
			entity = new ByteArrayEntity(jsonString.getBytes("UTF-8"));
			
			AsyncHttpClient asyn=new AsyncHttpClient();
			// Timeout of 10000 ms, that is 10 seconds, before onFailure is reached.
			asyn.setTimeout(10000);
			asyn.post(this, g.getSignUpUrl(), entity, "application/json",
					  new AsyncHttpResponseHandler() {
	
			    @Override
			    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			    	Log.i(TAG, statusCode + ":" + new String(responseBody));
			    	// An empty body counts as no account created: there is no toast and no
			    	// navigation, and the user stays on this screen.
			    	if(!new String(responseBody).equals("")){
			    		Toast.makeText(SignUpActivity.this, "注册成功！", Toast.LENGTH_SHORT).show();
			    		// 服务器返回用户ID
			    		g.USERID = new String(responseBody);
			    		
			    		// 存储用户手机号
			    		g.storageUserToken(u.tel);
			    		
			    		// 打开主页
						Intent intent = new Intent(SignUpActivity.this, MainActivity.class);
						// This activity is not finished here, so it stays in the back stack under
						// MainActivity.
						intent.putExtra("isLogin", true);
						startActivity(intent);
			    	}
			    }
				
			    @Override
			    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			    	Toast.makeText(SignUpActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
			    }
			    
			});
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is required on every Java platform, so this branch is not expected to run; if
			// it did, no request would be sent and the user would see nothing.
			e.printStackTrace();
		}
	}
	
	@Override
	public void onBackPressed() {
		// overridePendingTransition must follow finish directly so that the exit animation applies
		// to this closing activity.
		finish();
		overridePendingTransition(R.anim.none, R.anim.activity_hide);
	}
	
	/**
	 * Holds the bound views; imageButtonGoBack is typed ImageView but holds an ImageButton, which
	 * is a subclass.
	 */
	class Controls{
		public ImageView imageButtonGoBack;
		public Button buttonComplete;
		public EditText editTextTel;
		public EditText editTextPassword;
		public EditText editTextPassword2;
	}
}
