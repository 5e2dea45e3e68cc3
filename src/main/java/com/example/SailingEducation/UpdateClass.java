/*
 * Downloads the update package named by StaticValue and hands it to the system installer.
 * updateprogram sets the updating flag and looks in the DownloadAPK folder on external storage. If
 * it finds a file whose version code equals the server's, it installs that file at once. Otherwise
 * it checks storage and network and starts a downloadfile task whose success handler calls
 * installprogram. Before installing, installprogram requires that the package name and the set of
 * signatures match the installed app. Every exit path clears the updating flag: the error message
 * boxes, a failed or non-package download, and the end of installprogram.
 */
package com.example.SailingEducation;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateClass {
	/**
	 * Holds the most recently started download task; each call to updateprogram replaces it.
	 */
	private static downloadfile downfileTask;

	public static void updateprogram(final Activity context, final View tishi) {
    	// Set first so that Scanversion and Update refuse to start while this runs; each return
    	// path below clears it again.
    	StaticValue.setupdating(true);
    	String url = context.getString(R.string.app_url)+StaticValue.getupdatefilepath();
    	File filePath=null;
    	boolean sdCardExist = Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
    	// The last four characters of the URL, e.g. ".../app.apk" gives ".apk". Any other ending
    	// goes to the no-storage message below.
    	String fileEx = url.substring(url.length() - 4);//网络资源格式
    	if(sdCardExist && fileEx.equals(".apk"))
    	{
    		filePath = new File(Environment.getExternalStorageDirectory(),"DownloadAPK");
    		if (!filePath.exists()) {
    			filePath.mkdirs();    
    		}
    		// The name keeps its leading slash, e.g. "/app.apk", which File still resolves as a
    		// child of filePath.
    		String fileNa = url.substring(url.lastIndexOf("/"));//开始读取形如abc.apk字段，获取文件名
    		File saveFile = new File(filePath, fileNa);
    	    if(saveFile.exists())
    	    {
    	    	// Returns null if the file cannot be parsed as a package; in that case the code
    	    	// falls through to a new download.
    	    	PackageInfo pi = context.getPackageManager().getPackageArchiveInfo(saveFile.getPath(), PackageManager.GET_ACTIVITIES);
    	    	if(pi != null)
    	    	{
    	    		long dnversioncode=0;
    	    		if(android.os.Build.VERSION.SDK_INT>= 28){
    	    			dnversioncode = pi.getLongVersionCode();
    	    		}
    	    		else
    	    			dnversioncode = pi.versionCode;
    	    		String nwversioncode = StaticValue.getversioncode();
    	    		// An empty code becomes "0". For example, a cached file with code 12 and a
    	    		// stored "12" is installed without downloading it again.
    	    		nwversioncode = TextUtils.isEmpty(nwversioncode)?"0":nwversioncode;
    	    		if (dnversioncode == Long.parseLong(nwversioncode)){
    					if(tishi.getVisibility() == View.VISIBLE)
    						tishi.setVisibility(View.GONE);
    					installprogram(context,saveFile);
    					return;
    	    		}
    	    	}
    	    }
    	}
    	else
    		filePath=null;
    	
    	// filePath is null when no storage is mounted or the URL does not end in ".apk".
    	if (filePath==null)
    	{
			if(tishi.getVisibility() == View.VISIBLE)
				tishi.setVisibility(View.GONE);

    		globalClass.Messagebox(context, context.getString(R.string.MessageTitle), context.getString(R.string.nosdcardfordonwload), "", "", 1,"", 0);
    		StaticValue.setupdating(false);
    		return;
    	}
    	int networktype = globalClass.Scannetword(context);
        if(networktype < 0)
        {
			if(tishi.getVisibility() == View.VISIBLE)
				tishi.setVisibility(View.GONE);

    		globalClass.Messagebox(context, context.getString(R.string.MessageTitle), context.getString(R.string.connectionErr), "", "", 1,"", 0);
    		StaticValue.setupdating(false);
    		return;
    	}
    	// The task saves the file into DownloadAPK and deletes any earlier file with the same name
    	// first.
    	downfileTask = new downloadfile(filePath.getPath());
    	downfileTask.setTaskHandler(new downloadfile.HttpTaskHandlerdownfile()
    	{
			@Override
			public void taskSuccessful(String path) {
				// An empty path, or a file that does not end in ".apk", only clears the flag and
				// shows no message.
				if(!path.equals(""))
				{
					String fileEx = path.substring(path.length() -4);//网络资源格式
					if(fileEx.equals(".apk"))
					{
						//安装
						File saveFile = new File(path);
						installprogram(context,saveFile);
					}
					else
						StaticValue.setupdating(false);
				}
				else
					StaticValue.setupdating(false);
				
			}
			@Override
			public void taskFailed(){
				globalClass.Messagebox(context, context.getString(R.string.MessageTitle), context.getString(R.string.uploadfail), "", "", 1,"", 0);
				StaticValue.setupdating(false);
        	}
    	});
    	downfileTask.execute(url);
    	return;
	}
    
    /**
     * Any exception is swallowed. The flag is cleared at the end in every case, including after
     * the installer starts, because startActivity returns without waiting for it.
     */
    private static void installprogram(Activity context,File apkfile){
    	try{
    		if (apkfile==null)
    			StaticValue.setupdating(false);
    		else if (!apkfile.exists())
    			StaticValue.setupdating(false);
    		else if (!matchesInstalledSignature(context, apkfile))
    			StaticValue.setupdating(false);
    		else{
            	//安装程序
				Uri apkUri;
				if (android.os.Build.VERSION.SDK_INT >= 24)
				{
					// On API 24+ the file is passed as a content URI from a FileProvider whose
					// authority is the package name plus ".TTFileProvider"; such a provider must
					// be declared for this call to succeed.
					apkUri = FileProvider.getUriForFile(context.getBaseContext(), context.getPackageName() + ".TTFileProvider", apkfile);
				}else{
					apkUri = Uri.fromFile(apkfile);
				}
				if(android.os.Build.VERSION.SDK_INT >= 26){
						Intent installIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
						installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						installIntent.setDataAndType(apkUri,"application/vnd.android.package-archive");
						context.startActivity(installIntent);
				}
				else{
	            	Intent install = new Intent(Intent.ACTION_VIEW);
	            	install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					//设置FileProvider之后Uri格式以file://改为了content://格式，需要加上FLAG_GRANT_READ_URI_PERMISSION才能读取
					if(Build.VERSION.SDK_INT>= 24){
						install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					}
	            	install.setDataAndType(apkUri, "application/vnd.android.package-archive"); 
					context.startActivity(install);
				}
        	}
    	}catch(Exception err){
    	}
    	StaticValue.setupdating(false);
    }

    /**
     * Returns false if the archive cannot be read, carries no signatures, or has another package
     * name. The signatures are compared as sets, so their order does not matter.
     */
    private static boolean matchesInstalledSignature(Activity context, File apkfile) {
    	PackageManager pm = context.getPackageManager();
    	PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getPath(), PackageManager.GET_SIGNATURES);
    	if (archive == null || archive.signatures == null || !context.getPackageName().equals(archive.packageName))
    		return false;
    	try {
    		PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
    		return installed.signatures != null
    				&& new HashSet<Signature>(Arrays.asList(archive.signatures))
    						.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
    	} catch (PackageManager.NameNotFoundException e) {
    		return false;
    	}
    }

}
