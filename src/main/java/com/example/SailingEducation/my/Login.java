/*
 * Lets the user choose one of the active users stored in the local user table and makes that user
 * the logged-in one. onCreate wires the buttons and then calls getuserlist. getuserlist fills the
 * spinner and a parallel list of Info rows in the same cursor order, and preselects the current
 * user. Pressing login moves loginflag to the chosen row, copies that row's fields into
 * StaticValue and returns result 1. The return button and the back key just finish.
 */
package com.example.SailingEducation.my;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.example.SailingEducation.DB;
import com.example.SailingEducation.R;
import com.example.SailingEducation.StaticValue;

import java.util.ArrayList;

public class Login extends Activity{
	/**
	 * Index-aligned with the spinner labels, because both are filled from the same cursor pass, so
	 * a spinner position indexes straight into this list.
	 */
	private ArrayList<Info> arraylist = new ArrayList<Info>();
	private Spinner namelist;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ImageButton returnbtn = (ImageButton)findViewById(R.id.returnbtn);
		returnbtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(-1,-1);
			}
		});
		Button loginbtn = (Button)findViewById(R.id.loginbtn);
		loginbtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// switch the logged-in user only when there is more than one to choose from
				if (namelist.getAdapter() != null && namelist.getAdapter().getCount() > 1){
					int pos = namelist.getSelectedItemPosition();
					DB mDB = new DB();
					// Two updates run in order: the first clears loginflag on every other row and
					// the second sets it on the chosen row, so when both succeed only the chosen
					// user is flagged.
					String sql = "update user set loginflag=0 where id<>"+arraylist.get(pos).id;
					mDB.db_cmd("create table if not exists user(ID integer primary key,name text,grade integer,sex text,loginflag integre,active integer,fen integer default[0])",sql);
					
					sql = "update user set loginflag=1 where id="+arraylist.get(pos).id;
					mDB.db_cmd("create table if not exists user(ID integer primary key,name text,grade integer,sex text,loginflag integre,active integer,fen integer default[0])",sql);
					
					// Other screens read the current user from StaticValue, so it is updated along
					// with the table.
					StaticValue.setupuserid(arraylist.get(pos).id);
					StaticValue.setupusername(arraylist.get(pos).name);
					StaticValue.setupgrade(arraylist.get(pos).grade);
					StaticValue.setupsex(arraylist.get(pos).sex);
					
					Intent intent = new Intent();
					// Result code 1 is set only on this branch. With one user or none, the
					// activity finishes without a result and the caller sees the default
					// RESULT_CANCELED.
					Login.this.setResult(1,intent);
				}
				finish();
				overridePendingTransition(-1,-1);
			}
			
		});
		// Must be assigned before getuserlist, which sets this spinner's adapter and selection.
		namelist = (Spinner)findViewById(R.id.yourname);
		
		getuserlist();

	}
	
	private void getuserlist(){
		arraylist.clear();
		
		DB mDB = new DB();
		// Only rows with active=1 are read, sorted by grade and then by name. Each label is
		// "n、name (grade)", so a second row named Amy in grade 3 reads "2、Amy (3)".
		Cursor mCursor = mDB.db_select("create table if not exists user(ID integer primary key,name text,grade integer,sex text,loginflag integre,active integer,fen integer default[0])","select ID,name,grade,sex from user where active=1 order by grade,name");
		// On an empty result the spinner gets no adapter, and the login button's null check then
		// skips the switch.
		if(mCursor.moveToFirst()){
			String[] data = new String[mCursor.getCount()]; 
			// pos stays 0 when no row matches the current user id, so the first entry is selected.
			int pos = 0,i=0;
			while(!mCursor.isAfterLast()){
				data[i] = (i+1)+"、"+mCursor.getString(mCursor.getColumnIndex("name"))+" ("+mCursor.getString(mCursor.getColumnIndex("grade"))+")";
				Info info = new Info();
				info.id = mCursor.getString(mCursor.getColumnIndex("ID"));
				info.name = mCursor.getString(mCursor.getColumnIndex("name"));
				if(info.id.equals(StaticValue.getuserid())){
					pos = i;
				}
				info.sex = mCursor.getString(mCursor.getColumnIndex("sex"));
				info.grade = mCursor.getString(mCursor.getColumnIndex("grade"));
				arraylist.add(info);
				mCursor.moveToNext();
				i++;
			}
			ArrayAdapter<String> adapter=new ArrayAdapter<String>(Login.this,android.R.layout.simple_spinner_item ,data);  
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			namelist.setAdapter(adapter);
			namelist.setSelection(pos);
		}
		// The cursor is closed whether or not any row was found.
		mCursor.close();
		mDB.close();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled like the return button.
        if ((keyCode == KeyEvent.KEYCODE_BACK)){
            finish();
            overridePendingTransition(-1,-1);
            return true;
        }else{
        	return super.onKeyDown(keyCode, event);
        }
    }
	
	/**
	 * Holds the columns as strings. id is compared as a string with StaticValue.getuserid.
	 */
	public class Info{
	    	public String id;
	    	public String name;
	    	public String sex;
	    	public String grade;
	    }
}
