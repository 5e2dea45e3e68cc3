/*
 * Shows a list screen for the subject coded by AC. It has a fixed header of date, shortcut
 * buttons, a spacer and a blank row, followed by pages of study items fetched from the server.
 * onResume rebuilds the list through initdata when the user, the grade or the last fetch state has
 * changed, and it refreshes the cached date text. initdata calls getxuexilist, which posts a
 * request through httpjson and appends type-2 rows, each carrying saved progress read from a local
 * table. The footer button and the no-network text both call getxuexilist again with the current
 * page offset. MyAdapter picks a row layout from each Info's type and turns button taps into
 * activity launches.
 */
package com.example.SailingEducation.xuexi;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.SailingEducation.DB;
import com.example.SailingEducation.R;
import com.example.SailingEducation.StaticValue;
import com.example.SailingEducation.globalClass;
import com.example.SailingEducation.httpjson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

public class Yingyi extends Fragment {

	/**
	 * Subject code sent to the server as 0-AC and passed as the AC extra to every activity started
	 * here. The footer text also compares it against "shuxue", "yiwen" and "yingyi" to choose the
	 * subject name.
	 */
	private static String AC="yingyi";
	
    /**
     * Besides showing progress, its visibility marks a request in flight: getxuexilist returns at
     * once while it is VISIBLE, so repeated taps cannot start a second request.
     */
    private ProgressBar busy;
    private MyAdapter adapter=null;
    
    /**
     * Backs MyAdapter. Header rows from initdata come first (types 5, 3, 3, 4, 0), and server rows
     * of type 2 are appended after them in page order.
     */
    private ArrayList<Info> arraylist=new ArrayList<Info>();
    private View footview;
    private TextView noworknettext;
    private Button footbutton;
    
    private DB database=new DB();
    
    private httpjson jsontask = null;
    /**
     * Counts successful pages, not rows: it is sent as 0-offset, reset to 0 in initdata and
     * incremented once per "Y" response. After two loaded pages, the next footer tap requests
     * offset 2.
     */
    private int offset=0;
    
    /**
     * These statics are shared by every instance of this fragment and survive it, so the date text
     * is computed at most once per day of month.
     */
    private static String weektxt;
    private static String datetxt;
    private static String[] weeklist;
    /**
     * Day of month when weektxt and datetxt were last built. -1 forces the first build.
     */
    private static int  intday=-1;
    /**
     * Click codes stored under R.id.tag_first on buttons and matched in MyAdapter.onClick. Type 3
     * rows carry them as strings in str[4] and str[5].
     */
    final int _btnindex=1;
	final int _dotibtn=3;
	final int _errortibtn=4;
	final int _zhinengbtn=5;
	final int _dingzhibtn=6;
	
	private String curruserid="";
	private String currgrade="";
	/**
	 * True only after a success callback has run to its end. A failed request, a "N" reply or an
	 * early return leaves it false, so the next onResume reloads everything.
	 */
	private boolean getstate=false;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
        View view = inflater.inflate(R.layout.activity_xuexilist, container, false);
        noworknettext=(TextView)view.findViewById(R.id.noworknettext);
        noworknettext.setVisibility(View.GONE);
        
