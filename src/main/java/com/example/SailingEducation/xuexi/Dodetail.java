/*
 * Shows one user's answer history for one question, read from the local zuoguotidetail table in
 * pages of 100 rows. onCreate wires the list, its adapter and a footer button, then loads the
 * first page. Each later page is loaded by a footer click and appended to the shared arraylist
 * that the adapter reads. The footer button's tag acts as a gate: "0" means more rows exist and a
 * click may load them, "1" means a load is under way or nothing is left. Correct answers (state 0)
 * and other states get separate row layouts.
 */
package com.example.SailingEducation.xuexi;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.example.SailingEducation.DB;
import com.example.SailingEducation.R;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class Dodetail extends Activity {
    /**
     * USERID and TIID come from the launching intent's extras and are reused as query parameters
     * for every page.
     */
    private String USERID;
	private String TIID;
	private MyAdapter adapter=null;
	/**
	 * Rows loaded so far. Its size is also the offset of the next page, so rows must only ever be
	 * appended.
	 */
	private ArrayList<Info> arraylist=new ArrayList<Info>();
	private View footview;
	private Button footbutton;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	  super.onCreate(savedInstanceState);
    	  
          setContentView(R.layout.activity_dodetail);
          
          ListView listview=(ListView) findViewById(R.id.listView1);

    	  adapter= new MyAdapter();
    	  listview.setAdapter(adapter);
          //返回
          ImageButton returnbtn=(ImageButton)findViewById(R.id.returnbtn);
          returnbtn.setOnClickListener(new View.OnClickListener() {
              public void onClick(View v) {
                    finish();
                    //取消动画
                    Dodetail.this.overridePendingTransition(-1, -1);
				}
			});
    	  LayoutInflater inflater = (LayoutInflater) getSystemService(this.LAYOUT_INFLATER_SERVICE);
    	  
      	  //加底部footbutton
      	  footview = inflater.inflate(R.layout.activity_newsfooter, listview,false);
       	  footbutton=(Button) footview.findViewById(R.id.button1);
          // Starts locked with tag "1", so clicks are ignored until gettilist finds that more rows
          // exist than are loaded and sets it to "0".
          footbutton.setTag("1");
       	  footbutton.setOnClickListener(footbuttonListener);
       	  listview.addFooterView(footview); 
    	      	  
          Bundle extras = getIntent().getExtras();
          if (extras != null) {
          	TIID=extras.getString("tiid");
          	USERID=extras.getString("userid");
          	// An empty id skips loading, so the list stays empty.
          	if(!TIID.isEmpty())
          	{
          		// First page: offset 0 because arraylist is still empty, up to 100 rows.
          		gettilist(TIID,USERID,arraylist.size(),100);	
          	}
          }
          
  	}
	/**
	 * The tag check makes repeated taps during a load, or after the last page, do nothing.
	 */
	private View.OnClickListener footbuttonListener = new Button.OnClickListener() {
  	    public void onClick(View sender) {
  	    	
  	        //触底动作
				if(sender.getTag().toString().equals("1")) return;
  	        ((Button)sender).setText(getString(R.string.loading));
  	        // Locks the button before loading; gettilist unlocks it only if still more rows
  	        // remain.
  	        sender.setTag("1");
  	        //呼叫分页
  	        gettilist(TIID,USERID,arraylist.size(),100);
  	    }
  	};
  	 //从本地读取分页列表,TIID=xuexiti的id值
  	 private void gettilist(String TIID,String USERID,int start,int len)
 	 {
 		//取得答题历史列表
 		String srtuniquesql="create table if not exists zuoguotidetail(ID integer primary key,tiid integer,dodate text,answer text,state integer,userid integer,ac text)";
 		// SQLite LIMIT offset,count form: with start 100 and len 100 it returns rows 101 to 200 of
 		// the matching history.
 		String srtsql="select * from zuoguotidetail where tiid=? and userid=? limit ?,?";
 		String selectvalue[]=new String[]{TIID,USERID,String.valueOf(start),String.valueOf(len)};
 		// Each page opens its own DB helper and closes it at the end of the method.
 		DB theDB=new DB();
 		Cursor cursor=theDB.db_select(srtuniquesql,srtsql,selectvalue);
 		if (cursor!=null){
 		   SimpleDateFormat  sdf = new SimpleDateFormat ("yyyy-MM-dd HH:mm");	
 	       while(!cursor.isAfterLast())  
 	       {
		        Info info=new Info();
		        info.id=cursor.getInt( cursor.getColumnIndex("ID"));	
		        info.tiid=cursor.getInt( cursor.getColumnIndex("tiid"));	
		        info.answer=cursor.getString( cursor.getColumnIndex("answer"));	
		        info.state= cursor.getInt( cursor.getColumnIndex("state"));	
		        // dodate is read as a millisecond timestamp and formatted with the pattern above.
		        Date date=new Date(cursor.getLong( cursor.getColumnIndex("dodate")));
		        info.dodate=sdf.format(date);
		        arraylist.add(info);
 		        cursor.moveToNext();  
 	       }  
 		   cursor.close(); 
 		}
 		
 		//取得题库题的总答题数目
  	    int njishu=0;
  	    // Counts all history rows for this question and user, independent of paging, to decide
  	    // whether a further page exists.
  	    String srtsqljishu="select count(id) as nums from zuoguotidetail where tiid=? and userid=?";
 		Cursor cursorjishu=theDB.db_select(srtuniquesql,srtsqljishu, new String[]{TIID,USERID});
 		if (cursorjishu!=null){
 		   if (cursorjishu.moveToFirst())
 		   {
 		   	  njishu=cursorjishu.getInt(cursorjishu.getColumnIndex("nums")); 
 		   }
 		   cursorjishu.close(); 
 		}      
 		//查询到的比总数少，显示加长按钮
 		if(arraylist.size()<njishu)
 		{
  		   footbutton.setText(getString(R.string.loadmore));
  		   footbutton.setTag("0");
 		}else
 		{
 		   footbutton.setText(getString(R.string.nomore));
 		}
 		//如果arraylist中没有数据
 		int footviewstate=View.VISIBLE;
 		if(arraylist.size()==0)
 		{
 		   // An empty history hides the footer entirely.
 		   footviewstate=View.GONE;   	
 		}
 		this.footview.setVisibility(footviewstate);
 		
 		// Refreshes the list after appending, so rows from every page show.
 		adapter.notifyDataSetChanged();
 		theDB.close();
 	}
  	
	   //代替返回功能
	   @Override
	   public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Closes the screen the same way as the return button, with the same transition
			// override, and consumes the key event.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
				//取消动画
				Dodetail.this.overridePendingTransition(-1, -1);
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
		/**
		 * One history row; dodate holds the already formatted text, not the stored timestamp.
		 */
		public class Info {
	       int id,tiid,state;//ID答题记录号，tiid答题的题库id，state状态值
	     
	       String answer;//答案
	       String dodate;//答题日期
		}
		//holder声明
		public static class ViewHolder1 {
			public TextView datetext;
			public TextView answertext;		
	    }
		//holder声明
		public static class ViewHolder2 {
			public TextView datetext;
			public TextView answertext;
	    }
		//holder声明
		public static class holdernull {
			public TextView text;
	    }
	   
		/**
		 * Adapter over arraylist with three row types: 0 uses the empty layout, 1 the
		 * correct-answer layout, 2 the wrong-answer layout.
		 */
		private class MyAdapter extends BaseAdapter{
			private LayoutInflater mInflater;
			 public MyAdapter(){  
	             mInflater =(LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);  
			 }  
			@Override
			public int getCount() {
				return arraylist.size();
			}
			@Override
			public Object getItem(int position) {
				// Returns the position itself, not the Info, so callers needing data must read
				// arraylist.
				return position;
			}

			@Override
			public int getViewTypeCount() {
				// Must cover every value getItemViewType returns (0 to 2) so ListView recycles
				// views only within the same type.
				return 3;
			}
			  // 这里必须通过arraylist.get(position),动态获取数据的类型。
			@Override
			public int getItemViewType(int position) {
				if(arraylist.get(position)==null) return 0;
				//state为0显示正确样式，否则显示错误样式
				return  arraylist.get(position).state==0? 1 : 2;   
			}
			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
			    int type=getItemViewType(position);
			    ViewHolder1 holderok = null;
			    ViewHolder2 holdererror = null;
			    holdernull holderempty = null;
			    
			    	// A new row view is inflated only when ListView has none to recycle. Because
			    	// ListView recycles per view type, the tag of a reused view matches the holder
			    	// class cast below.
			    	if (convertView == null) {
				        if (type==2) {
				            holdererror = new ViewHolder2();
				            convertView = mInflater.inflate(R.layout.activity_dodetailerror_item, parent,false);
				            holdererror.datetext = (TextView)convertView.findViewById(R.id.datetext);
				            holdererror.answertext = (TextView)convertView.findViewById(R.id.answertext);
				            convertView.setTag(holdererror);
				        }else if (type==1) {
				        	holderok = new ViewHolder1();
				            convertView = mInflater.inflate(R.layout.activity_dodetailok_item, parent,false);
				            holderok.datetext = (TextView)convertView.findViewById(R.id.datetext);
				            holderok.answertext = (TextView)convertView.findViewById(R.id.answertext);
				            convertView.setTag(holderok);
				        }else
				        {
				        	holderempty = new holdernull();
				            convertView = mInflater.inflate(R.layout.activity_null, parent,false);
				            convertView.setTag(holderempty);
				        }
				        
					}else{
				           if (type==2) {
					        	   holdererror=(ViewHolder2) convertView.getTag();
					        } else if(type==1)
					        {
				        	   holderok=(ViewHolder1) convertView.getTag();
					        } else if(type==0) {
				        	   holderempty=(holdernull) convertView.getTag();
					        }
					}
				    // Type 0 rows get no data; the empty layout is shown as is.
				    if(type==2)
				    {
				    	holdererror.datetext.setText(arraylist.get(position).dodate);
				    	holdererror.answertext.setText(arraylist.get(position).answer);
					}else if(type==1)
					{
				    	holderok.datetext.setText(arraylist.get(position).dodate);
				    	holderok.answertext.setText(arraylist.get(position).answer);
					}
				return convertView;
			}

		}
}
