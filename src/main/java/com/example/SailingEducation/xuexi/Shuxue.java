/*
 * Shows a study list in a fragment, where the ListView mixes several kinds of rows. Every row is
 * an Info entry in arraylist, and MyAdapter draws each one from its type (0 to 6). onResume
 * rebuilds the list through initdata when the user, the grade or the last load's outcome calls for
 * it. initdata seeds three fixed rows and then starts the news, recent-items and study-list
 * requests, and each response handler appends its own rows. Study rows are paged with the offset
 * counter through the footer button, and news fetched earlier is placed between them. Per-item
 * progress comes from the local zuoguotisave table, both when rows arrive and when Xuexinow
 * returns.
 */
package com.example.SailingEducation.xuexi;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.SailingEducation.DB;
import com.example.SailingEducation.R;
import com.example.SailingEducation.RollTextView;
import com.example.SailingEducation.StaticValue;
import com.example.SailingEducation.Web;
import com.example.SailingEducation.downloadimage;
import com.example.SailingEducation.downloadimage.HttpTaskHandlerimage;
import com.example.SailingEducation.globalClass;
import com.example.SailingEducation.httpjson;
import com.example.SailingEducation.httpjson.HttpTaskHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The "ac" argument picks the subject. AC defaults to "shuxue", and only that value gets the date
 * header row (type 5).
 */
public class Shuxue extends Fragment {

	/**
	 * List footer that holds footbutton. It is hidden while a page request runs and when the
	 * network check fails.
	 */
	private View footview;
	private ProgressBar busy;
	/**
	 * Every network request method reassigns this, so it refers only to the request started last.
	 */
	private httpjson jsontask=null;
	
	/**
	 * Page counter sent as 0-offset. initdata resets it to 0, and each handled "Y" page response
	 * raises it by one.
	 */
	private int offset=0;
	private MyAdapter adapter=null;
	/**
	 * Rows behind the adapter. A list position is the index here, and each entry's type selects
	 * the row layout.
	 */
	private ArrayList<Info> arraylist=new ArrayList<Info>();
	/**
	 * News entries, kept so that the largest id seen so far sits at index 0 (see getjingyanlist).
	 * Index 0 gets a row of its own, and the other entries are placed between study rows by
	 * getxuexilist.
	 */
	private ArrayList<newsInfo> newsarraylist=new ArrayList<newsInfo>();
	/**
	 * Smallest news id seen so far, where 0 means none yet. initdata does not reset it.
	 */
	private int lastid=0;
	private Button footbutton;
	/**
	 * Shared DB used by getoffset and gettisort and closed in onDestroy. geterrortinums opens and
	 * closes its own instance instead.
	 */
	private DB database=new DB();
	
	private TextView noworknettext;

	private String[] weeklist;
	/**
	 * These texts are static, so they outlive this fragment and are shared by every instance of
	 * it.
	 */
	private static String weektxt; 
	private static String datetxt; 
	/**
	 * Set by getguoyan and shown in the type 5 header row. It stays empty until that request
	 * succeeds.
	 */
	private static String guoyantext=""; 
	private String AC="shuxue";
	
	downloadimage taskimage;
	
    /**
     * One list row. type picks the layout in MyAdapter, str holds the server or seeded fields that
     * layout reads, and offset is saved progress that only type 2 rows show.
     */
    public class Info { 
    	public int type=1;
    	public String[] str;
    	public String offset="0";
    }

    public static class ViewHolder6 {
    	public ImageView icon;
        public TextView text;
    }

    public static class ViewHolder5 {
        public TextView datetext;
        public TextView weektext;
        RollTextView mingtext;
    }
    public static class ViewHolder4 {
        public TextView text;
    }
    public static class ViewHolder3 {
        public Button btn1;
        public Button btn2;
        public Button btn3;
        public Button btn4;
    }
    public static class ViewHolder2 {
        public TextView title;
        public TextView numtext;
        public TextView marktext;
    }

    public static class ViewHolder1 {
        public TextView title;
        public ImageView imageview;
    }
    /**
     * One news entry. info is the raw server row. type is 1 when info[4] is non-empty and 2
     * otherwise, and that later decides whether a picture is loaded.
     */
    public class newsInfo { 
    	public int type=1;
    	public String[] info;
    }
    public static class holdernull {
        public TextView title;
    }

