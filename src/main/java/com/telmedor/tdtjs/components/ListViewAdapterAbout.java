/*
 * Feeds a fixed two-row list to the About screen. The constructor loads both rows from string
 * resources, and getCount and getItem read that list. getView inflates a fresh row on each call,
 * fills its text, hides the divider on the last row and attaches a click handler. Only a tap on
 * the first row does anything: it shows the installed version name in a short toast.
 */
package com.telmedor.tdtjs.components;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telmedor.tdtjs.R;

import java.util.ArrayList;

/**
 * 关于页面列表配置类
 * 主要配置：文字、图片显示状态
 */
public class ListViewAdapterAbout extends BaseAdapter {
	
	/**
	 * Row texts, fixed at construction: index 0 is about2 and index 1 is about4.
	 */
	private ArrayList<String> data; 
    private Context mContext;
    private LayoutInflater inflater;
    private int resource;

    //参数传递：上下文
    public ListViewAdapterAbout(Context context) {
        mContext = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ArrayList<String> listItem = new ArrayList<String>();
        listItem.add(mContext.getResources().getString(R.string.about2));
        listItem.add(mContext.getResources().getString(R.string.about4));
        data = listItem;
        resource = R.layout.listview_about;
    }
    //获取listview中元素的个数
    @Override
    public int getCount() {
        return data.size();
    }
    //获得listview的每一项
    @Override
    public Object getItem(int position) {
        // Positions at or past the end return null instead of throwing; a negative position still
        // reaches get and throws.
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
        final TextView textview = (TextView)view.findViewById(R.id.textViewAbout);
        //每一项中的关键控件的内容填上
        textview.setText(data.get(position));
        
        //注销最后一个分隔符
        if(position == data.size()-1)
        {
        	// With two rows only position 1 matches, so just the final row loses its divider;
        	// INVISIBLE keeps the row height unchanged.
        	ImageView image = (ImageView) view.findViewById(R.id.imageViewBorder);
        	image.setVisibility(View.INVISIBLE);
        }
        
        //给每一项设置点击事件
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	//显示当前版本
        		if(position == 0)
        		{
        			PackageManager manager = mContext.getPackageManager();
        			try {
        				// Looks up this app's own package with flags 0, which still fills
        				// versionName; a version name of 1.2 is shown as 当前版本为v1.2.
        				PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
        				CharSequence text = "当前版本为v" + info.versionName;
        				int duration = Toast.LENGTH_SHORT;

        				Toast toast = Toast.makeText(mContext, text, duration);
        				toast.show();
        			} catch (PackageManager.NameNotFoundException e) {
        				// If the lookup fails, the stack trace is printed and no toast is shown.
        				e.printStackTrace();
        			}
        		}
            }
        });
        return view;
    }
}
