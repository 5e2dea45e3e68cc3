/*
 * Lets a user pick questions from one category into a local SQLite table named dingzhi, one row
 * per chosen question per user. With launch extras, the screen first opens Sortlist; the result
 * code of that pick becomes the category id (VID), and gettilist loads it one page at a time
 * through httpjson. Each loaded question is checked against dingzhi to set its checkbox. Ticking a
 * row, select-all or clear-all inserts or deletes rows at once. The changed flag decides whether
 * exitme reports result 1 to the caller.
 */
package com.example.SailingEducation.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.SailingEducation.DB;
import com.example.SailingEducation.R;
import com.example.SailingEducation.globalClass;
import com.example.SailingEducation.httpjson;
import com.example.SailingEducation.xuexi.Xuexinow;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class Dingzhinew extends Activity{
	private String VID;
	private MyAdapter adapter;
	private ProgressBar busy;
	private RelativeLayout commlayout;
	private Button footbutton;
	private View footview;
	private TextView noworknettext,sortnametext;
	private httpjson jsontask=null;
	/**
	 * Loaded questions in server order; adapter positions index straight into this list, and it is
	 * cleared whenever a new category is chosen.
	 */
	private ArrayList<Info> arraylist=new ArrayList<Info>();
	private String USERID="",AC="shuxue",GRADE="";
	/**
	 * Counts pages received, not rows: it goes up by one per successful reply and is reset to 0 on
	 * a new category, and the reply callback also compares against it to drop stale pages.
	 */
	private int OFFSET=0;
	//-------列表按钮类型-------
	final int _getsortbtn=1,_checkbtn=2,_detailbtn=3;
	private DB database=new DB();
	/**
	 * Set on every write to dingzhi; exitme only reports result 1 when it is true.
	 */
	private boolean changed=false;
	public class httpinfo{
		public String name,value;
		public int type=1;
	}
	public class Info{
		public String tiid,title;
		/**
		 * -1 until looked up, 1 when a dingzhi row exists for this question and user, 0 otherwise;
		 * it stays -1 if the lookup cursor is null.
		 */
		public int check=-1;
	}
	public static class holdernull{
		public TextView text;
	}
	public static class ViewHolder1 {  
		public TextView title;
		public CheckBox checkbox;
		public Button detailbtn;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dingzhinew);
		
	    findViewById(R.id.returnbtn).setOnClickListener(new View.OnClickListener() {public void onClick(View v) {exitme();}});
		findViewById(R.id.sortlistbtn).setOnClickListener(new View.OnClickListener() {public void onClick(View v) {opensort();}});
		findViewById(R.id.selallbtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Every row not already at 1 is inserted, including -1 rows; setting check to 1
				// keeps a second press from inserting the same loaded question twice.
				for(int i=0;i<arraylist.size();i++){
					if(arraylist.get(i).check!=1){
					 String[] parms={VID,arraylist.get(i).tiid,AC,USERID,"0",arraylist.get(i).title};
					 database.db_cmd("create table if not exists dingzhi(ID integer primary key,vid integer,tiid integer,ac text,userid integer,doyet integer,title text)","insert into dingzhi (vid,tiid,ac,userid,doyet,title) values(?,?,?,?,?,?)",parms);
					 changed=true;
					 arraylist.get(i).check=1;
					}
				 }
				 adapter.notifyDataSetChanged();
			}
		 });
		findViewById(R.id.fanselbtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				for(int i=0;i<arraylist.size();i++){
					// Only checked rows are removed; the delete matches tiid and userid, so every
					// saved row for that question and user goes, whatever its vid.
					if(arraylist.get(i).check==1){
					 String[] parms={arraylist.get(i).tiid,USERID};
					 database.db_cmd("create table if not exists dingzhi(ID integer primary key,vid integer,tiid integer,ac text,userid integer,doyet integer,title text)","delete from dingzhi where tiid=? and userid=?",parms);
					 changed=true;
					 arraylist.get(i).check=0;
					}
				 }
				 adapter.notifyDataSetChanged();
			}
		 });
		
		commlayout=(RelativeLayout) findViewById(R.id.commlayout);
		  commlayout.setVisibility(View.GONE);
		sortnametext=(TextView) findViewById(R.id.sortnametext);  
		noworknettext=(TextView) findViewById(R.id.noworknettext);
			noworknettext.setVisibility(View.GONE);
		busy=(ProgressBar) findViewById(R.id.progressBar1);
			busy.setVisibility(View.GONE);
		ListView listview=(ListView) findViewById(R.id.listView1);
		 //添加底部view  
        footview=((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_newsfooter, listview, false);
        footview.setVisibility(View.GONE);
        footbutton=(Button)footview.findViewById(R.id.button1);
        footbutton.setTag("1");//0可加载更多，1已加永不完，其它为出错及提示
        footbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Tag "1" blocks the tap; setting it to "1" before the request keeps repeated taps
				// from firing duplicate page requests until the reply or failure resets it.
				if(v.getTag().toString().equals("1"))return;
				((Button)v).setText(getString(R.string.loading));
				v.setTag("1");
				gettilist(VID,OFFSET,AC);
			}
		});
        listview.addFooterView(footview);
	    adapter = new MyAdapter();
		listview.setAdapter(adapter);
		// Each extra is joined with "", so a missing key becomes the text "null" rather than null;
		// without extras nothing loads until the sort button is pressed.
		Bundle bundle=this.getIntent().getExtras();  
		if (bundle!= null){ 
			AC=bundle.getString("ac")+"";
			GRADE=bundle.getString("grade")+"";
			USERID=bundle.getString("userid")+"";
			opensort();
		}
	}
