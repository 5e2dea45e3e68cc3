/*
 * Runs a question-practice screen. It loads a list of question ids, then fetches and shows one
 * question at a time, grades the learner's answer on the device and records the outcome in local
 * tables. The dotype extra picks where the list comes from: a server list per unit with saved
 * progress (0 and 6), locally stored wrong answers (1), a single question (2 and 5), the local
 * dingzhi table (3), or a chain of units built from server pages and zonghevid rows (4). The list
 * lives in arraylist, the shown question in timuinfo, and the position in CURRINDEX, OFFSET and
 * TIINDEX; the next button advances these and getrs turns them into the next fetch. Server calls
 * send a LinkedHashMap of "0-"-prefixed fields through httpjson and report back on handler
 * callbacks. comit grades the answer and writes zuoguoti, zuoguotidetail and zonghevid, and
 * exitthis saves progress before closing.
 */
package com.example.SailingEducation.xuexi;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.SailingEducation.Bitimageform;
import com.example.SailingEducation.DB;
import com.example.SailingEducation.Draft;
import com.example.SailingEducation.R;
import com.example.SailingEducation.StaticValue;
import com.example.SailingEducation.downloadimage;
import com.example.SailingEducation.globalClass;
import com.example.SailingEducation.httpjson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

public class Xuexinow extends Activity{
	private ImageButton cleartxtbtn,nextbtn,morebutton,draftbtn;
	private TextView navigationTitle,noworknettext;
	private Button retdobtn, comitbtn,sitecountbtn ;
	private Button  subimerrbtn;
	private RelativeLayout messageboxlayout;
	private TextView messagetitletext;
	private ImageView goodimage,goodimage1;
	private EditText sitecontenttext,anwsertext;

	private ProgressBar loading,busy ;
	private RelativeLayout fenlayout,buttomlayout,teachersitelayout,sitelayout;
 	/**
 	 * Ids of the questions in the current round, in shuffled order, indexed by CURRINDEX. Entries
 	 * come from a server batch, the saved tiidlist, or local table rows, and the list is cleared
 	 * whenever a new batch is loaded.
 	 */
 	private ArrayList<Info> arraylist = new ArrayList<Info>();
	/**
	 * Holds the question on screen as its only element: getxuexirs clears it before adding, and
	 * every reader uses element 0.
	 */
	private ArrayList<Tiinfo> timuinfo = new ArrayList<Tiinfo>();
	private  httpjson jsontask = null ;
	private  downloadimage taskimage = null ;
	private  RelativeLayout answerlayout1,answerlayout2,answerlayout3;
	private RadioGroup radiogroup1;
	private RadioButton radio1,radio2,radio3,radio4  ;
	private CheckBox checkbox1,checkbox2,checkbox3,checkbox4;
	private  DB database = null ;
	/**
	 * Both are read from the extras with "" appended, so neither is a null reference; VID is also
	 * replaced as mode 4 moves from unit to unit.
	 */
	private String AC,VID;
	private TextView titletext,teachertext,anwsertype,rightkeytext,fentext,fenaddtext;
	/**
	 * CURRINDEX indexes arraylist, OFFSET + 1 is the question number shown in the label, and
	 * TIINDEX is the offset sent to the server for a new batch. The next button raises all three
	 * by one; a new batch resets CURRINDEX to 0 but keeps OFFSET, so numbering continues across
	 * batches.
	 */
	private int CURRINDEX = 0 , OFFSET = 0, TIINDEX = 0;
	/**
	 * Mode from the dotype extra; getrs, getxuexirs, comit and exitthis branch on it to choose the
	 * source, which buttons show and what is saved.
	 */
	private int dotype;
	private ImageView tiimageview,okimg;
	/**
	 * position is returned to the caller as position + 1 in modes 1 and 2. continuityok and
	 * continuityerr count right and wrong answers in a row, and each one resets the other. TINUMS
	 * is the total the server reports for the unit.
	 */
	private int position,continuityok,continuityerr, TINUMS = 0;
 	/**
 	 * True when the source has questions beyond the loaded batch; together with CURRINDEX it
 	 * decides whether the next button shows after an answer.
 	 */
 	private boolean havemore = false;
	/**
	 * doti becomes true once a non-preview answer is recorded, and resetdo after a redo; exitthis
	 * saves progress only when one of them is set.
	 */
	private boolean doti =false, resetdo = false;
	/**
	 * When true, the server is asked with ispreview=Y, and comit grades without recording anything
	 * or showing the bottom bar.
	 */
	private boolean preview = false;
	/**
	 * Mode 4 only: the queue of units to work through. currvidindex is the next unit to take,
	 * vidpage is the server page of units last requested, and havemorevid records whether the
	 * server reported more pages.
	 */
	private ArrayList<Infovid> tividlist = new ArrayList<Infovid>();
	private int currvidindex = 0;
	private int vidpage = 0;
	private boolean havemorevid = false;
	private Random rnd = new Random();
	/**
	 * Tick counter for the blinking message box; comit sets it to 0 before each possible blink
	 * run.
	 */
	private int ledmum = 0; 

	/**
	 * _retdobtn and _combit are the codes passed as the last argument to globalClass.Messagebox for
	 * the redo and confirm boxes, and onActivityResult acts on them as result codes. _sayerrorbtn
	 * and _dosametitype are the request codes for Sayerror and Sametilist.
	 */
	final int _retdobtn 	=2;
	final int _sayerrorbtn	=3;
	final int _combit   	=4;
	final int _dosametitype	=5;
	/**
	 * Score earned during this visit, shown in fentext. It starts at 0 each time the screen is
	 * created, while the stored user total is raised in the user table.
	 */
	int fen = 0;

