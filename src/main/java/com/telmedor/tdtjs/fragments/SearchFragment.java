/*
 * Builds a search panel with eight category buttons and a list of past searched places, and turns
 * a tap on either into a point-of-interest query around the map's current center. onCreateView
 * inflates the layout and hands it to initialize, which binds the views, makes this fragment the
 * click listener for every category button and fills the history list from the database through
 * ListViewAdapterHistory. Both paths set the host activity's queryType to 1, write the search text
 * into act.c.editTextSearch, set the query's id from g.getIdByPos, start the query and then call
 * closeSearch. The host activity has to be a MainActivity, since initialize casts to it.
 */
package com.telmedor.tdtjs.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telmedor.tdtjs.R;
import com.telmedor.tdtjs.activities.MainActivity;
import com.telmedor.tdtjs.components.ListViewAdapterHistory;
import com.telmedor.tdtjs.utils.GlobalVar;
import com.telmedor.tdtjs.utils.SqlDBMgr;

import java.util.ArrayList;

public class SearchFragment extends Fragment implements View.OnClickListener {
	private ListView listViewHistory;
	
	/**
	 * Passed to ListViewAdapterHistory as its count argument; how many rows it yields is decided
	 * by the adapter.
	 */
	private final int mCount = 8;
	/**
	 * Type ids handed to queryNearby by onClick, one per button, each paired with the search text
	 * onClick writes for that same button.
	 */
	private int mTypeIndex1 = 168; // 美食
	private int mTypeIndex2 = 235; // 景点
	private int mTypeIndex3 = 253; // 酒店
	private int mTypeIndex4 = 344; // 银行
	private int mTypeIndex5 = 7; // 加油
	private int mTypeIndex6 = 2; // 停车
	private int mTypeIndex7 = 431; // 公交
	private int mTypeIndex8 = 147; // 探索周边
	/**
	 * Public so other code can reach the category row and the history container; both are assigned
	 * in initialize.
	 */
	public LinearLayout linearLayoutPoiType;
	public LinearLayout LinearLayoutLVHistory;
	private ImageButton imageButtonPoiType1;
	private ImageButton imageButtonPoiType2;
	private ImageButton imageButtonPoiType3;
	private ImageButton imageButtonPoiType4;
	private ImageButton imageButtonPoiType5;
	private ImageButton imageButtonPoiType6;
	private ImageButton imageButtonPoiType7;
	private ImageButton imageButtonPoiType8;
	private MainActivity act = null;
	/**
	 * Application context cast to GlobalVar, set in initialize; both search paths get their query
	 * object from it.
	 */
	private GlobalVar g;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no parent container no view is built and initialize never runs, so act and g stay
		// null.
		if(container == null) return null;
		// Inflates through the activity's inflater service; attachToRoot is false because the
		// framework attaches the returned view itself.
		LayoutInflater l = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = l.inflate(R.layout.fragment_search, container, false);
		initialize(v);
		return v;
    }
	
	
	/**
	 * Has to run once the fragment is attached, because it casts getActivity() to MainActivity and
	 * the application context to GlobalVar; any other host throws ClassCastException here.
	 */
	protected void initialize(View v)
	{
		act = (MainActivity)getActivity();
		g = (GlobalVar) act.getApplicationContext();
		
		listViewHistory = (ListView) v.findViewById(R.id.listViewHistory);
		linearLayoutPoiType = (LinearLayout) v.findViewById(R.id.linearLayoutPoiType);
		LinearLayoutLVHistory = (LinearLayout) v.findViewById(R.id.LinearLayoutLVHistory);
		imageButtonPoiType1 = (ImageButton) v.findViewById(R.id.imageButtonPoiType1);
		imageButtonPoiType2 = (ImageButton) v.findViewById(R.id.imageButtonPoiType2);
		imageButtonPoiType3 = (ImageButton) v.findViewById(R.id.imageButtonPoiType3);
		imageButtonPoiType4 = (ImageButton) v.findViewById(R.id.imageButtonPoiType4);
		imageButtonPoiType5 = (ImageButton) v.findViewById(R.id.imageButtonPoiType5);
		imageButtonPoiType6 = (ImageButton) v.findViewById(R.id.imageButtonPoiType6);
		imageButtonPoiType7 = (ImageButton) v.findViewById(R.id.imageButtonPoiType7);
		imageButtonPoiType8 = (ImageButton) v.findViewById(R.id.imageButtonPoiType8);

		// All eight buttons share this fragment's onClick, which tells them apart by view id.
		imageButtonPoiType1.setOnClickListener(this);
		imageButtonPoiType2.setOnClickListener(this);
		imageButtonPoiType3.setOnClickListener(this);
		imageButtonPoiType4.setOnClickListener(this);
		imageButtonPoiType5.setOnClickListener(this);
		imageButtonPoiType6.setOnClickListener(this);
		imageButtonPoiType7.setOnClickListener(this);
		imageButtonPoiType8.setOnClickListener(this);
		
		SqlDBMgr sqlDB = new SqlDBMgr(act);
		// Declared final so the adapter callback can read it; the callback's position indexes this
		// same list.
		final ArrayList<String> arrayList = sqlDB.getPlaceList();
		ListViewAdapterHistory listItemAdapter = new ListViewAdapterHistory(this.getActivity(), arrayList, R.layout.listview_history, mCount,
			new ListViewAdapterHistory.ItemClickCallBack() {
				@Override
				public void call(int position) {
					act.queryType = 1;
					act.c.editTextSearch.setText(arrayList.get(position));
					// The query's id is set before the search starts, the same order onClick uses.
					g.getmPoiQuery().setWmrId(g.getIdByPos(act));
					g.getmPoiQuery().queryByKeyword(arrayList.get(position), act.mRenderer.getWorldCenter(), null);
					act.closeSearch();
				}
			});
		listViewHistory.setAdapter(listItemAdapter);
		listViewHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
			}
		});
		
	}
	
	@Override
	public void onClick(View v) {
		int typeId;
		switch(v.getId()){
		case R.id.imageButtonPoiType1:
			typeId = mTypeIndex1;
			act.c.editTextSearch.setText("美食");
			break;
		case R.id.imageButtonPoiType2:
			act.c.editTextSearch.setText("景点");
			typeId = mTypeIndex2;
			break;
		case R.id.imageButtonPoiType3:
			act.c.editTextSearch.setText("酒店");
			typeId = mTypeIndex3;
			break;
		case R.id.imageButtonPoiType4:
			act.c.editTextSearch.setText("银行");
			typeId = mTypeIndex4;
			break;
		case R.id.imageButtonPoiType5:
			act.c.editTextSearch.setText("加油");
			typeId = mTypeIndex5;
			break;
		case R.id.imageButtonPoiType6:
			act.c.editTextSearch.setText("停车");
			typeId = mTypeIndex6;
			break;
		case R.id.imageButtonPoiType7:
			act.c.editTextSearch.setText("公交");
			typeId = mTypeIndex7;
			break;
		case R.id.imageButtonPoiType8:
			act.c.editTextSearch.setText("探索周边");
			typeId = mTypeIndex8;
			break;
		default:
			System.out.println("----default click----");
			return;
		}
		act.queryType = 1;
		System.out.println("----queryNearby typeId:" + typeId + " worldCenter:" + act.mRenderer.getWorldCenter().x + "," + act.mRenderer.getWorldCenter().y + "----");
		g.getmPoiQuery().setWmrId(g.getIdByPos(act));
		// The nearby search is centered on act.mRenderer.getWorldCenter(), the same point the
		// history keyword search uses.
		g.getmPoiQuery().queryNearby(act.mRenderer.getWorldCenter(), typeId, null);
		// closeSearch is called right after starting the query, without waiting for any result.
		act.closeSearch();
	}
}
