/*
 * Checks an entered password against the one stored through setup and reports success to its
 * caller with result code 1. The autogetpsw flag, saved as "Y" or "N" from the check box only
 * after a successful match, decides whether the stored password is filled in when the screen
 * opens.
 */
package com.example.SailingEducation.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;

import com.example.SailingEducation.R;
import com.example.SailingEducation.globalClass;
import com.example.SailingEducation.setup;

public class Password extends Activity {
	
	private CheckBox checkbox1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password);
		final ImageButton returnbtn = (ImageButton) findViewById(R.id.returnbtn);
		returnbtn.setOnClickListener(new View.OnClickListener ()	{
			@Override
			public void onClick(View v) {
				exitme();
	        }


		 });


		final EditText  passwordtext1 = (EditText ) findViewById(R.id.passwordtext1);
		
		checkbox1 = (CheckBox) findViewById(R.id.checkBox1);
		
		if (setup.getsetupinfo(setup.autogetpsw).equals("Y")) {
			checkbox1.setChecked(true);
			passwordtext1.setText(setup.getsetupinfo(setup.password));
		}
		Button savebtn = (Button) findViewById(R.id.savebtn);
		savebtn.setOnClickListener(new View.OnClickListener ()	{
			@Override
			public void onClick(View v) {
				String password = passwordtext1.getText().toString();
				// Blank or all-space input is refused, but the match below uses the untrimmed
				// text, so " abc" does not equal "abc".
				if (password.trim().length() == 0) {
					globalClass.Messagebox(Password.this,getString(R.string.MessageTitle),getString(R.string.needpassword), "", "", 1, "", 0);
					passwordtext1.setFocusable(true);
					return;
				}
				if (!password.equals(setup.getsetupinfo(setup.password) )) {
					globalClass.Messagebox(Password.this,getString(R.string.MessageTitle),getString(R.string.passworderror), "", "", 1, "", 0);
					passwordtext1.setFocusable(true);
					return;
				}
				setup.savesetupinfo(checkbox1.isChecked() ? "Y" : "N",setup.autogetpsw);
				Intent intent = new Intent();
				// Result code 1 with an empty intent; leaving by the return button sets no result,
				// so the caller gets RESULT_CANCELED and null data.
				Password.this.setResult(1, intent);
				exitme();
	        }


		 });
		
		
	}
	
	private void exitme() {
		finish();
		overridePendingTransition(-1, -1);
	}
	
}
