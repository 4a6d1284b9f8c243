/*
 * Route screen: it reads the start point, end point and route type from the GlobalVar application
 * object, asks NaviManager for the route length and shows it in the title. When the map view
 * reports it is ready through the handler, it adds start and end markers and fits the map to the
 * box spanning both points. Lifecycle calls are forwarded to the map view.
 */
package com.telmedor.tdtjs.activities.child;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ellaza.map.CustomAnnotation;
import com.ellaza.map.MapRenderer;
import com.ellaza.map.Vector2DF;
import com.telmedor.tdtjs.R;
import com.telmedor.tdtjs.maptools.NaviManager;
import com.telmedor.tdtjs.maptools.TdtMapView;
import com.telmedor.tdtjs.utils.GlobalVar;

/**
 * 导航界面：在地图上标出 GlobalVar 的起点和终点并缩放到两点，显示路线长度和出行方式。
 */
public class NaviActivity extends Activity {
	/** 出行方式：0 驾车，1 公交，2 步行 */
	private static final String[] ROUTE_TYPES = { "驾车", "公交", "步行" };
	protected GlobalVar g;
	private Controls c;
	private Point mStartPoint;
	private Point mEndPoint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navi);
		g = (GlobalVar) getApplicationContext();
		bindCtrls();

		// Points are read before the handler can run, so handleMessage always sees them set.
		mStartPoint = g.getmStartPoint();
		mEndPoint = g.getmEndPoint();
		// Length in metres; for example 12345 m is shown below as "12.3" km.
		int length = NaviManager.getNaviManager().planRoute(mStartPoint, mEndPoint);
		// g.getRouteType() must be 0, 1 or 2 to index ROUTE_TYPES; any other value throws
		// ArrayIndexOutOfBoundsException.
		c.textViewTitle.setText(ROUTE_TYPES[g.getRouteType()] + "  全程约" + String.format("%.1f", length / 1000.0) + "公里");

		// TdtMapView posts what=1 to this handler after layout, when the renderer can take
		// annotations.
		c.map.setZoomHandler(handler);
	}

	private void bindCtrls() {
		c = new Controls();
		c.map = (TdtMapView) findViewById(R.id.glView_navi);
		c.textViewTitle = (TextView) findViewById(R.id.navi_title);
		c.buttonClose = (Button) findViewById(R.id.ButtonCloseNavi);
		c.buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 地图就绪后加起终点标注并缩放到两点
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only the ready message is handled; any other what is ignored.
			if (msg.what != 1)
				return;
			MapRenderer renderer = c.map.getMapRenderer();
			Vector2DF pivot = new Vector2DF(0.5f, 0.91f);
			// The start marker uses drawable u163 with id 1, and the end marker uses u121 with id
			// 2, both with the same pivot.
			renderer.addAnnotation(new CustomAnnotation(2, mStartPoint, 1, pivot,
					BitmapFactory.decodeResource(getResources(), R.drawable.u163)));
			renderer.addAnnotation(new CustomAnnotation(2, mEndPoint, 2, pivot,
					BitmapFactory.decodeResource(getResources(), R.drawable.u121)));
			// 与 MapActivity 相同：top 为北（y 大），bottom 为南
			renderer.fitWorldArea(new Rect(Math.min(mStartPoint.x, mEndPoint.x), Math.max(mStartPoint.y, mEndPoint.y),
					Math.max(mStartPoint.x, mEndPoint.x), Math.min(mStartPoint.y, mEndPoint.y)));
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		c.map.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		c.map.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		c.map.onDestroy();
	}

	class Controls {
		public TdtMapView map;
		public TextView textViewTitle;
		public Button buttonClose;
	}
}
