/*
 * Downloads one offline map data file through the system DownloadManager and shows a toast when it
 * finishes successfully. The constructor stores the request settings, derives a per-type
 * preference key and registers CompleteReceiver for download-complete broadcasts; execute then
 * removes any earlier download saved under that key, deletes the old file for the type, enqueues
 * the new request and saves its id under the key. CompleteReceiver matches each finished
 * download's id against the saved one, unregisters itself on a match and, if queryDownloadStatus
 * reports success, clears the key and shows the toast.
 */
package com.telmedor.tdtjs.update;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.util.UUID;

public class PvfDownLoad {
    
    /**
     * Relative path under external storage; execute creates the folder from it and builds the
     * delete paths from it.
     */
    final static public String DOWNLOAD_FOLDER_NAME = "tdtjs/app/cn";// 下载路径
    private CompleteReceiver completeReceiver;
    /**
     * The constructor appends the type, so each type keeps its own saved DownloadManager id.
     */
    public String APK_DOWNLOAD_ID = "APK_DOWNLOAD_ID_BLOODSUGAR";// 下载文件的唯一标记,用来查询下载进度
    
    private String apkID;
    
    private String downloadUrl;
    
    private String notificationTitle;
    
    private String notificationDescription;
    
    private String downloadApkName;
    
    private Context context;
    
    /**
     * Selects the target in execute: 0 jiangsu.pvf, 1 jiangsu.bat, 2 base.pvf, 3 base.bat; any
     * other value sets no destination on the request.
     */
    private int _type;
    
    private DownloadManager downloadManager;// 下载器
    
