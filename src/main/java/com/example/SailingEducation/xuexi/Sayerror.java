/*
 * Lets the user send an error report about one item, whose id and title arrive as the intent
 * extras "tiid" and "title". The submit button passes the trimmed note text, the item id and the
 * current user name to sumbiterror, which posts them to the server through httpjson and shows the
 * busy overlay until the response handler hides it. A "Y" reply closes the screen and shows the
 * server's message; any other reply keeps the screen open and shows the message with the other
 * dialog type.
 */
package com.example.SailingEducation.xuexi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.SailingEducation.R;
import com.example.SailingEducation.StaticValue;
import com.example.SailingEducation.globalClass;
import com.example.SailingEducation.httpjson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class Sayerror extends Activity {
    private httpjson jsontask=null;
	private RelativeLayout busy;
	/**
	 * Stays "0" when the intent carries no extras; if extras exist without "tiid",
	 * Bundle.getString returns null and that is what gets sent.
	 */
	String TIID = "0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sayerror);
		
		ImageButton returnbtn = (ImageButton)findViewById(R.id.returnbtn);
		returnbtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				finish();
			}
		});
		
		Button cancelbtn = (Button)findViewById(R.id.cancelbtn);
		cancelbtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				finish();
			}
		});
		
		busy = (RelativeLayout) findViewById(R.id.busy);
		busy.setVisibility(View.GONE);
		
		final EditText marktext = (EditText)findViewById(R.id.editText1);
		
		Button subiterrorbtn = (Button)findViewById(R.id.subiterrorbtn);
		subiterrorbtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				String marktxt = marktext.getText().toString().trim();
				sumbiterror(TIID,marktxt,StaticValue.getusername());
			}
		});
		
		TextView tinametext = (TextView)findViewById(R.id.tinametext);
		tinametext.setText("");
		
		Bundle extras = getIntent().getExtras();
		if (extras != null){
			TIID = extras.getString("tiid");
			tinametext.setText(extras.getString("title"));
		}
	}
	
    private void sumbiterror(String tiid,String marktxt,String men){
    	// A negative result from Scannetword means no network: the user is told and no request is
    	// built.
    	if (globalClass.Scannetword(this)<0){
    		//no network
    		globalClass.Messagebox(this, getString(R.string.MessageTitle), getString(R.string.nonetwork), "", "", 1, "", 0);
    		return;
    	}
    	busy.setVisibility(View.VISIBLE);
    	// LinkedHashMap keeps the parameters in the order they are put here.
    	Map<String,String> par = new LinkedHashMap<String,String>(); 
		par.put("0-action","sumbiterror");
		par.put("0-tiid", tiid); 
		par.put("0-marktxt",marktxt);
		par.put("0-men",men);
		jsontask = new httpjson(getString(R.string.app_url));
		jsontask.setTaskHandler(new httpjson.HttpTaskHandler() {
			@Override
			public void taskSuccessful(ArrayList<String[]> jsonAL, String strJSON) {
				try {
					// Row 0 of the reply is the status pair: [0] is the outcome flag and [1] the
					// message text shown to the user.
					if (jsonAL.size()>0){
						if (jsonAL.get(0)[0].equals("Y")){
							Sayerror.this.finish();
							globalClass.Messagebox(Sayerror.this, getString(R.string.MessageTitle), jsonAL.get(0)[1], "", "", 2,"",0);
						}else{
							globalClass.Messagebox(Sayerror.this, getString(R.string.MessageTitle), jsonAL.get(0)[1], "", "", 1, "", 0);
						}
					}
				} catch (Exception e1) {
				}
				// Runs even when the handler above threw, because the catch is empty, so the
				// overlay never stays up after a reply.
				busy.setVisibility(View.GONE);
			}
			public void taskFailed(String strJSON) {
				busy.setVisibility(View.GONE);
			}
		});
		jsontask.setparam(par);
		jsontask.execute(new String[]{"adhtml_SailingEducation.php"});		
	}
}
