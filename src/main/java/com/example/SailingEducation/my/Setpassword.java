/*
 * Lets the user type a password twice and, once both entries match after trimming, stores the
 * trimmed value through setup.savesetupinfo under the setup.password key. An entry that is empty
 * after trimming clears the password instead. Saving shows a message box, sets result code 1 and
 * closes the activity through exitme. The return button closes it without setting a result.
 */
package com.example.SailingEducation.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.example.SailingEducation.R;
import com.example.SailingEducation.globalClass;
import com.example.SailingEducation.setup;

public class Setpassword extends Activity {
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_setpassword);

		//返回
		ImageButton returnbtn=(ImageButton)findViewById(R.id.returnbtn);
		returnbtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				exitme();
			}	
		});

		// Both fields are final so the save listener below can read them when it runs.
		final EditText passwordtext1=(EditText)findViewById(R.id.passwordtext1);
		final EditText passwordtext2=(EditText)findViewById(R.id.passwordtext2);

		//保存
		Button savebtn=(Button)findViewById(R.id.savebtn);
		savebtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				String ps1=passwordtext1.getText().toString();
				String ps2=passwordtext2.getText().toString();
				// Both entries are compared trimmed, as the password is saved trimmed below.
				if(!ps1.trim().equals(ps2.trim())){
					// On a mismatch nothing is saved and the activity stays open: a message box is
					// shown and the second field is made focusable for re-entry.
					globalClass.Messagebox(Setpassword.this,getString(R.string.MessageTitle),getString(R.string.passwordnotsame),"","",1,"",0);
					passwordtext2.setFocusable(true);
					return;
				}
				
				// Only the trimmed first entry is stored, so "  ab " and "ab" both save "ab".
				setup.savesetupinfo(ps1.trim(),setup.password);
				// Whitespace-only input counts as empty: it clears the password and shows the
				// cancel message.
				if(ps1.trim().length()>0){
					globalClass.Messagebox(Setpassword.this,getString(R.string.MessageTitle),getString(R.string.setpasswordok),"","",2,"",0);
				}else{
					globalClass.Messagebox(Setpassword.this,getString(R.string.MessageTitle),getString(R.string.cancelpassword),"","",2,"",0);
				}
				
				// Result code 1 tells the caller that a save happened, whether the password was
				// set or cleared.
				Intent intent = new Intent();
				setResult(1, intent);	
				exitme();
			}	
		});

	}
    
	/**
	 * The return button and the end of a successful save both close the activity through this
	 * method.
	 */
	private void exitme(){
		this.finish();
		this.overridePendingTransition(-1, -1);
	}    

}
