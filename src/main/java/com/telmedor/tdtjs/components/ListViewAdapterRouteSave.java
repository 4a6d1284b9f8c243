/*
 * Displays saved routes, each row showing a RouteSave's start and end text and an icon chosen from
 * its type. The list is stored as passed in and read by getCount, getItem and getView. Rows are
 * inflated anew on each getView call and have no click handling here.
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
import com.telmedor.tdtjs.entities.RouteSave;

import java.util.ArrayList;

/**
 * 保存路线列表配置类
 * 主要配置：文字、图片
 */
public class ListViewAdapterRouteSave extends BaseAdapter {
	
	private ArrayList<RouteSave> data; 
    private Context mContext;
    private LayoutInflater inflater;
    private int resource;
    private int _closeVis;

    //参数传递：上下文、具体数据
    public ListViewAdapterRouteSave(Context context, ArrayList<RouteSave> listItem) {
        mContext = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Stored by reference, so changes the caller makes to the list show up after
        // notifyDataSetChanged.
        data = listItem;
        resource = R.layout.listview_route_save;
    }
    //获取listview中元素的个数
    @Override
    public int getCount() {
        return data.size();
    }
    //获得listview的每一项
    @Override
    public Object getItem(int position) {
        // Positions at or past the end return null instead of throwing.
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
        final TextView textViewStart = (TextView)view.findViewById(R.id.textViewStart);
        final TextView textViewEnd = (TextView)view.findViewById(R.id.textViewEnd);
        ImageView imageViewType = (ImageView)view.findViewById(R.id.imageViewType);
        //每一项中的关键控件的内容填上
        textViewStart.setText(data.get(position).start);
        textViewEnd.setText(data.get(position).end);
        
        //设置一个图标
        switch(data.get(position).type){
        case 0:
        	imageViewType.setImageResource(R.drawable.u1088);
        	break;
        case 1:
        	imageViewType.setImageResource(R.drawable.u1101);
        	break;
        case 2:
        	imageViewType.setImageResource(R.drawable.u1114);
        	break;
        default:
        	break;
        }
        return view;
    }
}
