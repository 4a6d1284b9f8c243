/*
 * Builds the main map screen: it inflates the layout, gathers its views into a Controls holder,
 * wires their listeners, and shows or hides the menu, search, layer and POI message fragments in
 * their container layouts. Setup order in onCreate matters, because the listeners attached by
 * bindCtrlsEvent dereference the fields that bindCtrls fills. The menu button's tag is state
 * shared by showSearch, closeSearch and its click listener: "menu" opens the menu, while "back"
 * closes the search. The back key closes the search list or the POI panel first, and otherwise
 * exits the app on a second press within four seconds.
 */
package com.telmedor.tdtjs.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telmedor.tdtjs.R;
import com.telmedor.tdtjs.activities.child.RouteActivity;
import com.telmedor.tdtjs.activities.child.SearchListActivity;
import com.telmedor.tdtjs.activities.menu.LocalDataActivity;
import com.telmedor.tdtjs.fragments.LayerFragment;
import com.telmedor.tdtjs.fragments.MenuFragment;
import com.telmedor.tdtjs.fragments.PoiMsgFragment;
import com.telmedor.tdtjs.fragments.SearchFragment;
import com.telmedor.tdtjs.maptools.TdtMapView;
import com.telmedor.tdtjs.update.PvfUpdateTool;
import com.telmedor.tdtjs.utils.CallBack;
import com.telmedor.tdtjs.utils.GlobalVar;
import com.telmedor.tdtjs.utils.ServiceCtrl;
import com.telmedor.tdtjs.utils.ViewAnimCtrl;
import com.ellaza.mapdal.NativeEnv;
import com.ellaza.mapdal.WorldManager;

import java.util.List;

public class BaseActivity extends FragmentActivity {

	/**
	 * Holds the view references; it is filled by bindCtrls and read by every listener here and by
	 * subclasses.
	 */
	public Controls c;
	public GlobalVar g;// 全局变量
	public TdtMapView map;// 地图

	/* ----连按两次返回键退出程序----- */
	private long mExitTime = 0;
	/**
	 * Window in milliseconds within which a second back press exits instead of showing the toast
	 * again.
	 */
	final int mInterval = 4000;// 两次按键间隔为4秒

	private LayerFragment layerFragment;
	private MenuFragment menuFragment;
	private SearchFragment srchFragment;
	protected PoiMsgFragment poiMsgFragment;
	/**
	 * Shared by every show or hide method; each one begins a fresh transaction in it before use.
	 */
	FragmentTransaction transaction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
		setContentView(R.layout.activity_main);

		map = (TdtMapView) findViewById(R.id.glView_mapview);
		g = (GlobalVar) getApplicationContext();
		g.initWorldManager();
		
		if (g.isLightMainMap()) {// 屏幕常亮
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		
		// bindCtrls must run first, since every listener bound next is attached to a field it
		// fills.
		bindCtrls();
		bindCtrlsEvent();
		loadPoiMsgFrag();

		PvfUpdateTool pvfupdate = new PvfUpdateTool(BaseActivity.this, true);
		pvfupdate.initAppUpdate();

		// State 0 is sent on startup, and onKeyDown sends state 1 just before exiting.
		new ServiceCtrl(g, BaseActivity.this).sendAppStateRequest(0);/* 初始化 */
	}