	/**
	 * Question id from the extras, which modes 2 and 5 load directly.
	 */
	String tiid;
	/**
	 * Binds every view and its listener, clears both lists, then reads the extras to pick the
	 * mode. resetview runs before the mode switch so the first load starts from a blank question
	 * area. Without extras nothing is fetched and the screen stays empty.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xuexinow);
		arraylist.clear();
		tividlist.clear();
 
		ImageButton btn = (ImageButton) findViewById(R.id.returnbtn);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				exitthis();
			}
		});
		draftbtn = (ImageButton) findViewById(R.id.draftbtn);
		// Hidden at start; resetview shows it for each new question and comit hides it again once
		// the answer is in.
		draftbtn.setVisibility(View.GONE);
		
		draftbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				Intent openActivity = new Intent();
				openActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) ;
				openActivity.setClass( Xuexinow.this ,Draft.class);
				startActivity(openActivity);
			}
		});
		morebutton = (ImageButton) findViewById(R.id.morebutton);
		// Shown only when checksamexuexi gets a Y reply after the last question in mode 0 or 6;
		// its result returns with request code _dosametitype.
		morebutton.setVisibility(View.INVISIBLE);
		
		morebutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				Intent openActivity = new Intent();
				openActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) ;
				openActivity.putExtra("AC", AC);
				openActivity.putExtra("vid", VID);
				openActivity.setClass( Xuexinow.this ,Sametilist.class);
				startActivityForResult(openActivity,_dosametitype);
			}
		});
		subimerrbtn = (Button) findViewById(R.id.subimerrbtn);
 
		subimerrbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				Intent openActivity = new Intent();
				openActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) ;
				// The button is shown only by comit, after a question was loaded into timuinfo.
				openActivity.putExtra("tiid", timuinfo.get(0).tiid);	
				openActivity.putExtra("title", timuinfo.get(0).title);
				
				openActivity.setClass( Xuexinow.this,Sayerror.class);
				startActivityForResult(openActivity,_sayerrorbtn);
			}
		});
 
		navigationTitle = (TextView) findViewById(R.id.navigationTitle);

		messageboxlayout = (RelativeLayout) findViewById(R.id.messageboxlayout);
		messagetitletext = (TextView) findViewById(R.id.messagetitletext);
		goodimage = (ImageView) findViewById(R.id.goodimage);
		goodimage1 = (ImageView) findViewById(R.id.goodimage1);
		// timer swaps the visibility of the two images to make the box blink.
		goodimage1.setVisibility(View.GONE);
		btn = (ImageButton) findViewById(R.id.closemessage);			
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				messageboxlayout.setVisibility(View.GONE);
			}
		});	
 
		sitelayout = (RelativeLayout) findViewById(R.id.sitelayout);
		// The comment box appears only after a right answer in comit, and hides on each load and
		// after a comment is sent.
		sitelayout.setVisibility(View.GONE);
		
		noworknettext = (TextView) findViewById(R.id.noworknettext);
		noworknettext.setVisibility(View.GONE);
	    noworknettext.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {	
				// Only load failures that can be retried set a tag. Clearing it before getrs means
				// a second tap does nothing until the next failure sets it again.
				if (v.getTag()==null) return ;
				v.setTag(null);
				getrs();
	        }
	    });

		busy = (ProgressBar) findViewById(R.id.progressBar1);
		busy.setVisibility(View.GONE);

		loading = (ProgressBar) findViewById(R.id.progressBar2);
		loading.setVisibility(View.GONE);

		tiimageview = (ImageView) findViewById(R.id.tiimageView1);		
		tiimageview.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				Intent openActivity1 = new Intent();
				openActivity1.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) ;
				// Passes the cache directory joined with the image path from the server, the same
				// directory loadimages downloads into.
				openActivity1.putExtra("imageslist", StaticValue.getcachedir() + timuinfo.get(0).image);
				openActivity1.setClass(Xuexinow.this, Bitimageform.class);
				startActivity(openActivity1);
			}
		});
		
		((RelativeLayout) findViewById(R.id.answerlayout)).setVisibility(View.VISIBLE);
		
		answerlayout1 = (RelativeLayout)findViewById(R.id.answerlayout1);
		answerlayout2 = (RelativeLayout)findViewById(R.id.answerlayout2);
		answerlayout3 = (RelativeLayout)findViewById(R.id.answerlayout3);
		
		radiogroup1 = (RadioGroup)findViewById(R.id.radioGroup1);
		radiogroup1.clearCheck();
		radio1 = (RadioButton)findViewById(R.id.radio0);
		radio2 = (RadioButton)findViewById(R.id.radio1);
		radio3 = (RadioButton)findViewById(R.id.radio2);
		radio4 = (RadioButton)findViewById(R.id.radio3);
		
		checkbox1 = (CheckBox)findViewById(R.id.checkBox1);
		checkbox2 = (CheckBox)findViewById(R.id.checkBox2);
		checkbox3 = (CheckBox)findViewById(R.id.checkBox3);
		checkbox4 = (CheckBox)findViewById(R.id.checkBox4);
		
		
		teachersitelayout = (RelativeLayout)findViewById(R.id.teachersitelayout);
		teachersitelayout.setVisibility(View.GONE);
		okimg = (ImageView) findViewById(R.id.imageView1);
		okimg.setVisibility(View.GONE);
		titletext = (TextView) findViewById(R.id.textView1);
		titletext.setText("");
		teachertext = (TextView) findViewById(R.id.textView3);
		
		fenlayout = (RelativeLayout) findViewById(R.id. fenlayout);
		fenlayout.setVisibility(View.GONE);
		fentext = (TextView) findViewById(R.id.fentext);
		
		
		fenaddtext = (TextView) findViewById(R.id.textView5);
		fenaddtext.setText("");
		
		anwsertext = (EditText)findViewById(R.id.editText1);
		anwsertext.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void afterTextChanged(Editable s) {
				// cleartxtbtn is assigned a few lines below; this callback first runs when
				// resetview clears the text, after that assignment.
				cleartxtbtn.setVisibility(anwsertext.getText().length()>0 ? View.VISIBLE:View.GONE);
			}
		});
		
		cleartxtbtn = (ImageButton)findViewById(R.id.cleartxtbtn);
		cleartxtbtn.setVisibility(View.GONE);
		cleartxtbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				anwsertext.setText("");
			}
		});
		 
		rightkeytext = (TextView) findViewById(R.id.rightkeytext);
		rightkeytext.setVisibility(View.GONE);		
		
		anwsertype = (TextView) findViewById(R.id.textView2);
		anwsertype.setText("");
		
		
		// Confirmation prompts; one is picked at random when the submit button asks for
		// confirmation.
		final String[] answerti={"想清楚了吗？","确定是这个答案吗？","真的是这个回答吗？","确定了吗？","不用再想想吗？"};

		comitbtn = (Button) findViewById(R.id.button1);

		comitbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				// Returns silently until the visible answer area has a choice or non-blank text;
				// for the text case it also focuses the field.
				if (answerlayout2.getVisibility()==View.VISIBLE) {
					if (!radio1.isChecked() && !radio2.isChecked() && !radio3.isChecked() && !radio4.isChecked())  
						return ;
				} else if (answerlayout3.getVisibility()==View.VISIBLE) {
					if (!checkbox1.isChecked() && !checkbox2.isChecked() && !checkbox3.isChecked() && !checkbox4.isChecked())  
						return ;
				} else if (anwsertext.getText().toString().trim().equals("")) {
					anwsertext.requestFocus();
					return ;
				}
				// now and then ask for a confirmation before checking the answer
				if(rnd.nextInt(4)==3){
					int msgindex = rnd.nextInt(answerti.length);
					// nextInt(4) equals 3 for about one submission in four. When the user
					// confirms, the box returns _combit as the result code, and onActivityResult
					// then calls comit.
					globalClass.Messagebox( Xuexinow.this, getString(R.string.isok), answerti[msgindex],getString(R.string.yes), getString(R.string.configagain), 0 ,"", _combit);
				} else {
					comit();
				}
				// Runs right after the branch above, even while the confirmation box is still
				// open. In mode 4 outside preview, it keeps the next button visible while another
				// unit is queued or more pages exist, so getrs can move on to another unit.
				if (!preview && dotype==4 && (havemorevid || (currvidindex < tividlist.size()) )) {
					nextbtn.setVisibility(View.VISIBLE);
					morebutton.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		buttomlayout = (RelativeLayout) findViewById(R.id.buttomlayout);
		buttomlayout.setVisibility(View.GONE);
		nextbtn = (ImageButton)findViewById(R.id.nextbtn);
		nextbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				// resetview must come before getrs so the old question is cleared before the new
				// one is filled in; the counters move first because getrs reads them.
				CURRINDEX ++;
				OFFSET	++;
				TIINDEX ++;	
				resetview();
				getrs();
			}
		});
		
		retdobtn= (Button)findViewById(R.id.retdobtn);
		retdobtn.setVisibility(View.GONE);

		retdobtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				// A yes in this box reaches onActivityResult with result code _retdobtn.
				globalClass.Messagebox( Xuexinow.this, getString(R.string.MessageTitle),getString(R.string.retdo), getString(R.string.yes), getString(R.string.no), 0 ,"" , _retdobtn);
			}
		});
		sitecountbtn = (Button) findViewById(R.id.sitecountbtn);		
		sitecountbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				Intent openActivity1 = new Intent();
				openActivity1.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) ; 
				// Sends the current question id under the key vid.
				openActivity1.putExtra("vid", timuinfo.get(0).tiid);
				openActivity1.setClass(Xuexinow.this, Xuexisite.class);
				startActivity(openActivity1);
			}
		});
		
		sitecontenttext =(EditText) findViewById(R.id.sitecontenttext) ;
		Button sendsitebtn = (Button) findViewById(R.id.sendsitebtn);			
		sendsitebtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				if (sitecontenttext.getText().toString().trim().equals("")) {
					sitecontenttext.requestFocus();
					return;
				}
				// Posts the trimmed comment for the question now shown.
				sendsite(timuinfo.get(0).tiid,sitecontenttext.getText().toString().trim());	
			}
		});	

		resetview();
		database = new DB() ;
		Bundle extras = getIntent().getExtras();
		if(extras !=null)
		{
			// Concatenation turns a missing extra into the text "null" rather than a null
			// reference, so the equals checks below cannot throw.
			AC = extras.getString("AC")+"";
			// shuxue gets a decimal number keypad and yingyi a multi-line field; any other value
			// keeps the input type from the layout.
			if (AC.equals("shuxue"))
				anwsertext.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_NORMAL| InputType.TYPE_NUMBER_FLAG_DECIMAL);  
			else if (AC.equals("yingyi")) {
				anwsertext.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
				anwsertext.setSingleLine(false);
			} 
			VID = extras.getString("vid")+"";
			position = extras.getInt("position");
			tiid = extras.getString("tiid");
			navigationTitle.setText(extras.getString("title"));
			dotype = extras.getInt("dotype");
			// The counters start at zero here; in modes 0 and 6, getticurindex may replace them
			// with saved values.
			TIINDEX = CURRINDEX = OFFSET	= 0;						
			switch (dotype){
			// getticurindex runs first so the saved counters and id list are in place.
			// getxuexirslist then reuses that list without a request when CURRINDEX still falls
			// inside it. getxuexirsnums only adds the unit total to the title and sets havemore.
			case 0: case 6:
				getticurindex(StaticValue.getuserid(),VID);
				getxuexirsnums( VID) ;
				getxuexirslist( VID, AC,CURRINDEX,OFFSET,TIINDEX);
				break;
			case 1:
				// Mode 1 reads its list from zuoguoti and starts at index 0.
				geterrortilistfromdb(AC,StaticValue.getuserid(),VID,0,OFFSET);
				break ;
			case 2:
				preview = extras.getBoolean("preview");
				getxuexirs(tiid,"",preview);
				break ;
			case 3:
				// The title gets the total dingzhi count. OFFSET starts at the number already
				// marked done, so with 5 of 12 done the first remaining question is labelled 6.
				long ldz = getdingzhinums(AC, StaticValue.getuserid());
				navigationTitle.setText(navigationTitle.getText().toString()+ ","+getString(R.string.string0) + String.valueOf(ldz)+getString(R.string.string1));
				OFFSET = getdingzhiticurindex(StaticValue.getuserid(),AC);				
				getdingzhilist(AC, StaticValue.getuserid(), CURRINDEX ,OFFSET);
				break ;
			case 4:
				// Mode 4 starts with an empty unit queue, which getzongheti fills from zonghevid
				// and then from the server.
				currvidindex = 0;
				tividlist.clear();
				getzongheti(AC, StaticValue.getuserid());
				break;
			case 5:
				// Mode 5 forces preview whatever the extras say, and getxuexirs hides the submit
				// button for it.
				preview = true;
				getxuexirs(tiid,"",preview);
				break ;
			}
		}
	}
	
	/**
	 * Routes the next load by dotype after the counters have moved; modes 0 and 6 fall through to
	 * the default branch. For modes 1 and 3 and the default, the list method decides whether to
	 * use the cached list or load a new batch.
	 */
	private void getrs(){
		switch (dotype) {
		case 4:
			// In mode 4 a unit ends after ten right answers in a row or when its list runs out.
			// The next queued unit is taken; if the queue is used up but the server has more
			// pages, the next page is requested and getxuexilist opens a unit. With neither,
			// nothing loads.
			if (continuityok >=10 || CURRINDEX > arraylist.size() -1 ) {
				continuityok =0;
				if (currvidindex < tividlist.size()) {
					// CURRINDEX and TIINDEX restart for the new unit while OFFSET keeps counting,
					// so question numbers run on across units.
					TIINDEX = CURRINDEX = 0;
					arraylist.clear();
					navigationTitle.setText(tividlist.get(currvidindex).title);
					VID = tividlist.get(currvidindex++).id;
				} else if (havemorevid) {
					TIINDEX = CURRINDEX = 0;
					arraylist.clear();
					vidpage ++;
					getxuexilist(AC,globalClass.getgradeNO(this,StaticValue.getgrade()),vidpage);
					return ;
				}else return ;
			}
			getxuexirslist( VID, AC,CURRINDEX,OFFSET,TIINDEX);
			break;
		case 1:
			geterrortilistfromdb(AC,StaticValue.getuserid(),VID,CURRINDEX,OFFSET);
			break ;
		case 2: case 5:
			getxuexirs(tiid,"",preview);
			break ;
		case 3: 
			getdingzhilist(AC, StaticValue.getuserid(), CURRINDEX ,OFFSET);
			break ;
		default :
			getxuexirslist( VID, AC,CURRINDEX,OFFSET,TIINDEX);
			break ;
		}		
	}
	
	
	/**
	 * Returns every answer widget to an empty, unchecked, white-text state and hides the result
	 * views, so the next question starts blank. It also shows the draft button and hides the more
	 * button; comit later reverses both.
	 */
	private void resetview(){
		tiimageview.setVisibility(View.GONE);
		anwsertext.setText("");
		anwsertype.setText("");
		titletext.setText("");	
		sitecountbtn.setVisibility(View.GONE);
		rightkeytext.setVisibility(View.GONE);
		okimg.setVisibility(View.GONE);
		sitelayout.setVisibility(View.GONE);
		teachersitelayout.setVisibility(View.GONE);
		fenlayout.setVisibility(View.GONE);
		anwsertext.setEnabled(true);		
		comitbtn.setVisibility(View.GONE);
		buttomlayout.setVisibility(View.GONE);		 
		answerlayout1.setVisibility(View.GONE);
		answerlayout2.setVisibility(View.GONE);
		answerlayout3.setVisibility(View.GONE);
		radio1.setChecked(false);	radio2.setChecked(false);radio3.setChecked(false);radio4.setChecked(false);	
		radio1.setTextColor(Color.WHITE);radio2.setTextColor(Color.WHITE);radio3.setTextColor(Color.WHITE);radio4.setTextColor(Color.WHITE);		
		checkbox1.setChecked(false);checkbox2.setChecked(false);checkbox3.setChecked(false);checkbox4.setChecked(false);
		checkbox1.setTextColor(Color.WHITE);checkbox2.setTextColor(Color.WHITE);checkbox3.setTextColor(Color.WHITE);checkbox4.setTextColor(Color.WHITE);
				
		subimerrbtn.setVisibility(View.GONE);
		radiogroup1.clearCheck();
		messageboxlayout.setVisibility(View.GONE);
		draftbtn.setVisibility(View.VISIBLE);
		fenaddtext.setText("");		
		sitecontenttext.setText("");
		morebutton.setVisibility(View.GONE);

	}
	
