/*
 * Login screen: it checks that the user name and password are non-empty, copies them into a
 * UserInfo, and posts it as JSON to the login URL from the GlobalVar application object. onCreate
 * binds the views and listeners before g, u and gson are assigned, which works because those
 * fields are first read only when a click arrives. A non-empty response body is stored as the user
 * ID and the main screen opens; an empty body shows an error toast, and a transport failure toasts
 * the error message.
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
import android.widget.TextView;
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
 * 文件名：LoginActivity.java
 * 文件功能：登录功能组件
 */
public class LoginActivity extends Activity{
	
	/**
	 * Log prefix, e.g. "[LoginActivity]", used when logging the login response.
	 */
	private String TAG = "[" + LoginActivity.class.getSimpleName() + "]";
	private Controls c;
	private Gson gson;
	/**
	 * Application object cast to GlobalVar; it supplies the login URL and receives the user ID and
	 * stored user name.
	 */
	protected GlobalVar g;
	
	// 存储登录信息
	private UserInfo u;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		bindCtrls();
		// The cast requires the manifest's application class to be GlobalVar, or onCreate throws
		// ClassCastException.
		g = (GlobalVar)getApplicationContext();
		// One UserInfo is reused for every login attempt; each click overwrites code and password
		// before sending.
		u = new UserInfo();
		gson = new Gson();
	}
	
	private void bindCtrls(){
		c = new Controls();
		// The field is typed ImageView, so only ImageView methods are available on it without a
		// cast.
		c.imageButtonGoBack = (ImageButton) findViewById(R.id.imageButtonGoBack);
		c.buttonLogin = (Button) findViewById(R.id.buttonLogin);
		c.textViewSignup = (TextView) findViewById(R.id.textViewSignup);
		c.editTextUserName = (EditText)findViewById(R.id.editTextUserName);
		c.editTextPassword = (EditText)findViewById(R.id.editTextPassword);
		
		c.imageButtonGoBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// 打开注册页面
		c.textViewSignup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, SignUpActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_show, R.anim.none);
			}
		});
		
		c.buttonLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// 检测用户名和密码
				if(c.editTextUserName.getText().toString().equals("")){
					Toast.makeText(LoginActivity.this, "请输入用户名", Toast.LENGTH_SHORT).show();
					return;
				}
				if(c.editTextPassword.getText().toString().equals("")){
					Toast.makeText(LoginActivity.this, "请输入登录密码", Toast.LENGTH_SHORT).show();
					return;
				}
				// The user name goes into the code field of UserInfo, which Gson serializes as the
				// JSON request body.
				u.code = c.editTextUserName.getText().toString();
				u.password = c.editTextPassword.getText().toString();
				
				sendLoginRequest();
			}
		});
	}
	
	/**
	 * 用户登录实现
	 */
	private void sendLoginRequest(){
		String jsonString=gson.toJson(u);
		ByteArrayEntity entity = null;
		try {
			// If UTF-8 encoding were unsupported, the catch below only prints the stack trace and
			// no request is sent.
			entity = new ByteArrayEntity(jsonString.getBytes("UTF-8"));
			
			AsyncHttpClient asyn=new AsyncHttpClient();
			// Connect and response timeout of 10000 ms; when it expires onFailure runs.
			asyn.setTimeout(10000);
			asyn.post(this, g.getLoginUrl(), entity, "application/json",
					  new AsyncHttpResponseHandler() {
	
			    @Override
			    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			    	// The body is decoded with the platform default charset both for logging and
			    	// for the checks below.
			    	Log.i(TAG, statusCode + ":" + new String(responseBody));
			    	// Any non-empty body counts as success and is taken verbatim as the user ID;
			    	// only an empty body is treated as wrong credentials.
			    	if(!new String(responseBody).equals("")){
			    		// 服务器返回用户ID
			    		g.USERID = new String(responseBody);
			    		
			    		// 存储用户名
			    		g.storageUserToken(u.code);
			    		
			    		// 打开主页
						Intent intent = new Intent(LoginActivity.this, MainActivity.class);
						// The main screen reads this flag to know it was opened after a successful
						// login.
						intent.putExtra("isLogin", true);
						// LoginActivity is not finished here, so it remains on the back stack
						// under the main screen.
						startActivity(intent);
			    	}else{
			    		Toast.makeText(LoginActivity.this, "登录失败，用户名或密码错误", Toast.LENGTH_SHORT).show();
			    	}
			    }
				
			    @Override
			    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			    	Toast.makeText(LoginActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
			    }
			    
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onBackPressed() {
		// overridePendingTransition must follow finish() directly so the hide animation applies to
		// this exit.
		finish();
		overridePendingTransition(R.anim.none, R.anim.activity_hide);
	}
	
	/**
	 * Holder for the views looked up once in bindCtrls.
	 */
	class Controls{
		public ImageView imageButtonGoBack;
		public Button buttonLogin;
		public TextView textViewSignup;
		public EditText editTextUserName;
		public EditText editTextPassword;
	}
}