    /**
     * Registers the receiver as soon as the object exists; it is unregistered only inside
     * CompleteReceiver when a download matching the saved id finishes.
     */
    @SuppressLint("NewApi")
    public PvfDownLoad(Context con,String url,String fileName,String fileDescription,String downLoadTitle,String downLoadDescription, int type)
    {
        //0-pvf,1-bat,2-defaultPvf,3-defaultBat
        _type = type;
        
        context = con;
        downloadUrl = url;
        notificationTitle = downLoadTitle;
        notificationDescription = downLoadDescription;
        downloadApkName = fileName;
        
        
        // For example type 2 gives the key APK_DOWNLOAD_ID_BLOODSUGAR_2.
        APK_DOWNLOAD_ID = APK_DOWNLOAD_ID + "_" + type;// 同一类型的文件用同一个标记
        
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        completeReceiver = new CompleteReceiver();
        apkID = UUID.randomUUID().toString();
        
        context.registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)); // 注册广播监听系统的下载完成事件。
    }
    
    /**
     * Call after construction; it clears the saved id of an earlier run of the same type before
     * enqueuing a new one.
     */
    public void execute()
    {
        // -1 is treated as no saved id; a saved one is removed from DownloadManager so the earlier
        // download of this type does not run alongside the new one.
        long id = PreferencesUtils.getLong(context, APK_DOWNLOAD_ID);
        if (id != -1) {
            downloadManager.remove(id);// 如果下载id存在，先移除已经下载好的。
            PreferencesUtils.removeSharedPreferenceByKey(context, APK_DOWNLOAD_ID);// 同时删除保存的下载id。
        }
        
        // 表示下载请求的所有参数。
        DownloadManager.Request down = new DownloadManager.Request(Uri.parse(downloadUrl));
        
        down.setTitle(notificationTitle);// 设置通知的标题
        down.setDescription(notificationDescription);// 设置通知的描述
        // 设置允许使用的网络类型，这里是移动网络和wifi都可以
        down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        // 设置通知栏在下载中及下载完成后都可见
        down.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        down.setVisibleInDownloadsUi(false);  // 该条下载信息不在下载管理界面显示。
     
        // The folder is resolved with getExternalStoragePublicDirectory, while the delete paths
        // below rebuild the same location from getExternalStorageDirectory.
        File destDir = Environment.getExternalStoragePublicDirectory(DOWNLOAD_FOLDER_NAME);
     
        if (!destDir.exists() || !destDir.isDirectory())
        {
            destDir.mkdirs();
        }
     
        // 按类型删除旧文件并设置保存的文件名
        if (_type == 0)
        {
            // Removes any previous copy before setting the same path as the request's destination.
            deleteFile(Environment.getExternalStorageDirectory().getPath() + "/" + DOWNLOAD_FOLDER_NAME + "/" + "jiangsu.pvf");
            down.setDestinationUri(Uri.fromFile(new File(destDir, "jiangsu.pvf")));
        }
        else if (_type == 1)
        {
            deleteFile(Environment.getExternalStorageDirectory().getPath() + "/" + DOWNLOAD_FOLDER_NAME + "/" + "jiangsu.bat");
            down.setDestinationUri(Uri.fromFile(new File(destDir, "jiangsu.bat")));
        }
        else if (_type == 2)
        {
            deleteFile(Environment.getExternalStorageDirectory().getPath() + "/" + DOWNLOAD_FOLDER_NAME + "/" + "base.pvf");
            down.setDestinationUri(Uri.fromFile(new File(destDir, "base.pvf")));
        }
        else if (_type == 3)
        {
            deleteFile(Environment.getExternalStorageDirectory().getPath() + "/" + DOWNLOAD_FOLDER_NAME + "/" + "base.bat");
            down.setDestinationUri(Uri.fromFile(new File(destDir, "base.bat")));
        }
        
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(downloadUrl));
        down.setMimeType("application/cn.trinea.download.file");
        // 将下载请求放入队列
        long downLoadId = downloadManager.enqueue(down);
        // Saving the id is what lets CompleteReceiver recognise this download and lets the next
        // execute remove it.
        PreferencesUtils.putLong(context, APK_DOWNLOAD_ID, downLoadId);
    }
    
    /**
     * Returns true only when a regular file existed at the path and was deleted; a missing path or
     * a directory gives false.
     */
    public boolean deleteFile(String fileName) {  
        File file = new File(fileName);  
        if (file.isFile() && file.exists()) {  
            return file.delete();  
        }  
        return false;  
    } 
    
    /** 查询下载状态 **/
    public static int queryDownloadStatus(DownloadManager downloadManager, long downloadId) {
        // Stays -1 when no row matches the id, otherwise holds one of DownloadManager's STATUS_
        // values; the cursor is closed in finally even if the query throws.
        int result = -1;
        // 通过查询下载id来获取对应的下载信息的Cursor
        Cursor c = null;
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        try {
            c = downloadManager.query(query);
            if (c != null && c.moveToFirst()) 
            {
                result = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)); // 下载状态信息
            }
        } finally {
            if (c != null) 
            {
                c.close();
            }
        }
        return result;
    }
    
    /** 监听下载完成事件的Receiver **/
    class CompleteReceiver extends BroadcastReceiver {
        @SuppressLint("ShowToast")
        @Override
        public void onReceive(Context context, Intent intent) {
            // if the finished download is ours and its status is successful, notify the user
            long completeDownLoadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
     
            // Broadcasts for other downloads, or the default 0 when the extra is absent, fail this
            // match and are ignored.
            long apkDownLoadId = PreferencesUtils.getLong(context, APK_DOWNLOAD_ID);
            if (completeDownLoadId == apkDownLoadId)
            {
                // Unregisters on success and failure alike through the outer completeReceiver, so
                // one instance reacts to at most one matching completion.
                context.unregisterReceiver(completeReceiver); // 下载结束（成功或失败）后取消监听广播
                // On failure the saved id is kept, so the next execute removes that entry from
                // DownloadManager.
                if (queryDownloadStatus(downloadManager, apkDownLoadId) == DownloadManager.STATUS_SUCCESSFUL)
                {
                    // 下载完成后
                    PreferencesUtils.removeSharedPreferenceByKey(context, APK_DOWNLOAD_ID);// 同时删除保存的下载id。
                    Toast.makeText(context, "底图数据更新完成", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    
    /**
     * Install apk
     *
     * @param context  Context
     * @param filePath Apk file path
     */
    public static boolean install(Context context, String filePath){
        Intent i = new Intent(Intent.ACTION_VIEW);
        File file = new File(filePath);
        if ((file == null) || !file.exists() || file.length() <= 0 || !file.isFile()) {
            return false;
        }
        i.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
        return true;
    } 
}
