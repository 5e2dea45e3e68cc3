/*
 * Lets the user pick one category of answered questions, returning its id and title to the caller.
 * onCreate seeds the list with an "all" entry. gettisort then reads the distinct vid values for
 * the given AC and user from the local zuoguoti table into IdList and requests titles for the
 * first 50 from the server. Each response appends id/title pairs to arraylist, and the footer
 * button requests the next batch of up to 50 from IdList. The busy spinner doubles as an in-flight
 * flag that blocks overlapping footer requests, and a tapped row ends the activity with its id as
 * the result code.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.SailingEducation.DB;
import com.example.SailingEducation.R;
import com.example.SailingEducation.globalClass;
import com.example.SailingEducation.httpjson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

//局部分类学习
public class Dotisort extends Activity {
    private ProgressBar busy;
	private TextView noworknettext;
	/**
	 * Every distinct vid found locally, in query order. The footer handler uses arraylist.size()-1
	 * as the index of the next vid to request.
	 */
	private String [] IdList; 
	private httpjson jsontask = null;
	private MyAdapter adapter=null;
	private ArrayList<Info> arraylist=new ArrayList<Info>();
     
	private View footview;
	private Button footbutton;
	/**
	 * Batch size for each server request, including the first load.
	 */
	final int getlenght=50;
	String AC="";//专业ac
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	  super.onCreate(savedInstanceState);
    	  
          setContentView(R.layout.activity_dotisort);
   
          //返回
          ImageButton returnbtn=(ImageButton)findViewById(R.id.returnbtn);
          returnbtn.setOnClickListener(new View.OnClickListener() {
              public void onClick(View v) {
                    finish();
                  	//去除转场动画
					Dotisort.this.overridePendingTransition(-1, -1);
                      }
			});
          
          //网络没连接好
          noworknettext=(TextView)findViewById(R.id.noworknettext);
          noworknettext.setVisibility(View.GONE);
          //那转
          busy = (ProgressBar) this.findViewById(R.id.progressBar1);  
          busy.setVisibility(View.GONE);
          
    	  ListView listview=(ListView) findViewById(R.id.listView1);
    	  LayoutInflater inflater = (LayoutInflater) getSystemService(this.LAYOUT_INFLATER_SERVICE);
    	  
      	  //加底部footbutton
      	  footview = inflater.inflate(R.layout.activity_newsfooter, listview,false);
      	  footview.setVisibility(View.GONE);
       	  footbutton=(Button) footview.findViewById(R.id.button1);
       	  footbutton.setOnClickListener(new View.OnClickListener() {
	    	  public void onClick(View sender) {
	    		  // The spinner is visible from request start until a response or failure, so this
	    		  // drops taps while a batch is in flight.
	    		  if (busy.getVisibility()==View.VISIBLE) return;//上一批还在获取
	    		  //已经有的个数
	   	          String arrlist="";
	    		  // jishu starts at 1 and rises after each appended id, so the break fires once 50
	    		  // ids are in the string, or the loop ends earlier at the end of IdList.
	    		  int jishu=1;
	    		  // arraylist.size()-1 skips the "all" entry, giving how many vids are already
	    		  // shown. Example: 120 vids with 50 shown (size 51) takes IdList[50] to
	    		  // IdList[99].
	    		  for (int i=arraylist.size()-1;i<IdList.length;i++)
	    		  {
	  	            arrlist+=arrlist.length()>0 ? ","+IdList[i] : IdList[i];
	  	            jishu++;
	  	            //填满50个跳出
	  	            if (jishu>getlenght) break; 
	    		  }
	   	          //网上去调词句
	   	          if( arrlist.length()>0) getxuexitisort(arrlist);
	    	  }
          });
       	  // The footer is added before setAdapter, the order older ListView releases require.
       	  listview.addFooterView(footview,null,false);//页尾只点按钮，不当作一项
          
    	  listview.setAdapter(adapter= new MyAdapter());
    	  listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
  			public void onItemClick(AdapterView<?> parentview, View itemview, int position,
  					long rowid) {
  				
  				 Intent intent=new Intent();
  				 // The caller receives the title under "resultvalue" and the id as the result
  				 // code: the "all" entry yields 0, and a vid entry of "37" yields 37.
  				 intent.putExtra("resultvalue",arraylist.get(position).title);
  				 setResult(Integer.parseInt(arraylist.get(position).id),intent);
         		 finish();
                 //去除转场动画
 				 Dotisort.this.overridePendingTransition(-1, -1);
  				
  			}
           });
    	  
    	  
          // The "all" entry must stay at position 0, because the footer handler's offset
          // arithmetic subtracts it.
          arraylist.clear();
          //增加一个全部的项目
          Info info=new Info();
          info.id="0";
          info.title=getString(R.string.alltitype);
          arraylist.add(info);
          
      	 //取得传递的值
           Bundle extras = getIntent().getExtras();
           if (extras != null) {
	           	 // Prefixing "" turns a missing AC extra into the text "null" rather than a null
	           	 // reference.
	           	 AC=""+extras.getString("AC");
	             //获取本地索引
	             gettisort(AC,extras.getString("userid"));
           }
          
  	}

  	 //选择ok，判断索引是否存在，并显示在listview上
  	 private void gettisort(String AC,String uid)
  	 {
  		DB theDB=new DB();
  		//如果vid序列库不存在新建数据库
		String srtuniquesql2="create table if not exists zuoguoti(ID integer primary key,tiid integer,title text,dodate text,errornum integer,oknum integer,laststate integer,ac text,userid integer,answer text,answertype integer,vid String)";
  		// group by vid yields each vid once for this AC and user.
  		String srtsql="select vid from zuoguoti where ac=? and userid=? group by vid";
  		Cursor cursor=theDB.db_select(srtuniquesql2, srtsql, new String []{AC,uid});
  		String arrlist="";
  	    //预先把数据读出来
  		if (cursor!=null){
  			//取得数目
  			IdList=new String[cursor.getCount()];
  			int j=0;	
	     	while(!cursor.isAfterLast()){
				  IdList[j]= cursor.getString(cursor.getColumnIndex("vid"));
		          if(j<getlenght){ 
		        	 // Builds a comma list without a leading comma; vids a, b and c give "a,b,c".
		        	 arrlist+=arrlist.length()>0 ? ","+IdList[j] : IdList[j];
		          }
  				  j++;
  				  cursor.moveToNext();  
				}
     		cursor.close();
  		}
  		theDB.close();
		//预先读出，方便panduan
  		if(arrlist.length()>0) getxuexitisort(arrlist);
  	 }

	  //返回键退出
	    @Override   
	    public  boolean onKeyDown(int keyCode, KeyEvent event) {      	
	         if (keyCode == KeyEvent.KEYCODE_BACK ) {     
	        	 finish();
	             //取消转场动画
	             this.overridePendingTransition(-1, -1);
		         return true;    
		     }    
		     return super.onKeyDown(keyCode, event);   
	    }
	    public class Info {
		      String id,title;
		}
	    //网上呼叫xuexisort
	    private void getxuexitisort(final String arrlist)
		{
			// 取得内容		
			//判断网络
		    if(globalClass.Scannetword(this)<0){
		    	noworknettext.setVisibility(View.VISIBLE);
		    	return;
		    }
		    busy.setVisibility(View.VISIBLE);
		    //网络加好，隐藏重试按钮
			noworknettext.setVisibility(View.GONE);
		    // LinkedHashMap keeps the parameters in insertion order.
		    Map<String,String> map = new LinkedHashMap<String,String>();
	        map.put("0-action", "getxuexitisort");
	        map.put("0-idlist", arrlist);
			jsontask = new httpjson(getString(R.string.app_url));
			jsontask.setTaskHandler(new httpjson.HttpTaskHandler(){
				@Override // 调用了executes,就会自动调用它执行其他操作
				public void taskSuccessful(ArrayList<String []> data,String urls) {
				    try{
					  if (data.size()>0)
					  {
						  //异常了
						  if(!data.get(0)[0].equals("Y")) 
						  { 
							 
							 globalClass.Messagebox(Dotisort.this, getString(R.string.MessageTitle), data.get(0)[1],"", "",1,"",0);
					      }else
						  {
						     for (int i=1;i<data.size();i++)
							 {
							    Info info=new Info();
								info.id=data.get(i)[0];
							    info.title=data.get(i)[1];
								arraylist.add(info);
							 }
							 adapter.notifyDataSetChanged();
						  }
					   }      
					 }catch(Exception ex) {
				   }
					// Runs for every success response, even after a status error or a caught
					// exception, so the spinner is cleared.
					busy.setVisibility(View.GONE);
					// The footer shows only while fewer titles than vids are listed: with 120 vids
					// it hides once arraylist holds 121 entries (120 plus "all").
					footview.setVisibility(arraylist.size()-1 >= IdList.length  ? View.GONE : View.VISIBLE);
				}
				@Override
				public void taskFailed(String urls) {	
					// A failed request keeps what was already listed, and the footer keeps its
					// previous visibility, so the same batch can be requested again.
					noworknettext.setVisibility(View.VISIBLE);
					busy.setVisibility(View.GONE);
				}		
	        });
			jsontask.setparam(map);
			jsontask.execute("adhtml_SailingEducation.php");// 执行访问网络的线程
		}

  	 //holder声明
  	 public static class ViewHolder1 {
			public TextView title;
			
   	 }
  	
      /**
       * Single-type adapter: every row, including the "all" entry, uses activity_dotisort_item1
       * and shows only the title.
       */
      private class MyAdapter extends BaseAdapter{
   	    private LayoutInflater mInflater;
        public MyAdapter(){  
               mInflater =(LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);  
   	    }   
        
		   public int getCount() {
	           return arraylist.size();  
	       }
		  
			@Override
			public int getViewTypeCount() {
				return 1;
			}
			@Override
			public int getItemViewType(int position) {
				return 0;
			}  
		   public Object getItem(int position) {  
		           return position;  
		    }  
		   public long getItemId(int position) {  
		           return position;  
		   }  
		   public View getView(int position, View convertView,ViewGroup parent) {  
			    int type=getItemViewType(position);
			    ViewHolder1 holder = null;
			    if (convertView == null) {
				        if (type==0) {
				        	holder = new ViewHolder1();
				            convertView = mInflater.inflate(R.layout.activity_dotisort_item1, parent,false);
				            holder.title = (TextView)convertView.findViewById(R.id.textView1);
				            convertView.setTag(holder);
				        }
					}else{
					    if (type==0) holder=(ViewHolder1) convertView.getTag();
					}
			    if(type==0)
			    {
			    	holder.title.setText(arraylist.get(position).title);
			    	
				}
			   
			  return  convertView;  
		   }
			
      }
	    
  }
