/*
 * Background task that downloads one URL into a given folder and reports the local path back on
 * the UI thread. doInBackground fetches the file and onPostExecute calls the handler:
 * taskSuccessful with the path, or taskFailed when an IOException returned null. Once the response
 * stream is open, a notification is shown; all notifications are cancelled when the download ends.
 * setTaskHandler must be called before execute, because onPostExecute calls the handler without a
 * null check.
 */
package com.example.SailingEducation;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import androidx.core.app.NotificationCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class downloadfile  extends AsyncTask<String, Void, String> {
	/**
	 * Never assigned, so it stays false and FileOutputStream overwrites the file instead of
	 * appending to it.
	 */
	private boolean append;
	private String localpath;
	private NotificationManager mNotificationManager = null;
	private NotificationCompat.Builder mBuilder=null;
	public interface HttpTaskHandlerdownfile{
		void taskSuccessful(String localFile);
		void taskFailed();
	}
	public downloadfile(String savepath){
		this.localpath = savepath;
	}
	@Override
	protected String doInBackground(String... args) {
		// Only the first URL argument is used.
		return loadFromNetwork(args[0]);
	}
	
	
	@Override
    protected void onPostExecute(String result) {
		
    	if (result!=null)
    		htttaskHandler.taskSuccessful(result);
    	else
    		htttaskHandler.taskFailed();
	}
	
	private String loadFromNetwork(String urlString) {
		try{
			//删除当前存在的资源
	    	String fileNa = urlString.substring(urlString.lastIndexOf("/"));//开始读取形如abc.apk字段，获取文件名
	    	// For example, localpath "/sdcard/DownloadAPK" and URL ".../files/app.apk" give
	    	// "/sdcard/DownloadAPK/app.apk", and fpath is its parent folder.
	    	String filepath = localpath + fileNa;
	    	String fpath = filepath.substring(0, filepath.lastIndexOf("/"));
	    	File fp = new File(fpath);
	    	if (!fp.exists())
	    		fp.mkdirs();
	    	File fil = new File(filepath);
	    	// An earlier copy is removed before the request starts, so a failed download never
	    	// leaves the old file in place.
	    	if(fil.exists())
	    		fil.delete();
		    URL url = new URL(urlString);
		    HttpURLConnection c = (HttpURLConnection) url.openConnection();
		    c.getContentLength();
			// try-with-resources closes both streams on success and on failure; the loop ends when
			// read returns -1 at the end of the stream.
			try (InputStream stream = c.getInputStream();
			     FileOutputStream fos = new FileOutputStream(filepath, append)) {//获得FileOutputStream 
	            byte[] buff = new byte[1024];
	            int length;
	            //下載開始顯示
	            bannershow();
	            while( (length = stream.read(buff)) > 0 ) {
	                fos.write(buff, 0, length);
	            }
			}
	        return filepath;
		}catch( IOException e ) {
	    	e.printStackTrace();
	    }finally {
	        //取消顯示 (after a finished and a failed download alike)
	        if(mNotificationManager != null)
	        {
				mNotificationManager.cancelAll();//删除所有show的通知
				mNotificationManager = null;
				mBuilder=null;
	        }
	    }
		// Reached only after an IOException; onPostExecute then calls taskFailed.
		return null;
	}
	
	HttpTaskHandlerdownfile htttaskHandler;
	public void setTaskHandler( HttpTaskHandlerdownfile htthandler ){
		htttaskHandler = htthandler;
	}
	
	/**
	 * Runs on the background thread and creates the manager and builder on first use; any
	 * exception is swallowed so a notification problem does not stop the download.
	 */
	private void bannershow(){
		try{
			if(mNotificationManager == null)
			{
				mNotificationManager = (NotificationManager) globalClass.myactivity.getSystemService(Context.NOTIFICATION_SERVICE);
				mBuilder = new NotificationCompat.Builder(globalClass.myactivity);
			}
			Bitmap bm = BitmapFactory.decodeResource(globalClass.myactivity.getResources(), R.drawable.ic_launcher);
			mBuilder.setSmallIcon(R.drawable.ic_launcher)//设置小图标
			         .setLargeIcon(bm)  //设置大图标
			         .setContentTitle(globalClass.myactivity.getString(R.string.app_name))//设置通知标题
			         .setContentText(globalClass.myactivity.getString(R.string.updating))//设置通知内容
			         .setAutoCancel(false)//用户触摸时不自动关闭
			         .setWhen(System.currentTimeMillis());//设置通知时间
			
			// The id is derived from the class hash code plus 1, so a later call replaces the same
			// notification.
			mNotificationManager.notify(this.getClass().hashCode() + 1, mBuilder.build());
		}catch(Exception err){
		}
	}
}
