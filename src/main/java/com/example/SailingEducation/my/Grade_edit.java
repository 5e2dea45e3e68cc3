/*
 * Edits the logged-in user's grade with a spinner of six grade strings. On save, a choice that
 * differs from the passed-in old grade is checked against the local user table. If another record
 * with the same user name already has that grade, a message is shown and nothing is written.
 * Otherwise the table row and the grade in StaticValue are updated together and result 1 is
 * returned. Every exit finishes with no transition animation.
 */
package com.example.SailingEducation.my;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.example.SailingEducation.DB;
import com.example.SailingEducation.R;
import com.example.SailingEducation.StaticValue;
import com.example.SailingEducation.globalClass;

public class Grade_edit extends Activity{
	/**
	 * Filled from the "text" extra; when there are no extras it stays empty, so any selection
	 * counts as a change.
	 */
	private String oldgrade="";
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
     	setContentView(R.layout.activity_grade_edit);
    	findViewById(R.id.returnbtn).setOnClickListener(new View.OnClickListener() {public void onClick(View v) { finish();overridePendingTransition (-1, -1);}});
    	final Spinner gradetext=(Spinner) findViewById(R.id.yourgrade);
    	final String strings[]={getString(R.string.grade1),getString(R.string.grade2),getString(R.string.grade3),
    			                                          getString(R.string.grade4),getString(R.string.grade5),getString(R.string.grade6)};
    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strings); 
    	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
    	gradetext.setAdapter(adapter);
     	//年级修改
    	findViewById(R.id.savebtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String inputtext=(String) gradetext.getSelectedItem();
				if(inputtext==null)return;
		        {	 
		        	if(!inputtext.equals(oldgrade)){
					   DB database=new DB();
					   // Parameter order is name, new grade, own ID, so the query only finds
					   // records other than the current user's.
					   String parm[]={StaticValue.getusername(),inputtext,StaticValue.getuserid()};
				       Cursor cursor=database.db_select("create table if not exists user(ID integer primary key,name text,grade integer,sex text,loginflag integre,active integer,fen integer default[0])",
		     	   	      "select ID from user where name=? and grade=?  and ID<>? limit 0,1", parm);
				       // A match means the name is already taken at that grade; the cursor and
				       // database are closed and the screen stays open.
				       if(cursor.moveToFirst()){
				    	  
				    	   globalClass.Messagebox(Grade_edit.this, getString(R.string.MessageTitle),inputtext+StaticValue.getusername()+" "+getString(R.string.isexits),"","", 1,"",0);
				    	   cursor.close();
				    	   database.close();
				    	   return;
				       }	
				       cursor.close();
				       
					   String[] paramd={inputtext,StaticValue.getuserid()};
					   database.db_cmd("create table if not exists user(ID integer primary key,name text,grade integer,sex text,loginflag integre,active integer,fen integer default[0])",
   	   	    		                   "update user set grade=? where  ID=?",paramd);
  					   // Keeps the in-memory grade in step with the row just updated.
  					   StaticValue.setupgrade(inputtext);
  					   database.close();
  					   Intent intent=new Intent();
  					   // Result 1 is only set after a write; saving an unchanged grade finishes
  					   // without setting a result.
  					   setResult(1, intent);
		        	}
		        }finish();
		        overridePendingTransition (-1, -1);
			}
		});
    	//提取用户信息，并显示来现
    	Bundle extras = getIntent().getExtras();
    	if (extras != null) {
    		oldgrade=extras.getString("text");
    		// getgradeNO yields a 1-based grade number as text, so subtracting 1 gives the spinner
    		// index; for example "3" selects the third entry.
    		gradetext.setSelection(Integer.parseInt(globalClass.getgradeNO(this,StaticValue.getgrade()))-1);
    	}
    }
  //---------回到工作-------------------------------------------
   	@Override
   	     public boolean onKeyDown(int keyCode, KeyEvent event) {// 捕获返回键
   	         // The back key closes the screen the same way as the return button, without saving.
   	         if (keyCode == KeyEvent.KEYCODE_BACK) {finish();overridePendingTransition (-1, -1);return true;}
   	         return super.onKeyDown(keyCode, event);
   	    }
}
