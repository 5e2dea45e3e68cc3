/*
 * Lists exams from the server that share a category with a given vid, for the given AC and the
 * user's grade. Next to each it shows how many questions the user has already done, read from the
 * local zuoguotisave table. onCreate reads the extras and sends the request. The success callback
 * builds one Infosame per data row, looks up its saved offset through the shared database helper,
 * and refreshes the adapter. Tapping a row opens Xuexinow for that exam and closes this screen
 * with result code 1, and onDestroy closes the helper.
 */
package com.example.SailingEducation.xuexi;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.SailingEducation.DB;
import com.example.SailingEducation.R;
import com.example.SailingEducation.StaticValue;
import com.example.SailingEducation.globalClass;
import com.example.SailingEducation.httpjson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

//显示相同类有多少考试
public class Sametilist extends Activity {
    private ProgressBar busy;
    private TextView noworknettext;
    private httpjson jsontask = null;
    private MyAdapter adapter=null;
    private ArrayList<Infosame> arraylist=new ArrayList<Infosame>();
	/**
	 * One DB helper reused for every offset lookup while the activity lives; onDestroy closes it.
	 */
	private DB database=new DB();
	String AC="";
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	  super.onCreate(savedInstanceState);
    	  
          setContentView(R.layout.activity_sametilist);
          
          
          //返回
          ImageButton returnbtn=(ImageButton)findViewById(R.id.returnbtn);
          returnbtn.setOnClickListener(new View.OnClickListener() {
              public void onClick(View v) {
                    finish();
                  	//去除转场动画
					Sametilist.this.overridePendingTransition(-1, -1);
                      }
			});
          
