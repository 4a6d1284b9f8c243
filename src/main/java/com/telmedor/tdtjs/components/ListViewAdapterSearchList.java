/*
 * Lists point-of-interest search results by name and address and decides where a tap leads from
 * the type fixed at construction. A tap may start an activity: the main map with the whole result,
 * the route screen with name and coordinates, or the place screen. For types 3 to 6 it also stores
 * the name in SqlDBMgr under key 1 or 2. Afterwards, for every type, the name is saved as a search
 * history entry and a keyword search request is sent through ServiceCtrl with the shared
 * GlobalVar. Types outside 0 to 6 start no activity but still save the name and send the request.
 */
package com.telmedor.tdtjs.components;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telmedor.tdtjs.R;
import com.telmedor.tdtjs.activities.MainActivity;
import com.telmedor.tdtjs.activities.child.RouteActivity;
import com.telmedor.tdtjs.activities.menu.PlaceActivity;
import com.telmedor.tdtjs.entities.TdtPoiInfo;
import com.telmedor.tdtjs.utils.GlobalVar;
import com.telmedor.tdtjs.utils.ServiceCtrl;
import com.telmedor.tdtjs.utils.SqlDBMgr;

import java.util.List;

/**
 * 搜索列表配置类
 * 主要配置：文字、点击事件
 */
public class ListViewAdapterSearchList extends BaseAdapter {
	
	/**
	 * Shared application state, handed to ServiceCtrl only when a row is tapped.
	 */
	private GlobalVar g;
	private List<TdtPoiInfo> data; 
    private Context mContext;
    private LayoutInflater inflater;
    private int resource;
    /**
     * Selects the tap action: 0 opens the main map, 1 or 2 the route screen, 3 or 4 the place
     * screen, and 5 or 6 the route screen. Types 3 and 5 store the name under key 1, types 4 and 6
     * under key 2.
     */
    private int _type;

    //参数传递：上下文、全局变量、具体数据、类型
    public ListViewAdapterSearchList(Context context, GlobalVar _g, List<TdtPoiInfo> mylist, int type) {
    	g = _g;
        mContext = context;
        _type = type;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        data = mylist;
        resource = R.layout.listview_search_list;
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
        final TextView textviewTitle = (TextView)view.findViewById(R.id.textViewTitle);
        //每一项中的关键控件的内容填上
        textviewTitle.setText(data.get(position).name);
        //每一项中的关键控件取出来
        final TextView textviewCon = (TextView)view.findViewById(R.id.textViewCon);
        //每一项中的关键控件的内容填上
        textviewCon.setText(data.get(position).address);
        //给每一项设置点击事件
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	//启动新页面
            	if(_type == 0){
            		// 传递用户点击的地址
    	    		Intent intent = new Intent(mContext, MainActivity.class);
    	    		// The whole TdtPoiInfo goes in as one extra, which putExtra accepts only for a
    	    		// Serializable or Parcelable type.
    	    		intent.putExtra("poiInfo", data.get(position));
    	    		mContext.startActivity(intent);
            	}else if(_type == 1 || _type == 2){
            		//启动新页面，传递参数
    	    		Intent intent = new Intent(mContext, RouteActivity.class);
    	    		intent.putExtra("name", data.get(position).name);
    	    		intent.putExtra("poiX", data.get(position).x);
    	    		intent.putExtra("poiY", data.get(position).y);
    	    		// The type value 1 or 2 is forwarded so RouteActivity can tell the two cases
    	    		// apart; x and y are sent as separate extras.
    	    		intent.putExtra("type", _type);
    	    		mContext.startActivity(intent);
            	}else if(_type == 3){
            		//启动新页面，传递地址要设置为 家
    	    		Intent intent = new Intent(mContext, PlaceActivity.class);
    	    		
    	    		//在sql数据库存入 家
    	    		SqlDBMgr sqlDBMgr = new SqlDBMgr(mContext);
    	    		// Writes the name under key 1 before starting PlaceActivity, which also gets
    	    		// the name and type 3 as extras.
    	    		sqlDBMgr.setHomeOrCom(data.get(position).name,1);
    	    		
    	    		intent.putExtra("name", data.get(position).name);
    	    		intent.putExtra("type", _type);
    	    		mContext.startActivity(intent);
            	}else if(_type == 4){
            		//启动新页面，传递地址要设置为 公司
    	    		Intent intent = new Intent(mContext, PlaceActivity.class);
    	    		
    	    		SqlDBMgr sqlDBMgr = new SqlDBMgr(mContext);
    	    		// The same steps as type 3, but with key 2 and type 4.
    	    		sqlDBMgr.setHomeOrCom(data.get(position).name,2);
    	    		
    	    		intent.putExtra("name", data.get(position).name);
    	    		intent.putExtra("type", _type);
    	    		mContext.startActivity(intent);
            	}else if(_type == 5){
            		//启动新页面，传递地址要设置为 家
    	    		Intent intent = new Intent(mContext, RouteActivity.class);
    	    		
    	    		//在sql数据库存入 家
    	    		SqlDBMgr sqlDBMgr = new SqlDBMgr(mContext);
    	    		// Types 5 and 6 store the place just as 3 and 4 do but open RouteActivity
    	    		// instead, passing only name and type, without coordinates.
    	    		sqlDBMgr.setHomeOrCom(data.get(position).name,1);
    	    		
    	    		intent.putExtra("name", data.get(position).name);
    	    		intent.putExtra("type", _type);
    	    		mContext.startActivity(intent);
            	}else if(_type == 6){
            		//启动新页面，传递地址要设置为 公司
    	    		Intent intent = new Intent(mContext, RouteActivity.class);
    	    		
    	    		//在sql数据库存入 公司
    	    		SqlDBMgr sqlDBMgr = new SqlDBMgr(mContext);
    	    		sqlDBMgr.setHomeOrCom(data.get(position).name,2);
    	    		
    	    		intent.putExtra("name", data.get(position).name);
    	    		intent.putExtra("type", _type);
    	    		mContext.startActivity(intent);
            	}
            	// Runs after the branch for every type, including values that start nothing: with
            	// type 9, for example, a tap only saves the name and sends the request.
            	String keyWord = data.get(position).name;
            	SqlDBMgr sqlDB = new SqlDBMgr(mContext);
            	sqlDB.savePlace(keyWord);
            	//发送请求
            	ServiceCtrl serviceCtrl = new ServiceCtrl(g, mContext);
        		// Sends request kind 1 with the tapped name; each tap builds a new ServiceCtrl and
        		// new SqlDBMgr instances.
        		serviceCtrl.sendSrchKeyRequest(1, keyWord);
            }
        });
        return view;
    }
}
