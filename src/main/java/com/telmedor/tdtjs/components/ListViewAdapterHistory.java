/*
 * Adapts a list of saved search strings for display, with an optional delete icon on each row. The
 * caller supplies the strings, the row layout, the icon's visibility and a callback. getView
 * inflates a new row on each call. A tap on a row hands its position to the callback. A tap on the
 * icon deletes through SqlDBMgr, replaces the adapter's list with a fresh read from the database
 * and asks the list to redraw.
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
 * 历史搜索列表配置类
 * 主要配置：文字、图片、图片显示状态、回调函数的传递
 */
public class ListViewAdapterHistory extends BaseAdapter {
	
	private ArrayList<String> data; 
    private Context mContext;
    private LayoutInflater inflater;
    private int resource;
    /**
     * A View visibility constant (VISIBLE, INVISIBLE or GONE), applied unchanged to every row's
     * delete icon.
     */
    private int _closeVis;
    /**
     * Receives the tapped row's position; it must be non-null once rows can be clicked.
     */
    private ItemClickCallBack _callback;

    //回调接口
    public interface ItemClickCallBack{
    	void call(int itemIndex);
    }

    //参数传递：上下文、具体数据、列表布局文件
    public ListViewAdapterHistory(Context context, ArrayList<String> listItem, int listview, int closeVis, ItemClickCallBack callBack) {
        mContext = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The caller's list is kept by reference until a deletion swaps in a new list read from
        // the database.
        data = listItem;
        resource = listview;
        _closeVis = closeVis;
        _callback = callBack;
    }
    //获取listview中元素的个数
    @Override
    public int getCount() {
        return data.size();
    }
    //获得listview的每一项
    @Override
    public Object getItem(int position) {
        return position < data.size() ? data.get(position) : null;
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
        final TextView textview = (TextView)view.findViewById(R.id.textViewHistory);
        //每一项中的关键控件的内容填上
        textview.setText(data.get(position));
        //每一项中的关键控件取出来
        final ImageView imageViewClose = (ImageView)view.findViewById(R.id.imageViewClose);
        //控制是否有删单条历史搜索记录的功能
        imageViewClose.setVisibility(_closeVis);
        
        //注销最后一个分隔符
        if(position == data.size()-1)
        {
        	ImageView image = (ImageView) view.findViewById(R.id.imageViewBorder);
        	image.setVisibility(View.INVISIBLE);
        }
        
        //给每一项设置点击事件
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	//调用回调函数
            	_callback.call(position);
            }
        });
        
        // Passes the row index as displayed to deletePlaceByCount, then reloads the whole list
        // instead of removing one entry locally, so every row redraws from what getPlaceList
        // returns.
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	//实例化sql数据库管理器
        		SqlDBMgr sqlDBMgr = new SqlDBMgr(mContext);
        		//根据序号删除单条历史搜索
        		sqlDBMgr.deletePlaceByCount(position);
        		//获取搜索列表
        		data = sqlDBMgr.getPlaceList();
        		//刷新
        		ListViewAdapterHistory.this.notifyDataSetChanged();
            }
        });
        return view;
    }
}
