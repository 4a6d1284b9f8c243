/*
 * Shows a collapsible information panel for a selected map point. showPoiAbstract fills the text
 * fields, stores the point and its name in the application-wide GlobalVar, and can animate the
 * panel in. hidePoiAbstract collapses the panel, restores the default colours and clears that
 * shared point. Tapping the header toggles the bottom action row once an animated show has
 * finished. The action buttons save the name, open search, report a problem with the point's
 * coordinates, or open routing. initialize must have run, through onCreateView with a container,
 * before show or hide is called.
 */
package com.telmedor.tdtjs.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmedor.tdtjs.R;
import com.telmedor.tdtjs.activities.child.RouteActivity;
import com.telmedor.tdtjs.activities.child.SearchActivity;
import com.telmedor.tdtjs.activities.menu.BookmarkActivity;
import com.telmedor.tdtjs.activities.menu.ProblemActivity;
import com.telmedor.tdtjs.utils.CallBack;
import com.telmedor.tdtjs.utils.GlobalVar;
import com.telmedor.tdtjs.utils.SqlDBMgr;
import com.telmedor.tdtjs.utils.ViewAnimCtrl;

public class PoiMsgFragment extends Fragment {
	private GlobalVar globalVar;
	
	private TextView textViewName;
	private TextView textViewAddress;
	private TextView textViewTotal;
	private TextView textViewOther;
	private LinearLayout LinearLayoutMsgPoiVal;
	private LinearLayout linearLayoutPoiMsg;
	
	private LinearLayout linearLayoutPoiMsgTop;
	private LinearLayout linearLayoutPoiMsgBottom;

	private ImageButton imageButtonRoute;
	
	private ImageButton imageButtonPoiMsg1;
	private ImageButton imageButtonPoiMsg2;
	private ImageButton imageButtonPoiMsg3;
	
	private Point pointMsg = null;
	private String pointName = "";
	/**
	 * Gates the header toggle. It is set true only by the completion callback of an animated show
	 * and reset to false on hide.
	 */
	private boolean clickable = false;