        // Tapping the no-network text retries with the current page offset.
        noworknettext.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View paramView) {
				getxuexilist(globalClass.getgradeNO(getActivity(), StaticValue.getgrade()),AC,offset);
			}});
        
        busy=(ProgressBar)view.findViewById(R.id.progressBar1);
        busy.setVisibility(View.GONE);
        
        ListView listView = (ListView)view.findViewById(R.id.listView1);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			 @Override
			    public void onItemClick(AdapterView<?> parent, View view, int position,
			            long id) {
				 // Only server rows (type 2) open a practice screen on a row tap. Header rows
				 // react through their own buttons, and the footer is added as not selectable.
				 if (arraylist.get(position).type == 2) {
					 Intent intent1=new Intent(getActivity(),Xuexinow.class);
						intent1.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						intent1.putExtra("dotype", 6);
						intent1.putExtra("AC", AC);
						intent1.putExtra("vid", arraylist.get(position).str[0]);
						intent1.putExtra("tiid", "");
						intent1.putExtra("title", arraylist.get(position).str[1]+","+getString(R.string.string0)+arraylist.get(position).str[4]+getString(R.string.string1));
						startActivity(intent1);
					}
				}});
        
        LayoutInflater inflater1 = (LayoutInflater)getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        footview = inflater1.inflate(R.layout.activity_newsfooter, listView, false);
        footview.setVisibility(View.GONE);
        footbutton=(Button)footview.findViewById(R.id.button1);
        // Tag "1" means disabled: the click handler ignores taps until a response sets "0".
        footbutton.setTag("1");
        footbutton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View paramView) {
				// Setting the tag to "1" before fetching blocks double taps; the success or
				// failure callback sets it back to "0" when more can be loaded.
				if (paramView.getTag().toString().equals("1")) {return;}
				((Button)paramView).setText(getString(R.string.loading));
				paramView.setTag("1");
				getxuexilist(globalClass.getgradeNO(getActivity(), StaticValue.getgrade()),AC,offset);
				
			}
        	
        });
        ((TextView)footview.findViewById(R.id.textView1)).setText(getString(R.string.nomoretilisttxt));

        listView.addFooterView(footview, null, false);
        
        this.adapter=new MyAdapter();
        listView.setAdapter(adapter);

        return view;
    }
	
	
	/**
	 * Uses separate holder classes per view type. Type 3 buttons are retagged on every bind, so
	 * one click handler serves all rows.
	 */
	private class MyAdapter extends BaseAdapter implements View.OnClickListener{  
        private LayoutInflater mInflater;  
  
         public MyAdapter(){  
             this.mInflater = (LayoutInflater)Yingyi.this.getActivity().getSystemService(Yingyi.this.getActivity().LAYOUT_INFLATER_SERVICE);  
         }  
  
        @Override  
        public int getCount() {  
            return arraylist.size();  
        }  
  
        /**
         * Returns the position, not the Info; callers read arraylist directly.
         */
        @Override  
        public Object getItem(int position) {  
            return position;  
        }  
  
        @Override  
        public long getItemId(int position) {  
            return position;  
        }  
        
        @Override
        public int getViewTypeCount() {
	    	// Must cover every value of Info.type (0 to 5), because ListView recycles convertViews
	    	// by type, and a type outside the range would break recycling.
	    	return 6;
        }
        
        @Override
        public int getItemViewType(int position){
        	// A null entry falls back to the blank type 0 layout.
        	if (arraylist.get(position)==null) {
				return 0;
			}else{
				return arraylist.get(position).type;
			}

        }  

        @Override  
        public View getView(int position, View convertView, ViewGroup parent) {  
        	int type=getItemViewType(position);
        	View view = convertView;
        	ViewHolder1 holder1 = null;
        	ViewHolder2 holder2 = null;
            ViewHolder3 holder3 = null;
            ViewHolder4 holder4 = null;
            ViewHolder5 holder5 = null;
            holdernull holdernull1 = null;
            
            // convertView is only reused for rows of the same type, so the cast in the else branch
            // matches the holder set here.
            if(view == null){  
                switch(type){
                    case 1:
                    	holder1 = new ViewHolder1();  
                    	view = mInflater.inflate(R.layout.activity_xuexi_item1, parent, false);  
                    	holder1.btn1=(Button)view.findViewById(R.id.button1);
                    	holder1.btn1.setTag(R.id.tag_first,_btnindex);
                    	holder1.btn1.setOnClickListener(this);
                    	holder1.btn2=(Button)view.findViewById(R.id.button2);
                    	holder1.btn2.setTag(R.id.tag_first,_zhinengbtn);
                    	holder1.btn2.setOnClickListener(this);
                    	holder1.btn3=(Button)view.findViewById(R.id.button3);
                    	holder1.btn3.setTag(R.id.tag_first,_dingzhibtn);
                    	holder1.btn3.setOnClickListener(this);
                        view.setTag(holder1); 
                        break;
                    case 2:
                    	holder2 = new ViewHolder2();   
                    	view = mInflater.inflate(R.layout.activity_xuexi_item2, parent, false);
                    	holder2.title=(TextView)view.findViewById(R.id.titletext);
                    	holder2.numtext=(TextView)view.findViewById(R.id.numtext);
                        view.setTag(holder2); 
                        break;
                    case 3:
                    	holder3 = new ViewHolder3();   
                    	view = mInflater.inflate(R.layout.activity_xuexi_item3, parent, false);
                    	holder3.numstext1=(TextView)view.findViewById(R.id.textView1);
                    	holder3.numstext2=(TextView)view.findViewById(R.id.textView2);
                    	// Type 3 button tags are not set here but at bind time from str[4] and
                    	// str[5], because one recycled view may show either shortcut row.
                    	holder3.btn1=(Button)view.findViewById(R.id.dotibtn);
                    	holder3.btn1.setOnClickListener(this);
                    	holder3.btn2=(Button)view.findViewById(R.id.errortibtn);
                    	holder3.btn2.setOnClickListener(this);
                        view.setTag(holder3); 
                        break;
                    case 5:
                    	holder5 = new ViewHolder5();   
                    	view = mInflater.inflate(R.layout.activity_shuxuelogo_item, parent, false);
                    	holder5.datetext=(TextView)view.findViewById(R.id.datetext);
                    	holder5.weektext=(TextView)view.findViewById(R.id.weektext);
                        view.setTag(holder5); 
                        break;
                    case 4:
                    	holder4 = new ViewHolder4();   
                    	view = mInflater.inflate(R.layout.activity_xuexi_item4, parent, false);
                        view.setTag(holder4); 
                        break;
                    case 0:
                    	holdernull1 = new holdernull();
                    	view = mInflater.inflate(R.layout.activity_null, parent, false);
                        view.setTag(holdernull1); 
                        break;
                }
                

            }else {  
                switch(type){
                	case 1:
                		holder1 = (ViewHolder1)view.getTag();
                        break;
                    case 2:
                		holder2 = (ViewHolder2)view.getTag();
                        break;
                    case 3:
                    	holder3 = (ViewHolder3)view.getTag();
                        break;
                    case 4:
                    	holder4 = (ViewHolder4)view.getTag();
                        break;
                    case 5:
                    	holder5 = (ViewHolder5)view.getTag();
                        break;
                    case 0:
                    	holdernull1 = (holdernull)view.getTag();
                        break;
                }
            }
            
            switch(type){
        		case 2:
                	holder2.title.setText(arraylist.get(position).str[1]);
                	holder2.numtext.setText(getString(R.string.string0)+arraylist.get(position).str[4]+getString(R.string.string1)+
        				"  "+"已做"+arraylist.get(position).offset);
                    break;
                case 3:
                	holder3.btn1.setText(arraylist.get(position).str[0]);
                	holder3.numstext1.setText(arraylist.get(position).str[1]);
                	holder3.btn2.setText(arraylist.get(position).str[2]);
                	
                	// The error button text turns orange only when its label is the myerror
                	// string, which is the first shortcut row built in initdata. Every other label
                	// is white.
                	holder3.btn2.setTextColor(getResources().getColor((arraylist.get(position).str[2].equals(getString(R.string.myerror))?R.color.Orange:R.color.white)));
                	
                	holder3.numstext2.setText(arraylist.get(position).str[3]);
                	// These tags decide what onClick opens. For the first shortcut row they hold
                	// _dotibtn (3) and _errortibtn (4).
                	holder3.btn1.setTag(R.id.tag_first,arraylist.get(position).str[4]);
                	holder3.btn2.setTag(R.id.tag_first,arraylist.get(position).str[5]);
                    break;
                case 5:
                	holder5.datetext.setText(datetxt);
                	holder5.weektext.setText(weektxt);
                	break;

            }  
            return view;  
  
        }  
        
    	/**
    	 * parseInt works because every tag_first is either an int constant or its String.valueOf
    	 * form. A button without a tag would fail on toString.
    	 */
    	public void onClick(View paramView) {  
        	//按钮的tag_first决定打开的页面
        	int tagname=Integer.parseInt(paramView.getTag(R.id.tag_first).toString());
        	switch(tagname){
        		case _dingzhibtn:
        			Intent intent3=new Intent(getActivity(),Xuexinow.class);
   					intent3.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
   					intent3.putExtra("dotype", 3);
   					intent3.putExtra("AC", AC);
   					intent3.putExtra("vid", "0");
   					intent3.putExtra("tiid", "");
   					intent3.putExtra("title", getString(R.string.defaultdo));
   					startActivity(intent3);
        			break;
        		case _zhinengbtn:
        			Intent intent2=new Intent(getActivity(),Xuexinow.class);
   					intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
   					intent2.putExtra("dotype", 4);
   					intent2.putExtra("AC", AC);
   					intent2.putExtra("vid", "0");
   					intent2.putExtra("tiid", "");
   					intent2.putExtra("title", getString(R.string.zonghedo));
   					startActivity(intent2);
        			break;
        		case _btnindex:
        			Intent intent0=new Intent(getActivity(),XuexiBase.class);
					intent0.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent0.putExtra("AC", AC);
					intent0.putExtra("title", getString(R.string.zhuanxiang));
					startActivity(intent0);
	        		break;
        		case _dotibtn:
        			Intent intent10=new Intent(getActivity(),Dotilist.class);
					intent10.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent10.putExtra("AC", AC);
					intent10.putExtra("userid", StaticValue.getuserid());
					intent10.putExtra("title", getString(R.string.mydoing));
					startActivity(intent10);
	        		break;
        		case _errortibtn:
        			
        			Intent intent=new Intent(getActivity(),Xuexinow.class);
        			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        			intent.putExtra("dotype", 1);
        			intent.putExtra("AC", AC);
        			intent.putExtra("vid", "");
        			intent.putExtra("tiid", "");
        			
        			// Counts the error items in the local store at click time, so the title shows
        			// the current number, built as myerror, a comma, then string0, the count and
        			// string1.
        			int erroritinum=geterrortinums(AC,StaticValue.getuserid());
        			intent.putExtra("title", getString(R.string.myerror)+","+getString(R.string.string0)+erroritinum+getString(R.string.string1));
        			startActivity(intent);
        			break;
        	}
    		
        }
    } 
    public static class holdernull{
    	public TextView title;
    }
	public static class ViewHolder1{  
        public Button btn1;
        public Button btn2;
        public Button btn3;
    }
	public static class ViewHolder2{  
        public TextView title;
        public TextView numtext;
    }  
	public static class ViewHolder3{  
        public TextView numstext1;
        public Button btn1;
        public TextView numstext2;
        public Button btn2;
    }
	public static class ViewHolder4{  
        public Button btn;
    }  
	public static class ViewHolder5{  
        public TextView datetext;
        public TextView weektext;
    } 
	
	/**
	 * One list row. type selects the layout. str holds the server fields for type 2 rows (str[0]
	 * vid, str[1] title, str[4] count) or labels and tags for type 3 rows. offset is the saved
	 * progress.
	 */
	public class Info{
		public int type=1;
		public String[] str;
		public int offset=0;
	}
	
	/**
	 * Counts rows of zuoguoti for this subject and user whose laststate is 1. It returns 0 when
	 * the cursor is null or empty, and it closes both the cursor and its own DB.
	 */
	private int geterrortinums(String ac,String userid){
		int result=0;
		DB tb=new DB();
		String sql="select count(id) nums from zuoguoti where ac=? and userid=?"+
		" and laststate=1";
		// The first argument is a create-table-if-not-exists statement, so the query has a table
		// to read on a fresh install.
		Cursor c=tb.db_select("create table if not exists zuoguoti(ID integer primary key,tiid integer,title text,dodate text,errornum integer,oknum integer,laststate integer,ac text,userid integer,answer text,answertype integer,vid String)", sql, new String[]{ac,userid});
		
		if(c!=null){
    		if(c.moveToFirst())
    			result = c.getInt(c.getColumnIndex("nums"));
    		c.close();
    		}
		tb.close();
	
		return result;
	}
	
	/**
	 * Rebuilds the fixed header rows, refreshes the adapter, and then requests page 0. Because the
	 * list is cleared and offset is reset first, any earlier pages are dropped.
	 */
	private void initdata(){
		
		arraylist.clear();

		offset=0;
		
		Info dateinfo=new Info();
		dateinfo.type=5;
		dateinfo.str=new String[]{""};
		arraylist.add(dateinfo);
		
        // Ordered to match Calendar.DAY_OF_WEEK minus one: Sunday (1) maps to index 0, week7, and
        // Saturday (7) maps to index 6, week6.
        weeklist=new String[]{getString(R.string.week7),getString(R.string.week1),getString(R.string.week2),getString(R.string.week3),getString(R.string.week4),getString(R.string.week5),getString(R.string.week6)};
		
		Info buttoninfo1=new Info();
		buttoninfo1.type=3;
		// For type 3 rows, [0]/[2] are the button labels, [1]/[3] the texts under them, and
		// [4]/[5] the tags parsed in onClick. Here _dotibtn opens Dotilist and _errortibtn opens the
		// error list.
		buttoninfo1.str=new String[]{getString(R.string.mydoing),"",getString(R.string.myerror),"",String.valueOf(_dotibtn),String.valueOf(_errortibtn)};
		arraylist.add(buttoninfo1);
		
		Info buttoninfo2=new Info();
		buttoninfo2.type=3;
		// _btnindex opens XuexiBase and _dingzhibtn opens Xuexinow with dotype 3.
		buttoninfo2.str=new String[]{getString(R.string.zhuanxiang),"",getString(R.string.defaultdo),"",String.valueOf(_btnindex),String.valueOf(_dingzhibtn)};
		arraylist.add(buttoninfo2);
		
		
		
		// Spacer and blank rows use layouts that have nothing to bind.
		Info spacerinfo=new Info();
		spacerinfo.type=4;
		spacerinfo.str=new String[]{""};
		arraylist.add(spacerinfo);
		
		Info blankinfo=new Info();
		blankinfo.type=0;
		blankinfo.str=new String[]{""};
		arraylist.add(blankinfo);
		
		adapter.notifyDataSetChanged();
		
		// Passes 0 explicitly rather than the field, which was just reset to 0 anyway.
		getxuexilist(globalClass.getgradeNO(getActivity(), StaticValue.getgrade()),AC,0);
	}
	
	/**
	 * Builds the text shown in the type 5 row. Exceptions are swallowed, for example when weeklist
	 * has not yet been built.
	 */
	private void getdateinfo(){
		
		try {

			// Recomputes only when the day of month changes. Example: on March 5, MONTH gives 2,
			// so datetxt becomes "3" + month + "5" + day.
			if (intday!=Calendar.getInstance().get(Calendar.DATE)) {
				intday = Calendar.getInstance().get(Calendar.DATE);
				weektxt=weeklist[Calendar.getInstance().get(Calendar.DAY_OF_WEEK)-1];
				datetxt=Calendar.getInstance().get(Calendar.MONTH)+1+getString(R.string.month)+Calendar.getInstance().get(Calendar.DAY_OF_MONTH)+getString(R.string.day);
			}
			} catch (Exception e) {
			}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		arraylist.clear();
		System.gc();
	}
	
	/**
	 * Sends one page request. On "Y" it appends a row per data line and advances offset. The
	 * header line's [1] decides whether the footer offers load more ("ok") or an end-of-list
	 * message.
	 */
	private void getxuexilist(String grades,String ac,int offset1){
		if (busy.getVisibility()==View.VISIBLE) {
			return;
		}
		
		// Cleared up front, so an early return below, such as no network, leaves the list marked
		// for reload on the next onResume.
		getstate=false;
    	
    	footview.setVisibility(View.GONE);
    	noworknettext.setVisibility(View.GONE);
    	
    	// A negative result from Scannetword shows the retry text instead of sending a request,
    	// and the busy bar stays hidden.
    	if (globalClass.Scannetword(getActivity())<0) {
    		noworknettext.setVisibility(View.VISIBLE);
    		return;
		}
		busy.setVisibility(View.VISIBLE);
		
		// A LinkedHashMap keeps the keys in insertion order when they are handed to httpjson.
		Map<String,String> params = new LinkedHashMap<String, String>();
		params.put("0-action", "getxuexilist");
		params.put("0-AC", ac);
		params.put("0-grade",grades);
		params.put("0-comefrom", "1");
		params.put("0-offset",String.valueOf(offset1));

		jsontask=new httpjson(getString(R.string.app_url));
		jsontask.setTaskHandler(new httpjson.HttpTaskHandler(){

			@Override
			public void taskSuccessful(ArrayList<String[]> successlist,
					String result) {
				try {
					if (successlist.size()>0) {
						// Row 0 is a status header: [0] is "Y" or "N", and [1] is a message or
						// "ok". On "N" the footer stays hidden and getstate stays false.
						if (successlist.get(0)[0].equals("N")) {
							globalClass.Messagebox(getActivity(), getString(R.string.MessageTitle), successlist.get(0)[1], "", "", 1, "", 0);
							busy.setVisibility(View.GONE);
							return;
						}else if (successlist.get(0)[0].equals("Y")) {
							// Starts at 1 because row 0 is the status header.
							for(int i=1;i<successlist.size();i++){
								
								Info info=new Info();
								info.type=2;
								info.str=successlist.get(i);
								info.offset=0;
								
								//读取已做进度
								String[] values={StaticValue.getuserid(),successlist.get(i)[0]};
								// Progress is looked up per item by user id and vid (row field 0).
								// It stays 0 when there is no saved row.
								Cursor cc=database.db_select("create table if not exists zuoguotisave(ID integer primary key,vid integer,userid integer,ac text,currindex integer,offset integer,tiindex integer,tiidlist text)","select offset from zuoguotisave where userid=? and vid=? limit 0,1", values);
								if(cc!=null){
									if(cc.moveToFirst())
										info.offset = cc.getInt(cc.getColumnIndex("offset"));
									cc.close();
									}
								
								arraylist.add(info);
							}
							
							adapter.notifyDataSetChanged();
							// Advanced only after rows are added, so a failed or rejected request
							// retries the same page.
							Yingyi.this.offset++;
						}
						
						if (successlist.get(0)[1].equals("ok")) {
							footbutton.setText(getString(R.string.loadmore));
							footbutton.setTag("0");
						}else {
							String gradename=StaticValue.getgrade();
							if (AC.equals("shuxue")) {
								gradename=gradename+getString(R.string.shuxue);
							}else if (AC.equals("yiwen")) {
								gradename=gradename+getString(R.string.yiwen);
							}else if (AC.equals("yingyi")) {
								gradename=gradename+getString(R.string.yingyi);
							}
							
							// Chooses between two end messages, depending on whether this response
							// carried any item rows.
							footbutton.setText(	gradename+((successlist.size()>1)?getString(R.string.nomoretilist):getString(R.string.nomoretilist1)));
							footbutton.setTag("1");
						}
					}
				} catch (Exception e) {
				}
				
				// Runs even after a swallowed exception, so busy is always cleared and the footer
				// shown once the callback gets this far.
				busy.setVisibility(View.GONE);
				footview.setVisibility(View.VISIBLE);
				getstate=true;
			}

			@Override
			public void taskFailed(String result) {
				// The tag goes back to "0" so the footer can retry. getstate stays false, so
				// resuming also reloads.
				busy.setVisibility(View.GONE);
				footbutton.setText(getString(R.string.loadfail));
				footbutton.setTag("0");
    			footview.setVisibility(View.VISIBLE);
			}});
		jsontask.setparam(params);
		jsontask.execute(new String[] { "adhtml_SailingEducation.php" });
	}
	
	@Override
	public void onResume(){
		
		// Reloads when the logged-in user or grade differs from the last load, or when the
		// previous fetch did not finish successfully. Otherwise the existing rows are kept.
		if (!curruserid.equals(StaticValue.getuserid())
				|| !currgrade.equals(StaticValue.getgrade())
				|| !getstate
				) {
			
			curruserid=StaticValue.getuserid();
			currgrade=StaticValue.getgrade();
			initdata();
		}
		
		// Called on every resume, so the date row can pick up a new day even when the list is not
		// reloaded.
		getdateinfo();
		
		super.onResume();
	}
    
}