	/**
	 * Shows the question at currindex when the cached list reaches that far. Otherwise it requests
	 * the next batch from the server at tiindex, shuffles it into arraylist and shows its first
	 * entry. Because the batch replaces the list, CURRINDEX is set back to 0 here.
	 */
	private void getxuexirslist(final  String vid,final  String ac ,final int currindex,final int offset,final int tiindex){
		if (currindex <arraylist.size()) {
			getxuexirs(arraylist.get(currindex).tiid,String.valueOf(offset+1),preview);
			return;
		}
		sitelayout.setVisibility(View.GONE);
		// A negative Scannetword result is handled as offline, and the tag makes the message
		// tappable for a retry.
		if (globalClass.Scannetword(this)<0){
			noworknettext.setText(getString(R.string.loadfail));
			noworknettext.setVisibility(View.VISIBLE);
			noworknettext.setTag("1");
			busy.setVisibility(View.GONE);
			return ;
		}
		busy.setVisibility(View.VISIBLE);
		CURRINDEX = 0;
		arraylist.clear();
		noworknettext.setVisibility(View.GONE);
		
		Map <String , String> httpPostValues = new LinkedHashMap<String , String>();
		httpPostValues.put(  "0-action","getxuexirslist"); 
		httpPostValues.put(  "0-AC", ac); 
		httpPostValues.put( "0-vid",vid); 
		httpPostValues.put( "0-offset",String.valueOf(tiindex)); 
		
		jsontask = new httpjson(getString(R.string.app_url));
		jsontask.setTaskHandler(
				new httpjson.HttpTaskHandler(){
					public void taskSuccessful( ArrayList<String[]> result ,String res){
						// Row 0 holds the status and the more flag, and each following row's first
						// column is a question id.
						try {
							if (result.size()>0) {
								if (result.get(0)[0].equals("Y") ){
									int msize	=0;	
									msize	= arraylist.size();
									for(int i=1;i<result.size();i++)
									{
										Info info = new Info();
										info.id	= result.get(i)[0];
										info.tiid	= info.id ;
										// msize is read after the clear, so it is 0, and each
										// later id goes to rnd.nextInt(size), an index before an
										// existing entry. With [A, B] the third id lands at 0 or
										// 1, never at the end, so the clamp below never fires in
										// this method.
										if (arraylist.size() == 0){
											arraylist.add(info) ;
										} else {
											// insert at a random position to shuffle the list
											int randomrank = msize + rnd.nextInt(arraylist.size()) ;
											if (randomrank > arraylist.size())
											{
												randomrank = arraylist.size();
											}
											arraylist.add(randomrank,info) ;
										}
									}
									// Only the text "1" in row 0 sets havemore; anything else
									// clears it.
									havemore = result.get(0)[1].equals("1")? true: false ;
									if (arraylist.size() > 0) {
										getxuexirs(arraylist.get(0).tiid,String.valueOf(offset+1),preview);
									} else {
										noworknettext.setText(getString(R.string.dofinish));
										noworknettext.setVisibility(View.VISIBLE);
										retdobtn.setVisibility(View.VISIBLE);
									}
								} else if (result.get(0)[0].equals("K") ){ 
									noworknettext.setText(getString(R.string.string13));
									noworknettext.setVisibility(View.VISIBLE);
								} else if (result.get(0)[0].equals("N") ){ 
									noworknettext.setText(getString(R.string.string12));
									noworknettext.setVisibility(View.VISIBLE);
								}
							} 
						} catch (Exception err){
						}
						// Runs even when parsing threw, so the spinner is hidden after every
						// reply.
						busy.setVisibility(View.GONE);
					}
 					// A failed request leaves the list as it was and tags the notice for a
 					// tap-to-retry.
 					public void taskFailed(String res){
						noworknettext.setText(getString(R.string.loadfail));
						noworknettext.setVisibility(View.VISIBLE);
						noworknettext.setTag("1");
						busy.setVisibility(View.GONE);
					}
				});
		jsontask.setparam(httpPostValues);					
		jsontask.execute(new String[] { "adhtml_SailingEducation.php"}); 
	}
	
	 
	/**
	 * Asks the server for the unit's question total and stores it in TINUMS. It sets havemore by
	 * comparing that total with the ids already in arraylist and appends the total to the title.
	 * It changes no question state, and a failure only hides the spinner.
	 */
	private void getxuexirsnums(final  String vid ) {
		if (globalClass.Scannetword(this)<0){
			noworknettext.setText(getString(R.string.nonetwork));
			noworknettext.setVisibility(View.VISIBLE);
			busy.setVisibility(View.GONE);
			return ;
		}
		busy.setVisibility(View.VISIBLE);
		Map <String , String> httpPostValues = new LinkedHashMap<String , String>();
		httpPostValues.put(  "0-action","getxuexirsnums"); 
		httpPostValues.put( "0-vid",vid);
		jsontask = new httpjson(getString(R.string.app_url));
		jsontask.setTaskHandler(
				new httpjson.HttpTaskHandler(){
					public void taskSuccessful( ArrayList<String[]> result ,String res){
						try {
							if (result.size()>0) {
								if (result.get(0)[0].equals("Y") ){
									TINUMS = Integer.parseInt(result.get(0)[1]);
									havemore =TINUMS >arraylist.size()?true: false ;
									navigationTitle.setText(navigationTitle.getText().toString()+ ","+getString(R.string.string0) + String.valueOf(TINUMS)+getString(R.string.string1));
								} 
							} 
						} catch (Exception err){
						}
						busy.setVisibility(View.GONE);
					}
 					public void taskFailed(String res){
						busy.setVisibility(View.GONE);
					}
				});
		jsontask.setparam(httpPostValues);					
		jsontask.execute(new String[] { "adhtml_SailingEducation.php"}); 
	}
	/**
	 * Fetches one question and fills the screen for its answer type. offset is the label number as
	 * text; an empty string, used by modes 2 and 5, leaves the type label blank. Choice options
	 * are reordered at random here, and timuinfo is replaced by the new question.
	 */
	private void getxuexirs(final  String id ,final  String offset,final boolean preview) {
		sitelayout.setVisibility(View.GONE);
		if (globalClass.Scannetword(this)<0){
			noworknettext.setText(getString(R.string.loadfail));
			noworknettext.setVisibility(View.VISIBLE);
			noworknettext.setTag("1");
			busy.setVisibility(View.GONE);
			return ;
		}
		busy.setVisibility(View.VISIBLE);
		noworknettext.setVisibility(View.GONE);
		Map <String , String> httpPostValues = new LinkedHashMap<String , String>();
		httpPostValues.put(  "0-action","getxuexirs"); 
		httpPostValues.put( "0-id",id); 
		httpPostValues.put( "0-ispreview",preview==true? "Y":"N"); 
		jsontask = new httpjson(getString(R.string.app_url));
		jsontask.setTaskHandler(
				new httpjson.HttpTaskHandler(){
					public void taskSuccessful( ArrayList<String[]> result ,String res){
						try {
							if (result.size()>0) {
								if (result.get(0)[0].equals("Y") ){
									Tiinfo tinfo = new Tiinfo();	
									// Row 1 columns: 0 id, 1 title, 2 answer, 3 teacher text, 4
									// Area (later stored as vid in zuoguoti and zonghevid), 5
									// answer type, 6 to 9 the four options, 10 image path. Row 0
									// column 1 is the score.
									tinfo.tiid 			= result.get(1)[0];
									tinfo.title			= result.get(1)[1];
									tinfo.answer		= result.get(1)[2];
									tinfo.teachersite 	= result.get(1)[3];
									tinfo.Area 			= result.get(1)[4]; 
									tinfo.answertype 	= result.get(1)[5];
									tinfo.image 	= result.get(1)[10];													
									tinfo.fen = result.get(0)[1];
									// optionNUM is the number of orders below that may be drawn: 4
									// when options three and four exist, 3 when option four is
									// empty, and 2 when both are empty. With two options, c is 0
									// or 1, so the empty third and fourth slots stay at the end.
									int optionNUM = result.get(1)[9].isEmpty()?3:4;
									optionNUM -= result.get(1)[8].isEmpty()?1:0;
									// Visibility follows the original columns 8 and 9, before any
									// reordering.
									radio3.setVisibility(result.get(1)[8].isEmpty()?View.GONE:View.VISIBLE);
									radio4.setVisibility(result.get(1)[9].isEmpty()?View.GONE:View.VISIBLE);
									checkbox3.setVisibility(result.get(1)[8].isEmpty()?View.GONE:View.VISIBLE);
									checkbox4.setVisibility(result.get(1)[9].isEmpty()?View.GONE:View.VISIBLE);
									if (tinfo.answertype.equals("1") || tinfo.answertype.equals("2")) {
										tinfo.option = new String[]{"","","",""};	
										tinfo.optionval = new boolean[]{false,false,false,false};	
										boolean[] tinfooptionval = {false,false,false,false};	
										String[] tinfooption  = {result.get(1)[6],result.get(1)[7],result.get(1)[8],result.get(1)[9]};	
										// The answer is a comma list of 1-based option numbers, so
										// "1,3" marks original options one and three as right. A
										// part that is not a number throws, and the catch below
										// ends the display of this question.
										String[] answerlist = tinfo.answer.split(",");	
										for(int jj=0 ;jj<4;jj++){
											for(int ii=0 ;ii<answerlist.length;ii++){
												if (jj+1== Integer.parseInt(answerlist[ii])) {
													tinfooptionval[jj] = true;
												}
											}
										}
										// pick one of a few fixed option orders at random
										final int c = rnd.nextInt(optionNUM);
										// Texts and right flags move together, so comit grades
										// against what is shown. Shown orders: c 0 gives 1,2,3,4;
										// c 1 gives 2,1,3,4; c 2 gives 3,1,2,4; c 3 gives 1,4,3,2.
										// For example, answer "1,3" with c 2 yields flags true,
										// true, false, false.
										if (c==0) {
											tinfo.option[0] = tinfooption[0];
											tinfo.option[1] = tinfooption[1];
											tinfo.option[2] = tinfooption[2];
											tinfo.option[3] = tinfooption[3];
											tinfo.optionval[0] = tinfooptionval[0];
											tinfo.optionval[1] = tinfooptionval[1];
											tinfo.optionval[2] = tinfooptionval[2];
											tinfo.optionval[3] = tinfooptionval[3];
										} else if (c==1) {
											tinfo.option[0] =tinfooption[1];
											tinfo.option[1] =tinfooption[0];
											tinfo.option[2] =tinfooption[2];
											tinfo.option[3] =tinfooption[3];
											tinfo.optionval[0] =tinfooptionval[1];
											tinfo.optionval[1] =tinfooptionval[0];
											tinfo.optionval[2] =tinfooptionval[2];
											tinfo.optionval[3] =tinfooptionval[3];
										} else if (c==2) {
											tinfo.option[0] =tinfooption[2];
											tinfo.option[1] =tinfooption[0];
											tinfo.option[2] =tinfooption[1];
											tinfo.option[3] =tinfooption[3];
											tinfo.optionval[0] =tinfooptionval[2];
											tinfo.optionval[1] =tinfooptionval[0];
											tinfo.optionval[2] =tinfooptionval[1];
											tinfo.optionval[3] =tinfooptionval[3];
										} else  if (c==3) {
											tinfo.option[0] =tinfooption[0];
											tinfo.option[1] =tinfooption[3];
											tinfo.option[2] =tinfooption[2];
											tinfo.option[3] =tinfooption[1];
											tinfo.optionval[0] =tinfooptionval[0];
											tinfo.optionval[1] =tinfooptionval[3];
											tinfo.optionval[2] =tinfooptionval[2];
											tinfo.optionval[3] =tinfooptionval[1];
										}
									} 	
									// The previous question is dropped, so timuinfo holds only the
									// one now shown.
									timuinfo.clear();
									timuinfo.add(   tinfo)	;
									titletext.setText(timuinfo.get(0).title);	
									teachertext.setText(timuinfo.get(0).teachersite);
									// The literal text "null" is treated like an empty image path,
									// and no download starts.
									if (!timuinfo.get(0).image.isEmpty() && !timuinfo.get(0).image.equals("null"))
										loadimages( getString(R.string.app_url)+timuinfo.get(0).image,tiimageview);
									// The label is built from offset, the type text and the score;
									// an empty offset leaves it blank.
									if (timuinfo.get(0).answertype.equals("1")) {
										anwsertype.setText(offset.isEmpty()?"":"题"+offset+ "、"+ getString(R.string.anwsertype2)+"(" +timuinfo.get(0).fen+"分)");
										answerlayout2.setVisibility(View.VISIBLE);
										radio1.setText(globalClass.indextoString("1") + timuinfo.get(0).option[0]);
										radio2.setText(globalClass.indextoString("2") + timuinfo.get(0).option[1]);
										radio3.setText(globalClass.indextoString("3") + timuinfo.get(0).option[2]);
										radio4.setText(globalClass.indextoString("4") + timuinfo.get(0).option[3]);
										comitbtn.setVisibility(View.VISIBLE);
									} else if (timuinfo.get(0).answertype.equals("2")) {
										anwsertype.setText(offset.isEmpty()?"":"题"+offset+ "、"+ getString(R.string.anwsertype3)+"(" +timuinfo.get(0).fen+"分)");
										answerlayout3.setVisibility(View.VISIBLE);
										checkbox1.setText(	globalClass.indextoString("1") +timuinfo.get(0).option[0]);
										checkbox2.setText(	globalClass.indextoString("2") +timuinfo.get(0).option[1]);
										checkbox3.setText( globalClass.indextoString("3") + timuinfo.get(0).option[2]);
										checkbox4.setText( globalClass.indextoString("4") + timuinfo.get(0).option[3]);
										comitbtn.setVisibility(View.VISIBLE);
									} else if (timuinfo.get(0).answertype.equals("0") || timuinfo.get(0).answertype.equals("")) {
										anwsertype.setText(offset.isEmpty()?"":"题"+offset+ "、"+ getString(R.string.anwsertype1)+"(" +timuinfo.get(0).fen+"分)");
										answerlayout1.setVisibility(View.VISIBLE);
										comitbtn.setVisibility(View.VISIBLE);
									} else  { 
										// An unknown answer type shows the needupdate message and
										// hides the submit button, so the question cannot be
										// answered here.
										globalClass.Messagebox( Xuexinow.this, getString(R.string.MessageTitle), getString(R.string.needupdate), "", "",1,"",0);
										comitbtn.setVisibility(View.INVISIBLE);
									} 
									// Mode 5 shows the question but never allows a submission.
									if (dotype == 5) comitbtn.setVisibility(View.INVISIBLE);
									// In the list modes, redo is offered on every question except
									// number 1.
									if (dotype==0 || dotype==6 || dotype==1 || dotype==3) retdobtn.setVisibility(offset.equals("1")? View.GONE:View.VISIBLE);
								} else{
									// A reply other than Y shows a notice. The next button is
									// still offered if more questions remain, so one missing
									// question does not stop the round.
									noworknettext.setText(getString(R.string.string11));
									noworknettext.setVisibility(View.VISIBLE);
									anwsertype.setText(offset.isEmpty()?"":offset+"题");
									if (havemore || (CURRINDEX < arraylist.size()-1)) {
										nextbtn.setVisibility(View.VISIBLE);
										morebutton.setVisibility(View.INVISIBLE);
										buttomlayout.setVisibility(View.VISIBLE);
									}
								} 
								// The score area shows exactly when the submit button does.
								fenlayout.setVisibility(comitbtn.getVisibility());
							} 
						} catch (Exception err){
						}
						busy.setVisibility(View.GONE);
					}
 					public void taskFailed(String res){
						noworknettext.setText(getString(R.string.loadfail));
						noworknettext.setVisibility(View.VISIBLE);
						noworknettext.setTag("1");
						busy.setVisibility(View.GONE);
						busy.setVisibility(View.GONE);
					}
				});
		jsontask.setparam(httpPostValues);					
		jsontask.execute(new String[] { "adhtml_SailingEducation.php"});
	}
	/**
	 * Posts a comment on a question with the stored user name as author. On a Y reply it confirms,
	 * hides the comment box and refreshes the comment count. A failed request shows a message box,
	 * and any other reply only hides the spinner.
	 */
	private void sendsite(final String vid,final String content) {
		if (globalClass.Scannetword(this)<0){
			noworknettext.setText(getString(R.string.nonetwork));
			noworknettext.setVisibility(View.VISIBLE);
			busy.setVisibility(View.GONE);
			return ;
		}
		busy.setVisibility(View.VISIBLE);
		noworknettext.setVisibility(View.GONE);
		Map <String , String> httpPostValues = new LinkedHashMap<String , String>();
		httpPostValues.put(  "0-action","sendsite"); 
		httpPostValues.put( "0-vid",vid); 
		httpPostValues.put( "0-sitecontent",content); 
		httpPostValues.put( "0-Author",StaticValue.getusername()); 
		jsontask = new httpjson(getString(R.string.app_url));
		jsontask.setTaskHandler(
				new httpjson.HttpTaskHandler(){
					public void taskSuccessful( ArrayList<String[]> result ,String res){
						try {
							if (result.size()>0) {
								if (result.get(0)[0].equals("Y") ){
									globalClass.Messagebox( Xuexinow.this, getString(R.string.MessageTitle),"已成功发表,感谢你的分享", "", "",2,"",0);
									sitelayout.setVisibility(View.GONE);
									getxsiteCount(timuinfo.get(0).tiid);
								} 
							} 
						} catch (Exception err){
						}
						busy.setVisibility(View.GONE);
					}
 					public void taskFailed(String res){
						globalClass.Messagebox( Xuexinow.this, getString(R.string.MessageTitle),"竟然发表失败，请稍候再试试！", "", "",1,"",0);
						busy.setVisibility(View.GONE);
					}
				});
		jsontask.setparam(httpPostValues);					
		jsontask.execute(new String[] { "adhtml_SailingEducation.php"}); 
	}
	/**
	 * Hides the count button, then shows it again with the server's count for the question when
	 * the reply is Y. Offline, failed or other replies leave it hidden, and the spinner is not
	 * touched.
	 */
	private void getxsiteCount(final String vid) {
		sitecountbtn.setVisibility(View.GONE);
		if (globalClass.Scannetword(this)<0){
			return ;
		}
		Map <String , String> httpPostValues = new LinkedHashMap<String , String>();
		httpPostValues.put(  "0-action","getsitecount"); 
		httpPostValues.put(  "0-vid",vid); 
		jsontask = new httpjson(getString(R.string.app_url));
		jsontask.setTaskHandler(
				new httpjson.HttpTaskHandler(){
					public void taskSuccessful( ArrayList<String[]> result ,String res){
						try {
							if (result.size()>0) {
								if (result.get(0)[0].equals("Y") ){
									sitecountbtn.setText( result.get(1)[0]+getString(R.string.sitecount));
									sitecountbtn.setVisibility(View.VISIBLE);
								} 
							} 
						} catch (Exception err){
						}
					}
 					public void taskFailed(String res){
					}
				});
		jsontask.setparam(httpPostValues);					
		jsontask.execute(new String[] { "adhtml_SailingEducation.php"}); 
	}
	
