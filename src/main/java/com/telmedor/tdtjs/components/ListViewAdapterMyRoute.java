/*
 * Shows two fixed rows, each tied to one saved place key in SqlDBMgr: position 1 uses key 1 and
 * the other position uses key 2. For each row, getView reads the stored name. If a name is stored
 * it is shown, and a row tap sends code 0 with that name to the callback; otherwise a row tap
 * sends the key (1 or 2) with an empty string. Tapping the setting text always sends the key with
 * an empty string, whether or not a name is stored. Every getView call opens a new SqlDBMgr and
 * reads the database.
 */
package com.telmedor.tdtjs.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmedor.tdtjs.R;
import com.telmedor.tdtjs.utils.SqlDBMgr;

import java.util.ArrayList;

/**
 * 我的路线列表配置类
 * 主要配置：文字、文字背景图片
 */
public class ListViewAdapterMyRoute extends BaseAdapter {

	private ArrayList<String> data; 
	private Context mContext;
	private LayoutInflater inflater;
	private int resource;
	/**
	 * Receives a code and a text: 0 with the stored name, or 1 or 2 with an empty string.
	 */
	private ItemClickCallBack _callback;

	//回调接口
	public interface ItemClickCallBack{
		void call(int editOrLocation, String str);
	}

	//参数传递：上下文、回调函数
	public ListViewAdapterMyRoute(Context context, ItemClickCallBack callBack) {
		mContext = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		resource = R.layout.listview_my_route;
		_callback = callBack;
	}
	//获取listview中元素的个数
	@Override
	public int getCount() {
		// The row count is fixed at two and does not depend on data.
		return 2;
	}
	//获得listview的每一项
	@Override
	public Object getItem(int position) {
		// Guards against data being null, because the count of two does not come from data; while
		// data is null every position returns null.
		return data != null && position < data.size() ? data.get(position) : null;
	}

	//获得listview每一项的id
	@Override
	public long getItemId(int position) {
		return position;
	}

	//根据position处理每一项内容
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//获得每一项视图
		final View view = inflater.inflate(resource,parent,false);
		//每一项中的关键控件取出来
		ImageView imageViewType = (ImageView)view.findViewById(R.id.imageViewType);
		final TextView textViewSpace = (TextView)view.findViewById(R.id.textViewSpace);
		final TextView textViewSetting = (TextView)view.findViewById(R.id.textViewSetting);
		ImageView imageViewBorder = (ImageView)view.findViewById(R.id.imageViewBorder);
		//每一项中的关键控件的内容填上

		//实例化sql数据库管理器
		SqlDBMgr sqlDBMgr = new SqlDBMgr(mContext);

		//家按钮item的背景
		if(position == 1)
		{
			imageViewType.setImageResource(R.drawable.u276);
			textViewSpace.setText(R.string.routeact3);
			// An empty string from getHomeOrCom(1) means no name is stored; a null result would
			// throw a NullPointerException at equals.
			if(!sqlDBMgr.getHomeOrCom(1).equals("")){
				textViewSetting.setText(sqlDBMgr.getHomeOrCom(1));
				//给每一项设置点击事件
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//调用回调函数
						_callback.call(0, textViewSetting.getText().toString());
					}
				});
			}else{
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//调用回调函数
						_callback.call(1, "");
					}
				});
			}
			//给每一项设置点击事件
			textViewSetting.setOnClickListener(new View.OnClickListener() {
				// This listener is registered in both branches, so the setting text always sends
				// code 1, even when a name is shown. The child view's own listener takes the tap
				// instead of the row's.
				@Override
				public void onClick(View v) {
					//调用回调函数
					_callback.call(1, "");
				}
			});
		}
		//公司按钮item的背景
		else
		{
			imageViewType.setImageResource(R.drawable.u281);
			textViewSpace.setText(R.string.routeact5);
			// Only this branch hides the divider, so the row at position 0 has no border line
			// while position 1 keeps one.
			imageViewBorder.setVisibility(View.INVISIBLE);
			// The same check as the position 1 branch, but with key 2; when no name is stored, a
			// row tap calls back with 2 and an empty string.
			if(!sqlDBMgr.getHomeOrCom(2).equals("")){
				textViewSetting.setText(sqlDBMgr.getHomeOrCom(2));
				//给每一项设置点击事件
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//调用回调函数
						_callback.call(0, textViewSetting.getText().toString());
					}
				});
			}else{
				//给每一项设置点击事件
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//调用回调函数
						_callback.call(2, "");
					}
				});
			}
			//给每一项设置点击事件
			textViewSetting.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//调用回调函数
					_callback.call(2, "");
				}
			});
		}
		return view;
	}
}
