/*
 * Lets the user pick a sex from two radio buttons, pre-checked from the "text" extra the caller
 * sends. On save, a choice that differs from the value passed in is written to the current user's
 * row in the user table and copied into StaticValue, and result code 1 is set. Saving an unchanged
 * value, Back and the return button all close the activity without setting a result, so the caller
 * gets no Intent back in those cases.
 */
package com.example.SailingEducation.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.SailingEducation.DB;
import com.example.SailingEducation.R;
import com.example.SailingEducation.StaticValue;

public class Sex_edit extends Activity {
	/**
	 * Holds the value passed in as "text". It stays "" when there are no extras, so any choice
	 * then counts as a change.
	 */
	private String oldsex="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_sex_edit);

		//返回
		ImageButton returnbtn=(ImageButton)findViewById(R.id.returnbtn);
		returnbtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
				overridePendingTransition(-1, -1);
			}	 
		});

		final RadioGroup radiogroup=(RadioGroup)findViewById(R.id.radioGroup1);
		View radiobutton;
		// Each button is tagged with the localized string it stands for. The save handler reads
		// this tag, so the stored value is that same string, which is also what the match below
		// compares against.
		radiobutton=radiogroup.getChildAt(0);
		radiobutton.setTag(getString(R.string.man));
		radiobutton=radiogroup.getChildAt(1);
		radiobutton.setTag(getString(R.string.woman));

		//保存
		Button savebtn=(Button)findViewById(R.id.savebtn);
		savebtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				int selectedId = radiogroup.getCheckedRadioButtonId();
				// With nothing checked, the save button does nothing and the activity stays open.
				if(selectedId==-1){
					return;
				}
				String sex=((RadioButton)findViewById(selectedId)).getTag().toString();
				if(!sex.equals(oldsex)){
					DB db=new DB();
			    	// db_cmd receives the create-table statement along with the update, which sets
			    	// sex on the row whose ID is the current user id.
			    	db.db_cmd("create table if not exists user(ID integer primary key,name text,grade integer,sex text,loginflag integre,active integer,fen integer default[0])","update user set sex=? where  ID=?",new String[]{sex,StaticValue.getuserid()});
			    	StaticValue.setupsex(sex);
			    	db.close();
			    	Intent intent = new Intent();
					setResult(1, intent);	
				}
				finish();
				overridePendingTransition(-1, -1);
			}	 
		});
		
		/*******提出参数*********/
		Bundle bunde=this.getIntent().getExtras();
		if(bunde!=null) {
			oldsex=bunde.getString("text");
			if(oldsex==null || oldsex.isEmpty()){
				radiogroup.clearCheck();
			}else{
				// Any non-empty value other than the "man" string checks the second button.
				if(oldsex.equals(getString(R.string.man))){
					radiogroup.check(R.id.radio0);
				}else{
					radiogroup.check(R.id.radio1);
				}
			}
		}
	}
	/*********按键处理*************/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(-1, -1);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	

}