	/**
	 * Mode 1 source. It reuses arraylist when currindex falls inside it. Otherwise it reads up to
	 * 200 zuoguoti rows for this ac and user whose last attempt was wrong, filtered by unit when
	 * vid is not empty, shuffles them into arraylist and shows the first.
	 */
	private void geterrortilistfromdb(final  String ac,final  String userid ,final  String vid,final int currindex,final int offset){
		if (currindex <arraylist.size()) {
			getxuexirs(arraylist.get(currindex).tiid,String.valueOf(offset+1),preview);
			return ;
		}
		CURRINDEX = 0;
		arraylist.clear();
		// The bound values must match the placeholders: two when vid is empty, three when the vid
		// clause is added.
		String[] values = vid.isEmpty() ? new String[]{ac,userid} : new String[]{ac,userid,vid};
		String sql = "select tiid,ID from zuoguoti where ac=? and userid=?"+ (vid.isEmpty()?"": " and vid=?")+" and laststate=1 limit 0,200";
		Cursor cursor2 = database.db_select("create table if not exists zuoguoti(ID integer primary key,tiid integer,title text,dodate text,errornum integer,oknum integer,laststate integer,ac text,userid integer,answer text,answertype integer,vid String)", sql ,values);
		if (cursor2 !=null ) {
			cursor2.moveToFirst();
			int msize	=0;	
			msize	= arraylist.size();
			while (!cursor2.isAfterLast()) {
				Info info = new Info();
				info.id	= cursor2.getString(cursor2.getColumnIndex("ID"));
				info.tiid	= cursor2.getString(cursor2.getColumnIndex("tiid"));
				if (arraylist.size()==0)	
					arraylist.add(info) ;
				else {
					int randomrank = msize + rnd.nextInt(arraylist.size()) ;
					if (randomrank > arraylist.size())
					{
						randomrank = arraylist.size();
					}
					arraylist.add(randomrank,info) ;
				} 
				cursor2.moveToNext();
			}
			cursor2.close();
		}
		// Probes one row past the loaded batch with limit size,1: after 200 rows it asks for the
		// 201st, and any hit sets havemore.
		sql = "select tiid,ID from zuoguoti where ac=? and userid=?"+ (vid.isEmpty()?"":" and vid=?")+" and laststate=1 limit " + arraylist.size() + ",1";
		cursor2 = database.db_select("create table if not exists zuoguoti(ID integer primary key,tiid integer,title text,dodate text,errornum integer,oknum integer,laststate integer,ac text,userid integer,answer text,answertype integer,vid String)", sql ,values);
		havemore = (cursor2 !=null && cursor2.moveToFirst()) ? true:false;
		cursor2.close();
		
		busy.setVisibility(View.GONE);
		// An empty result shows the no-wrong-questions notice and fetches nothing more.
		if (arraylist.size() > 0) {
			getxuexirs(arraylist.get(0).tiid,String.valueOf(offset+1),preview);
		} else {
			noworknettext.setText( getString(R.string.noerrorti));
			noworknettext.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Restores the saved counters for this user and unit, and appends the saved comma-joined ids
	 * to arraylist. Without a saved row, the fields keep their zeros.
	 */
	private void getticurindex(final String userid,final String vid){
		String[] values = {userid,vid};
		String sql = "select currindex,offset,tiindex,tiidlist from zuoguotisave where userid=? and vid=? limit 0,1";				
		Cursor cursor = database.db_select("create table if not exists zuoguotisave(ID integer primary key,vid integer,userid integer,ac text,currindex integer,offset integer,tiindex integer,tiidlist text)",sql,values); 
		if (cursor !=null) {
			if (cursor.moveToFirst()) {
				CURRINDEX  = cursor.getInt(cursor.getColumnIndex("currindex"));
				OFFSET  = cursor.getInt(cursor.getColumnIndex("offset"));
				TIINDEX  = cursor.getInt(cursor.getColumnIndex("tiindex"));
				String[] indexid = cursor.getString(cursor.getColumnIndex("tiidlist")).split(",");
				for (int j =0;j<indexid.length; j++) {
					// Splitting an empty saved string yields one empty part; skipping it keeps a
					// blank id out of the list.
					if (indexid[j].isEmpty()) continue;
					Info info = new Info();
					info.id	= indexid[j];
					info.tiid	= info.id ;
					arraylist.add(info);
				}
			}
			cursor.close();
		}
	}
	/**
	 * Stores the counters and the current id order as one comma-joined string, so [12, 7, 30] is
	 * saved as 12,7,30. Deleting first keeps one row per user and unit, which getticurindex reads
	 * back with limit 0,1.
	 */
	private void saveticurindex(final String userid,final String vid ,final int currindex,final int offset ,final int tiindex,String ac){
		StringBuilder tiid	= new StringBuilder(1000);
		for (int j =0;j<arraylist.size(); j++) {
			if (tiid.length()>0) tiid.append(",");
			tiid.append(arraylist.get(j).tiid);
		}
		String[] values0 = {userid,vid};
		String SQL1="delete from zuoguotisave where userid=? and vid=?";
		database.db_cmd("create table if not exists zuoguotisave(ID integer primary key,vid integer,userid integer,ac text,currindex integer,offset integer,tiindex integer,tiidlist text)",SQL1,values0 );

		Object[] values1 = {currindex,offset,tiindex,tiid,ac,userid,vid};
		String SQL="insert into zuoguotisave (currindex,offset,tiindex,tiidlist,ac,userid,vid) values(?,?,?,?,?,?,?)";
		database.db_cmd("create table if not exists zuoguotisave(ID integer primary key,vid integer,userid integer,ac text,currindex integer,offset integer,tiindex integer,tiidlist text)",SQL,values1 );
	}
	
	/**
	 * Counts this user's dingzhi rows for ac with doyet 1. Mode 3 uses the count as its starting
	 * question number and to tell a finished list from an empty one. The result is 0 when nothing
	 * matches or the cursor is null.
	 */
	private int getdingzhiticurindex(final String userid,final String ac){
		int dznums = 0;
		String[] values = {userid,ac};
		String sql = "select count(id) as nums from dingzhi where userid=? and  ac=?  and doyet=1";				
		Cursor cursor = database.db_select("create table if not exists dingzhi(ID integer primary key,vid integer,tiid integer,ac text,userid integer,doyet integer,title text)",sql,values); 
		if (cursor !=null) {
			if (cursor.moveToFirst()) {
				dznums  = cursor.getInt(cursor.getColumnIndex("nums"));
			}
			cursor.close();
		}
		return dznums;
	}
	/**
	 * Sets doyet to 1 on one dingzhi row, found by its row ID, so later mode 3 loads skip it.
	 */
	private void savedingzhiticurindex(final  String id ){
		String SQL="update dingzhi set doyet=1  where id=?";
		database.db_cmd("create table if not exists dingzhi(ID integer primary key,vid integer,tiid integer,ac text,userid integer,doyet integer,title text)",SQL, new Object[]{id} );
	}

	/**
	 * Progress is written only after an answer was submitted or the list was reset. In mode 0/6,
	 * once the current question is answered (commit hidden), the saved counters point one past it,
	 * so the next visit starts at the next question. setResult needs VID to be integer text, and
	 * mode 3 marks done the rows before CURRINDEX, and the current one once it is answered.
	 */
	private void exitthis() {				
		if (doti || resetdo) {
			switch(dotype){
			case 0 :case 6:
				// Example: leaving after answering the question at index 4 saves CURRINDEX 5, so
				// the next visit opens index 5 of the saved list. Leaving before answering saves
				// 4, and the same question shows again.
				if (comitbtn.getVisibility()!=View.VISIBLE)
					saveticurindex(StaticValue.getuserid(),VID ,CURRINDEX + 1,OFFSET +1,TIINDEX+1 ,AC);
				else
					saveticurindex(StaticValue.getuserid(),VID ,CURRINDEX,OFFSET,TIINDEX ,AC);
				Intent openActivity = new Intent();
				setResult(Integer.parseInt(VID), openActivity);
			break;
			case 1 :case 2: 
				Intent openActivity1 = new Intent();
				// position + 1 makes row 0 report 1 rather than 0, which is the value of
				// RESULT_CANCELED.
				setResult(position + 1, openActivity1);
				break;			
			case 3 :
				// Example: with CURRINDEX 2 and the third question answered, rows 0, 1 and 2 are
				// marked; if it is unanswered, only rows 0 and 1 are.
				for (int i = 0; i < CURRINDEX || (i == CURRINDEX && comitbtn.getVisibility()!=View.VISIBLE); i++)
					savedingzhiticurindex(arraylist.get(i).id);
				break;
			}
		}
		// Reached in every case, so the screen closes even when nothing was saved.
		finish();
	}
	
	/**
	 * Back goes through exitthis, so progress is saved the same way as with the return button.
	 * Returning true stops the default back handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitthis();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Grades the visible answer area against timuinfo and colours the choices. It updates the
	 * streaks, the score and the blinking message, then, outside preview, records the attempt
	 * locally and sets up the next step. It returns early, changing nothing, when no choice or
	 * text is given.
	 */
	private void comit() {				
		String  stranwser = "";
		String  strfail = "";
		boolean isok =false;
		if (answerlayout2.getVisibility()==View.VISIBLE) {
			if (radio1.isChecked())	{
				stranwser = timuinfo.get(0).option[0];
				if (!timuinfo.get(0).optionval[0]) 
					radio1.setTextColor(Color.RED);
			} else if  (radio2.isChecked())	{
				stranwser = timuinfo.get(0).option[1];
				if (!timuinfo.get(0).optionval[1]) 
					radio2.setTextColor(Color.RED);
			} else if  (radio3.isChecked())	{
				stranwser = timuinfo.get(0).option[2];
				if (!timuinfo.get(0).optionval[2]) 
					radio3.setTextColor(Color.RED);
			} else if  (radio4.isChecked())	{
				stranwser = timuinfo.get(0).option[3];
				if (!timuinfo.get(0).optionval[3]) 
					radio4.setTextColor(Color.RED);
			} else return ;
			int right = 0 ;		
			
			// For a single choice, only the first option flagged right counts: it turns green, and
			// isok is whether that radio is the checked one. right keeps its 1-based slot, so
			// flags false, true, false, false give right 2.
			if (timuinfo.get(0).optionval[0]) { 
				right =1; radio1.setTextColor(Color.GREEN);
				isok = radio1.isChecked();
			} else if (timuinfo.get(0).optionval[1]) { 
				right =2; radio2.setTextColor(Color.GREEN);
				isok = radio2.isChecked();
			} else if (timuinfo.get(0).optionval[2]) { 
				right =3;radio3.setTextColor(Color.GREEN);
				isok = radio3.isChecked();
			} else if (timuinfo.get(0).optionval[3]) { 
				right =4;radio4.setTextColor(Color.GREEN);
				isok = radio4.isChecked();
			} 
			if (!isok) strfail =getString(R.string.string10)+(" ") +globalClass.indextoString(String.valueOf(right)) ;
		} else if (answerlayout3.getVisibility()==View.VISIBLE) {
			if (!checkbox1.isChecked() && !checkbox2.isChecked() && !checkbox3.isChecked() && !checkbox4.isChecked()) return ;
			// isok starts true and stays true only if every right option is checked and no wrong
			// one is. With flags true, false, true, false, checking boxes 1 and 3 is right. Also
			// checking box 2 turns it red and fails, and checking only box 1 fails because box 3
			// is unchecked.
			String right	="";
			isok = true;
			if (timuinfo.get(0).optionval[0]) {
				checkbox1.setTextColor(Color.GREEN);
				isok = checkbox1.isChecked();
			}
			if (timuinfo.get(0).optionval[1]) {
				checkbox2.setTextColor(Color.GREEN);
				if (isok) isok = checkbox2.isChecked();
			}			
			if (timuinfo.get(0).optionval[2]) {
				checkbox3.setTextColor(Color.GREEN);
				if (isok) isok = checkbox3.isChecked();
			}			
			if (timuinfo.get(0).optionval[3]) {
				checkbox4.setTextColor(Color.GREEN);
				if (isok) isok = checkbox4.isChecked();
			}			 
			// stranwser collects the checked option texts separated by spaces. A wrong set later
			// gets the tierror text appended, so the stored answer shows the failure.
			if (checkbox1.isChecked()) {
				stranwser = timuinfo.get(0).option[0];
				if (!timuinfo.get(0).optionval[0]) {
					checkbox1.setTextColor(Color.RED);
					isok = false;
				}
			}
			if (checkbox2.isChecked()) {
				stranwser += " "+timuinfo.get(0).option[1];
				if (!timuinfo.get(0).optionval[1]) {
					checkbox2.setTextColor(Color.RED);
					isok = false;
				}
			}
			if (checkbox3.isChecked()) { 
				stranwser += " "+timuinfo.get(0).option[2];
				if (!timuinfo.get(0).optionval[2]) {
					checkbox3.setTextColor(Color.RED);
					isok = false;
				}
			}
			if (checkbox4.isChecked()) { 
				stranwser += " "+timuinfo.get(0).option[3];
				if (!timuinfo.get(0).optionval[3]) {
					checkbox4.setTextColor(Color.RED);
					isok = false;
				}
					
			}
			// right joins globalClass.indextoString of each right slot number, in slot order, to
			// form the answer key shown on failure.
			for(int ii=0 ;ii<4;ii++) {
				if (timuinfo.get(0).optionval[ii]) { 
					right +=globalClass.indextoString(String.valueOf(ii + 1));
				}
			}
			if (!isok) {
				strfail  =getString(R.string.string10)+(" ")+right;
				stranwser += " "+ getString(R.string.tierror);
			}
		} else {		
			stranwser = anwsertext.getText().toString().trim();
			if (stranwser.equals("")) {
				anwsertext.requestFocus();
				return ;
			}
			// A text answer must equal the stored answer after trimming, ignoring case only. "3.0"
			// therefore does not match "3".
			isok = stranwser.equalsIgnoreCase(timuinfo.get(0).answer) ;
			if (!isok) {				
				strfail  =getString(R.string.string8)+(" ") +timuinfo.get(0).answer;
			}
			// The field is locked so the graded text cannot change afterwards.
			anwsertext.setEnabled(false);
		}
		// Restarts the blink count, in case a box is shown below.
		ledmum = 0 ;
		String zonghe = "1";
		
		if (isok) {
			continuityerr = 0;
			okimg.setVisibility(View.VISIBLE);
			sitelayout.setVisibility(View.VISIBLE);
			continuityok++;
			// From the third right answer in a row, each further right answer shows the streak
			// message and blinks the images. The image tag avoids setting the same drawable again.
			if (continuityok >=3 ) {
				messagetitletext.setText("连续做对" + continuityok + "道题，继续加油！");
				if (!goodimage.getTag().toString().equals("1") ){
					goodimage.setImageResource(R.drawable.good);
					goodimage1.setImageResource(R.drawable.good);
					goodimage.setTag("1");
				}
				messageboxlayout.setVisibility(View.VISIBLE);
				mHandler.postDelayed(timer, 300);
			}
			fenaddtext.setText("+"+timuinfo.get(0).fen);
			// The +score text stays for one second, then the gain is added to fen and shown. The
			// stored user total is raised at once below.
			final Handler handler = new  Handler();
			final String addfen = timuinfo.get(0).fen;
			handler.postDelayed(new Runnable() {
				public void run() {
					handler.removeCallbacks(this);
					fenaddtext.setText("");
					fen += Integer.parseInt(addfen);
					fentext.setText(String.valueOf(fen));
				}
			}, 1000);
			String SQL1 ="update user set fen=fen+? where ID=?";
			String CREATE_TABLE = "create table if not exists user(ID integer primary key,name text,grade integer,sex text,loginflag integre,active integer,fen integer default[0])";
			database.db_cmd(CREATE_TABLE,SQL1, new Object[]{timuinfo.get(0).fen, StaticValue.getuserid()});
		} else {
			continuityok = 0;			
			continuityerr ++;			
			// Every fifth wrong answer in a row shows the box: at 5 with the first image, and at
			// 10, 15 and beyond with the second. Other counts, such as 4 or 6, show nothing.
			if (continuityerr%5==0) {
				if (continuityerr<10){
					if (!goodimage.getTag().toString().equals("2") ){
						goodimage.setImageResource(R.drawable.ku1);
						goodimage1.setImageResource(R.drawable.ku1);
						goodimage.setTag("2");
					}
				} else {
					if (!goodimage.getTag().toString().equals("3") ){
						goodimage.setImageResource(R.drawable.ku2);
						goodimage1.setImageResource(R.drawable.ku2);
						goodimage.setTag("3");
					}
				}
				messagetitletext.setText("");
				messageboxlayout.setVisibility(View.VISIBLE);
				mHandler.postDelayed(timer, 300);
			}
			fenaddtext.setText("");
			// The key text after a wrong answer names the right option or text.
			rightkeytext.setText(getString(R.string.string2) +(" ")+ strfail);
			rightkeytext.setVisibility(View.VISIBLE);
		}
		
		// After grading, the submit and draft buttons stay hidden until resetview runs for the
		// next question.
		draftbtn.setVisibility(View.GONE);
		comitbtn.setVisibility(View.GONE);
		teachersitelayout.setVisibility(View.VISIBLE);
		// Preview stops here: nothing is stored, and doti stays unchanged.
		if (!preview) {
			buttomlayout.setVisibility(View.VISIBLE);	
			getxsiteCount(timuinfo.get(0).tiid);
			subimerrbtn.setVisibility(View.VISIBLE);
			cleartxtbtn.setVisibility(View.GONE);			
			// The next button hides only when havemore is false and CURRINDEX is at or past the
			// last cached id. For example, list size 5, CURRINDEX 4 and no more hides it.
			nextbtn.setVisibility(!havemore&&(CURRINDEX>=arraylist.size()-1)?View.INVISIBLE:View.VISIBLE);
			// On the last question of mode 0 or 6, the server is asked whether the more button
			// should appear.
			if ((dotype==0 || dotype==6) && nextbtn.getVisibility() ==View.INVISIBLE)
				checksamexuexi(AC,globalClass.getgradeNO(this,StaticValue.getgrade()),VID);
			else 
				morebutton.setVisibility(View.INVISIBLE);
			
			long thisdate = System.currentTimeMillis();
			String[] values = {timuinfo.get(0).tiid, StaticValue.getuserid()};
			String sql = "select errornum,oknum from zuoguoti where tiid=? and userid=? ";				
			String SQL ="insert into zuoguoti (vid,tiid,title,dodate,ac,errornum,oknum,laststate,answer,answertype,userid) values(?,?,?,?,?,?,?,?,?,?,?)";
			int errornum =0;
			int oknum =0;
			int laststate =0;
			Cursor cursor = database.db_select("create table if not exists zuoguoti(ID integer primary key,tiid integer,title text,dodate text,errornum integer,oknum integer,laststate integer,ac text,userid integer,answer text,answertype integer,vid String)", sql ,values);
			// moveToFirst tells whether the user already has a row for this question. The loop
			// body runs at most once: it switches to the update statement and reads the old
			// counts.
			boolean isupdate = cursor.moveToFirst();
			final boolean exists = isupdate;
			while (isupdate) {
				SQL = "update zuoguoti set vid=?,tiid=?,title=?,dodate=?,ac=?,errornum=?,oknum=?,laststate=?,answer=?,answertype=? where tiid=? and  userid=?";
				errornum = cursor.getInt(cursor.getColumnIndex("errornum"));
				oknum = cursor.getInt(cursor.getColumnIndex("oknum"));
				isupdate = false;
			}
			cursor.close();
			
			// laststate keeps only the latest outcome. A 1 after a wrong answer puts the question
			// in geterrortilistfromdb's list, and a 0 after a right answer takes it out.
			if (isok) {
				oknum ++;
				laststate = 0;
			} else {
				errornum ++;
				laststate = 1;
			}
			// The update needs twelve values, ending with tiid and user id for its where clause;
			// the insert takes eleven. In both, Area goes into the vid column.
			Object[] values1 = exists
					? new Object[]{timuinfo.get(0).Area,timuinfo.get(0).tiid,timuinfo.get(0).title,thisdate,AC,errornum,oknum,laststate,stranwser,timuinfo.get(0).answertype,timuinfo.get(0).tiid,StaticValue.getuserid()}
					: new Object[]{timuinfo.get(0).Area,timuinfo.get(0).tiid,timuinfo.get(0).title,thisdate,AC,errornum,oknum,laststate,stranwser,timuinfo.get(0).answertype,StaticValue.getuserid()};
			
			database.db_cmd("create table if not exists zuoguoti(ID integer primary key,tiid integer,title text,dodate text,errornum integer,oknum integer,laststate integer,ac text,userid integer,answer text,answertype integer,vid String)", SQL, values1);			
			
			// zuoguotidetail gains one row per attempt, while zuoguoti keeps one running row per
			// question.
			Object[] values2 = {timuinfo.get(0).tiid,thisdate,laststate,stranwser,StaticValue.getuserid(),AC};
			SQL ="insert into zuoguotidetail (tiid,dodate,state,answer,userid,ac) values(?,?,?,?,?,?)";
			
			database.db_cmd("create table if not exists zuoguotidetail(ID integer primary key,tiid integer,dodate text,answer text,state integer,userid integer,ac text)", SQL, values2);			
			
			doti = true;	
			// zonghe is the unit state to store. In modes 0 and 4, a right answer sets 1 once the
			// streak reaches 10 or the list size, for example 5 right in a row on a 5-question
			// list. Any wrong answer sets 0, and other right answers leave the state alone.
			if (isok && (dotype==0 || dotype==4)) {
				if (continuityok>=10 || continuityok>=arraylist.size())
					zonghe = "1";
				else zonghe = "";
			}
			else {
				if (!isok) zonghe = "0";
				else zonghe = "";
			}
			// getzongheti picks up units at state 0 for mode 4, and getxuexilist skips units at
			// state 1. The row is written only when its state differs or no row exists.
			if (!zonghe.equals("")) {
				sql = "select state  from zonghevid where vid=? and userid=? and ac=?";				
				cursor = database.db_select("create table if not exists zonghevid(ID integer primary key,vid integer,grade integer,ac text,userid integer,state integer)", sql ,new String[]{timuinfo.get(0).Area,StaticValue.getuserid(),AC});
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						if (!cursor.getString(cursor.getColumnIndex("state")).equals(zonghe)) {
							SQL ="update zonghevid set state=? where vid=? and  userid=? and ac=?" ;
							database.db_cmd("create table if not exists zonghevid(ID integer primary key,vid integer,grade integer,ac text,userid integer,state integer)",SQL, new Object[]{zonghe,timuinfo.get(0).Area,StaticValue.getuserid(),AC}); 
						}
					} else {
						// A new row also records the grade, which getzongheti filters on.
						Object[] valuezh = {timuinfo.get(0).Area,AC,zonghe,StaticValue.getuserid(),globalClass.getgradeNO(this,StaticValue.getgrade())};
						SQL ="insert into zonghevid (vid,ac,state,userid,grade) values(?,?,?,?,?)";
						database.db_cmd("create table if not exists zonghevid(ID integer primary key,vid integer,grade integer,ac text,userid integer,state integer)", SQL, valuezh);			
					}
					cursor.close();
				}
			}
		}
	}
	
