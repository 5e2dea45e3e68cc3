/*
 * Shows a paged list of items fetched from the server for the "ac" category passed by the caller
 * and a grade from 1 to 6. Tapping an item closes the screen, returning the item's title as
 * "resultvalue" and its numeric id as the result code. getxuexilist posts the action, AC, grade
 * and offset through httpjson. A successful reply appends rows, advances offset, and uses its
 * header row to decide whether the footer "load more" button is shown. Choosing another grade in
 * the spinner clears the list and starts again from offset 0. The footer button's tag acts as a
 * gate: "1" blocks further taps while a page is loading or when no pages remain.
 */
package com.example.SailingEducation.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.SailingEducation.R;
import com.example.SailingEducation.StaticValue;
import com.example.SailingEducation.globalClass;
import com.example.SailingEducation.httpjson;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class Sortlist extends Activity {
	/********控件**********/
	private ProgressBar busy;
	/**
	 * Shown when the network check fails or a request fails, and hidden again when a new request
	 * starts.
	 */
	private TextView noworknettext;
	private View footview;
	/**
	 * Its tag is "0" when a tap may load the next page and "1" while loading or when the server
	 * reports no more pages.
	 */
	private Button footbutton;

	/**
	 * A new httpjson is made for each request. Replies to earlier requests are filtered by the
	 * grade and offset check in taskSuccessful.
	 */
	private httpjson jsontask=null;
	/**
	 * GRADE is static, so it outlives this activity. It is read from the user's grade only when
	 * still null; after that the last spinner choice is kept, unless the caller sends a grade.
	 */
	private static String GRADE;
	private	MyAdapter adapter=null;
	private ArrayList<Info> arraylist  =  new ArrayList<Info>();
	
	private String AC="";
	/**
	 * Counts successful pages rather than items: after two replies marked "Y" it is 2, and that
	 * number is sent as the next offset.
	 */
	private int offset=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_sortlist);
		
		//返回
		ImageButton returnbtn=(ImageButton)findViewById(R.id.returnbtn);
		returnbtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
				overridePendingTransition(-1, -1);
			}	 
		});
		
		noworknettext=(TextView)findViewById(R.id.noworknettext);
		noworknettext.setVisibility(View.GONE);
		//进度条
		busy=(ProgressBar)findViewById(R.id.progressBar1);
		busy.setVisibility(View.GONE);
		
		
		// The grade of the child chosen by the caller, when it sends one ("0" or "" is no grade).
		String g=getIntent().getStringExtra("grade");
		// Only a single digit from 1 to 6 is accepted. Anything else, including "0" or "", keeps
		// the current GRADE.
		if(g!=null&&g.matches("[1-6]"))GRADE=g;
		if(GRADE==null){
			GRADE=globalClass.getgradeNO(Sortlist.this, StaticValue.getgrade());	
		}
	
		final Spinner gradetext=(Spinner)findViewById(R.id.spinner1);
		String []grades=new String[]{getString(R.string.grade1),
				getString(R.string.grade2),
				getString(R.string.grade3),
				getString(R.string.grade4),
				getString(R.string.grade5),
				getString(R.string.grade6)};
		
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, grades);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		gradetext.setAdapter(adapter1);
		// The spinner index is zero-based, so grade "3" selects index 2, the third grade label.
		int grade=Integer.parseInt(GRADE);
		gradetext.setSelection(grade-1);

		gradetext.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3){
				// Styles the selected view as centered white text each time a selection is made.
				TextView tv = (TextView)arg1; 
				tv.setGravity(Gravity.CENTER_HORIZONTAL);
				tv.setTextColor(getResources().getColor(R.color.white));
				// the first call comes from the initial selection and only marks the spinner
				if(gradetext.getTag()==null){
					gradetext.setTag(0);
				}else{
					// arg2 is the zero-based position, so the fifth entry gives grade "5".
					GRADE=String.valueOf(arg2+1);
					arraylist.clear();
					adapter.notifyDataSetChanged();
					// The field is reset as well as 0 being passed, so the reply's offset check
					// and later footer loads both start from page 0.
					offset=0;
					getxuexilist(AC,GRADE,0);
				}
			}
			public void onNothingSelected(AdapterView<?> arg0){}
		});
		
		
		ListView listview=(ListView)findViewById(R.id.listView1);
		
		LayoutInflater inflater=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		footview=inflater.inflate(R.layout.activity_newsfooter,listview,false);
		footview.setVisibility(View.GONE);
		footbutton=(Button) footview.findViewById(R.id.button1);
		footbutton.setOnClickListener(new View.OnClickListener(){
	        public void onClick(View v) {
	        	// Ignores taps while a page is loading or after the last page.
	        	if(v.getTag().toString().equals("1")){return;}
	        	((Button)v).setText(getString(R.string.loading));
	        	v.setTag("1");
	        	// Requests the page numbered by offset, which counts the pages already received.
	        	getxuexilist(AC,GRADE,offset);
	        }
	    });	
		listview.addFooterView(footview);
	
		adapter=new MyAdapter();
		listview.setAdapter(adapter);
		
		// List positions match arraylist indexes because the list has no header view.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0,View arg1,int position,long arg3) {	
				Intent intent = new Intent();
				intent.putExtra("resultvalue",arraylist.get(position).title);
				// The item id is parsed as an int and returned as the result code, so ids must be
				// numeric strings.
				setResult(Integer.parseInt(arraylist.get(position).id), intent);
				finish();
				overridePendingTransition(-1, -1);
			}
		});
		
		/*******提出参数*********/
		Bundle bunde=this.getIntent().getExtras();
		// Without extras no first request is sent, and the list stays empty until the grade
		// changes.
		if(bunde!=null){
			AC=""+bunde.getString("ac");
			getxuexilist(AC,GRADE,offset);
		}
		
	}
	/*********按键处理*************/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(-1, -1);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	
	/**
	 * One list row: id and title taken from columns 0 and 1 of a server result row.
	 */
	public class Info{
		String id;
		String title;
	}
	
	
	/******************获取列表********************************************/
	private void getxuexilist(String ac,String grade,int offset){
		/*********检查网络***********/
		if(globalClass.Scannetword(Sortlist.this)<0){
			// A negative result from Scannetword shows the no-network text and resets the footer
			// to tag "0" so that a later tap can retry. No request is sent in this case.
			noworknettext.setVisibility(View.VISIBLE);
			footbutton.setText(getString(R.string.loadmore));
			footbutton.setTag("0");
			return; 
		}else{
			noworknettext.setVisibility(View.GONE);
			busy.setVisibility(View.VISIBLE);
		}
		
		// The parameters are kept in insertion order.
		LinkedHashMap<String, String> map =new LinkedHashMap<String, String>(); 
		map.put("0-action", "getxuexilist");
		map.put("0-AC", ac);
		map.put("0-grade", grade);
		map.put("0-comefrom", "0");
		map.put("0-offset", String.valueOf(offset));
		jsontask = new httpjson(getString(R.string.app_url));
		
		jsontask.setTaskHandler(new httpjson.HttpTaskHandler(){
    		@Override
    		public void taskSuccessful(ArrayList<String[]> result,String msg) {	
    			// A reply for a grade or page no longer wanted (the grade changed while it was
    			// on its way) is dropped.
    			if(!grade.equals(GRADE)||offset!=Sortlist.this.offset)return;
    			try{
		    		// Row 0 is a header. "Y" in its first column means rows 1 to n hold id and
		    		// title pairs, and "ok" in its second column means further pages exist.
		    		if(result.size()>0){
		    			if(result.get(0)[0].equals("Y")){
		    				//取开使结果/
		    				for(int i=1;i<result.size();i++){
		    					Info vo=new Info();
		    				   	vo.id=result.get(i)[0];
		    					vo.title=result.get(i)[1];
		    					arraylist.add(vo);
		    				}
		    				adapter.notifyDataSetChanged();
		    				// The page counter advances only on a "Y" reply, so the same offset is
		    				// requested again otherwise.
		    				Sortlist.this.offset++;
		    			}
		    			
		    			// "ok" shows the footer ready to load more. Any other value hides it and
		    			// leaves its tag at "1", so no further pages are requested.
		    			if(result.get(0)[1].equals("ok")){
		    				footbutton.setText(getString(R.string.loadmore));
						   footbutton.setTag("0");
						   footview.setVisibility(View.VISIBLE);
		    			}else{
		    				footbutton.setText(getString(R.string.nomore));
		    				footbutton.setTag("1");  		
		    				footview.setVisibility(View.GONE);
		    			}
		    		}
    			}catch(Exception e){}
    			// Reached after success and after any exception in reading the reply, which is
    			// ignored.
    			busy.setVisibility(View.GONE);
    		}	
			@Override
			public void taskFailed(String msg) {
				// On failure the footer is reset to tag "0" and its label restored, so a tap can
				// retry the same offset.
				noworknettext.setVisibility(View.VISIBLE);
				busy.setVisibility(View.GONE);	
				footbutton.setText(getString(R.string.loadmore));
				footbutton.setTag("0");
			}
		});

		
		jsontask.setparam(map);
		jsontask.execute(new String[]{"adhtml_SailingEducation.php"});	
	}
	
	/**
	 * Caches a row's title view in the row's tag so recycled rows skip findViewById.
	 */
	public static class ViewHolder1 {
        public TextView title;
    }
	/**
	 * Uses a single row type. getItem returns the position rather than the Info, so callers read
	 * arraylist directly.
	 */
	private class MyAdapter extends BaseAdapter {
	    @Override
	    public long getItemId(int position) {
	        return position;
	    }

	    @Override
	    public int getViewTypeCount() {
	        return 1;
	    }

	    @Override
	    public int getItemViewType(int position) {
	        return 0;
	    }
	    
	    private LayoutInflater mInflater =(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
	    
	    @Override
	    public int getCount() {
	        return arraylist.size();
	    }

	    @Override
	    public Object getItem(int position) {
	        return position;
	    }

	    @Override
	    public View getView(final int position, View convertView, ViewGroup arg2) {
	    	final int type = getItemViewType(position);
	        ViewHolder1 holder1 = null;
	        // A row is inflated only when no recycled view is supplied. Otherwise the holder
	        // stored in its tag is reused.
	        if (null == convertView) {
	            switch (type) {
	                case 0: holder1 = new ViewHolder1();
	                        convertView = mInflater.inflate(R.layout.activity_dotisort_item1,arg2,false);
	                        holder1.title = (TextView)convertView.findViewById(R.id.textView1);
	                        convertView.setTag(holder1);
	                        break;
	            }
	        }else{
	            switch (type) {
	                case 0: holder1 = (ViewHolder1)convertView.getTag();
	                        break;
	            }
	        }
	        
	        switch (type){	
	            case 0: {
	                    holder1.title.setText(arraylist.get(position).title);
	            }break;
	        }
	        
	        return convertView;
	    }
	}

}
