/*
 * Lets the current user rename their account. onCreate fills the field from the text extra and
 * remembers that value as oldname. Saving trims the input and refuses an empty name or one already
 * used by another account. An accepted new name is written to the user table and to StaticValue,
 * and result code 1 is set before closing. An unchanged name closes with no result set, and every
 * close suppresses the transition animation.
 */
package com.example.SailingEducation.my;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.example.SailingEducation.DB;
import com.example.SailingEducation.R;
import com.example.SailingEducation.StaticValue;
import com.example.SailingEducation.globalClass;

public class Username_edit extends Activity {
	private String oldname="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_username_edit);
		
		

	     ImageButton returnbtn=(ImageButton)findViewById(R.id.returnbtn);
	     returnbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					Username_edit.this.finish();
					Username_edit.this.overridePendingTransition(-1,-1);
					
				}
			});
	     
	     final EditText nametext=(EditText)findViewById(R.id.nametext);

		  
	     Button savebtn=(Button)findViewById(R.id.savebtn);
		 savebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View arg0) {
				
				String name=nametext.getText().toString().trim();
				// An empty or spaces-only name keeps the screen open with focus back on the field.
				if(name.equals("")) {
					nametext.requestFocus();
					return;
				}
				// The trimmed input is compared, so adding only surrounding spaces counts as
				// unchanged.
				if(!name.equals(oldname)){
					DB m_db = new DB();
					
					// Looks for another account with the same name while excluding the current
					// user's own ID, so any match means the name is taken.
					String findseql="select ID from user where name=? and ID<>? limit 0,1";
					String createtable="create table if not exists user(ID integer primary key,name text,grade integer,sex text,loginflag integre,active integer,fen integer default[0])";
					String[] str1={name,StaticValue.getuserid()};
					Cursor cursor = m_db.db_select(createtable,findseql,str1);
					if(cursor.moveToFirst())
			        {
						globalClass.Messagebox(Username_edit.this, Username_edit.this.getString(R.string.MessageTitle),name+" "+Username_edit.this.getString(R.string.isexits),"","", 1,"", 0);
				    	cursor.close();
			        	m_db.close();
			        	nametext.requestFocus();
						return;
			         }
					cursor.close();
					
					String updateSql="update user set name=? where  ID=?";
					String[] str={name,StaticValue.getuserid()};
					m_db.db_cmd(createtable, updateSql,str);
					// StaticValue's copy of the name is updated alongside the table.
					StaticValue.setupusername(nametext.getText().toString().trim());
		        	m_db.close();
		        	
		        	Intent request= new Intent();
					Username_edit.this.setResult(1, request);
				}
				
				Username_edit.this.finish();
				Username_edit.this.overridePendingTransition(-1,-1);
			}
		});
		 
		 // The extras are read after the listener is attached but before any click can happen, so
		 // oldname is set in time.
		 Bundle bd = this.getIntent().getExtras();
			if (bd != null) {
			oldname= bd.getString("text");
			nametext.setText(oldname);
			nametext.setSelection(nametext.getText().toString().length());  
			}
	
	
	}
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {

		switch(keyCode)
		{

		// Back works like the return button, closing without a result and without animation.
		case KeyEvent.KEYCODE_BACK: 

			Username_edit.this.finish();
			Username_edit.this.overridePendingTransition(-1, -1);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