	/**
	 * Called by the timer Runnable. Each of the first six calls (ledmum 0 to 5) swaps which image
	 * is visible and reposts after 500 ms, and the seventh hides the box. With the first post at
	 * 300 ms, the blink lasts about 3.3 seconds.
	 */
	private void timer() {
		if ( ledmum++ <6) {
			if (goodimage.getVisibility() !=View.INVISIBLE) {
				goodimage.setVisibility(View.INVISIBLE);
				goodimage1.setVisibility(View.VISIBLE);
			} else {
				goodimage.setVisibility(View.VISIBLE);
				goodimage1.setVisibility(View.INVISIBLE);
			}
			mHandler.postDelayed(timer, 500);
		}
		else {
			mHandler.removeCallbacks(timer);
			messageboxlayout.setVisibility(View.GONE);
		}
	}
	/**
	 * Shows the view and the loading spinner, then downloads url into the view through
	 * downloadimage with the cache directory. On success the view is resized to the bitmap's
	 * aspect ratio; on failure the view is hidden.
	 */
	private void loadimages( final String  url ,final ImageView imagesview){
		imagesview.setVisibility(View.VISIBLE);
		loading.setVisibility(View.VISIBLE);
		taskimage = new downloadimage( imagesview,StaticValue.getcachedir(),false );
		taskimage.setTaskHandlerimage( 
				new downloadimage.HttpTaskHandlerimage(){
					public void loadimageSuccessful() {
						try {
							int iw = 0;
							int ih = 0;
							BitmapDrawable drawable1 = (BitmapDrawable) imagesview.getDrawable();
							// iw takes the bitmap width and ih the height. The view is then sized
							// to its own width, keeping the aspect ratio, so a 400×300 bitmap in
							// an 800-wide view becomes 800×600. A zero bitmap width throws and is
							// caught, leaving the size unchanged.
							iw = drawable1.getBitmap().getWidth();
							ih = drawable1.getBitmap().getHeight();
							ih =   imagesview.getWidth() *ih/iw;
							iw =   imagesview.getWidth() ;
							RelativeLayout.LayoutParams paramsdown = (RelativeLayout.LayoutParams) imagesview.getLayoutParams();
							paramsdown.width = iw;
							paramsdown.height = ih;
							imagesview.setLayoutParams(paramsdown);
						}catch (Exception err)
						{
						}
						loading.setVisibility(View.GONE);
					}
					public void loadimageFailed( ) {
						imagesview.setVisibility(View.GONE);
						loading.setVisibility(View.GONE);
					}
				});
		taskimage.execute(new String[] { url  });
	}
	/**
	 * Counts every dingzhi row for ac and user, done or not, for the title in mode 3. Returns 0
	 * when nothing matches or the cursor is null.
	 */
	private long getdingzhinums(String ac,String userid){
		String[] values = {ac,userid};
		String sql = "select count(id) as nums from dingzhi where ac=? and userid=?";				
		Cursor cursor = database.db_select("create table if not exists dingzhi(ID integer primary key,vid integer,tiid integer,ac text,userid integer,doyet integer,title text)",sql,values); 
		long  nums = 0;
		if (cursor !=null) {
			if (cursor.moveToFirst()) {
				nums = cursor.getLong(cursor.getColumnIndex("nums"));
			}
			cursor.close();
		}
		return nums;

	}
	
