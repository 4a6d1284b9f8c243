/*
 * Adds location tracking to the map screen. initLocation creates the location client with this
 * activity as its listener, and startLoc applies the same options and starts it. Each fix reaches
 * onLocationChanged, is handed as message 1 to mLocationHandler, and there updates the stored
 * coordinates, the marker, the follow-mode center and the city name, and sends every tenth fix to
 * the server. onStart and onStop forward foreground and background changes to the client, and
 * onDestroy stops it and detaches the listeners.
 */
package com.telmedor.tdtjs.activities;

import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.telmedor.tdtjs.R;
import com.telmedor.tdtjs.utils.ServiceCtrl;
import com.ellaza.android.location.LocationClient;
import com.ellaza.android.location.LocationClientOption;
import com.ellaza.android.location.QFAuthResultListener;
import com.ellaza.map.CustomAnnotation;
import com.ellaza.map.Vector2DF;

public class LocationActivity extends MapActivity implements View.OnClickListener, LocationListener, QFAuthResultListener {

	private LocationClient mLocationClient;
	private CustomAnnotation mCustomAnnotation;

	/**
	 * These option values are passed unchanged both in initLocation and again in startLoc.
	 */
	private int priority = 273;
	private long GPS_INTERVAL = 1000;
	private long CELL_INTERVAL = 1000;
	private long gpsExpire = 1500;
	private int resultType = 0;

	/**
	 * Last fix in degrees; zero means no fix yet, and centerAt refuses to move while either value
	 * is zero.
	 */
	double dLat = 0;
	double dLon = 0;
	/**
	 * Lets the first non-zero fix switch the center button into follow mode exactly once.
	 */
	private boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initLocation();
		startLoc();
	}

	private void initLocation() {
		try {
			mLocationClient = new LocationClient(this, "YOUR_LOCATION_KEY", this);
			LocationClientOption option = new LocationClientOption();
			option.setPriority(priority);
			option.setScanSpanGPS(GPS_INTERVAL);
			option.setGpsExpire(gpsExpire);
			option.setScanSpanNetWork(CELL_INTERVAL);// 设置网路更新时间间隔
			option.setResultType(resultType);
			mLocationClient.setOption(option);
			mLocationClient.addListener(this);
			System.out.println("-------开始定位---");
		} catch (Exception e) {
			// Errors are only printed, so creation failures do not stop onCreate.
			e.printStackTrace();
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		System.out.println("收到定位反馈" + (location != null ? location.getProvider() : null));
		if (location != null) {
			// The fix is forwarded through the handler, and all map and view updates happen in
			// handleMessage.
			Message msg = mLocationHandler.obtainMessage(1);
			msg.obj = location;
			mLocationHandler.sendMessage(msg);
		}
	}

	public void startLoc() {
		// 定位设置
		LocationClientOption option = new LocationClientOption();
		option.setPriority(priority);
		option.setScanSpanGPS(GPS_INTERVAL);
		option.setGpsExpire(gpsExpire);
		option.setScanSpanNetWork(CELL_INTERVAL);// 设置网路更新时间间隔
		option.setResultType(resultType);
		mLocationClient.setOption(option);
		mLocationClient.start();
	}

	public void stopLoc() {
		mLocationClient.stop();
	}

	/* 定位 */
	public boolean centerAt() {
		boolean bln = false;
		if (dLat != 0 && dLon != 0) {
			// Degrees are scaled by 100000 and truncated into integer map coordinates, x as
			// longitude and y as latitude; for example, 32.05° becomes 3205000.
			int lat = (int) (dLat * 100000);
			int lon = (int) (dLon * 100000);

			Point poi = new Point(lon, lat);
			mRenderer.setWorldCenter(poi);
			// Centering on the fix always sets zoom level 12.
			mRenderer.setZoomLevel(12);
			bln = true;
			System.out.println("----Location----" + lon + "||" + lat);
		}
		return bln;
	}

	private Handler mLocationHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Only message 1 does any work; message 2 is accepted and ignored.
			switch (msg.what) {
			case 1:
				try {
					Location location = (Location) msg.obj;
					if (location != null) {
						dLat = location.getLatitude();
						dLon = location.getLongitude();
						// 每收到十次定位上报一次位置
						if (num == 9) {
							ServiceCtrl serviceCtrl = new ServiceCtrl(g, LocationActivity.this);
							serviceCtrl.sendLocRequest(dLon, dLat);
							num = 0;
						} else
							num++;

						int lat = (int) (dLat * 100000);
						int lon = (int) (dLon * 100000);

						Point poi = new Point(lon, lat);

						g.setMySpace(poi);

						System.out.println("----Location----" + lon + "||" + lat);
						// The old marker is removed first, so only one position marker stays on
						// the map.
						if (mCustomAnnotation != null) {
							mRenderer.removeAnnotation(mCustomAnnotation);
						}
						// A pivot of (0.5, 0.5) centers the marker bitmap on the position.
						Vector2DF pivot = new Vector2DF(0.5f, 0.5f);
						mCustomAnnotation = new CustomAnnotation(2, poi, 2, pivot,
								BitmapFactory.decodeResource(getResources(), R.drawable.center));

						mCustomAnnotation.setClickable(false);
						mCustomAnnotation.setSelected(false);
						mRenderer.addAnnotation(mCustomAnnotation);

						// The first fix away from (0, 0) switches the center button to follow
						// mode, tag "1".
						if (isFirst && lon != 0 && lat != 0) {
							c.imageButtonCenterAt.setTag("1");
							c.imageButtonCenterAt.setBackgroundResource(R.drawable.u245);
							isFirst = false;
						}

						// In follow mode every fix recenters the map; MainActivity's touch
						// listener leaves follow mode by setting tag "0".
						if (c.imageButtonCenterAt.getTag().equals("1")) {
							mRenderer.setWorldCenter(poi);
						}

						if (location.getExtras() != null) {
							// The city name is read from the fix extras when the location provider
							// supplies them.
							cityName = location.getExtras().getString("city");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:
				break;
			}

		}
	};
	/**
	 * Counter of fixes since the last position report, kept between 0 and 9.
	 */
	private int num = 0;

	@Override
	public void onProviderDisabled(String provider) {
		System.out.println("----onProviderDisabled----" + provider);
	}

	@Override
	public void onProviderEnabled(String provider) {
		System.out.println("----onProviderEnabled----" + provider);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		System.out.println("----onStatusChanged----" + provider + "," + status + "," + extras);

	}

	@Override
	protected void onStart() {
		super.onStart();

		Log.i("MapSDK", "---------回到前台-------");
		// Tells the location client the screen is in the foreground again; onStop sends the
		// matching background call.
		mLocationClient.onForeground();
	}

	@Override
	protected void onStop() {
		super.onStop();

		Log.i("MapSDK", "---------切到后台-------");
		mLocationClient.onBackground();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public void onDestroy() {
		// The client is stopped and its listeners removed before the superclass is destroyed.
		mLocationClient.stop();
		mLocationClient.removeAllListener();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onAuthResult(boolean result, String message) {

	}
}
