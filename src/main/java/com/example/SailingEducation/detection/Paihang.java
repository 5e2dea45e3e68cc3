/*
 * Shows a fixed page whose back button closes it and whose navigation bar shows the "title" extra
 * that Detection passes.
 */
package com.example.SailingEducation.detection;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.SailingEducation.R;

public class Paihang extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.activity_paihang);

		ImageButton returnbtn=(ImageButton)this.findViewById(R.id.returnbtn);
		returnbtn.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v) {
        finish(); 
		}
		});

		
		TextView title=(TextView)this.findViewById(R.id.navigationTitle);
		
		//获取传值中的title
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			title.setText(""+extras.getString("title"));
		}
	}
}
