/*
 * Shows a dialog-style screen whose title, HTML message, button labels, icon and result are all
 * taken from intent extras. With an ok label, the ok button returns a result and the cancel button
 * or back closes the screen. An empty ok label hides the buttons instead, and any touch or a
 * 20-second timer closes it. Links in the message are rebound to MyURLSpan, which starts a
 * browsable VIEW intent only when some activity can handle it.
 */
package com.example.SailingEducation;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class Messagebox extends Activity implements View.OnTouchListener{
	/**
	 * Created only in the buttonless mode, for the 20-second auto-close.
	 */
	private Handler handler=null;
	private String resultvalue="";
	/**
	 * A value of 0 means the ok button replies with globalClass.okbtn_result instead.
	 */
	private int  resultCode=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messagebox);
		ImageButton returnbtn=(ImageButton) findViewById(R.id.returnbtn);
		returnbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				exitme();				
			}
		});
		TextView nametxt=(TextView) findViewById(R.id.name);
		TextView msgtxt=(TextView) findViewById(R.id.messagetxt);
		msgtxt.setMovementMethod(ScrollingMovementMethod.getInstance());//文本可滚动
		Button okbtn=(Button) findViewById(R.id.okbtn);
		Button cancelbtn=(Button) findViewById(R.id.cancelbtn);
		RelativeLayout layout=(RelativeLayout) findViewById(R.id.mainLayout);
		ImageView iconview=(ImageView) findViewById(R.id.icon);	
		Bundle bundle = this.getIntent().getExtras();
	    if(bundle!=null){
	    	nametxt.setText(bundle.getString("title"));
			// The HTML is parsed, then each URL span is replaced by a MyURLSpan over the same
			// start and end. clearSpans drops every other span from the parsed text too, so only
			// the link ranges keep any span.
			msgtxt.setText(Html.fromHtml(bundle.getString("messagetxt")));
			msgtxt.setMovementMethod(LinkMovementMethod.getInstance());
			CharSequence text = msgtxt.getText();
			if(text instanceof Spannable) {
				int end = text.length();
				Spannable sp = (Spannable) msgtxt.getText();
				URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
				SpannableStringBuilder style = new SpannableStringBuilder(text);
				style.clearSpans();//should clear old spans
				for(URLSpan url : urls) {
					MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
					style.setSpan(myURLSpan, sp.getSpanStart(url),
							sp.getSpanEnd(url),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				msgtxt.setText(style);
			}
	    	String okbtntxt=bundle.getString("okbtntxt");
	    	String cancelbtntxt=bundle.getString("cancelbtntxt");
	    	okbtn.setText(""+okbtntxt);
			cancelbtn.setText(""+cancelbtntxt);
			// 0 (also the value when the extra is absent) shows the unknown icon, 1 the warning
			// icon, and any other value hides the icon.
			int icontype=bundle.getInt("icontype");   //0:普通消息、1:警告
	    	resultvalue=bundle.getString("resultvalue");
			resultCode=bundle.getInt("resultCode");
			switch(icontype){
	    		case 0:
	    			iconview.setImageResource(R.drawable.unknown);    //未知
	    			break;
	    		case 1:
	    			iconview.setImageResource(R.drawable.warning);      //警告
	    			break;
				default:
					iconview.setVisibility(View.GONE);
					break;
	    	}
	    	// The buttonless mode is chosen only when the ok label is exactly an empty string.
	    	if((okbtn.getText().equals(""))){
	    		RelativeLayout layout1=(RelativeLayout) findViewById(R.id.buttonlayout);
	    		layout1.setVisibility(View.GONE);
				layout.setOnTouchListener(this);  //触摸后退出
				handler=new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						// Skips the timed close if a touch has already closed the screen.
						if(isFinishing())
							return;
						finish();
						overridePendingTransition(-1,-1);
						handler.removeCallbacks(this);
					}},1000*20);   //20秒
	    	}//if((okbtn.getText().equals("")))
	    	else{
		    	okbtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent();
						intent.putExtra("resultvalue", resultvalue);
						// The caller receives resultvalue together with either the custom code or
						// the default ok code.
						if(resultCode==0)
							setResult(globalClass.okbtn_result,intent);
						else
							setResult(resultCode,intent);
						exitme();
					}
				});
		    	// Cancel closes the screen on touch-down without setting a result, so the caller
		    	// receives the platform's cancelled result.
		    	cancelbtn.setOnTouchListener(this);
	    	}//if((okbtn.getText().equals("")))
	    }//if(bundle!=null){
	}

	@Override
	protected void onDestroy() {
		 super.onDestroy();
	}
	/**
	 * 触摸后退出，回到发起画面
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction()==MotionEvent.ACTION_DOWN) {   //按下
			exitme();
		}else if(event.getAction()==MotionEvent.ACTION_MOVE) {
		}else if(event.getAction()==MotionEvent.ACTION_UP){
		}
		// Returning false leaves the touch event unconsumed for other handlers.
		return false;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if (keyCode == KeyEvent.KEYCODE_BACK) {      //返回键
			exitme();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	private void exitme(){
		finish();
		overridePendingTransition(-1,-1);
	}

	private class MyURLSpan extends ClickableSpan {
		private String mUrl;
		MyURLSpan(String url) {
			mUrl = url;
		}
		@Override
		public void onClick(View widget) {
			Uri uri = Uri.parse(mUrl);
			Intent it = new Intent();
			it.addCategory(Intent.CATEGORY_BROWSABLE);
			it.addCategory(Intent.CATEGORY_DEFAULT);
			it.setAction(Intent.ACTION_VIEW);
			it.setData(uri);
			PackageManager pm = getPackageManager();
			// When no activity matches the intent, the click does nothing.
			List<ResolveInfo> activities = pm.queryIntentActivities(it, 0);
			boolean isIntentSafe = activities.size() > 0;
			if (isIntentSafe) {
				startActivity(it);
			}

		}
	}  //private class MyURLSpan extends ClickableSpan
}  //public class Messagebox extends Activity