    /**
     * Day of the month on which the date texts were last built. The value -1 makes the first
     * getdateinfo call build them.
     */
    private int intday=-1;
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.activity_xuexilist, container,false);
        
        newsarraylist.clear();
        arraylist.clear();
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7, and getdateinfo subtracts 1, so index 0
        // must hold Sunday's text. That is why week7 comes first.
        weeklist=new String[]{getString(R.string.week7),getString(R.string.week1),getString(R.string.week2),getString(R.string.week3),getString(R.string.week4),getString(R.string.week5),getString(R.string.week6)};

		noworknettext=(TextView)view.findViewById(R.id.noworknettext);
		noworknettext.setVisibility(View.GONE);
		noworknettext.setOnClickListener(new OnClickListener() {
	         @Override
	         public void onClick(final View v) {
	        	 // Tapping the no-network text retries the current page with the same offset.
	        	 getxuexilist(globalClass.getgradeNO(getActivity(), StaticValue.getgrade()),AC,offset);
	          }
	     });
		
        busy=(ProgressBar)view.findViewById(R.id.progressBar1);

        busy.setVisibility(View.GONE);
        ListView listview=(ListView)view.findViewById(R.id.listView1);
        listview.setOnItemClickListener(new OnItemClickListener() {  
        	 public void onItemClick(AdapterView<?> arg0,View arg1,int position,long arg3) { 
    			// A news row opens the web page for the entry id in str[0].
    			if(arraylist.get(position).type==1) {
    				Intent it=new Intent();   
    	   	     	it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	   	     	it.putExtra("url", getString(R.string.app_url)+"APP/apphtml.php?action=showhtml&vid="+arraylist.get(position).str[0]);
    	   	        it.setClass(getActivity(), Web.class);
    	   	     	startActivity(it);
    			} 
    	     	if(arraylist.get(position).type==2 || arraylist.get(position).type==6) {
    	     		Intent it=new Intent(getActivity(),Xuexinow.class);   
    	     		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	     		// dotype is 6 unless field 6 of the row is "0", in which case it is 0. Type 6
    	     		// rows from getxuexitisort must carry that field too.
    	     		int dotype=6;
    	     		if(arraylist.get(position).str[6].equals("0")) dotype=0;
    	     		it.putExtra("dotype", dotype);
    	     		it.putExtra("AC", AC);
    	     		it.putExtra("vid", arraylist.get(position).str[0]);
    	     		it.putExtra("tiid","");
    	     		it.putExtra("title", arraylist.get(position).str[1]);
    	        	// _dotireturn is what lets onActivityResult refresh this row's progress.
    	        	startActivityForResult(it, _dotireturn);
    	     	}
   	     	}
        });  
 	
        footview=((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_newsfooter, listview,false);
        footview.setVisibility(View.GONE);
        footbutton=(Button)footview.findViewById(R.id.button1);
        // Tag "1" means a load is running or there is nothing more to load, so taps are ignored.
        // Tag "0" lets a tap fetch the next page.
        footbutton.setTag("1");
        footbutton.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(final View v) {
        	 if(v.getTag().toString().equals("1")) return;
 			 ((Button)v).setText(getString(R.string.loading));
             v.setTag("1");
        	 getxuexilist(globalClass.getgradeNO(getActivity(), StaticValue.getgrade()),AC,offset);
          }
        });
        TextView text=(TextView)footview.findViewById(R.id.textView1);
        text.setText(getString(R.string.nomoretilisttxt));
        // Not selectable: the footer is no row of arraylist, so it never reaches onItemClick.
        listview.addFooterView(footview, null, false);

        Bundle bundle = getArguments(); //从activity传过来的Bundle
		if(bundle!=null){
			// The AC set here decides the header row type in initdata and the AC sent with every
			// request.
			AC=bundle.getString("ac");
		}
        listview.setAdapter(adapter = new MyAdapter());
        // This runs once per view creation and not in initdata, so reloads from onResume do not
        // refresh the header text.
        getguoyan();
        return view;
    }
    
    
    /**
     * Rebuilds the list from scratch. It seeds a header (type 5 for shuxue, otherwise an empty
     * type 0 row), the type 3 button row and an empty spacer, then starts the news, recent-items
     * and page-0 study-list loads.
     */
    private void initdata() {
	    newsarraylist.clear();
		
		// The news row from this request and the rows from gettisort and getxuexilist are all
		// appended by response handlers. Their order in the list therefore follows the order in
		// which those handlers run.
		getjingyanlist(AC,0,0);
		 
		arraylist.clear();
		offset=0;
		
		Info info=new Info();
		if(AC.equals("shuxue")) {
			info.type=5;
		} else { 
			info.type=0;
		}
 		info.str=new String[]{""};
		arraylist.add(info);

		info=new Info();
		info.type=3;
		// MyAdapter.onClick reads these four fields back as codes. btn1 gets 3 (_dotibtn), btn2
		// gets 4 (_errortibtn), btn3 gets 1 (_btnindex) and btn4 gets 6 (_dingzhibtn).
		info.str=new String[]{String.valueOf(Shuxue.this._dotibtn),String.valueOf(Shuxue.this._errortibtn),String.valueOf(Shuxue.this._btnindex),String.valueOf(Shuxue.this._dingzhibtn)};
		arraylist.add(info);
		
		info=new Info();
		info.type=0;
		info.str=new String[]{""};
		arraylist.add(info);
		
		adapter.notifyDataSetChanged();

		gettisort(AC,StaticValue.getuserid());
		getxuexilist(globalClass.getgradeNO(getActivity(), StaticValue.getgrade()),AC,offset);
	}

    /**
     * Counts this user's zuoguoti rows for the subject whose last state is 1. The result only goes
     * into the title of the error-practice screen.
     */
    private int geterrortinums(String AC,String userid) {
    	DB database=new DB();
    	int nums=0; 
    	String sql="select count(id) nums from zuoguoti where ac=? and userid=?";
    	sql=sql+" and laststate=1";
    	String[] args={AC,userid};
    	// A CREATE TABLE IF NOT EXISTS statement for zuoguoti is passed together with the count
    	// query.
    	Cursor c=database.db_select("create table if not exists zuoguoti(ID integer primary key,tiid integer,title text,dodate text,errornum integer,oknum integer,laststate integer,ac text,userid integer,answer text,answertype integer,vid String)", sql,args);
     	if (c!=null) {
     		if (c.moveToFirst()) {
     			// nums stays 0 when there is no cursor or no row.
     			nums=c.getInt(c.getColumnIndex("nums"));
     		}
     		c.close();
     	}
    	database.close();
    	return nums;
    }
    
	@Override
    public void onDestroy() {
		super.onDestroy();
		arraylist.clear();
		database.close();
		// The shared DB is closed here, so getoffset and gettisort must not run after destruction.
		System.gc();
	}

	//初始化日期
	private void getdateinfo()
	{
		try {
			
			// The texts are rebuilt only when the day of the month changed since the last build,
			// because onResume calls this every time.
			if(intday!=Calendar.getInstance().get(Calendar.DATE)){
				weektxt=weeklist[Calendar.getInstance().get(Calendar.DAY_OF_WEEK)-1];
				// Calendar.MONTH is zero-based, hence the +1. On 5 March this gives "3" + month
				// text + "5" + day text.
				datetxt=String.valueOf(Calendar.getInstance().get(Calendar.MONTH)+1)+getString(R.string.month)+ String.valueOf(Calendar.getInstance().get(Calendar.DATE))+getString(R.string.day);
				intday=Calendar.getInstance().get(Calendar.DATE);
			} 
		} catch (Exception e) {
  			e.printStackTrace();
		}
		
	}
	
	/**
	 * Reads the saved offset for the current user and this vid from zuoguotisave, taking the first
	 * matching row.
	 */
	private String getoffset(String vid) {
    	String[] args={StaticValue.getuserid(),vid};
    	Cursor c=database.db_select("create table if not exists zuoguotisave(ID integer primary key,vid integer,userid integer,ac text,currindex integer,offset integer,tiindex integer,tiidlist text)", "select offset from zuoguotisave where userid=? and vid=? limit 0,1",args);
    	String retxt="0";
     	if (c!=null) {
     		if (c.moveToFirst()) {
     			retxt=c.getString(c.getColumnIndex("offset"));
     		}
     		c.close();
     	}
     	// Returns "0" when there is no cursor or no saved row, so a type 2 row then shows 0 done.
     	return retxt;
    }
	
	 /**
	  * Button codes stored as view tags by the type 3 row and matched in MyAdapter.onClick. They
	  * can serve as case labels because they are finals with constant initializers.
	  */
	 final int _btnindex=1;
	 final int _dotibtn=3;
	 final int _errortibtn=4;
	 final int _zhinengbtn=5;
	 final int _dingzhibtn=6;
	 /**
	  * Request code for Xuexinow results. It equals _btnindex, but it is only used with
	  * startActivityForResult and onActivityResult.
	  */
	 final int _dotireturn=1;
	private String curruserid="";
	private String currgrade="";
	/**
	 * True only after a study-list response has been handled past the "N" check. onResume reloads
	 * while this is false, so a refused or failed load is retried on return.
	 */
	private boolean getstate=false;
	 //获取学习列表
	 private void getxuexilist(String grade,String AC,int offset) {
		// busy doubles as the in-flight flag, so a second call while a page is loading returns at
		// once.
		if(busy.getVisibility()==View.VISIBLE) return;
		getstate=false;
		footview.setVisibility(View.GONE);
		noworknettext.setVisibility(View.GONE);
		// Without a network the request is not sent. The text shown instead is tappable to retry.
		if(globalClass.Scannetword(getActivity())<0) 
		{
			noworknettext.setVisibility(View.VISIBLE);
			return;
		}
	 	busy.setVisibility(View.VISIBLE);
	 	
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("0-action", "getxuexilist");
		params.put("0-AC", AC);
		params.put("0-grade", grade);
		params.put("0-comefrom", "1");
		params.put("0-offset", String.valueOf(offset));
 	 	jsontask = new httpjson(getString(R.string.app_url));
 	 	jsontask.setparam(params);
 	 	jsontask.setTaskHandler(new HttpTaskHandler(){
 	 	public void taskSuccessful(ArrayList<String[]> resultList,String OtherValue) {
	  		try {
	  			if(resultList.size()>0) {
	  				// Row 0 carries the status in [0] and a message or the "ok" more-pages marker
	  				// in [1]. Rows 1 onward are study items.
	  				if(resultList.get(0)[0].equals("N")) {
   						globalClass.Messagebox(getActivity(), getString(R.string.MessageTitle), resultList.get(0)[1], "", "", 1,"",0);
   						busy.setVisibility(View.GONE);
   						// This path skips the footer display and leaves getstate false.
   						return;
	 				} else if(resultList.get(0)[0].equals("Y")) {
	 				    Info info=new Info();
	 				    int newsindex=1;
	 					// News rows are placed after study rows 2, 5, 8 and so on, two at a time.
	 					// With six rows the list gets s1, s2, n1, n2, s3, s4, s5, n3, n4, s6.
	 					for(int i=1;i<resultList.size();i++){
	 						info=new Info();
	 						info.type=2;
	 						info.str=resultList.get(i);
	 						// Progress is read from the local DB for each incoming row by its vid
	 						// in field 0.
	 						info.offset=getoffset(resultList.get(i)[0]);
	 						arraylist.add(info);
	 						if(i%3==2) {
	 							for(int k=0;k<2;k++){
	 								// newsindex starts at 1 on every call, because entry 0 already
	 								// has its own row. Each page therefore repeats the same news
	 								// entries, and only entries loaded before this response are
	 								// used.
	 								if(newsarraylist.size()>newsindex) {
	 									info=new Info();
	 			 						info.type=1;
	 			 						info.str=new String[]{newsarraylist.get(newsindex).info[0],newsarraylist.get(newsindex).info[1],String.valueOf(newsarraylist.get(newsindex).type),newsarraylist.get(newsindex).info[4],newsarraylist.get(newsindex).info[5]};
	 			 						arraylist.add(info);
	 									newsindex++;
	 								}
	 							}
	 						}
	 					}
	 					adapter.notifyDataSetChanged();
	 					Shuxue.this.offset++;
 					}
	  				// "ok" means more pages exist, so the button is enabled. Otherwise the footer
	  				// names the grade and subject and stays disabled.
	  				if(resultList.get(0)[1].equals("ok")) {
	  					footbutton.setText(getString(R.string.loadmore));
		  				footbutton.setTag("0");
 	  				} else {
	  					String gradetxt=StaticValue.getgrade();
	  					if(Shuxue.this.AC.equals("shuxue")) gradetxt=gradetxt+getString(R.string.shuxue);
	  					else if(Shuxue.this.AC.equals("yiwen")) gradetxt=gradetxt+getString(R.string.yiwen);
	  					else if(Shuxue.this.AC.equals("yingyi")) gradetxt=gradetxt+getString(R.string.yingyi);
	  					// One message is used when this page still brought rows, the other when it
	  					// was empty.
	  					footbutton.setText(gradetxt+(resultList.size()>1?getString(R.string.nomoretilist):getString(R.string.nomoretilist1)));
 	  					footbutton.setTag("1");
 	  				}
	 			}
	  		} catch (Exception e) { 
	 		} 
	  		busy.setVisibility(View.GONE);
	  		footview.setVisibility(View.VISIBLE);
 	  		getstate=true;
	  	} 

	 	// Tag "0" turns the footer into a retry button. getstate stays false, so onResume also
	 	// reloads.
	 	public void taskFailed(String OtherValue) {
	  		busy.setVisibility(View.GONE);
	   		footbutton.setText(getString(R.string.loadfail));
	  		footbutton.setTag("0");
	  		footview.setVisibility(View.VISIBLE);
	  	}
	  });
	 	jsontask.execute("adhtml_SailingEducation.php");
	 }

	@Override
	public void onResume(){
		getdateinfo(); 
		// A reload happens on a user change, a grade change or an unfinished last load, and only
		// once a grade is set.
		if(!curruserid.equals(StaticValue.getuserid()) || !currgrade.equals(StaticValue.getgrade()) || !getstate) {
			curruserid=StaticValue.getuserid();
			currgrade=StaticValue.getgrade();
			if(!currgrade.equals("")) { 
				initdata();
			} 
		}
		// The adapter is refreshed on every resume so that a new date text reaches the header row.
		adapter.notifyDataSetChanged(); 
		super.onResume();
	}
	
	 /**
	  * Fetches news, sending sid as 0-id. gettype 0 asks for "new" and any other value for "old".
	  */
	 private void getjingyanlist(String AC,int sid,int gettype) {
		 //获取网络状态--是否可链接
		 if(globalClass.Scannetword(getActivity())<0) return;
	   	 //提交参数
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("0-action", "getnewslist");
		params.put("0-AC", AC);
		params.put("0-id", String.valueOf(sid));
		if(gettype==0) {
			params.put("0-gettype", "new");
		} else { 
			params.put("0-gettype", "old");
		}
 	 	//便捷提交网络请求
 	 	jsontask = new httpjson(getString(R.string.app_url));
 	 	jsontask.setparam(params);
 	 	jsontask.setTaskHandler(new HttpTaskHandler(){
 	 	public void taskSuccessful(ArrayList<String[]> resultList,String OtherValue) {
	  		try {
	  			//计算结果输出
	  			if(resultList.size()>0) { 
 					if(resultList.get(0)[0].equals("Y")) {
 						// Rows are walked from last to first. Index 0 is the status row and is
 						// skipped.
 						for(int i=resultList.size()-1;i>0;i --){
 							newsInfo info=new newsInfo();
 							info.type=1;
 							if(resultList.get(i)[4].equals("")) {
 								info.type=2;
 							}
 							info.info=resultList.get(i);
 							if(newsarraylist.size()==0) {
 								newsarraylist.add(info);
 							} else {
 								// An entry with a larger id than the current head becomes the new
 								// head, and any other entry is appended. Ids 30, 25, 40 arrive as
 								// 40, 25, 30 and give [40, 25, 30].
 								if(Integer.parseInt(info.info[0]) >Integer.parseInt(newsarraylist.get(0).info[0])) {
 									newsarraylist.add(0,info);
 								} else {
 									newsarraylist.add(info);
 								}
 							}
 							// For that example lastid becomes 40, then 25, and stays 25.
 							if(Integer.parseInt(info.info[0])<lastid || lastid==0 ) {
 								lastid=Integer.parseInt(info.info[0]);
 							}
  	 					}
 						if(newsarraylist.size()>0) {
 							Info info=new Info();
 							info.type=1;
 							// The head entry becomes one type 1 row. Its str has four fields, and
 							// field 2 tells MyAdapter whether to load a picture.
 							info.str=new String[]{newsarraylist.get(0).info[0],newsarraylist.get(0).info[1],String.valueOf(newsarraylist.get(0).type),newsarraylist.get(0).info[4]};
 							arraylist.add(info);
 							adapter.notifyDataSetChanged();
 						}
  	 				}
	 			}
	  		} catch (Exception e) { 
	 		}
	  	} 

	 	public void taskFailed(String OtherValue) {
		}
	  });
	 	jsontask.execute("adhtml_SailingEducation.php");
	 }
	 
	 /**
	  * Fetches the text for the type 5 header's rolling text view and stores it in the static
	  * guoyantext.
	  */
	 private void getguoyan() {
		 //获取网络状态--是否可链接
		 if(globalClass.Scannetword(getActivity())<0) return;
	   	 //提交参数
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("0-action", "getguoyan");
 	 	//便捷提交网络请求
 	 	jsontask = new httpjson(getString(R.string.app_url));
 	 	jsontask.setparam(params);
 	 	jsontask.setTaskHandler(new HttpTaskHandler(){
 	 	public void taskSuccessful(ArrayList<String[]> resultList,String OtherValue) {
	  		try {
	  			//计算结果输出
 					if(resultList.get(0)[0].equals("Y")) {
 						// A trailing space is added to the text before it is shown.
 						guoyantext=resultList.get(0)[1]+" ";
  	 					adapter.notifyDataSetChanged();
 						}
	  		} catch (Exception e) { 
	 		}
	  	} 

	 	public void taskFailed(String OtherValue) {
		}
	  });
	 	jsontask.execute("adhtml_SailingEducation.php");
	 }
	     
	 /**
	  * Loads a picture into the given view through downloadimage with the cache dir. Success marks
	  * the view with tag "1" and shows it, and failure hides it.
	  */
	 private void loadimages(String imagesurl,final ImageView imagesview) {
	 		taskimage=new downloadimage(imagesview,StaticValue.getcachedir(),false);
	 		taskimage.setTaskHandlerimage(new HttpTaskHandlerimage() {
		 	 		public void loadimageSuccessful() { 
		 	 			imagesview.setTag("1");
		 	 			imagesview.setVisibility(View.VISIBLE);
		 	 		} 

		 	 		public void loadimageFailed() {
		 	 			imagesview.setVisibility(View.GONE);
		 	 		}
		 	 });
	 		taskimage.execute(imagesurl);
	 }

	 
	 @Override
	 public void onActivityResult(int requestCode,int resultCode,Intent data) {
	     try{
		  	super.onActivityResult(requestCode,resultCode,data);
		 	// Nothing is refreshed without a returned Intent, even if resultCode holds a vid.
		 	if(data==null){return;} 
		 	if(requestCode==_dotireturn) {
	 			String pdbvalue="";
	 			// Xuexinow returns the vid in resultCode. The saved offset for that vid is read
	 			// again, and the first type 2 row with that vid is updated.
	 			int vid=resultCode;
	 	 		// For example, resultCode 57 reads the saved offset for vid "57". Only the first
	 	 		// type 2 row whose str[0] is "57" is updated, and type 6 rows are not.
	 	 		pdbvalue=getoffset(String.valueOf(resultCode));
				String valuetxt=String.valueOf(vid);
				for(int i=0;i<arraylist.size();i++) {
					if(arraylist.get(i).type==2 && arraylist.get(i).str[0].equals(valuetxt)) {
						Info curinfo=arraylist.get(i);
						curinfo.offset=pdbvalue;
						arraylist.set(i, curinfo);
	 					adapter.notifyDataSetChanged();
						break;
					}
				}
	 		}
		 } catch(Exception e) {
		 }
	 }

	 //获取做过的题
	 private void gettisort(String AC,String userid) {
	   	// Looks up this user's most recently saved items for the subject and asks the server for
	   	// their details.
	   	String retvalue="";
     	String[] args={AC,userid};
     	// The query returns up to 8 vids, newest id first.
     	Cursor c=database.db_select("create table if not exists zuoguotisave(ID integer primary key,vid integer,userid integer,ac text,currindex integer,offset integer,tiindex integer,tiidlist text)", "select vid from zuoguotisave where ac=? and userid=? order by id desc limit 0,8",args);
     	if (c!=null) {
     		while (!c.isAfterLast()) {
     			// The vids are joined with commas, and no comma precedes the first one.
     			retvalue=retvalue+(retvalue.length()>0?",":"")+c.getString(c.getColumnIndex("vid"));
     			c.moveToNext();
     		}
     		c.close();
     	} 
     	// The server request is made only when at least one vid was read.
     	if(retvalue.length()>0) {
     		getxuexitisort(retvalue);
     	}
	 }
	 
	//获取做过的题
	private void getxuexitisort(String idlist) {
	 		//获取网络状态--是否可链接
	 		if(globalClass.Scannetword(getActivity())<0) return;
	 	   	//提交参数
	 		Map<String, String> params = new LinkedHashMap<String, String>();
	 		params.put("0-action", "getxuexitisort");
	 		// idlist is the comma-joined vid list built by gettisort.
	 		params.put("0-idlist", idlist);
	 	 	//便捷提交网络请求
	 	 	jsontask = new httpjson(getString(R.string.app_url));
	 	 	jsontask.setparam(params);
	 	 	jsontask.setTaskHandler(new HttpTaskHandler(){
	 	 	public void taskSuccessful(ArrayList<String[]> resultList,String OtherValue) {
	 	  		try {
	 	  			//计算结果输出
	 	  			if(resultList.size()>0) {
	 	  				if(resultList.get(0)[0].equals("Y")) {
	 	  					// A title row goes first, then each result becomes a type 6 row.
	 	  					Info info=new Info();
	 	  					info.type=4;
	 	 					info.str=new String[]{"最近做过的(部分)"};
	 	 					arraylist.add(info);
	 	 					for(int i=1;i<resultList.size();i++) {
	 	 						info=new Info();
	 	 						info.type=6;
	 	 						info.str=resultList.get(i);
	 	 						arraylist.add(info);
	 	 					}
	 	 					adapter.notifyDataSetChanged();
	 	 				}
	 				} 
	 	  		} catch (Exception e) { 
	 	 		} 
 	 	  	} 

	 	 	public void taskFailed(String OtherValue) {
	 	   	}
	 	  });
	 	 	jsontask.execute("adhtml_SailingEducation.php");
	 }
	 
	//列表适配器
	private class MyAdapter extends BaseAdapter implements OnClickListener {
	         private LayoutInflater  mInflater;
	         
	         public MyAdapter() {
			        super();
			        mInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			 }

			 public int getCount() { 
			        return arraylist.size();
			 }

			 public Object getItem(int position) { 
			        // Returns the position itself and not the Info, so callers read arraylist
			        // directly.
			        return position;
			 }

	         public long getItemId(int position) { 
	               return position;
	         }
	         public int getViewTypeCount() { 
	        	 // Seven view types match the Info types 0 through 6. Any other type value would
	        	 // be outside this range.
	        	 return 7;
	         }
	         
	         public int getItemViewType(int position){
	        	 // A null entry is drawn as an empty type 0 row.
	        	 if(arraylist.get(position)==null) return 0;
	        	 return arraylist.get(position).type;
	         }
	         
	         public View getView(final int position,View convertView,ViewGroup parent) { 
		               ViewHolder1 holder1 = null;
		               ViewHolder2 holder2 = null;
		               ViewHolder3 holder3 = null;
		               ViewHolder4 holder4 = null; 
		               ViewHolder5 holder5 = null;
		               holdernull holder0=null;
		               ViewHolder6 holder6 = null;
		               int nowtype=getItemViewType(position);

		               // A new view is inflated for the row type and its holder stored as the tag.
		               // A recycled view of the same type reuses its holder, so holder and layout
		               // must stay paired per type.
		               if (convertView==null) { 
				               switch (nowtype) { 
					               case 0:
					            	    holder0=new holdernull();
						                convertView=mInflater.inflate(R.layout.activity_null,parent,false);
						                convertView.setTag(holder0);
						                break;
					               case 1: 
						                holder1=new ViewHolder1();
						                convertView=mInflater.inflate(R.layout.activity_item1,parent,false);
						                holder1.title=(TextView)convertView.findViewById(R.id.textView1);
						                holder1.imageview=(ImageView)convertView.findViewById(R.id.imageView3);
		  				                convertView.setTag(holder1);
						                break;
					               case 2: 
						                holder2=new ViewHolder2();
						                convertView=mInflater.inflate(R.layout.activity_xuexi_item2,parent,false);
						                holder2.title=(TextView)convertView.findViewById(R.id.titletext);
						                holder2.numtext=(TextView)convertView.findViewById(R.id.numtext);
						                holder2.marktext=(TextView)convertView.findViewById(R.id.marktext);
  						                convertView.setTag(holder2);
						                break;
					                case 3:
						                holder3=new ViewHolder3();
						                convertView=mInflater.inflate(R.layout.activity_xuexi_item3,parent,false);
						                holder3.btn1=(Button)convertView.findViewById(R.id.dotibtn);
						                holder3.btn2=(Button)convertView.findViewById(R.id.errortibtn);
						                
						                holder3.btn3=(Button)convertView.findViewById(R.id.dotibtn1);
						                holder3.btn4=(Button)convertView.findViewById(R.id.errortibtn1);
						                holder3.btn1.setOnClickListener(this);
						                holder3.btn2.setOnClickListener(this);
						                holder3.btn3.setOnClickListener(this);
						                holder3.btn4.setOnClickListener(this);
						                convertView.setTag(holder3);
							            break;
					                case 4:
						                holder4=new ViewHolder4();
						                convertView=mInflater.inflate(R.layout.activity_xuexi_item4,parent,false);
						                holder4.text=(TextView)convertView.findViewById(R.id.textView1);
				  		                convertView.setTag(holder4);
						                break;
					               case 5: 
						                holder5=new ViewHolder5();
						                convertView=mInflater.inflate(R.layout.activity_shuxuelogo_item,parent,false);
						                holder5.datetext=(TextView)convertView.findViewById(R.id.datetext);
						                holder5.weektext=(TextView)convertView.findViewById(R.id.weektext);
						                holder5.mingtext=(RollTextView)convertView.findViewById(R.id.textView2);
 					  	                convertView.setTag(holder5);
							            break;
					               case 6: 
							                holder6=new ViewHolder6();
							                convertView=mInflater.inflate(R.layout.activity_detection_item1,parent,false);
						                	holder6.text=(TextView)convertView.findViewById(R.id.textView1);
						                	holder6.icon=(ImageView)convertView.findViewById(R.id.imageView2);
	  							               convertView.setTag(holder6);
							                break;
				               }
		               } else {
				               switch (nowtype) {  
					                case 0:
						                holder0=(holdernull)convertView.getTag(); 
							            break; 
					               case 1:
						                holder1=(ViewHolder1)convertView.getTag();
							            break;
					                case 2:
						                holder2=(ViewHolder2)convertView.getTag();
							            break;
					                case 3:
						                holder3=(ViewHolder3)convertView.getTag();
						                break;
					                case 4:
						                holder4=(ViewHolder4)convertView.getTag();
							            break;
					                case 5:
						                holder5=(ViewHolder5)convertView.getTag();
							            break;
					                case 6:
						                holder6=(ViewHolder6)convertView.getTag();
							            break;
				               }  
			             }
			        
		               switch (nowtype) {
			               case 1:
					                 holder1.title.setText(arraylist.get(position).str[1]);
					                 // Only news entries whose info[4] was non-empty have type 1
					                 // here, and those load the picture named by field 3.
					                 if(arraylist.get(position).str[2].endsWith("1")) {
						                 String imagesurl=getString(R.string.app_url)+"uploadfile/c/"+arraylist.get(position).str[3];
				 						 loadimages(imagesurl,holder1.imageview); 				 
					                 } else { 
					   	                 holder1.imageview.setVisibility(View.GONE);
					                 }
							         break;
						    case 2:
				                 holder2.title.setText(arraylist.get(position).str[1]);
				                 // Shows the count from field 4 between string0 and string1, then
				                 // the saved progress offset.
				                 holder2.numtext.setText(getString(R.string.string0)+arraylist.get(position).str[4]+getString(R.string.string1)+"  已做"+arraylist.get(position).offset);
				                 holder2.marktext.setText(arraylist.get(position).str[5]);
					             break;
					    case 3:  
					                 // The tags come from the codes seeded in initdata and are
					                 // read back in onClick.
					                 holder3.btn1.setTag(R.id.tag_first,arraylist.get(position).str[0]);
					                 holder3.btn2.setTag(R.id.tag_first,arraylist.get(position).str[1]);
					                 holder3.btn3.setTag(R.id.tag_first,arraylist.get(position).str[2]);
					                 holder3.btn4.setTag(R.id.tag_first,arraylist.get(position).str[3]);
							         break;
					    case 4:  
				                 holder4.text.setText(arraylist.get(position).str[0]);
					             break;
					    case 5:  
					             // The date texts come from getdateinfo and the rolling text from
					             // getguoyan.
					             holder5.datetext.setText(datetxt);
					             holder5.weektext.setText(weektxt);
				                 holder5.mingtext.setText(guoyantext);
				                 break;
					    case 6:  
					    	     holder6.text.setText(arraylist.get(position).str[1]);
					    	     holder6.icon.setImageResource(R.drawable.shijuan);
			                     break;
					
			            }
				   return convertView;
	         }

			@Override
			public void onClick(View v) { 
				// Dispatches on the code the type 3 row stored in the tag. Codes 3, 4, 6 and 1
				// each open a screen with the current AC.
				switch(Integer.parseInt(v.getTag(R.id.tag_first).toString())) {
				     case _dotibtn:
				    	 Intent it=new Intent(getActivity(),Dotilist.class);   
				     	 it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				     	 it.putExtra("AC", AC);
				     	 it.putExtra("userid", StaticValue.getuserid());
				     	 it.putExtra("title",getString(R.string.mydoing));
				     	 startActivity(it);
					     break;
				     case _errortibtn:
				     	 Intent it1=new Intent(getActivity(),Xuexinow.class);   
				     	 it1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    	 it1.putExtra("dotype", 1);
 				     	 it1.putExtra("AC", AC);
 				     	 it1.putExtra("vid","");
				    	 it1.putExtra("tiid","");
				    	 // The error count is read from the local DB at tap time and placed into
				    	 // the title.
				    	 int nums=geterrortinums(AC,StaticValue.getuserid());
				    	 it1.putExtra("title",getString(R.string.myerror)+","+getString(R.string.string0)+nums +getString(R.string.string1));
				     	 startActivity(it1);
				    	  break;
				     case _zhinengbtn:
					    	 Intent it12=new Intent(getActivity(),Xuexinow.class);   
					     	 it12.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					    	 it12.putExtra("dotype", 4);
	 				     	 it12.putExtra("AC", AC);
	 				     	 it12.putExtra("vid","0");
					    	 it12.putExtra("tiid","");
					    	 it12.putExtra("title",getString(R.string.zonghedo));
					     	 startActivity(it12);
					     	 break;
				     case _dingzhibtn:
				    	 Intent it11=new Intent(getActivity(),Xuexinow.class);   
				     	 it11.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    	 it11.putExtra("dotype", 3);
 				     	 it11.putExtra("AC", AC);
 				     	 it11.putExtra("vid","0");
				    	 it11.putExtra("tiid","");
				    	 it11.putExtra("title",getString(R.string.defaultdo));
				     	 startActivity(it11);
				    	 break;
				     case _btnindex:
				    	  Intent it13=new Intent(getActivity(),XuexiBase.class);   
				     	  it13.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				     	  it13.putExtra("AC", AC);
				     	  it13.putExtra("title",getString(R.string.zhuanxiang));
				     	  startActivity(it13);
				    	  break;
				}
			}
	 }

}
