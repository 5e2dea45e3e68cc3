/*
 * Shows a paged grid of study units for one grade and the "AC" value from the intent. getxuexilist
 * fetches a page from the server and builds an Info per row, adding saved progress from the local
 * zuoguotisave table (getoffset) and an accuracy text computed from zuoguoti (tongji). Tapping a
 * unit starts Xuexinow for a result; onActivityResult reads the returned unit id from the result
 * code and refreshes only that row from the database. The grade spinner clears the grid and
 * restarts from page 0, and the "more" button asks for the next page using the page counter
 * offset.
 */
package com.example.SailingEducation.xuexi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.SailingEducation.DB;
import com.example.SailingEducation.R;
import com.example.SailingEducation.StaticValue;
import com.example.SailingEducation.globalClass;
import com.example.SailingEducation.httpjson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class XuexiBase extends Activity {
	private Button morebtn;
	private TextView noworknettext;
	private ProgressBar busy;
	private GridView gridview;
	/**
	 * Static, so a later instance that is opened without extras keeps the AC from the previous
	 * one.
	 */
	private  static String AC = "";
	private gridadapter adaptergrid;
	private ArrayList<Info> arraylist = new ArrayList<Info>();
	private DB database = new DB();
	private httpjson jsontask=null;
	/**
	 * Counts the pages loaded so far and is sent as the page offset; it only grows in
	 * taskSuccessful on a "Y" reply.
	 */
	private int offset = 0;
	/**
	 * Static and 1-based ("1" to "6"): it is read from the user's grade only once, then follows
	 * the spinner, so reopening the screen keeps the last grade chosen.
	 */
	private static String gradeno;
	final int _dotireturn = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xuexi_base);
		
		ImageButton returnbtn = (ImageButton)findViewById(R.id.returnbtn);
		returnbtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				finish();
			}
		});
		
		noworknettext = (TextView)findViewById(R.id.noworknettext);
		noworknettext.setVisibility(View.GONE);
		
		busy = (ProgressBar)findViewById(R.id.progressBar1);
		
		if (gradeno==null){
			gradeno = globalClass.getgradeNO(this,StaticValue.getgrade());
		}
		
		final Spinner gradetext = (Spinner)findViewById(R.id.spinner1);
		final String[] grades = {getString(R.string.grade1),getString(R.string.grade2),getString(R.string.grade3),
				getString(R.string.grade4),getString(R.string.grade5),getString(R.string.grade6)};
		ArrayAdapter<String> adapterS  = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,grades);
		adapterS.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		gradetext.setAdapter(adapterS);
		// Turns the 1-based grade into a spinner index, for example "3" to index 2; gradeno must
		// hold a numeric string or parseInt throws.
		gradetext.setSelection(Integer.parseInt(gradeno)-1);
		
		gradetext.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				((TextView)view).setGravity(Gravity.CENTER_HORIZONTAL);
				// the first call comes from the initial selection; skip reloading then
				if (gradetext.getTag() == null){
					gradetext.setTag(0);
					return;
				}
				// Index back to grade, for example position 4 gives "5"; the list and page counter
				// are reset so that page 0 of the new grade replaces the old rows.
				gradeno = String.valueOf(position + 1);
				arraylist.clear();
				adaptergrid.notifyDataSetChanged();
				offset = 0;
				getxuexilist(gradeno,AC,0);
			}
			
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		
		gridview = (GridView) findViewById(R.id.gridView1);
		gridview.setSelector(new ColorDrawable(0));
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View v,final int position, long id) {
				// str[0] is the unit id, str[1] its title, and any value of str[6] other than "0"
				// opens Xuexinow with dotype 6 instead of 0.
				if (arraylist.get(position).type == 1){ 
					int dotype =0;
					if (arraylist.get(position).str[6].equals("0")==false){
						dotype = 6;
					}
					Intent t = new Intent(XuexiBase.this, Xuexinow.class);
					t.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					t.putExtra("dotype", dotype);
					t.putExtra("AC", AC);
					t.putExtra("vid", arraylist.get(position).str[0]); //title id
					t.putExtra("tiid", ""); //sbutitle id
					//title
					t.putExtra("title", arraylist.get(position).str[1]);
					// _dotireturn must match the check in onActivityResult.
					startActivityForResult(t,_dotireturn);
				}
			}
		});
		
		morebtn = (Button)findViewById(R.id.morebtn);
		morebtn.setVisibility(View.GONE);
		morebtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				getxuexilist(gradeno,AC,offset);//offset++ in connect
			}
		});
		
		adaptergrid = new gridadapter();
    	gridview.setAdapter(adaptergrid);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null){
			AC = extras.getString("AC");
			initdata();
		}
	}
	
	/**
	 * One grid row: str is the raw server row, offset is the saved progress read by getoffset, and
	 * oknums is the accuracy text from tongji (a single space when there is none).
	 */
	public class Info{
		public int type;
		public String[] str; //1-title 
		public String offset;
		public String oknums;
		public Info(){
			type =1;
			offset = "0";
			oknums=" ";
		}
	}
	
	/**
	 * Caches a cell's child views in its tag so that recycled cells skip the findViewById lookups.
	 */
	public static class ViewHolder1 {
        public TextView mytitle,numstext,oknumtext;
        public ImageView icon;
    }
	
	public static class ViewHolder2 {
        public TextView moretext;
    }
	
	private class gridadapter extends BaseAdapter {
        private LayoutInflater mInflater;
        public gridadapter() {
            mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        public int getCount() {
            return arraylist.size();
        }
        public Object getItem(int position) {
            // Returns the position itself, not the Info; callers read arraylist directly.
            return position;
        }
        public long getItemId(int position) {
            return position;
        }
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder1 holder;
            View v = convertView;
            if (v == null) {
                holder = new ViewHolder1();
                v = mInflater.inflate(R.layout.activity_grid_base_item, null);
                holder.mytitle = (TextView) v.findViewById(R.id.textView1);
                holder.icon = (ImageView) v.findViewById(R.id.imageView1);
                holder.numstext = (TextView) v.findViewById(R.id.numstext);
                holder.oknumtext = (TextView) v.findViewById(R.id.textView2);
                v.setTag(holder);
            } else {
                holder = (ViewHolder1) v.getTag();
            }
            holder.mytitle.setText(arraylist.get(position).str[1]);
            
            // Shows str[4] with the string1 suffix, then the saved offset from the database after
            // the label.
            holder.numstext.setText(arraylist.get(position).str[4] + getString(R.string.string1)+"  已做"+arraylist.get(position).offset);
            holder.oknumtext.setText(arraylist.get(position).oknums);
            
            return v;
        }
    }
	
	private void initdata(){
		getxuexilist(gradeno,AC,0);
    }
	
	/**
	 * Reads the saved offset for the current user and the given unit id, creating zuoguotisave
	 * first if it is missing; if there is no matching row or no cursor, the result is "0".
	 */
	private  String getoffset(String vid){
    	String offset="0";
    	String[] selectionArgs = new String[]{StaticValue.getuserid(),vid};
		Cursor c = database.db_select("create table if not exists zuoguotisave(ID integer primary key,vid integer,userid integer,ac text,currindex integer,offset integer,tiindex integer,tiidlist text)",
				"select offset from zuoguotisave where userid=? and vid=? limit 0,1",selectionArgs);
		if (c!=null){
			if (c.moveToFirst()){
				offset = c.getString(c.getColumnIndex("offset"));
			}
			c.close();
		}
		return offset;
    }
     
    @SuppressWarnings("unchecked")
	private void getxuexilist(String grade,String ac,int pageoffset){
		if (globalClass.Scannetword(this)<0){
			//no network
			noworknettext.setVisibility(View.VISIBLE);
			noworknettext.setText(getString(R.string.nonetwork));
			busy.setVisibility(View.GONE);
			return;
		}
		noworknettext.setVisibility(View.GONE);
		// Hidden while a request is running, so a page cannot be asked for twice; only an "ok"
		// reply shows it again.
		morebtn.setVisibility(View.GONE);
		busy.setVisibility(View.VISIBLE);
		Map<String,String> par = new LinkedHashMap<String,String>(); 
		par.put("0-action","getxuexilist");
		par.put("0-AC", ac); 
		par.put("0-grade",grade);
		par.put("0-comefrom","0");
		par.put("0-offset", String.valueOf(pageoffset));
		
		jsontask = new httpjson(getString(R.string.app_url));
		jsontask.setTaskHandler(new httpjson.HttpTaskHandler() {
			@Override
			public void taskSuccessful(ArrayList<String[]> jsonAL, String strJSON) {
				try {
					if (jsonAL.size()>0){
						if (jsonAL.get(0)[0].equals("N")){
							globalClass.Messagebox(XuexiBase.this, getString(R.string.MessageTitle), jsonAL.get(0)[1], "", "", 1, "", 0);
							busy.setVisibility(View.GONE);
							return;
						}
						
						if (jsonAL.get(0)[0].equals("Y")){
							//get list succesful
							Info info;
							for (int i=1;i<jsonAL.size();i++){
								info = new Info();
								info.type =1;
								info.str = jsonAL.get(i);
								info.offset=getoffset(jsonAL.get(i)[0]);
								// Each row costs two database queries for its accuracy in addition
								// to getoffset's single query.
								info.oknums = tongji(AC,StaticValue.getuserid(),jsonAL.get(i)[0]);
								arraylist.add(info);
							}
							// Incremented once per page, not per row: after the first page it is
							// 1, so the more button asks for offset 1.
							offset++;
						}
						if (jsonAL.get(0)[1].equals("ok")){
							morebtn.setVisibility(View.VISIBLE);
						}
						// Only an empty list overall shows the nothing-found text; an empty later
						// page leaves the existing rows visible.
						if (arraylist.size()==0){
							noworknettext.setText(getString(R.string.nomoretilist1));
							noworknettext.setVisibility(View.VISIBLE);
						}
						adaptergrid.notifyDataSetChanged();
					}
				} catch (Exception e1) {
				}
				busy.setVisibility(View.GONE);
			}
			public void taskFailed(String strJSON) {
				noworknettext.setVisibility(View.VISIBLE);
				busy.setVisibility(View.GONE);
			}
		});
		jsontask.setparam(par);
		jsontask.execute(new String[]{"adhtml_SailingEducation.php"});
    }
    
    @ SuppressWarnings("unused")
	private String tongji(String ac,String userid,String vid){
    	String[] selectionArgs = new String[]{ac,userid,vid};
		int wrong=0;
		int oknum =0;
		Cursor c = database.db_select("create table if not exists zuoguoti(ID integer primary key,tiid integer,title text,dodate text,errornum integer,oknum integer,laststate integer,ac text,userid integer,answer text,answertype integer,vid String)",
				"select sum(oknum) as nums from zuoguoti where ac=? and userid=?and vid=? and laststate=0",selectionArgs);
		if (c!=null){
			if (c.moveToFirst()){
				oknum = c.getInt(c.getColumnIndex("nums"));
			}
			c.close();
		}
			
		c = database.db_select("create table if not exists zuoguoti(ID integer primary key,tiid integer,title text,dodate text,errornum integer,oknum integer,laststate integer,ac text,userid integer,answer text,answertype integer,vid String)",
				"select sum(errornum) as nums from zuoguoti where ac=? and userid=? and vid=? and laststate=1",selectionArgs);
		if (c!=null){
			if (c.moveToFirst()){
				wrong = c.getInt(c.getColumnIndex("nums"));
			}
			c.close();
		}
		String str="";
		if (wrong+oknum > 0){
			
		    // The integer product goes through Double.toString (for example "200.0") so that
		    // BigDecimal divides and rounds in decimal, without binary floating-point error.
		    BigDecimal bd1 = new BigDecimal(Double.toString(oknum*100));  
		    BigDecimal bd2 = new BigDecimal(Double.toString(wrong+oknum));  
		    Double dd = bd1.divide(bd2, 1, BigDecimal.ROUND_HALF_UP).doubleValue();
			
		    str = String.valueOf(dd);
			// A whole-number result has its trailing ".0" removed, for example "100.0" becomes
			// "100".
			if (dd%1.00==0){
				str = str.substring(0, str.length() -2);
			}
			str =  " " + str + "%正确率";
		}else
			str = " ";
		return str;
    }
	
    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the helper once and clears the reference so that a repeated close is not
		// attempted.
		if (database!=null){
			database.close();
			database=null;
		}
		System.gc();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The whole body is wrapped, so a failed lookup or refresh is dropped quietly.
		try{
		super.onActivityResult(requestCode, resultCode, data);
		// A child that finishes without a result Intent leaves the grid unchanged.
		if (data == null) {return;}
		if (requestCode==_dotireturn){
			// The result code carries the unit id. Only the first entry with that id is
			// refreshed, and the method returns after that.
			String offset = getoffset(String.valueOf(resultCode));
			String vid = String.valueOf(resultCode);
			for (int i=0;i<arraylist.size();i++){
				if (arraylist.get(i).type == 1){
					if (arraylist.get(i).str[0].equals(vid)){
						Info info = arraylist.get(i);
						info.offset = offset;
						info.oknums = tongji(AC,StaticValue.getuserid(),info.str[0]);
						arraylist.set(i, info);
						adaptergrid.notifyDataSetChanged();
						return;
					}
				}
			}
		}
		}catch (Exception e) {
		}
	}
}
