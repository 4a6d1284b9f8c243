/*
 * Shows three on/off switches and a back button, each switch mirroring one boolean kept on the
 * application-wide GlobalVar object. onCreate inflates the layout, fetches that shared object,
 * then bindCtrls looks up the views. It copies each stored flag into its switch and attaches a
 * listener that writes every later toggle straight back to GlobalVar, so the values outlive this
 * screen. Back, whether from the button or the system key, finishes the activity with a custom
 * exit animation.
 */
package com.telmedor.tdtjs.activities.menu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.telmedor.tdtjs.R;
import com.telmedor.tdtjs.utils.GlobalVar;
import com.telmedor.tdtjs.utils.SwitchButton;

/**
 * 应用设置活动类
 */
public class SettingActivity extends Activity {
	/**
	 * Holds the looked-up views so they are found once in bindCtrls and reused by the listeners.
	 */
	class Controls {
		public ImageView imageButtonGoBack;
		public SwitchButton SwitchButtonVideo;
		public SwitchButton SwitchButtonLight;
		public SwitchButton SwitchButtonDownload;
	}
	
	private Controls c;
	
	protected GlobalVar g;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        
        // The cast succeeds only if the app's Application class is GlobalVar; it must run before
        // bindCtrls, which reads g.
        g = (GlobalVar) getApplicationContext();
        
        bindCtrls();
    }
    
    /**
     * 绑定界面控件
     */
    private void bindCtrls(){
    	c = new Controls();
    	// The field is declared as ImageView but cast to ImageButton, an ImageView subclass; the
    	// cast throws if the layout uses another view type for this id.
    	c.imageButtonGoBack = (ImageButton)findViewById(R.id.imageButtonGoBack);
    	c.SwitchButtonVideo = (SwitchButton)findViewById(R.id.SwitchButtonVideo);
		c.SwitchButtonLight = (SwitchButton)findViewById(R.id.SwitchButtonLight);
		c.SwitchButtonDownload = (SwitchButton)findViewById(R.id.SwitchButtonDownload); 
		
		//初始化开关的状态
		c.SwitchButtonVideo.setChecked(g.isOpenNaviVoice());
		
		//设置是否开启语音播报的监听事件
		c.SwitchButtonVideo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			// Each switch's state is set before its listener exists, so that initial setChecked
			// does not fire a write back into g.
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				g.setOpenNaviVoice(isChecked);
			}
		});
		
		//初始化开关的状态
		c.SwitchButtonLight.setChecked(g.isLightMainMap());
		
		//设置是否开启地图上坐标点的监听事件
		c.SwitchButtonLight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				g.setLightMainMap(isChecked);
			}
		});
		
		//初始化开关的状态
		c.SwitchButtonDownload.setChecked(g.isNotOnlyWifiDownload());
		
		//设置是否开启地图在线图片缓存的监听事件
		c.SwitchButtonDownload.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				g.setNotOnlyWifiDownload(isChecked);
			}
		});
				
		//返回按钮点击事件
		c.imageButtonGoBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
    }
    
    @Override
    public void onBackPressed() { 
		// Calling overridePendingTransition right after finish replaces the default close
		// animation: nothing moves in, and this screen plays activity_hide. super is not called,
		// so this finish is the only exit path.
		finish();
		overridePendingTransition(R.anim.none, R.anim.activity_hide);
	}
}