//---------------年级科目选择------------
	private void opensort(){
		Intent intent=new Intent(Dingzhinew.this,Sortlist.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("ac",AC);
		intent.putExtra("grade",GRADE);
		startActivityForResult(intent,_getsortbtn);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
	   try{
	       super.onActivityResult(requestCode, resultCode, data);
	       // A null Intent, as when Sortlist closes without returning data, leaves the current
	       // list untouched.
	       if(data==null)return;
	       switch (requestCode) {
		       case _getsortbtn:
		    	     // The display name comes from the data extra, while the category id travels
		    	     // in resultCode; for example resultCode 12 loads vid "12".
		    	     sortnametext.setText(data.getStringExtra("resultvalue").toString());
					 // OFFSET and the list are reset before the fetch so old rows disappear and
					 // any reply still on its way for the previous category fails the stale check.
					 OFFSET=0;
					 arraylist.clear();
					 adapter.notifyDataSetChanged();
					 gettilist(resultCode+"",OFFSET,AC);
					 break;
			}
	   }catch(Exception e){}
   }
//-----------查询题目列表----------------------
	private void gettilist(String vid,int offset,String ac){
	    // VID is stored before the request so the reply callback can compare it with the vid it
	    // captured.
	    VID=vid;
		// A negative result means no network; the footer is reset to "0" so the user can retry
		// from it.
		if(globalClass.Scannetword(this)<0){
			noworknettext.setText(getString(R.string.nonetwork));
   		    noworknettext.setVisibility(View.VISIBLE);
   		    busy.setVisibility(View.GONE);
   		    footbutton.setText(getString(R.string.loadmore));footbutton.setTag("0");
			return;}
		busy.setVisibility(View.VISIBLE);
		noworknettext.setVisibility(View.GONE);
		// LinkedHashMap keeps the parameters in insertion order.
		Map<String, String> params = new LinkedHashMap<String, String>();  
	    params.put("0-action", "gettilist");
	    params.put("0-AC", ac);
	    params.put("0-vid",vid);
	    params.put("0-offset",offset+"");
	    jsontask=new httpjson(getString(R.string.app_url));
		jsontask.setTaskHandler(new httpjson.HttpTaskHandler(){
			public void taskSuccessful(ArrayList<String[]> arraystring,String myInfo){
				// A reply for a sort or page no longer wanted (a new sort was chosen while it was
				// on its way) is dropped.
				if(!vid.equals(VID)||offset!=OFFSET)return;
				try{
					// Row 0 of the reply is a header: [0] is a status, [1] is "ok" when more pages
					// follow or a message otherwise, [2] is the total shown on the first page;
					// rows from 1 on are tiid and title pairs.
					if(arraystring.size()>0){
						// On "N" only the message box is shown, no rows are added and OFFSET does
						// not advance; the footer is still set by the "ok" test below.
						if(arraystring.get(0)[0].equals("N")){
							globalClass.Messagebox(Dingzhinew.this, getString(R.string.MessageTitle), arraystring.get(0)[1],"","", 1,"",0);
						}else{
							for(int i=1;i<arraystring.size();i++){
								Info mine=new Info();
								mine.tiid=arraystring.get(i)[0];
								mine.title=arraystring.get(i)[1];
								// Only existence matters, so one row is enough.
								String sql="select id from dingzhi where tiid=? and userid=? limit 0,1";
								String[] sqlparams={mine.tiid,USERID};
								Cursor cursor=database.db_select("create table if not exists dingzhi(ID integer primary key,vid integer,tiid integer,ac text,userid integer,doyet integer,title text)", sql, sqlparams);
								if(cursor!=null){
									if(cursor.moveToFirst()){
										mine.check=1;
									}else{
										mine.check=0;
									}
									cursor.close();
								}
								arraylist.add(mine);
							}
							// The total is appended only for the first page; because the name text
							// is replaced on every new category, the suffix appears once per
							// category.
							if(OFFSET==0){
								sortnametext.setText(sortnametext.getText()+"("+arraystring.get(0)[2]+getString(R.string.string1)+")");
							}
							// After the first reply OFFSET is 1, so the next footer tap asks the
							// server for offset 1, meaning the page number.
							OFFSET=OFFSET+1;
							adapter.notifyDataSetChanged();
						}
						 if(arraystring.get(0)[1].equals("ok")){
		                 	 	footbutton.setText(getString(R.string.loadmore));footbutton.setTag("0");
		                 }else{
		                     footbutton.setText(getString(R.string.nomore));footbutton.setTag("1");
		                 }	
		                 // With status "K" the footer shows the header message as its text, while
		                 // its tag keeps whatever the "ok" test set.
		                 if(arraystring.get(0)[0].equals("K")){
		                 	footbutton.setText(arraystring.get(0)[1]);
		                 }
					}
				}catch(Exception e){
				};
					
				footview.setVisibility(View.VISIBLE);
				// The bar in commlayout is only shown once more than five rows are loaded.
				commlayout.setVisibility(arraylist.size()>5?View.VISIBLE:View.GONE);
				busy.setVisibility(View.GONE);
			}
			// Failures are not checked for staleness; the footer goes back to "0" so the page can
			// be requested again.
			public void taskFailed(String myInfo){
				busy.setVisibility(View.GONE);
				footbutton.setText(getString(R.string.loadmore));footbutton.setTag("0");
			}
		});
	    jsontask.setparam(params);
	    jsontask.execute(new String[]{"adhtml_SailingEducation.php"});
	}
	//--------列表适配器----------
	   private class MyAdapter extends BaseAdapter implements View.OnClickListener {  
		    private LayoutInflater mInflater;
		    public MyAdapter() {  
		    	mInflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		    }  
	        public int getCount() {return arraylist.size();}
	        public Object getItem(int position) {return position;}
	        public long getItemId(int position) {return position;}
	        /**
	         * Every row reports type 1, so the holdernull branches below never run.
	         */
	        public int getItemViewType(int position) {return 1;}  
	        public int getViewTypeCount() {return 1;} 
	        public View getView(int position, View convertView, ViewGroup parent) {    
	        	 int type = getItemViewType(position);
	        	 ViewHolder1       holder1=null;holdernull      holder2=null;
	        	 if (convertView == null) {
	        		 switch (type) {
	        		 case 0: holder2=new holdernull(); convertView = mInflater.inflate(R.layout.activity_null, parent, false);convertView.setTag(holder2);break; 
	                 case 1: holder1 = new ViewHolder1();
	                	     convertView = mInflater.inflate(R.layout.activity_dingzhinew_item, parent, false);
	                	     holder1.title=(TextView)convertView.findViewById(R.id.titletext);
	                	     holder1.checkbox=(CheckBox)convertView.findViewById(R.id.checkBox1);
	                             // tag_first marks the control kind once, when the view is
	                             // inflated; tag_second holds the position and is rewritten on
	                             // every bind because row views are recycled.
	                             holder1.checkbox.setOnClickListener(this); holder1.checkbox.setTag(R.id.tag_first, _checkbtn);
	                         holder1.detailbtn=(Button)convertView.findViewById(R.id.detailbtn);
	                               holder1.detailbtn.setOnClickListener(this);holder1.detailbtn.setTag(R.id.tag_first, _detailbtn);
	                     convertView.setTag(holder1);  break;
	                 }
				} else {
					     switch (type) {
					     case 0:holder2=(holdernull)convertView.getTag();break;  
	                     case 1: holder1 = (ViewHolder1)convertView.getTag();break;  
	                     }
				}
	            //--------数据加载--------------  
	              switch (type) {
	              case 0: ;  break; 
	              case 1: holder1.title.setText(1+position+"、"+arraylist.get(position).title);
	                      holder1.checkbox.setTag(R.id.tag_second, position);
	                      holder1.detailbtn.setTag(R.id.tag_second, position);
	                      // setChecked does not fire the click listener, so binding a row never
	                      // writes to the database.
	                      holder1.checkbox.setChecked(arraylist.get(position).check==1); 
	                      break;  
	              }              
	           return convertView;  
	        }  
	        @Override  
	        public void onClick(View v) {
	        	int state=Integer.parseInt(v.getTag(R.id.tag_first).toString());
	        	int position=Integer.parseInt(v.getTag(R.id.tag_second).toString());
	        	switch (state) {
	        	case _checkbtn: 
	        		            // The model follows the box's state after the user's click, and
	        		            // that state alone decides between insert and delete.
	        		            arraylist.get(position).check=((CheckBox) v).isChecked()?1:0;
	        		            String[] param=null;String sql="";
	        		            if(arraylist.get(position).check==1){
	        		               param=new String[]{VID,arraylist.get(position).tiid,AC,USERID,"0",arraylist.get(position).title};
	        		               sql="insert into dingzhi (vid,tiid,ac,userid,doyet,title) values(?,?,?,?,?,?)";
	        		            }else{
	        		               param=new String[]{arraylist.get(position).tiid,USERID};
	        		               sql="delete from dingzhi where tiid=? and userid=?";
		        		        }
	        		            database.db_cmd("create table if not exists dingzhi(ID integer primary key,vid integer,tiid integer,ac text,userid integer,doyet integer,title text)",sql,param);
		        		        changed=true;
			        		    break;
	        	case _detailbtn://单题详情
	        		           // The detail screen receives dotype 5 and vid "0" with the question
	        		           // id; selection is not changed.
	        		           Intent intent=new Intent(Dingzhinew.this,Xuexinow.class);
      				           intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      				           intent.putExtra("dotype",5);
      				           intent.putExtra("AC",AC);
		                       intent.putExtra("vid", "0");
		                       intent.putExtra("tiid", arraylist.get(position).tiid+"");
		                       intent.putExtra("title", getString(R.string.tidetail));
		                       intent.putExtra("position", position);
		                       startActivity(intent);
	        		           break;
				default:;
				}
	        }
	    }
	 //--------返回工作----------------------------
	    private void exitme(){
	    	// Without changes no result is set, so the caller gets the default cancelled result.
	    	if(changed)setResult(1, new Intent());
	    	finish();
	    }
	    //--------系统事件处理------------------
	    @Override
		protected void onDestroy() {super.onDestroy();database.close();database=null;System.gc();}
		/**
		 * The back key goes through exitme so the changed result is still reported.
		 */
		public boolean onKeyDown(int keyCode, KeyEvent event) {// 捕获返回键
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				exitme();return true;} return super.onKeyDown(keyCode, event);}
}
