/*
 * Shows the current user's photo from the photo directory and lets the user replace it by starting
 * Selphoto for a result. A new image is read from imagecuttmp.jpg in the cache directory and
 * marked by setting the image view's tag to 1. The save button writes the image over
 * myphoto<userid>.jpg only when that tag is 1, then reports result code 1.
 */
package com.example.SailingEducation.my;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.example.SailingEducation.R;
import com.example.SailingEducation.StaticValue;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Photo_edit extends Activity {
	
	private ImageView photoimage;
	
	final int _selimagebtn = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_edit);
		
		
		ImageButton returnbtn = (ImageButton) findViewById(R.id.returnbtn);
		returnbtn.setOnClickListener(new View.OnClickListener () {
			@Override
			public void onClick(View v) {
				finish();
	        }
		 });
		
		photoimage = (ImageView) findViewById(R.id.photoimage);
		// Tag 0 means there is nothing new to save; onActivityResult sets it to 1 once an image
		// arrives.
		photoimage.setTag(0);

		final String filename = StaticValue.getphotodir() +  "/myphoto" + StaticValue.getuserid() + ".jpg";
		File file = new File(filename);
		if (file.exists()) {
			photoimage.setImageBitmap(BitmapFactory.decodeFile(filename));
		    photoimage.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
		}
		
		ImageButton setbmpbtn = (ImageButton) findViewById(R.id.setbmpbtn);
		setbmpbtn.setOnClickListener(new View.OnClickListener () {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.setClass(Photo_edit.this, Selphoto.class);
				startActivityForResult(intent,_selimagebtn);
	        }
		 });
		
		Button savebtn = (Button) findViewById(R.id.savebtn);
		savebtn.setOnClickListener(new View.OnClickListener () {
			@Override
			public void onClick(View v) {
				if (photoimage.getTag().toString().equals( "1")) {
					try {
						File myCaptureFile = new File(filename);
						if (myCaptureFile.exists()) {
							myCaptureFile.delete();
						}
						// The old file is deleted and recreated, then the bitmap is written as
						// JPEG at quality 100 through a buffered stream that is closed in finally.
						myCaptureFile.createNewFile();
						Bitmap bitmap = ((BitmapDrawable) photoimage.getDrawable()).getBitmap();
						BufferedOutputStream bos = new BufferedOutputStream(
								new FileOutputStream(myCaptureFile));
						try {
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
							bos.flush();
						} finally {
							bos.close();
						}
						Intent intent = new Intent();
						Photo_edit.this.setResult(1, intent);
					} catch (IOException ex  ) {
						// On an IOException the screen stays open and no result is set.
						return;
					}
				}
				finish();
	        }
		 });
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)	{
		super.onActivityResult(requestCode, resultCode, data);
		// Selphoto returns data only when it sets result 1; its cancel and back paths give null
		// data, so the current image is kept.
		if (data == null) {
			return;
		}
		
		switch (requestCode) {
		case _selimagebtn:
			Drawable draw = Drawable.createFromPath(StaticValue.getcachedir() + "/imagecuttmp.jpg");
			photoimage.setImageDrawable(draw);
			photoimage.setTag(1);
			photoimage.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
			break;
		}

	}

	
}
