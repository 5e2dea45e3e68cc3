/*
 * Sends a free-text inquiry from a multi-line field to the server and closes once the server
 * accepts it. The submit button disables itself during a send: submit returns false for empty text
 * or no network, which re-enables it, and true after starting an httpjson request, leaving the
 * callbacks to re-enable it on refusal or failure. An accepted reply is shown in a message box
 * opened under _submitok, whose return to onActivityResult closes the screen.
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
import com.example.SailingEducation.httpjson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class Inquiry extends Activity {
    private EditText inputext;
    private Button submitbtn;

    final int _submitok=1;
    private httpjson jsontask=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inquiry);

        //==回上頁==========
        final ImageButton _backbtn=findViewById(R.id.returnbtn);
        _backbtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                exitme();
            }
        });

        inputext=findViewById(R.id.editTextTextMultiLine);

        //==送出=========
        submitbtn=findViewById(R.id.submitbtn);
        submitbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setEnabled(false);
                if(!submit()) view.setEnabled(true);
            }
        });
    }

    private boolean submit(){
        // Text is trimmed, so whitespace alone counts as empty.
        String gstr=inputext.getText().toString().trim();
        if(gstr.equals("")){
            globalClass.Messagebox(Inquiry.this,getString(R.string.MessageTitle),getString(R.string.inquirytitle),"","",
                    1,"",0);
            inputext.requestFocus();
            return false;
        }

        // A negative Scannetword result is treated as no connection.
        if(globalClass.Scannetword(Inquiry.this)<0) {
            globalClass.Messagebox(Inquiry.this, getString(R.string.MessageTitle), getString(R.string.connectionErr), "","",
                    1, "", 0);
            return false;
        }

        // LinkedHashMap keeps the fields in the order they are put.
        Map<String,String> postdata = new LinkedHashMap<>();
        postdata.put("0-action","inquiry");
        postdata.put("0-DeviceSystem","android");
        postdata.put("0-Tag","Magnifying");
        postdata.put("0-Name",Inquiry.this.getString(R.string.app_name));
        postdata.put("0-Content",gstr);

        jsontask=new httpjson(Inquiry.this.getString(R.string.app_url));
        // The handler and the parameters are both set before execute starts the request.
        jsontask.setTaskHandler(new httpjson.HttpTaskHandler() {
            @Override
            public void taskSuccessful(ArrayList<String[]> result, String responseString) {
                try {
                    if (result.size() > 0) {
                        // Row 0 carries a status in column 0, with "Y" accepted, and the message
                        // text in column 1.
                        if (result.get(0)[0].equals("Y")) {
                            globalClass.Messagebox(Inquiry.this, getString(R.string.MessageTitle), result.get(0)[1], "", "",
                                    2, "", _submitok);
                        } else {
                            // On refusal the button comes back so the user can edit and send
                            // again.
                            submitbtn.setEnabled(true);
                            globalClass.Messagebox(Inquiry.this, getString(R.string.MessageTitle), result.get(0)[1], "", "",
                                    1, "", 0);
                        }
                    }
                }catch (Exception e){}
            }

            @Override
            public void taskFailed(String ErrorMsg) {
                submitbtn.setEnabled(true);
                globalClass.Messagebox(Inquiry.this,getString(R.string.MessageTitle),getString(R.string.submitfail),"","",1,"",0);
            }
        });
        jsontask.setparam(postdata);
        jsontask.execute("inquiry_save.php");

        // True leaves the button disabled until a callback answers.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        // The accepted message, opened under _submitok, closes this screen when it returns.
        if(requestCode==_submitok){
            exitme();
        }
    }

    /**
     * Shared by the back button and the return from the accepted message.
     */
    private void exitme(){
        Inquiry.this.finish();
        Inquiry.this.overridePendingTransition(-1,-1);
    }
}
