/*
 * Shows a list of place search results and lets the user page through them or switch the search to
 * another city. On a fresh start, init takes the keyword and a first list from the launching
 * intent, starts a keyword search through ServiceCtrl and PoiQuery, and sends a separate HTTP
 * search whose dataType decides what a bar of up to four buttons offers. When isBack is set, the
 * list and title come from GlobalVar instead. Scrolling to the bottom asks PoiQuery for the next
 * page, and onPoiQuery appends it, using num as the index of the next result. A city chosen from
 * the bar goes through queryCityPoi, which replaces mylist and the adapter and makes the back
 * button rerun init.
 */
package com.telmedor.tdtjs.activities.child;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telmedor.tdtjs.R;
import com.telmedor.tdtjs.activities.MainActivity;
import com.telmedor.tdtjs.components.ListViewAdapterSearchList;
import com.telmedor.tdtjs.entities.CurrentDistrict;
import com.telmedor.tdtjs.entities.DataType;
import com.telmedor.tdtjs.entities.PoiSrchType3;
import com.telmedor.tdtjs.entities.PoiSrchType8;
import com.telmedor.tdtjs.entities.TdtPoiInfo;
import com.telmedor.tdtjs.utils.GlobalVar;
import com.telmedor.tdtjs.utils.ServiceCtrl;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ellaza.mapdal.PoiFavorite;
import com.ellaza.poiquery.PoiFavoriteInfo;
import com.ellaza.poiquery.PoiQuery;
import com.ellaza.polymerization.aggregat.utils.SearchPointListener;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class SearchListActivity extends Activity implements PoiQuery.EventHandler,
		SearchPointListener {
	/**
	 * Application object used as shared storage: it holds the PoiQuery, the keyword, the result
	 * list and the title between visits.
	 */
	private GlobalVar g;
	private ListViewAdapterSearchList listItemAdapter;
	/**
	 * Rows shown by the list; onPoiQuery appends to it, while the map-bar handlers and
	 * queryCityPoi replace it with a new list.
	 */
	private List<TdtPoiInfo> mylist;
	private Controls c;
	private Gson gson;
	/**
	 * Index of the next PoiQuery result to append. It starts as the number of non-thematic rows in
	 * the intent list and advances in onPoiQuery.
	 */
	private int num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init also runs from the back-button handlers installed after a city search, so it must
		// rebuild the whole screen, content view and listeners included, from the intent extras.
		init();
	}

	/**
	 * 绑定控件，初始化
	 */
	private void init() {
		gson = new Gson();
		this.setContentView(R.layout.activity_search_list);
		g = (GlobalVar) getApplicationContext();
		bindCtrls();
		String titleString;
		Intent intent = this.getIntent();
		// When true, the intent carries no list and the earlier state stored in GlobalVar is shown
		// instead.
		boolean isBack = intent.getBooleanExtra("isBack", false);
		// 联网时在线查询(0)，否则离线查询(1)
		g.getmPoiQuery().setMode(g.isConnectNet() ? 0 : 1);
		int type = g.getTdtSrchType();// 搜索类型
		if (!isBack) {
			String data = intent.getStringExtra("search");
			// This extra must be present on a fresh start, because the loop below walks it without
			// a null check.
			mylist = (List<TdtPoiInfo>) intent.getSerializableExtra("list");
			int thematicNum = intent.getIntExtra("thematicNum", 0);
			// The HTTP search needs both a stored position and a keyword; otherwise the map bar
			// simply stays hidden.
			if (g.getMySpace() != null && data != null) {
				// Position is kept as integer degrees times 100000, so 11850000 becomes "118.5".
				String x = String.valueOf((double) g.getMySpace().x / 100000);
				String y = String.valueOf((double) g.getMySpace().y / 100000);
				sendMapbarSrchRequest(data, x, y);
			}
			int i = 0;
			// Rows whose address is the thematic-data marker are not counted, so num matches only
			// the rows that came from PoiQuery results.
			for (TdtPoiInfo poInfo : mylist) {
				if (!poInfo.address.equals("专题数据"))
					i++;
			}
			num = i;
			// An empty or null keyword skips the keyword search and leaves GlobalVar untouched.
			if (!"".equals(data) && data != null) {
				g.setTdtSrchKeyWord(data);
				ServiceCtrl serviceCtrl = new ServiceCtrl(g, this);
				serviceCtrl.sendSrchKeyRequest(0, data);
				// Storing the list and, below, the title is what lets a later isBack start show
				// the same screen.
				g.setTdtPoiInfoList(mylist);
				titleString = c.textView2.getText().toString();
				// The layout text is a template: "n" becomes the PoiQuery total plus the thematic
				// count, then "vvv" becomes the quoted keyword, so an "n" in the keyword stays.
				titleString = titleString
						.replace(
								"n",
								String.valueOf(g.getmPoiQuery().getTotalResultNumber()+thematicNum))
						.replace("vvv", "'" + data + "'");
				c.textView2.setText(titleString);
				g.setTdtSrchText(titleString);
			} else {
				// Fixed title used when no keyword came in.
				titleString = "查询返回结果如下：";
			}
		} else {
			mylist = g.getTdtPoiInfoList();
			titleString = g.getTdtSrchText();
		}
		// The map button is shown only for search type 0.
		if (type == 0) {
			c.imageViewMapView.setVisibility(View.VISIBLE);
		} else {
			c.imageViewMapView.setVisibility(View.GONE);
		}
		// Registered before any paging can happen, so next-page results from the scroll listener
		// reach onPoiQuery.
		g.getmPoiQuery().setCallback(this);
		c.textView2.setText(titleString);
		// onPoiQuery adds rows to mylist and then calls notifyDataSetChanged on this adapter.
		listItemAdapter = new ListViewAdapterSearchList(this, g, mylist, type);
		// 绑定Adapter
		c.listViewSearchList.setAdapter(listItemAdapter);
		// 设置滑动监听，滑到底部时加载下一页
		c.listViewSearchList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Bottom reached: with 15 rows, the last visible position is 14. The check
					// runs only when scrolling stops, so one fling asks for one page.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						// Results do not come back here; PoiQuery reports them through onPoiQuery.
						g.getmPoiQuery().loadNextPage(null);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		c.imageViewMapView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SearchListActivity.this,
						MainActivity.class);
				// Hands the current list, including any city-search replacement, and the stored
				// keyword to the map screen.
				intent.putExtra("pois", (Serializable) mylist);
				intent.putExtra("pois_srch", g.getTdtSrchKeyWord());
				startActivity(intent);
			}
		});
	}

	/**
	 * Holder for the views looked up in bindCtrls.
	 */
	class Controls {
		public ListView listViewSearchList;
		public TextView textView2;
		public ImageView imageButtonGoBack;
		public ImageView imageViewMapView;
		public LinearLayout mapbarSrchLinearLayout;
		public Button mapbarSrchButton1;
		public Button mapbarSrchButton2;
		public Button mapbarSrchButton3;
		public Button mapbarSrchButton4;
	}

	/**
	 * 绑定控件事件函数
	 */
	private void bindCtrls() {
		c = new Controls();
		c.listViewSearchList = (ListView) findViewById(R.id.listViewSearchList);
		c.textView2 = (TextView) findViewById(R.id.textView2);
		c.imageButtonGoBack = (ImageButton) findViewById(R.id.imageButtonGoBack);
		c.imageButtonGoBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		c.imageViewMapView = (ImageView) findViewById(R.id.imageViewMapView);

		c.mapbarSrchLinearLayout = (LinearLayout) findViewById(R.id.mapbarSrchLinearLayout);
		// The map bar and all four buttons start hidden; only the HTTP search response shows them.
		c.mapbarSrchLinearLayout.setVisibility(View.GONE);

		c.mapbarSrchButton1 = (Button) findViewById(R.id.mapbarSrchButton1);
		c.mapbarSrchButton2 = (Button) findViewById(R.id.mapbarSrchButton2);
		c.mapbarSrchButton3 = (Button) findViewById(R.id.mapbarSrchButton3);
		c.mapbarSrchButton4 = (Button) findViewById(R.id.mapbarSrchButton4);
		c.mapbarSrchButton1.setVisibility(View.GONE);
		c.mapbarSrchButton2.setVisibility(View.GONE);
		c.mapbarSrchButton3.setVisibility(View.GONE);
		c.mapbarSrchButton4.setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed() {
		finish();
		// Custom exit animation replaces the default one.
		overridePendingTransition(R.anim.none, R.anim.activity_hide);
	}

	@Override
	public void onPoiQuery(int eventCode, int errorCode, Object obj) {
		// Only event code 4 is handled; other events are ignored.
		if (eventCode == 4) {
			if (g.getmPoiQuery().getTotalResultNumber() > 0) {
				System.out.println("查询结果:"
						+ g.getmPoiQuery().getTotalResultNumber());
				System.out.println("删除Annos");
				int poiNum;
				// At most 10 results are appended per event. With num 15 and a total of 40, poiNum
				// is 25 and results 15 to 24 are added. With a total of 15, poiNum is 15.
				if (g.getmPoiQuery().getTotalResultNumber() > num + 10) {
					poiNum = num + 10;
				} else {
					poiNum = g.getmPoiQuery().getTotalResultNumber();
				}
				// poiNum equal to num means nothing new, so the toast is shown and the loop below
				// adds nothing.
				if (poiNum <= num) {
					Toast.makeText(this, "无更多查询结果", Toast.LENGTH_SHORT).show();
				}
				for (int i = num; i < poiNum; i++) {
					PoiFavoriteInfo poi = g.getmPoiQuery()
							.getResultAsPoiFavoriteInfo(i);
					TdtPoiInfo poiInfo = new TdtPoiInfo();
					poiInfo.name = poi.fav.name;
					poiInfo.address = poi.fav.address;
					poiInfo.regionName = poi.fav.regionName;
					poiInfo.phoneNumber = poi.fav.phoneNumber;
					poiInfo.x = poi.fav.pos.x;
					poiInfo.y = poi.fav.pos.y;
					mylist.add(poiInfo);
				}

				listItemAdapter.notifyDataSetChanged();
				// Moving num forward makes the next event continue after the rows just added.
				num = poiNum;
			}
		}
	}

	@Override
	public void SearchResultListener(int resultCode,
			ArrayList<PoiFavorite> resultPoint) {
	}

	/**
	 * Decoded keyword kept as a field so that the city button handlers can reuse it after the
	 * request has finished. If decoding throws, it keeps its previous value, which starts as
	 * empty.
	 */
	String strUTF8 = "";

	/**
	 * 发送Mapbar POI搜索请求
	 */
	private void sendMapbarSrchRequest(String keywords, String x, String y) {
		AsyncHttpClient asyn = new AsyncHttpClient();
		// Timeout in milliseconds.
		asyn.setTimeout(10000);
		RequestParams aParams = new RequestParams();
		try {
			// Undoes URL encoding, so "%20" and "+" become spaces.
			strUTF8 = URLDecoder.decode(keywords, "UTF-8");// keywords解码(utf-8编码)

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// An empty decoded keyword sends no request.
		if (!strUTF8.equals("")) {
			asyn.addHeader("User-Agent", "android");
			aParams.add("keywords", strUTF8);
			// A fixed city code; queryCityPoi sends the chosen city's adcode instead.
			aParams.add("city", "320000");
			aParams.add("page_size", "15");
			// Sent as x,y, meaning longitude then latitude, matching how centerPoint and location
			// strings are split later.
			aParams.add("location", x + "," + y);
			aParams.add("access_token", g.ACCESS_TOKEN);
			String url = g.getPoisSrchUrl();
			asyn.get(this, url, aParams, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					DataType type;

					try {
						String responseString = new String(responseBody);
						Log.i("poiSearch", responseString);
						if (!responseString.equals("")) {
							// First parsed only to read dataType; cases 2, 3 and 8 parse the same
							// text again into their own shapes.
							type = gson.fromJson(responseString,
									new TypeToken<DataType>() {
									}.getType());
							String msg = "";
							// Most cases only pick a log message; cases 2, 3 and 8 also change the
							// map bar.
							switch (type.dataType) {
							case 0:
								msg = "直接显示搜索结果";
								break;
							case 1:
								msg = "显示搜索结果以及纠错结果";
								break;
							case 2:
								msg = "显示行政区域切换结果";
								c.mapbarSrchLinearLayout
										.setVisibility(View.VISIBLE);
								final PoiSrchType8 t2 = gson.fromJson(
										responseString,
										new TypeToken<PoiSrchType8>() {
										}.getType());
								SpannableStringBuilder t2val = new SpannableStringBuilder(
										"点击地图定位至 '"
												+ t2.currentDistrict.name
												+ "' 区域");
								// Offset 9 is the length of the prefix up to and including the
								// opening quote. For a three-character name, the color spans
								// characters 9 to 12.
								t2val.setSpan(
										new ForegroundColorSpan(Color.rgb(253,
												135, 57)), 9,
										t2.currentDistrict.name.length() + 9,
										Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
								c.mapbarSrchButton1.setText(t2val);
								c.mapbarSrchButton1.setVisibility(View.VISIBLE);
								c.mapbarSrchButton1
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												Intent intent = new Intent(
														SearchListActivity.this,
														MainActivity.class);
												// The map screen receives the whole district object
												// to zoom to.
												intent.putExtra("zoomCity",
														t2.currentDistrict);
												startActivity(intent);
											}
										});
								break;
							case 3:
								msg = "显示城市分布结果";
								final PoiSrchType3 t3 = gson.fromJson(
										responseString,
										new TypeToken<PoiSrchType3>() {
										}.getType());
								c.mapbarSrchLinearLayout
										.setVisibility(View.VISIBLE);
								// The first three cities each get their own button. At index 3,
								// button four becomes a "more" entry, and later indexes add
								// nothing. With two cities, buttons three and four stay hidden.
								for (int index = 0; index < t3.cities.size(); index++) {
									// Final copy captured by the click handler below, so each
									// button keeps its own city.
									final CurrentDistrict city = t3.cities
											.get(index);
									if (index == 0) {
										c.mapbarSrchButton1
												.setText(t3.cities.get(index).name
														+ "(" + t3.cities.get(index).num + ")");
										c.mapbarSrchButton1
												.setVisibility(View.VISIBLE);
										c.mapbarSrchButton1
												.setOnClickListener(new View.OnClickListener() {

													@Override
													public void onClick(View v) {
														// centerPoint is "lon,lat"; both halves are passed
														// on as strings without parsing.
														queryCityPoi(strUTF8,
																city.adcode,
																city.centerPoint.split(",")[0],
																city.centerPoint
																		.split(",")[1]);
													}
												});
									} else if (index == 1) {
										c.mapbarSrchButton2
												.setText(t3.cities.get(index).name
														+ "(" + t3.cities.get(index).num + ")");
										c.mapbarSrchButton2
												.setVisibility(View.VISIBLE);
										c.mapbarSrchButton2
												.setOnClickListener(new View.OnClickListener() {

													@Override
													public void onClick(View v) {
														queryCityPoi(strUTF8,
																city.adcode,
																city.centerPoint.split(",")[0],
																city.centerPoint
																		.split(",")[1]);
													}
												});
									} else if (index == 2) {
										c.mapbarSrchButton3
												.setText(t3.cities.get(index).name
														+ "(" + t3.cities.get(index).num + ")");
										c.mapbarSrchButton3
												.setVisibility(View.VISIBLE);
										c.mapbarSrchButton3
												.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														queryCityPoi(strUTF8,
																city.adcode,
																city.centerPoint.split(",")[0],
																city.centerPoint
																		.split(",")[1]);
													}
												});
									} else if (index == 3) {
										// The fourth city's name is not shown here; the button
										// opens a dialog instead.
										c.mapbarSrchButton4.setText("更多>>");
										c.mapbarSrchButton4
												.setVisibility(View.VISIBLE);
										c.mapbarSrchButton4
												.setOnClickListener(new View.OnClickListener() {

													@Override
													public void onClick(View v) {
														AlertDialog.Builder builder = new AlertDialog.Builder(
																SearchListActivity.this);
														builder.setIcon(R.drawable.ic_launcher);
														// The dialog lists every city, the three with their
														// own buttons included, as name(count).
														String[] cities = new String[t3.cities
																.size()];
														for (int i = 0; i < cities.length; i++) {
															cities[i] = t3.cities.get(i).name
																	+ "(" + t3.cities.get(i).num + ")";
														}
														builder.setItems(
																cities,
																new DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																		// which is the tapped row, which is also the index
																		// into t3.cities.
																		queryCityPoi(
																				strUTF8,
																				t3.cities
																						.get(which).adcode,
																				t3.cities
																						.get(which).centerPoint
																						.split(",")[0],
																				t3.cities
																						.get(which).centerPoint
																						.split(",")[1]);
																	}
																});
														builder.show();
													}
												});
									}
								}
								break;
							case 4:
								msg = "显示纠错结果以及城市分布结果";
								break;
							case 5:
								msg = "显示使用纠错结果进行搜索的搜索结果";
								break;
							case 6:
								msg = "显示使用城市分布结果进行搜索的搜索结果";
								break;
							case 7:
								msg = "显示城市跳转后强制返回原来城市继续搜索的搜索结果";
								break;
							case 8:
								msg = "显示因关键字与城市的相关性很强（例如，泰山与泰安市、梅里雪山与迪庆藏族自治州等）而进行城市跳转搜索的搜索结果";
								final PoiSrchType8 t8 = gson.fromJson(
										responseString,
										new TypeToken<PoiSrchType8>() {
										}.getType());
								c.mapbarSrchLinearLayout
										.setVisibility(View.VISIBLE);
								// The prefix before the district name is 13 characters long, and
								// the text between the name and the keyword is 4 characters long.
								String str = "本地没有正确结果？是不是'"
										+ t8.currentDistrict.name + "'的 '"
										+ keywords + "'";
								SpannableStringBuilder style = new SpannableStringBuilder(
										str);
								// For a name of length 2, the first span covers 13 to 15. The
								// second starts at 18, the quote before the keyword, and ends
								// after the keyword.
								style.setSpan(
										new ForegroundColorSpan(Color.rgb(253,
												135, 57)), 13,
										13 + t8.currentDistrict.name.length(),
										Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
								style.setSpan(
										new ForegroundColorSpan(Color.rgb(253,
												135, 57)),
										13 + t8.currentDistrict.name.length()
												+ 3,
										13 + t8.currentDistrict.name.length()
												+ 4 + keywords.length(),
										Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
								c.mapbarSrchButton1.setText(style);
								c.mapbarSrchButton1.setVisibility(View.VISIBLE);
								c.mapbarSrchButton1
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												// Builds the rows only when the button is tapped,
												// from the pois delivered with this response.
												List<TdtPoiInfo> tdtPoiInfos = new ArrayList<TdtPoiInfo>();
												for (int i = 0; i < t8.pois
														.size(); i++) {
													TdtPoiInfo poiInfo = new TdtPoiInfo();
													poiInfo.name = t8.pois
															.get(i).name;
													poiInfo.address = t8.pois
															.get(i).address;
													double dLat = Double
															.parseDouble(t8.pois
																	.get(i).location
																	.split(",")[1]);
													double dLon = Double
															.parseDouble(t8.pois
																	.get(i).location
																	.split(",")[0]);
													// Converts back to the integer scale used elsewhere.
													// The cast truncates toward zero. "118.5,32.25"
													// gives x=11850000 and y=3225000.
													poiInfo.y = (int) (dLat * 100000);
													poiInfo.x = (int) (dLon * 100000);
													tdtPoiInfos.add(poiInfo);
												}
												// The new list and adapter replace the current ones,
												// and the title names the district and keyword.
												mylist = tdtPoiInfos;
												listItemAdapter = new ListViewAdapterSearchList(
														SearchListActivity.this,
														g, mylist, 0);
												c.listViewSearchList
														.setAdapter(listItemAdapter);
												c.textView2
														.setText("关于'"
																+ t8.currentDistrict.name
																+ "','"
																+ keywords
																+ "'的结果");
												c.mapbarSrchLinearLayout
														.setVisibility(View.GONE);
												// From now on the back button reruns init to restore
												// the first result screen instead of leaving.
												c.imageButtonGoBack
														.setOnClickListener(new View.OnClickListener() {
															@Override
															public void onClick(
																	View v) {
																init();
															}
														});
											}
										});
								break;
							case 9:
								msg = "显示因城市分布结果中具有出类拔萃的城市分布而进行城市跳转搜索的搜索结果";
								break;
							case 10:
								msg = "显示搜索结果以及城市建议结果";
								break;
							case 11:
								msg = "显示搜索结果、纠错结果以及城市建议结果";
								break;
							default:
								break;
							}
							// dataType values with no case leave msg empty.
							Log.i("poiSearch", "datatype:" + type.dataType
									+ " Msg:" + msg);
						}
					} catch (Exception e) {
						// A parse error or a missing field is only logged; any bar changes made
						// before it stay visible.
						Log.i("poiSearch", e.toString());
					}
				}

				// Failures are ignored, so the bar stays as it was.
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
				}
			});
		}
	}

	/**
	 * 按所选城市重新搜索，并用结果替换列表
	 */
	private void queryCityPoi(String keywords, String cityCode, String x,
			String y) {
		// Same request as the first search, but for the chosen city, marked with search_type, and
		// with an already decoded keyword.
		AsyncHttpClient asyn = new AsyncHttpClient();
		asyn.setTimeout(10000);
		RequestParams aParams = new RequestParams();
		asyn.addHeader("User-Agent", "android");
		aParams.add("keywords", keywords);
		aParams.add("city", cityCode);
		aParams.add("page_size", "15");
		aParams.add("location", x + "," + y);
		aParams.add("access_token", g.ACCESS_TOKEN);
		aParams.add("search_type", "from_distribution");
		String url = g.getPoisSrchUrl();
		asyn.get(this, url, aParams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				DataType type;

				try {
					String responseString = new String(responseBody);
					Log.i("poiSearch", responseString);
					if (!responseString.equals("")) {
						type = gson.fromJson(responseString,
								new TypeToken<DataType>() {
								}.getType());
						// The dataType is only logged here; the body is always read as a
						// PoiSrchType8.
						Log.i("poiSearch", "type:" + type + "," + responseString);
						final PoiSrchType8 t8 = gson.fromJson(
								responseString,
								new TypeToken<PoiSrchType8>() {
								}.getType());
						List<TdtPoiInfo> tdtPoiInfos = new ArrayList<TdtPoiInfo>();
						for (int index = 0; index < t8.pois.size(); index++) {
							TdtPoiInfo poiInfo = new TdtPoiInfo();
							poiInfo.name = t8.pois.get(index).name;
							poiInfo.address = t8.pois.get(index).address;
							double dLat = Double.parseDouble(t8.pois
									.get(index).location.split(",")[1]);
							double dLon = Double.parseDouble(t8.pois
									.get(index).location.split(",")[0]);
							// Same scale as the stored positions: "118.5,32.25" gives x 11850000
							// and y 3225000.
							poiInfo.y = (int) (100000 * dLat);
							poiInfo.x = (int) (100000 * dLon);
							tdtPoiInfos.add(poiInfo);
						}
						mylist = tdtPoiInfos;
						listItemAdapter = new ListViewAdapterSearchList(
								SearchListActivity.this, g, mylist, 0);
						c.listViewSearchList.setAdapter(listItemAdapter);
						c.textView2.setText("关于'" + t8.currentDistrict.name
								+ "','" + keywords + "'的结果");
						c.mapbarSrchLinearLayout.setVisibility(View.GONE);

					}
				} catch (Exception e) {
					// As in the first search: a body that is not a search result is only logged.
					Log.i("poiSearch", e.toString());
				}

				// Rebound outside the try, so even a body that fails to parse makes the back
				// button rerun init.
				c.imageButtonGoBack
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								init();
							}
						});
			}

			// A failed request leaves the list and the bar as they were.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
			}
		});
	}

}
