/*
 * Creates a new user row in the local user table from a typed name and a grade chosen from six
 * fixed labels. Checking the agreement box enables the create button. Pressing it rejects an empty
 * name or an existing name and grade pair, then inserts the row with active=1. The new row also
 * gets loginflag=1 when no active user is logged in yet. On success the activity returns result 1.
 * Optional extras set the title and decide whether the agreement section is shown.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.SailingEducation.DB;
import com.example.SailingEducation.R;
import com.example.SailingEducation.Web;
import com.example.SailingEducation.globalClass;

public class Login_new extends Activity{
	private TextView titletext;
	/**
	 * Hidden in onCreate unless the showagreement extra ends with "y".
	 */
	RelativeLayout agreementlayout;
	/**
	 * A field rather than a local because the checkbox listener, registered before it is assigned,
	 * refers to it. The assignment still happens inside onCreate, before any toggle can fire.
	 */
	Button creatbtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_new);
		ImageButton returnbtn = (ImageButton)findViewById(R.id.returnbtn);
		returnbtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(-1,-1);
			}
		});
		agreementlayout = (RelativeLayout)findViewById(R.id.layout3);
		titletext = (TextView)findViewById(R.id.titletext);
		
		final Spinner gradetext = (Spinner)findViewById(R.id.yourgrade);
		// The selected label string itself is stored as the grade, so both the duplicate check and
		// the insert use this localized text.
		String[] strgrade = new String[]{
				getString(R.string.grade1),
				getString(R.string.grade2),
				getString(R.string.grade3),
				getString(R.string.grade4),
				getString(R.string.grade5),
				getString(R.string.grade6)
		};
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,strgrade);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		gradetext.setAdapter(adapter1);
		
		Button agreementbtn = (Button)findViewById(R.id.agreementbtn);
		agreementbtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// The page address is the app_url resource plus a fixed path and query, and it is
				// passed to Web as the "url" extra.
				String url = getString(R.string.app_url)+"APP/apphtml.php?action=showhtml&vid=2240&fontsize=14";
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("url",url);
				intent.setClass(Login_new.this, Web.class);
				startActivity(intent);
			}
			
		});
		CheckBox cb = (CheckBox)findViewById(R.id.checkBox1);
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// the create button is only usable once the agreement is accepted
				if(arg1){
					creatbtn.setEnabled(true);
					creatbtn.setBackgroundColor(getResources().getColor(R.color.green));
				}else{
					creatbtn.setEnabled(false);
					creatbtn.setBackgroundColor(getResources().getColor(R.color.ccc));
				}
			}
			
		});
		
		final EditText nametext = (EditText)findViewById(R.id.nametext);
		creatbtn = (Button)findViewById(R.id.creatbtn);
		creatbtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Trimming makes a name of only spaces count as empty, so it is rejected with
				// focus returned to the field.
				String name = nametext.getText().toString().trim();
				String grade = (String) gradetext.getSelectedItem();
				
				if(name.equals("")){
					nametext.requestFocus();
					return;
				}
				DB mDB = new DB();
				// Bound arguments are used, and limit 0,1 is enough because only the existence of
				// a row matters.
				String sql = "select ID from user where name=? and grade=? limit 0,1";
				String[] value1 = new String[2];
				value1[0] = name;
				value1[1] = grade;
				Cursor mCursor = mDB.db_select("create table if not exists user(ID integer primary key,name text,grade integer,sex text,loginflag integre,active integer,fen integer default[0])",sql,value1);
				if(mCursor.moveToFirst()){
					// The message shows the grade directly followed by the name.
					globalClass.Messagebox(Login_new.this, getString(R.string.MessageTitle), grade+name+" "+getString(R.string.isexits), "", "", 1, "", 0);
					// Both are closed here because this path returns before the shared cleanup.
					mCursor.close();
					mDB.close();
					nametext.requestFocus();
					return;
				}
				mCursor.close();
				// the new user becomes the logged-in one only if nobody is logged in yet
				sql = "select ID from user where loginflag=1 and active=1 limit 0,1";
				mCursor = mDB.db_select("create table if not exists user(ID integer primary key,name text,grade integer,sex text,loginflag integre,active integer,fen integer default[0])",sql);
				// Becomes true when some active user already has loginflag=1. In that case the new
				// user is added without taking over the login.
				boolean lflag = false;
				if(mCursor.moveToFirst())lflag = true;
				mCursor.close();
				if(lflag){
					// This insert leaves loginflag unset, so the current logged-in user stays
					// flagged.
					sql = "insert into  user (name,grade,active) values(?,?,?)";
				}else{
					sql = "insert into  user (name,grade,loginflag,active) values(?,?,1,?)";
				}
				String[] value = new String[3];
				value[0] = name;
				value[1] = grade;
				// active is passed as the string "1" because every bound value here is a string.
				value[2] = "1";
				mDB.db_cmd("create table if not exists user(ID integer primary key,name text,grade integer,sex text,loginflag integre,active integer,fen integer default[0])",sql,value);
				mDB.close();

				
				Intent intent = new Intent();
				// Result code 1 tells the caller that a user was created.
				Login_new.this.setResult(1,intent);
				finish();
				overridePendingTransition(-1,-1);
			}
			
		});

		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			// The title extra is optional. Without it, the layout's title text stays.
			if(bundle.getString("title") != null)titletext.setText(bundle.getString("title"));
			// With extras present, a value such as "y" keeps the agreement section and any value
			// not ending in "y" hides it. With no extras at all, the section stays visible.
			if(!bundle.getString("showagreement").endsWith("y"))agreementlayout.setVisibility(View.GONE);
		}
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
	
}
