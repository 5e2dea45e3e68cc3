/*
 * A menu screen with two buttons, each opening another screen. The agreement button opens the Web
 * activity on a page URL built from the app_url resource plus a fixed path and query. The inquiry
 * button opens Inquiry. Both use FLAG_ACTIVITY_REORDER_TO_FRONT, so an instance already in the
 * task is brought forward rather than started again.
 */
package com.example.SailingEducation.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.example.SailingEducation.R;
import com.example.SailingEducation.Web;

public class Share extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_share);
		
		//返回
		ImageButton returnbtn=(ImageButton)findViewById(R.id.returnbtn);
		returnbtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Closes the screen without setting a result.
				finish();
			}	 
		});
		
		//用户协议
		Button agreementbtn=(Button)findViewById(R.id.agreementbtn);
		agreementbtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// The page address is the app_url string resource followed by a fixed script path
				// and query parameters.
				String url=getString(R.string.app_url)+"APP/apphtml.php?action=showhtml&vid=2240&fontsize=14";
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				// Web reads the address from the "url" extra.
				intent.putExtra("url", url);
				intent.setClass(Share.this, Web.class);
				startActivity(intent);	
			}	
		});
		
		
		//问卷调查
		Button inquirybtn=(Button)findViewById(R.id.inquirybtn);
		inquirybtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent();
		    	intent.setClass(Share.this, Inquiry.class);
		    	intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}	
		});
		
	}
}
