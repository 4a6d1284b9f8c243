/*
 * Builds the main menu shown over MainActivity. It inflates the menu layout and wires a user
 * button whose behaviour depends on whether a user token is stored, a close button that animates
 * the menu away and then removes this fragment, and eight buttons that each open one screen. All
 * shared state comes from the host MainActivity, through its g object and hideMenu(), so the
 * fragment works only when attached to that activity. The login-dependent wiring is decided once
 * per view creation, so a token change shows up only when the view is inflated again.
 */
package com.telmedor.tdtjs.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telmedor.tdtjs.R;
import com.telmedor.tdtjs.activities.MainActivity;
import com.telmedor.tdtjs.activities.child.LoginActivity;
import com.telmedor.tdtjs.activities.menu.AboutActivity;
import com.telmedor.tdtjs.activities.menu.BookmarkActivity;
import com.telmedor.tdtjs.activities.menu.LocalDataActivity;
import com.telmedor.tdtjs.activities.menu.MessageActivity;
import com.telmedor.tdtjs.activities.menu.PlaceActivity;
import com.telmedor.tdtjs.activities.menu.ProblemActivity;
import com.telmedor.tdtjs.activities.menu.RouteSaveActivity;
import com.telmedor.tdtjs.activities.menu.SettingActivity;
import com.telmedor.tdtjs.utils.AlertDialog;

public class MenuFragment extends Fragment {
	/**
	 * Host activity, cached in initialize so the click handlers can reach its g object and
	 * hideMenu() later. It stays null when onCreateView returns early.
	 */
	private MainActivity act;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no container there is nothing to attach to, so no view is built and initialize is
		// skipped.
		if(container == null) {
			return null;
		}
			
		// Inflates with the activity's own inflater rather than the one passed in. attachToRoot is
		// false because the fragment manager adds the returned view itself.
		LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		View v = li.inflate(R.layout.fragment_menu, container, false);
		initialize(v);
		return v;
	}
	
	protected void initialize(final View v){
		// Throws ClassCastException if any activity other than MainActivity hosts the fragment.
		act = (MainActivity) getActivity();
		ImageButton imageButtonCloseMenu = (ImageButton) v.findViewById(R.id.imageButtonCloseMenu);
		ImageButton imageButtonUser = (ImageButton) v.findViewById(R.id.imageButtonUser);
		TextView textviewUserName = (TextView) v.findViewById(R.id.textView1);
		ImageButton imageButtonMenu1 = (ImageButton) v.findViewById(R.id.imageButtonMenu1);
		ImageButton imageButtonMenu2 = (ImageButton) v.findViewById(R.id.imageButtonMenu2);
		ImageButton imageButtonMenu3 = (ImageButton) v.findViewById(R.id.imageButtonMenu3);
		ImageButton imageButtonMenu4 = (ImageButton) v.findViewById(R.id.imageButtonMenu4);
		ImageButton imageButtonMenu5 = (ImageButton) v.findViewById(R.id.imageButtonMenu5);
		ImageButton imageButtonMenu6 = (ImageButton) v.findViewById(R.id.imageButtonMenu6);
		ImageButton imageButtonMenu7 = (ImageButton) v.findViewById(R.id.imageButtonMenu7);
		ImageButton imageButtonMenu8 = (ImageButton) v.findViewById(R.id.imageButtonMenu8);
		
		// An empty token means logged out. Because the check is "".equals(token), a null token
		// takes the logged-in branch. When logged in, the token string itself is shown as the user
		// name.
		if(!"".equals(act.g.getStorageUserToken())){
			imageButtonUser.setImageDrawable(act.getResources().getDrawable(R.drawable.btn_user_login));
			textviewUserName.setText(act.g.getStorageUserToken());
			imageButtonUser.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					AlertDialog.Builder myBuilder = new AlertDialog.Builder(getActivity());
					myBuilder.setTitle("提示");
					myBuilder.setMessage("是否退出登录状态？");
					// The positive button only dismisses; logging out happens on the negative
					// button below.
					myBuilder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss(); //关闭提示框
						}
					});
					myBuilder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Log.i("serviceTest", "确认");
							dialog.dismiss();
							// Stores an empty token, which the check above treats as logged out,
							// then hides the menu, then opens the login screen.
							Intent in = new Intent(getActivity(), LoginActivity.class);
							act.g.storageUserToken("");
							act.hideMenu();
							getActivity().startActivity(in);
						}
					});
					Dialog alertdialog = myBuilder.create();				
					alertdialog.setCanceledOnTouchOutside(false); //防止用户点其他地方
					alertdialog.show();
				}
			});
		}else{
			// Logged out: the button simply opens the login screen with the same transition as the
			// menu items.
			imageButtonUser.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.setClass(getActivity(), LoginActivity.class);
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(R.anim.activity_show, R.anim.none);
				}
			});
		}
		// The click parameter is named view so that v below still refers to the menu root passed
		// to initialize. The menu-item handlers further down shadow v with their own parameter.
		imageButtonCloseMenu.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				Animation an = AnimationUtils.loadAnimation(getActivity(),R.anim.to_top); //获取动画
				an.setAnimationListener(new Animation.AnimationListener(){
					public void onAnimationStart(Animation animation) {

					}
					public void onAnimationRepeat(Animation animation) {

					}
					// Removal waits for the to_top animation to end so the menu stays on screen
					// while it animates. commit() schedules the removal rather than running it at
					// once.
					public void onAnimationEnd(Animation animation) {
						FragmentManager fm = getActivity().getSupportFragmentManager();
						FragmentTransaction transaction = fm.beginTransaction();
						transaction.remove(MenuFragment.this);
						transaction.commit();
					}
				});
				// animate the whole menu view, not just the close button
				v.startAnimation(an);
			}
		});
		
		// Each of the eight menu buttons opens one activity, with activity_show as the enter
		// animation and R.anim.none for the outgoing screen. The menu fragment itself stays
		// attached.
		imageButtonMenu1.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(getActivity(), LocalDataActivity.class);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.activity_show, R.anim.none);
			}
		});
		
		imageButtonMenu2.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(getActivity(), PlaceActivity.class);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.activity_show, R.anim.none);
			}
		});
		
		imageButtonMenu3.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(getActivity(), BookmarkActivity.class);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.activity_show, R.anim.none);
			}
		});
		
		imageButtonMenu4.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(getActivity(), RouteSaveActivity.class);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.activity_show, R.anim.none);
			}
		});
		
		imageButtonMenu5.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(getActivity(), MessageActivity.class);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.activity_show, R.anim.none);
			}
		});
		
		imageButtonMenu6.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(getActivity(), ProblemActivity.class);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.activity_show, R.anim.none);
			}
		});
		
		imageButtonMenu7.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(getActivity(), SettingActivity.class);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.activity_show, R.anim.none);
			}
		});
		
		// The last entry opens the About screen, following the same pattern as the seven buttons
		// above.
		imageButtonMenu8.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(getActivity(), AboutActivity.class);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.activity_show, R.anim.none);
			}
		});
	}
}