	/**
	 * Public flag that other code can read to tell whether the panel is shown. Show sets it and
	 * hide clears it.
	 */
	public boolean poiAbstractVis = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// No container means no view, so initialize is skipped and the fields below stay null.
		if(container == null) {
			return null;
		}
		LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		View v = li.inflate(R.layout.fragment_poimsg, container, false);
		initialize(v);
		return v;
	}
	
	protected void initialize(View v){
		// The application object, cast to GlobalVar, is the shared store where showPoiAbstract
		// puts the selected point and where the problem-report button reads it.
		globalVar = ((GlobalVar)getActivity().getApplicationContext());
		textViewName = (TextView) v.findViewById(R.id.textViewName);
		textViewAddress = (TextView) v.findViewById(R.id.textViewAddress);
		textViewTotal = (TextView) v.findViewById(R.id.textViewTotal);
    	textViewOther = (TextView) v.findViewById(R.id.textViewOther);
    	LinearLayoutMsgPoiVal = (LinearLayout) v.findViewById(R.id.LinearLayoutMsgPoiVal);
		linearLayoutPoiMsg = (LinearLayout) v.findViewById(R.id.linearLayoutPoiMsg);
		linearLayoutPoiMsgTop = (LinearLayout) v.findViewById(R.id.linearLayoutPoiMsgTop);
		linearLayoutPoiMsgBottom = (LinearLayout) v.findViewById(R.id.linearLayoutPoiMsgBottom);
		imageButtonRoute = (ImageButton) v.findViewById(R.id.imageButtonRoute);
		imageButtonPoiMsg1 = (ImageButton) v.findViewById(R.id.imageButtonPoiMsg1);
		imageButtonPoiMsg2 = (ImageButton) v.findViewById(R.id.imageButtonPoiMsg2);
		imageButtonPoiMsg3 = (ImageButton) v.findViewById(R.id.imageButtonPoiMsg3);
		
    	imageButtonPoiMsg1.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v) {
    			// Saves the displayed name, not the coordinates, through a new SqlDBMgr, then
    			// opens the bookmark list.
    			String keyWord = textViewName.getText().toString();	        		
    			SqlDBMgr sqlDB = new SqlDBMgr(getActivity());
    			sqlDB.savePlace(keyWord);
    			
    			Intent intent=new Intent();
				intent.setClass(getActivity(), BookmarkActivity.class);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.activity_show, R.anim.none);
    		}
    	});
    	
		imageButtonPoiMsg2.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v) {
				// Search receives type 0 as its only extra. Unlike the other buttons, this one is
				// started through the fragment rather than the activity.
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				intent.putExtra("type", 0);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.activity_show, R.anim.none);
    		}
    	});
		
		imageButtonPoiMsg3.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(getActivity(), ProblemActivity.class);
				// The integer point is divided by 100000 for display. For example, x = 11876543
				// becomes "118.76543", giving an extra such as name（118.76543,y）. A null stored
				// point would throw NullPointerException here.
				String x = Double.toString(globalVar.getMsgPoint().x * 1.0/100000);
				String y = Double.toString(globalVar.getMsgPoint().y * 1.0/100000);
				intent.putExtra("poiname", textViewName.getText().toString() + "（" + x + "," + y + "）");
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.activity_show, R.anim.none);
				
    		}
    	});
		
		imageButtonRoute.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v) {
    			Intent intent = new Intent();
				intent.setClass(getActivity(), RouteActivity.class);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.activity_show, R.anim.none);
    		}
    	});
		
		linearLayoutPoiMsgTop.setOnClickListener(new View.OnClickListener(){
			@SuppressLint("ResourceAsColor") 
			public void onClick(View v) {
				// Before an animated show completes, or after a hide, taps on the header are
				// ignored.
				if(clickable){
					// Expanding shows the action row and switches the header to the title colour,
					// with white text and a white route icon. Collapsing restores the same styling
					// that hidePoiAbstract applies.
					if(linearLayoutPoiMsgBottom.getVisibility() == View.GONE){
						linearLayoutPoiMsgBottom.setVisibility(View.VISIBLE);
						linearLayoutPoiMsgTop.setBackgroundResource(R.color.menu_title_color);
						textViewName.setTextColor(getResources().getColor(R.color.white));
						textViewAddress.setTextColor(getResources().getColor(R.color.white));
						imageButtonRoute.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_route_white));
					}else{
						linearLayoutPoiMsgBottom.setVisibility(View.GONE);
						linearLayoutPoiMsgTop.setBackgroundResource(R.color.white);
						textViewName.setTextColor(getResources().getColor(R.color.textcolor));
						textViewAddress.setTextColor(getResources().getColor(R.color.textcolor_gray));
						imageButtonRoute.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_route));
					}
				}
			}
		});
	}
	
	/**
	 * address and other must be non-null, since equals is called on them. An empty address hides
	 * the address row, and an empty other hides the phone line. The bottom row's visibility is
	 * left unchanged, so after a hide the panel reopens collapsed.
	 */
	public void showPoiAbstract(String id, String name, String address, 
			String totalmsg, String other, Point point, boolean isAn){
		poiAbstractVis = true;
		
		// Stored before the views are updated so that the problem-report button reads this point's
		// coordinates.
		globalVar.setMsgPoint(point);
		globalVar.setMsgPointName(name);
		
		textViewName.setText(name);
		textViewAddress.setText(address);
		if(address.equals("")){
			LinearLayoutMsgPoiVal.setVisibility(View.GONE);
		}else{
			LinearLayoutMsgPoiVal.setVisibility(View.VISIBLE);
		}
		textViewTotal.setText(totalmsg);	
		if(other.equals("")){
			textViewOther.setVisibility(View.GONE);
		}else{
			textViewOther.setVisibility(View.VISIBLE);
			textViewOther.setText("联系电话:" + other);
		}
		
		linearLayoutPoiMsgTop.setVisibility(View.VISIBLE);
		
		// A show without animation leaves clickable unchanged, so the header stays untappable
		// after a hide until an animated show completes.
		if(isAn){
			// Plays bottom_to_top on the whole panel container, not just the header.
			Animation an = AnimationUtils.loadAnimation(getActivity(),R.anim.bottom_to_top); //获取动画
			ViewAnimCtrl vaCtrl = new ViewAnimCtrl();
			vaCtrl.start(an, linearLayoutPoiMsg, new CallBack(){
				public void complete() {
					clickable = true;
				}
			});
		}
	}
	
	/**
	 * Returns the panel to its collapsed start state: both parts hidden, default colours restored,
	 * taps disabled, and the shared point and name cleared in GlobalVar.
	 */
	public void hidePoiAbstract(){
		poiAbstractVis = false;
		linearLayoutPoiMsgTop.setVisibility(View.GONE);
		linearLayoutPoiMsgBottom.setVisibility(View.GONE);
		linearLayoutPoiMsgTop.setBackgroundResource(R.color.white);
		textViewName.setTextColor(getResources().getColor(R.color.textcolor));
		textViewAddress.setTextColor(getResources().getColor(R.color.textcolor_gray));
		imageButtonRoute.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_route));
		clickable = false;
		pointMsg = null;
		pointName = "";
		globalVar.setMsgPoint(null);
		globalVar.setMsgPointName("");
	}
}