	private void bindCtrlsEvent() {
		// 菜单/返回 ImageButton
		c.imageButtonMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag starts as "menu" in bindCtrls, becomes "back" in showSearch and returns
				// to "menu" in closeSearch's callback, so one button both opens the menu and
				// closes the search.
				if (v.getTag().equals("back")) {
					closeSearch();
				} else {
					showMenu();
				}
			}
		});

		// 输入框
		c.editTextSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focus changes fire on both gain and loss; the visibility check keeps a visible
				// search fragment from being replaced. The new instance serves only for the class
				// comparison in getVisOfFrag.
				if (!getVisOfFrag(new SearchFragment())) {// 还未显示输入框
					showSearch();
				}
			}
		});

		// 切换图层
		c.imageButtonLayer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the layer panel: hidden or never added means show, visible means hide.
				if (!getVisOfFrag(new LayerFragment())) {// 还未显示图层选择框
					showLayerFrag();
				} else {
					hideLayerFrag();// 已经显示，隐藏图层选择框
				}
			}
		});

		// 离线管理
		c.imageButtonDownLoad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(BaseActivity.this, LocalDataActivity.class);
				BaseActivity.this.startActivity(intent);
				// The map screen gets no exit animation, so only the new activity slides in.
				overridePendingTransition(R.anim.activity_show, R.anim.none);
			}
		});

		// 路线
		c.imageButtonRoute.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(BaseActivity.this, RouteActivity.class);
				BaseActivity.this.startActivity(intent);
				overridePendingTransition(R.anim.activity_show, R.anim.none);
			}
		});
	}

	/* 初始化控件 */
	private void bindCtrls() {
		c = new Controls();
		c.imageButtonMenu = (ImageButton) findViewById(R.id.imageButtonMenu);
		// Initial tag, so that the first click on this button opens the menu.
		c.imageButtonMenu.setTag("menu");
		c.editTextSearch = (EditText) findViewById(R.id.editTextSearch);

		c.imageButtonMic = (ImageButton) findViewById(R.id.imageButtonMic);
		c.imageButtonTraffic = (ImageButton) findViewById(R.id.imageButtonTraffic);
		c.imageButtonLayer = (ImageButton) findViewById(R.id.imageButtonLayer);
		c.imageButtonDownLoad = (ImageButton) findViewById(R.id.imageButtonDownLoad);
		c.imageButtonZoomin = (ImageButton) findViewById(R.id.imageButtonZoomin);
		c.imageButtonZoomout = (ImageButton) findViewById(R.id.imageButtonZoomout);
		c.imageButtonCenterAt = (ImageButton) findViewById(R.id.imageButtonCenterAt);
		c.imageButtonRoute = (ImageButton) findViewById(R.id.imageButtonRoute);

		c.imageButtonSrchClose = (ImageButton) findViewById(R.id.imageButtonSrchClose);

		c.linearLayoutSearch = (LinearLayout) findViewById(R.id.linearLayoutSearch);
		c.linearLayoutSearchFrag = (LinearLayout) findViewById(R.id.linearLayoutSearchFrag);
		c.linearLayoutLayerFrag = (LinearLayout) findViewById(R.id.linearLayoutLayerFrag);

		c.relativeLayoutSearchListMsg = (RelativeLayout) findViewById(R.id.relativeLayoutSearchListMsg);
		c.textViewSearchListMsg = (TextView) findViewById(R.id.textViewSearchListMsg);

		c.linearLayoutPoiMsgFrag = (LinearLayout) findViewById(R.id.linearLayoutPoiMsgFrag);
	}

	/* -----退出程序------ */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bln = false;
		// Any back press is consumed and returns true, while other keys return false without
		// reaching the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {

			// A visible search close button means a result list is in view, so the search list
			// activity is reopened with isBack set instead of exiting.
			if (c.imageButtonSrchClose.getVisibility() == View.VISIBLE) {
				Intent intent = new Intent(BaseActivity.this, SearchListActivity.class);
				intent.putExtra("isBack", true);
				startActivity(intent);
			} else if ((poiMsgFragment != null) && (poiMsgFragment.poiAbstractVis)) {
				hidePoiMsgFrag();

			} else {
				// Example: with mExitTime 0, a press at 10000 ms shows the toast and stores 10000;
				// a press at 12500 (2500 ≤ 4000) exits, while a press at 15000 (5000 > 4000) only
				// shows the toast again.
				if ((System.currentTimeMillis() - mExitTime) > mInterval) {
					Toast toast = Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT);
					toast.show();
					mExitTime = System.currentTimeMillis();
				} else {
					// Exit sequence: report state 1, clean up the world manager and then the
					// native environment, finish, and end the process.
					ServiceCtrl serviceCtrl = new ServiceCtrl(g, BaseActivity.this);
					serviceCtrl.sendAppStateRequest(1);
					WorldManager.getInstance().cleanup();
					NativeEnv.cleanup();
					finish();
					System.exit(0);
				}
			}

			bln = true;
		}
		return bln;
	}

	/* POI属性信息 */
	public void loadPoiMsgFrag() {
		// replace puts a fresh PoiMsgFragment in the container, displacing any fragment already
		// there.
		transaction = getSupportFragmentManager().beginTransaction();
		poiMsgFragment = new PoiMsgFragment();
		transaction.replace(R.id.linearLayoutPoiMsgFrag, poiMsgFragment);
		transaction.commit();
	}

	public void hidePoiMsgFrag() {
		if (poiMsgFragment != null) {
			poiMsgFragment.hidePoiAbstract();
		}
	}

	/* 菜单条 */
	public void showMenu() {
		transaction = getSupportFragmentManager().beginTransaction();
		// A new instance is made on every call, and replace drops the earlier one; hideMenu
		// removes whichever instance the field holds.
		menuFragment = new MenuFragment();
		transaction.setCustomAnimations(R.anim.from_top, R.anim.to_top);
		transaction.replace(R.id.linearLayoutMenuFrag, menuFragment);
		transaction.commit();
	}

	/* 菜单条 */
	public void hideMenu() {
		if (menuFragment != null) {
			transaction = getSupportFragmentManager().beginTransaction();
			transaction.remove(menuFragment);
			// Allowing state loss lets the removal go through even after the activity state is
			// saved; nulling the field makes a second hideMenu do nothing.
			transaction.commitAllowingStateLoss();

			menuFragment = null;
		}
	}

	public void showSearch() {// 加载输入框界面Fragment
		transaction = getSupportFragmentManager().beginTransaction();
		srchFragment = new SearchFragment();
		transaction.setCustomAnimations(R.anim.from_top_lheight, R.anim.to_top_lheight);
		transaction.replace(R.id.linearLayoutSearchFrag, srchFragment);
		transaction.commit();
		// Switches the menu button to its back icon and tag, which the listener reads to call
		// closeSearch.
		c.imageButtonMenu.setBackgroundResource(R.drawable.u335slct);
		c.imageButtonMenu.setTag("back");
	}

	public void closeSearch() {
		// Hides the keyboard before the container slides out.
		InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(c.editTextSearch.getWindowToken(), 0);

		Animation an = AnimationUtils.loadAnimation(BaseActivity.this, R.anim.to_top_lheight);
		ViewAnimCtrl vaCtrl = new ViewAnimCtrl();
		// The fragment is removed only once the slide-out animation finishes, so its content stays
		// visible while the container animates.
		vaCtrl.start(an, c.linearLayoutSearchFrag, new CallBack() {
			@Override
			public void complete() {
				transaction = getSupportFragmentManager().beginTransaction();
				transaction.remove(srchFragment);
				transaction.commit();

				c.imageButtonMenu.setBackgroundResource(R.drawable.u333slct);
				c.imageButtonMenu.setTag("menu");
				// Clearing focus lets the next tap on the field raise a focus change again and
				// reopen the search.
				c.editTextSearch.clearFocus();// 清除输入框焦点
			}
		});
	}

	public void showLayerFrag() {// 加载图层选择Fragment
		transaction = getSupportFragmentManager().beginTransaction();
		// The first call creates and adds the fragment; later calls show the kept instance, since
		// hideLayerFrag only hides it and never clears the field.
		if (layerFragment == null) {
			layerFragment = new LayerFragment();
			transaction.setCustomAnimations(R.anim.from_top, R.anim.to_top);
			transaction.replace(R.id.linearLayoutLayerFrag, layerFragment);
		} else {
			transaction.setCustomAnimations(R.anim.from_top, R.anim.to_top);
			transaction.show(layerFragment);
		}
		transaction.commit();
	}

	public void hideLayerFrag() {
		transaction = getSupportFragmentManager().beginTransaction();
		// Needs layerFragment set by an earlier showLayerFrag; the layer button only calls this
		// while the fragment is visible.
		transaction.hide(layerFragment);
		transaction.commit();
	}

	/**
	 * Matches by class, not instance: true when any added fragment of the same class is visible,
	 * and false when the manager has none.
	 */
	public boolean getVisOfFrag(Fragment frag) {// Fragment是否显示

		boolean vis = false;
		FragmentManager fm = getSupportFragmentManager();
		List<Fragment> allFrags = fm.getFragments();
		if (allFrags != null) {
			for (Fragment fragment : allFrags) {
				if (frag != null && fragment != null && frag.getClass().equals(fragment.getClass())
						&& fragment.isVisible())
					vis = true;
			}
		}
		return vis;
	}

	/**
	 * Plain holder for the screen's views; it is public so that subclasses such as MainActivity
	 * can reach the buttons.
	 */
	public class Controls {
		/** 菜单 */
		public ImageButton imageButtonMenu;
		/** 输入框 */
		public EditText editTextSearch;

		/** 语音 */
		public ImageButton imageButtonMic;
		/** 路况 */
		public ImageButton imageButtonTraffic;
		/** 图层 */
		public ImageButton imageButtonLayer;
		/** 离线 */
		public ImageButton imageButtonDownLoad;
		/** 放大 */
		public ImageButton imageButtonZoomin;
		/** 缩小 */
		public ImageButton imageButtonZoomout;
		/** 定位 */
		public ImageButton imageButtonCenterAt;
		/** 导航 */
		public ImageButton imageButtonRoute;

		/** 返回键 */
		public ImageButton imageButtonSrchClose;

		/** 输入框 */
		public LinearLayout linearLayoutSearch;
		/** 输入框显示界面 */
		public LinearLayout linearLayoutSearchFrag;
		/** 图层选择显示界面 */
		public LinearLayout linearLayoutLayerFrag;

		/** 搜索条界面 */
		public RelativeLayout relativeLayoutSearchListMsg;
		/** 搜索条界面显示数量信息 */
		public TextView textViewSearchListMsg;

		/** POI属性信息界面 */
		public LinearLayout linearLayoutPoiMsgFrag;
	}
}