          //网络没连接好
          noworknettext=(TextView)findViewById(R.id.noworknettext);
          noworknettext.setVisibility(View.GONE);
          //那转
          busy = (ProgressBar) this.findViewById(R.id.progressBar1);  
          busy.setVisibility(View.GONE);

          
    	  ListView listview=(ListView) findViewById(R.id.listView1);
          listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    			public void onItemClick(AdapterView<?> parentview, View itemview, int position,
    					long rowid) {
     				// Only type 1 rows open an exam, and every row built from server data is type
     				// 1.
     				if(arraylist.get(position).type==1){

  		    		  Intent intent = new Intent(Sametilist.this, Xuexinow.class);
  		    		  intent.putExtra("dotype",6);
  		    		  intent.putExtra("AC",AC);
  		    		  // str[0] is the vid and str[1] the title; Xuexinow appends the count itself.
  		    		  intent.putExtra("vid",arraylist.get(position).str[0]);
  		    		  intent.putExtra("tiid","");
                      intent.putExtra("title",arraylist.get(position).str[1]);//题的标题
           	  		  startActivity(intent);
		    		  
		    		  // Result code 1 is sent back only from here. Leaving by the back key or
		    		  // return button sets no result, so the caller then sees RESULT_CANCELED.
		    		  Intent intentresult = new Intent();
	    		      setResult(1, intentresult);
				      finish();
     				}
    				
    			}
          });
          
           Bundle extras = getIntent().getExtras();
           if (extras != null) {
           	 // Missing extras become the text "null" because of the "" prefix.
           	 AC=""+extras.getString("AC");
       	     String vid=""+extras.getString("vid");
       	     
       	     // The grade is mapped through globalClass.getgradeNO before it is sent.
       	     getsamexuexilist(AC,globalClass.getgradeNO(this,StaticValue.getgrade()),vid);
                	
           }
           
         
     	   // The adapter is set after the request starts; rows reach it only through the
     	   // callback's notifyDataSetChanged.
     	   adapter= new MyAdapter();
     	   listview.setAdapter(adapter);
  	}
  	 //从网上读取同类试题列表
  	 //AC=专业,grade=年级
  	 private void getsamexuexilist(String AC,String grade,String vid)
 	 {  
  		// Clears old rows first, so an offline or failed call leaves an empty list.
  		arraylist.clear();
  		//判断网络
  	    if(globalClass.Scannetword(this)<0){
  	    	//没有网络
  	    	noworknettext.setText(getString(R.string.nonetwork));
  	    	noworknettext.setVisibility(View.VISIBLE);
  	    	busy.setVisibility(View.GONE);
  	    	return;
  	    }
  	    
	    busy.setVisibility(View.VISIBLE);
	    
	    Map<String,String> map = new LinkedHashMap<String,String>();
        map.put("0-action", "getsamexuexilist");
        map.put("0-AC", AC);
        map.put("0-grade", grade);
        map.put("0-vid", vid);
		
		jsontask = new httpjson(getString(R.string.app_url));
		
		jsontask.setTaskHandler(new httpjson.HttpTaskHandler(){
			@Override // 调用了executes,就会自动调用它执行其他操作
			public void taskSuccessful(ArrayList<String []> data,String urls) {
				try{
					//至少有一个内容
				    if (data.size()>0)
				    {
				    	// Row 0 holds the status. Only "Y" adds rows; any other status leaves the
				    	// list empty with no message.
				    	if(data.get(0)[0].equals("Y"))
				    	{
					    	for (int i=1;i<data.size();i++){
					    		 Infosame infosame=new Sametilist.Infosame(); 
					             infosame.type=1;
					             // Each row's array is kept whole: index 0 is the vid and 1 the
					             // title, and the adapter also shows indexes 4 and 5.
					             infosame.str=data.get(i);
					             // One local query per row; with no saved progress the offset is
					             // "0".
					             infosame.offset=getoffset(data.get(i)[0]);
					             
							     arraylist.add(infosame);
					    	} 
					    	adapter.notifyDataSetChanged();
				    	}
				    }      
				}catch(Exception ex) {
				}
			 	// Cleared after any success response, including a non-"Y" status or a caught
			 	// exception.
			 	busy.setVisibility(View.GONE);
			 	
			}
	        // On failure only the spinner is hidden; no message is shown and the list stays empty.
	        @Override
	        public void taskFailed(String urls) {	
				//网络不畅通
				busy.setVisibility(View.GONE);
	        }
             	
        });
		jsontask.setparam(map);
		jsontask.execute("adhtml_SailingEducation.php");	
    }
	

    
  	 /**
  	  * Reads this user's saved offset for one vid from zuoguotisave, creating the table first if
  	  * needed, and returns "0" when no row exists. limit 0,1 takes the first match if several rows
  	  * share user and vid.
  	  */
  	 private String getoffset(String vid){
		 //userid,ac,currindex,offset,tiindex
		 String value="0";
		 String uniquesql="create table if not exists zuoguotisave(ID integer primary key,vid integer,userid integer,ac text,currindex integer,offset integer,tiindex integer,tiidlist text)";
		 String srtsql="select offset from zuoguotisave where userid=? and vid=? limit 0,1";
		 String selectvalue[]=new String[]{StaticValue.getuserid(),vid};
		 Cursor cursor=database.db_select(uniquesql,srtsql,selectvalue);
		 if (cursor!=null){
			 if(cursor.moveToFirst())
			 {
			    value=cursor.getString(cursor.getColumnIndex("offset"));
			 }
			 cursor.close(); 
		 }
		 return value;
	 }
    @Override 
    public void onDestroy() 
    { 
 	   super.onDestroy(); 
 	   arraylist.clear();
 	   database.close();
 	   System.gc();
    } 
    
	  //返回键退出
    @Override   
    public  boolean onKeyDown(int keyCode, KeyEvent event) {      	
         if (keyCode == KeyEvent.KEYCODE_BACK ) {     
        	 this.finish();
             //去除转场动画
			 Sametilist.this.overridePendingTransition(-1, -1);
	         return true;    
	     }    
	     return super.onKeyDown(keyCode, event);   
    }

	//holder声明
  	public static class holdernull {
		public TextView title;
     }
  	
  	//holder声明
  	public static class ViewHolder1 {
		public TextView title;
		public TextView numtext;
		public TextView marktext;
     }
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
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two types: 0 for null entries (empty layout) and 1 for exam rows, so Infosame.type
			// must stay within 0 and 1.
			return 2;
		}
		  // 这里必须通过arraylist.get(position),动态获取数据的类型。
		@Override
		public int getItemViewType(int position) {
			if(arraylist.get(position)==null) return 0;
			return  arraylist.get(position).type;   
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		    int type=getItemViewType(position);
		    ViewHolder1 holder = null;
		    holdernull holderempty=null;
		 
		    	if (convertView == null) {
			        if (type==1) {
			        	holder = new ViewHolder1();
			            convertView = mInflater.inflate(R.layout.sametilist_item, parent,false);
			            holder.title = (TextView)convertView.findViewById(R.id.titletext);
			            holder.numtext=(TextView)convertView.findViewById(R.id.numtext);
			            holder.marktext=(TextView)convertView.findViewById(R.id.marktext);
			            convertView.setTag(holder);
			        }else if(type==0){
			        	holderempty = new holdernull();
			            convertView = mInflater.inflate(R.layout.activity_null, parent,false);
			            convertView.setTag(holderempty);
			        }
				}else{
			           if(type==1)
			           {
			        	   holder=(ViewHolder1) convertView.getTag();
			           }else if(type==0)
			           {
			        	   holderempty=(holdernull) convertView.getTag(); 
			           }
				}
			    if(type==1)
			    {
			    	holder.title.setText(arraylist.get(position).str[1]);
			    	// Example: str[4] "20" and offset "5" give string0 + "20" + string1 + "  已做5".
			    	holder.numtext.setText(getString(R.string.string0)+arraylist.get(position).str[4]+getString(R.string.string1)+"  已做"+arraylist.get(position).offset);
			    	// str[5] is shown as sent by the server.
			    	holder.marktext.setText(arraylist.get(position).str[5]);
			    }
			return  convertView;
		}
 }
	/**
	 * One exam row: type picks the layout, str is the raw server row, and offset is the user's
	 * saved progress as text.
	 */
	public class Infosame {
		public int type=1;
		public String[] str;
		public String offset="0";
    }
}