	/**
	 * Mode 3 source, built like geterrortilistfromdb. It reuses arraylist when currindex falls
	 * inside it; otherwise it loads up to 200 rows whose doyet is not 1, shuffled, probes one row
	 * further for havemore, and shows the first.
	 */
	private void getdingzhilist(final String ac,final String userid,final int currindex,final int offset){
		if (currindex <arraylist.size()) {
			getxuexirs(arraylist.get(currindex).tiid,String.valueOf(offset+1),preview);
			return;
		}
		CURRINDEX = 0;
		arraylist.clear();
		String[] values = {ac,userid};
		String sql = "select tiid,ID from dingzhi where ac=? and userid=? and doyet!=1 limit 0,200";
		Cursor cursor = database.db_select("create table if not exists dingzhi(ID integer primary key,vid integer,tiid integer,ac text,userid integer,doyet integer,title text)", sql ,values);
		if (cursor != null) {
			cursor.moveToFirst();
			int msize	=0;	
			msize	= arraylist.size();
			while (!cursor.isAfterLast()) {
				Info info = new Info();
				info.id	= cursor.getString(cursor.getColumnIndex("ID"));
				info.tiid	= cursor.getString(cursor.getColumnIndex("tiid"));
				if (arraylist.size()==0)	
					arraylist.add(info) ;
				else {
					int randomrank = msize + rnd.nextInt(arraylist.size()) ;
					if (randomrank > arraylist.size())
					{
						randomrank = arraylist.size();
					}
					arraylist.add(randomrank,info) ;
				} 
				cursor.moveToNext();
			}
			cursor.close();
		}
		// Same probe as for the error list: offset at the loaded size, one row.
		sql = "select ID from dingzhi where ac=? and userid=?  and doyet!=1 limit " + arraylist.size() + ",1";
		cursor = database.db_select("create table if not exists dingzhi(ID integer primary key,vid integer,tiid integer,ac text,userid integer,doyet integer,title text)", sql ,values);
		havemore = (cursor !=null && cursor.moveToFirst()) ? true: false;
		cursor.close();
		busy.setVisibility(View.GONE);
		if (arraylist.size() > 0) {
			getxuexirs(arraylist.get(0).tiid,String.valueOf(offset+1),preview);
		} else {
			// With no rows left, a nonzero done count means the list is finished, so redo is
			// offered; otherwise the user has no dingzhi questions at all.
			if (getdingzhiticurindex(StaticValue.getuserid(),AC)>0) {
				noworknettext.setText(getString(R.string.dofinish));
				noworknettext.setVisibility(View.VISIBLE);
				retdobtn.setVisibility(View.VISIBLE);
			} else {
				noworknettext.setText(getString(R.string.nodingzhiti)+getString(R.string.nodingzhititxt));
				noworknettext.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Closes the database and drops the task and random references; no request is cancelled here.
	 */
	protected void onDestroy() {
		super.onDestroy();
		 
		if (database !=null){
			database.close() ;
			database =null   ;
		}
		if (jsontask!=null){
			jsontask = null ;
		}
		if (taskimage!=null){
			taskimage = null ;
		}
		rnd = null ;
		 
		System.gc(); 
	}
	
	/**
	 * For request code _dosametitype, when the related-unit list returns data, this screen
	 * saves its progress and closes. Other results come from message boxes: _retdobtn restarts
	 * the current list, and _combit checks the answer after confirmation.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);
			if (requestCode==_dosametitype) {
				// Any returned data closes this screen through exitthis, saving progress; a result
				// without data leaves it open.
				if (data !=null) exitthis();
			} else {
				if (resultCode==_retdobtn) {
					// A redo zeroes all counters and clears the list. resetdo makes exitthis save
					// even when nothing was answered afterwards.
					TIINDEX = OFFSET = CURRINDEX = 0;
					resetdo = true;
					arraylist.clear();
					resetview();
					if (dotype != 1) {
						if (dotype != 3) {
							// Saving zeros with an empty list overwrites the stored progress.
							// getxuexirslist then finds the list empty and requests from server
							// offset 0.
							saveticurindex(StaticValue.getuserid(),VID ,CURRINDEX,OFFSET ,TIINDEX ,AC);
							getxuexirslist(VID, AC,CURRINDEX,OFFSET,TIINDEX);
						}
						else {
							// A mode 3 redo sets doyet back to 0 on all of this user's rows for
							// ac, so the whole list loads again.
							String sql="update dingzhi set doyet=0 where ac=? and userid=?";
							database.db_cmd("create table if not exists dingzhi(ID integer primary key,vid integer,tiid integer,ac text,userid integer,doyet integer,title text)",sql, new Object[]{AC, StaticValue.getuserid()} );
							getdingzhilist(AC, StaticValue.getuserid(), CURRINDEX ,OFFSET);
						}
					} else {
						// A mode 1 redo reads the wrong-answer rows again from the start.
						geterrortilistfromdb(AC,StaticValue.getuserid(),VID,CURRINDEX,OFFSET);
					}
	 			} else if (resultCode == _combit){
	 				// The confirmed answer is graded only now, after the box closes.
	 				comit();				
				}
			}
		}catch ( Exception e ) {
		}
	}

	/**
	 * Mode 4 start. It queues the units stored with state 0 for this user, ac and grade, with
	 * empty titles, then requests the first page of units. That page fills in titles and adds new
	 * units before the first one is opened.
	 */
	private void getzongheti(final String ac,final String userid) {
		String sql = "select vid  from zonghevid where state=0 and userid=? and ac=? and grade=?";				
		Cursor cursor = database.db_select("create table if not exists zonghevid(ID integer primary key,vid integer,grade integer,ac text,userid integer,state integer)", sql ,new String[]{StaticValue.getuserid(),ac,globalClass.getgradeNO(this,StaticValue.getgrade())});
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Infovid info = new  Infovid ();
				info.id	= cursor.getString(cursor.getColumnIndex("vid"));
				info.title = "";
				tividlist.add( info);
				cursor.moveToNext();
			}
			cursor.close();
		}
		getxuexilist(ac,globalClass.getgradeNO(this,StaticValue.getgrade()),0);
	}

	
	/**
	 * Requests one page of units and merges it into tividlist: units stored at state 1 are
	 * skipped, known units get their title, and new ones are inserted at random after the entries
	 * present before this page. It then opens the next queued unit, or requests the next page if
	 * the queue is used up and more pages exist.
	 */
	private void getxuexilist(final  String ac,final  String grade,final int offset) {
		if (globalClass.Scannetword(this)<0){
			noworknettext.setText(getString(R.string.nonetwork));
			noworknettext.setVisibility(View.VISIBLE);
			busy.setVisibility(View.GONE);
			return  ;
		}
		busy.setVisibility(View.VISIBLE);
		Map <String , String> httpPostValues = new LinkedHashMap<String , String>();
		httpPostValues.put(  "0-action","getxuexilist"); 
		httpPostValues.put(  "0-AC",ac); 
		httpPostValues.put(  "0-grade",grade); 
		httpPostValues.put(  "0-comefrom","0"); 
		httpPostValues.put(  "0-offset",String.valueOf(offset) ); 
		
		jsontask = new httpjson(getString(R.string.app_url));
		jsontask.setTaskHandler(
				new httpjson.HttpTaskHandler(){
					public void taskSuccessful( ArrayList<String[]> result ,String res){
						try {
							if (result.size()>0) {
								if (result.get(0)[0].equals("Y") ){
									// Only the text "ok" in row 0 sets havemorevid.
									havemorevid = result.get(0)[1].equals("ok")?true:false;
									int rank = tividlist.size() ;
									String sql = "";
									Cursor cursor1 = null; 
									for(int i=1;i<result.size();i++)
									{
										// Rows whose column 4 is 0 are not queued.
										if (!result.get(i)[4].equals("0")) {
											// skip units already finished
											sql = "select id  from zonghevid where state=1 and userid=? and ac=? and vid=?";
											cursor1 = database.db_select("create table if not exists zonghevid(ID integer primary key,vid integer,grade integer,ac text,userid integer,state integer)", sql ,new String[]{StaticValue.getuserid(),AC,result.get(i)[0]});
											if (cursor1 !=null && cursor1.moveToFirst()) {
												cursor1.close();
												continue;
											} else  cursor1.close();
											boolean find = false;
											for(int j = 0;j<tividlist.size(); j++) {
												if (tividlist.get(j).id.equals(result.get(i)[0])) {
													tividlist.get(j).title = result.get(i)[1] ;
													find = true;
													break;
												}
											}
											if (!find){
												Infovid vinfo = new Infovid();
												vinfo.id	= result.get(i)[0];
												vinfo.title	= result.get(i)[1];
												if (tividlist.size() == 0)
													tividlist.add(vinfo) ;
												else {
													// rank is the queue size before this page, so every
													// new unit lands at index rank or later and earlier
													// entries keep their order. With rank 3 and 3
													// entries the draw is 3 to 5, clamped to 3, which
													// appends; with 4 entries it is 3 to 6, clamped to
													// 4.
													int randomrank = rank + rnd.nextInt(tividlist.size()) ;
													if (randomrank > tividlist.size())
													{
														randomrank = tividlist.size();
													}
													tividlist.add(randomrank,vinfo) ;
												}
											}
										}
									}
								}
 								// Runs for any reply with rows, not only Y, so a reply other than
 								// Y still opens a queued unit.
 								if (currvidindex < tividlist.size()) {
									CURRINDEX = TIINDEX = 0;
									navigationTitle.setText(tividlist.get(currvidindex).title);
									// The post-increment takes the current unit and moves the
									// queue position past it.
									VID = tividlist.get(currvidindex++).id;
									 
									// OFFSET is not reset, so question numbers keep running across
									// units.
									getxuexirslist( VID, AC,CURRINDEX,OFFSET,TIINDEX);
								} else if (havemorevid) {
									vidpage++;
									// Keeps paging while the queue is used up and the server
									// reports more pages; the chain ends when havemorevid turns
									// false.
									getxuexilist(AC,globalClass.getgradeNO(Xuexinow.this,StaticValue.getgrade()),vidpage);
								}
							} 
						} catch (Exception err){
						}
						busy.setVisibility(View.GONE);
					}
 					public void taskFailed(String res){
						busy.setVisibility(View.GONE);
					}
				});
		jsontask.setparam(httpPostValues);					
		jsontask.execute(new String[] { "adhtml_SailingEducation.php"}); 
	}
	
	 
	/**
	 * Sends the checksamexuexi action for this ac, grade and unit. Only a Y reply shows the more
	 * button; offline, failed or other replies leave it as it is.
	 */
	private void checksamexuexi(final String ac,final String grade,final String vid) {
		if (globalClass.Scannetword(this)<0){
			return  ;
		}
		Map <String , String> httpPostValues = new LinkedHashMap<String , String>();
		httpPostValues.put(  "0-action","checksamexuexi"); 
		httpPostValues.put(  "0-AC",ac); 
		httpPostValues.put(  "0-grade",grade); 
		httpPostValues.put( "0-vid",vid); 
		jsontask = new httpjson(getString(R.string.app_url));
		jsontask.setTaskHandler(
				new httpjson.HttpTaskHandler(){
					public void taskSuccessful( ArrayList<String[]> result ,String res){
						try {
							if (result.size()>0) {
								if (result.get(0)[0].equals("Y") )
									morebutton.setVisibility(View.VISIBLE);
							}
						} catch (Exception err){
						}
					}
 					public void taskFailed(String res){
					}
				});
		jsontask.setparam(httpPostValues);					
		jsontask.execute(new String[] { "adhtml_SailingEducation.php"}); 
	}
	
	/**
	 * Created with the activity on its main thread, so the blink steps run on the UI thread.
	 */
	private final Handler mHandler = new Handler();
	
	// blinks the message box images, see timer()
	private Runnable timer = new Runnable() {
		public void run() {
			timer();
		}
	};	
 
	/**
	 * A queued unit for mode 4: its id becomes VID, and its title is shown in the navigation bar.
	 */
	public class Infovid {
		String id; 
		String title;
	}
	
	/**
	 * One entry of arraylist. For server batches and the saved list, id and tiid are the same
	 * question id. For zuoguoti and dingzhi rows, id is the row ID and tiid the question, and mode
	 * 3 uses id to mark rows done.
	 */
	public class Info {
		String id; 
		String tiid;
	}

	/**
	 * The question on screen as parsed by getxuexirs. option and optionval are filled only for
	 * answer types 1 and 2, already in the shown order, and fen is the score text that comit
	 * parses as an integer.
	 */
	public class Tiinfo {
		String tiid; 
		String title; 
		String  answer;
		String teachersite;
		String Area;
		String answertype;
		String[] option;
		boolean[] optionval;  
		String fen;
		String image;
	}
}
