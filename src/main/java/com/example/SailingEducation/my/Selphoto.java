/*
 * Lets the user pick an image from the media store and hands its file path to Imagecut along with
 * a target width and height. The delbtn button starts the flow: on Android 6 and later it first
 * makes sure WRITE_EXTERNAL_STORAGE is granted, requesting it if missing, and
 * onRequestPermissionsResult resumes the pick once it is granted. The picked content URI is
 * resolved to a file path, crop starts Imagecut, and a result code equal to _imagecutbtn ends this
 * screen with result 1. Cancel, back or an empty pick close it without a result.
 */
package com.example.SailingEducation.my;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.example.SailingEducation.R;
import com.example.SailingEducation.globalClass;

import java.util.ArrayList;
import java.util.List;

public class Selphoto extends Activity implements View.OnClickListener {
	
	final int REQUEST_CODE_PICK_IMAGE = 1;
	final int _imagecutbtn = 10;
	/**
	 * Target size sent to Imagecut; it stays 220 unless the starting intent carries extras, in
	 * which case a missing key reads as 0 from Bundle.getInt.
	 */
	private int imagewidth = 220;
	private int imageheight = 220; 
	final int RESULT_CODE_WRITE_EXTERNAL_STORAGE = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selphoto);
		
		Button delbtn = (Button) findViewById(R.id.delbtn);
		Button cancelbtn = (Button) findViewById(R.id.cancelbtn);
		
		delbtn.setOnClickListener(this);
		cancelbtn.setOnClickListener(this);
		
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			imagewidth = bundle.getInt("imagewidth");
			imageheight = bundle.getInt("imageheight");
		}

	}
	
	private void selphoto() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		// ACTION_PICK over external image media; the chosen item comes back to onActivityResult
		// under REQUEST_CODE_PICK_IMAGE.
		intent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancelbtn:
			finish();
			overridePendingTransition(-1, -1);
			break;
		case R.id.delbtn:
			// checkAndRequestPermission returns false while the permission is missing, after
			// requesting it, so the pick then continues from onRequestPermissionsResult instead of
			// here.
			if (Build.VERSION.SDK_INT >= 23) {
				if (!checkAndRequestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},false,RESULT_CODE_WRITE_EXTERNAL_STORAGE)) {
					return;
				}
			}
			
			selphoto();
			break;
			
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == REQUEST_CODE_PICK_IMAGE) {
			if (data != null) {
				try {
					Uri uri =  data.getData();
					String imagePath = null;
					// 4.4以上系统使用了新的选取图片方式，所以需要解析
					if (Build.VERSION.SDK_INT >= 19) {
						 imagePath = handleImageOnKitKat(uri);
					 } else {
						 imagePath = getImagePath(uri, null);
					 }	 
					
					// If no path could be resolved, imagePath is null and is still passed on to
					// Imagecut.
					crop(imagePath,imagewidth,imageheight);
					
	
				}catch(Exception ex) {
				}
			} else {	//快速返回了
				exitme();
			}
			return;
		}
		
		// Reached for every other request code, including the Imagecut and settings returns; the
		// branch is chosen by result code.
		switch (resultCode) {
		 case RESULT_CODE_WRITE_EXTERNAL_STORAGE: {
			 Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
			 intent.setData(Uri.fromParts("package",this.getPackageName(),null));
			 // Not REQUEST_CODE_PICK_IMAGE: coming back from the settings leaves this screen open.
			 startActivityForResult(intent, RESULT_CODE_WRITE_EXTERNAL_STORAGE);
			 break;
		 }
		 case _imagecutbtn:
		 {
			 Intent ret = new Intent();
			 this.setResult(1, ret);
			 exitme();
			 break;
		 }
		 	
		}

	}
	
	private void exitme(){
		finish();
		overridePendingTransition(-1, -1);
	}
	
	
	private void crop(String imageFile, int checkWidth,int checkHeight) {
		Intent intent = new Intent();
		intent.putExtra("file", imageFile);
		intent.putExtra("imagewidth", checkWidth);
		intent.putExtra("imageheight", checkHeight);
		intent.setClass(Selphoto.this, Imagecut.class);
		startActivityForResult(intent,_imagecutbtn);
	}
	
	//按钮按下
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	finish();
        	overridePendingTransition(-1, -1);
        	return true;
        }
        
        return super.onKeyDown(keyCode, event);
    }
	
	/**
	 * Resolves a URI to a file path on Android 4.4 and later. A media document id such as
	 * "image:42" is split on ':' and 42 becomes the selection "_id=42"; a downloads document id is
	 * parsed as a long and appended to the public downloads URI; a plain content URI is queried
	 * directly. Any other URI gives null.
	 */
	@TargetApi(19)
	private String handleImageOnKitKat(Uri uri) {
		 String imagePath = null;
		 if (DocumentsContract.isDocumentUri(this, uri)) {
		 // 如果是document类型的 Uri，则通过document id处理
		 String docId = DocumentsContract.getDocumentId(uri);
		 if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
		 String id = docId.split(":")[1]; // 解析出数字格式的id
		 String selection = MediaStore.Images.Media._ID + "=" + id;
		 imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
		 } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
		 Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
		 Long.valueOf(docId));
		 imagePath = getImagePath(contentUri, null);
		 }
		 	
		 } else if ("content".equals(uri.getScheme())) {
		 // 如果是content类型的Uri，则使用普通方式处理
		 imagePath = getImagePath(uri, null);
		 }
		 return imagePath;
	}
	
	/**
	 * Queries the URI with the optional selection and returns the DATA column of the first row, or
	 * null when there is no cursor or no row.
	 */
	private String getImagePath(Uri uri, String selection) {
		String path = null;
		// 通过Uri和selection来获取真实的图片路径
		Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
		if (cursor != null) {
		 if (cursor.moveToFirst()) {
		 path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
		 }
		 cursor.close();
		}
		return path;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
	
	/**
	* 所有权限是否被给予
	*
	* @return 如果都已授予返回true，否则返回false
	*/
	private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
	 // An empty grantResults array counts as all granted.
	 for (int grantResult : grantResults) {
	 if (grantResult == PackageManager.PERMISSION_DENIED) {
	 return false;
	 }
	 }
	 return true;
	}
	
	/**
	* 申请的权限中是否有被选择不在提醒
	*/
	private boolean hasAllPermissionsRationale(@NonNull String[] permissions) {
		// Returns false as soon as one permission should not show a rationale;
		// onRequestPermissionsResult reads that as the user having chosen not to be asked again.
		for (String per : permissions) {
		 if (!ActivityCompat.shouldShowRequestPermissionRationale(this, per)) {
		 return false;
		 }
		}
		return true;
	}
	
	/**
	* 检查动态权限并请求
	*
	* @param needCheckBackLocation 为true时只检查，不请求缺少的权限
	* @return 如果都已授予返回true，否则返回false
	*/
	private boolean checkAndRequestPermission(@NonNull String[] permissions, boolean needCheckBackLocation, int code) {
	 // Returns true only when nothing is missing; otherwise it requests just the missing
	 // permissions under the given code and still returns false.
	 List<String> lacksPermissionList = new ArrayList<>();
	 for (String per : permissions) {
	 if (checkSelfPermission(per) != PackageManager.PERMISSION_GRANTED) {
	 lacksPermissionList.add(per);
	 }
	 }
	
	 //如果都已授予，直接返回true
	 if (lacksPermissionList.size() == 0) {
	 return true;
	 }
	
	 
	 //还有缺少的权限，直接请求缺少的权限
	 if (!needCheckBackLocation) {
	 String[] newPermissions = new String[lacksPermissionList.size()];
	 lacksPermissionList.toArray(newPermissions);
	 requestPermissions(newPermissions, code);
	 }
	
	 return false;
	}

	/**
	* 权限请求回调结果
	*
	* @param requestCode 请求码
	* @param permissions 请求的权限数组
	* @param grantResults 授予权限结果数组
	*/
	@Override
	public void onRequestPermissionsResult(int requestCode, final String[] permissions,
	 final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// A denial whose permissions can all still show a rationale ends with no message and no
		// pick, and the user can tap again.
		if(requestCode == RESULT_CODE_WRITE_EXTERNAL_STORAGE) {

			//如果都已授予
			if (hasAllPermissionsGranted(grantResults)) {
				selphoto();
				return;
			}
		
			//系统没有弹出询问框，反而是直接进入了onRequestPermissionsResult回调
			if (!hasAllPermissionsRationale(permissions)) { 
				//说明已经选中了不再询问，此时需要弹出窗提示用户手动打开，在setting中打开
				globalClass.Messagebox(this, "", getString(R.string.permissionstxt),getString(R.string.setpermission),getString(R.string.button_cancel),1,"",RESULT_CODE_WRITE_EXTERNAL_STORAGE);
			}
		}
 
	}

}
