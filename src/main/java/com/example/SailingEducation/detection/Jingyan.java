/*
 * Lists articles fetched from the app server, with pull-to-refresh on a header view and a
 * load-more footer button, and opens a tapped article in Web. getjingyanlist sends an httpjson
 * request. Its callback merges rows into arraylist, moves the id cursors and resets the footer and
 * header. The updateinfo tag is the refresh state shared by the touch listener and the callback:
 * "0" idle, "1" release will refresh, "2" refreshing. The footer tag, "0" ready and "1" busy or
 * finished, blocks overlapping load-more requests. MyAdapter draws image rows and text-only rows.
 */
package com.example.SailingEducation.detection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.SailingEducation.R;
import com.example.SailingEducation.StaticValue;
import com.example.SailingEducation.Web;
import com.example.SailingEducation.downloadimage;
import com.example.SailingEducation.globalClass;
import com.example.SailingEducation.httpjson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class Jingyan extends Activity {

	private Button footbutton;
	private ListView listview;
	private View headview;
	private ProgressBar busy;
	private httpjson jsontask=null;
	private TextView noworknettext;
	private TextView updateinfo;
	private ProgressBar progressbar;
	downloadimage taskimage;
	private MyAdapter adapter;
	/**
	 * Each info array holds the id at 0, the title at 1, the image file name at 4 and the summary
	 * at 5.
	 */
	private ArrayList<newsInfo> arraylist=new ArrayList<newsInfo>();
	/**
	 * Finger Y at ACTION_DOWN. The drag distance is measured from it.
	 */
	private int downY=0;
	/**
	 * Smallest article id loaded so far, sent as the cursor when loading older items. 0 means
	 * nothing is loaded yet.
	 */
	private int lastid=0;
	/**
	 * Largest id seen. It is reset together with lastid on refresh.
	 */
	private int maxid=0;
	
	/**
	 * Measured header height. A top padding of its negative hides the header.
	 */
	private int headerViewHeight;
	private int firstVisibleItemPosition;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_jingyan);
		
		ImageButton returnbtn=(ImageButton)this.findViewById(R.id.returnbtn);
		returnbtn.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v) {
        finish(); 
		}
		});

	
	    lastid=0;

	    noworknettext=(TextView)this.findViewById(R.id.noworknettext);  //没有网络提示
		 noworknettext.setVisibility(View.GONE);
		 
		 busy=(ProgressBar)this.findViewById(R.id.progressBar1);
		 
		 
		 arraylist.clear();
		 
		 
		 listview=(ListView)this.findViewById(R.id.listView1);

		
	 	listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				
			
				// The header takes position 0, so item positions are shifted by one: position 1 is
				// arraylist[0]. The footer, at arraylist.size()+1, fails the bound check.
				if(position-1<0||position-1>=arraylist.size())
					return;              //headview / footview 
			
				  Intent intent = new Intent();  
				  intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				  // The article page URL is built from the server base string and the row id, then
				  // shown in Web.
				  intent.putExtra("url", getString(R.string.app_url)+"APP/apphtml.php?action=showhtml&vid="+arraylist.get(position-1).info[0]);   
				  intent.setClass(Jingyan.this, Web.class);  	   
				  Jingyan.this.startActivity(intent);
			
			}
		});		

	 	//footview
	     LayoutInflater 	inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
	    View footerView =inflater.inflate(R.layout.activity_newsfooter, listview,false);  
	    listview.addFooterView(footerView);	    
	    
	    footbutton=(Button)footerView.findViewById(R.id.button1);
	    footbutton.setVisibility(View.GONE);
	    // The footer starts hidden and marked busy. The first page that reports more items makes
	    // it usable.
	    footbutton.setTag("1");
	    footbutton.setOnClickListener(new View.OnClickListener() {
	        
	          @Override
	          public void onClick(View v) {
	  			   // Tag "1" means a request is running or no more items exist, so repeat taps are
	  			   // ignored. Setting the tag before the request blocks a double load. The call
	  			   // then asks for items older than lastid, using type 1.
	  			   if(v.getTag().toString().equals("1"))
	    	   	            return;
	    		   		((Button)v).setText(getString(R.string.loading));
	    		   		v.setTag("1");
	    		   		busy.setVisibility(View.VISIBLE);
	    		   		getjingyanlist(Jingyan.this,lastid,1);
	          }
	     });	//Footview over   
	

	    LayoutInflater inflater1 = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        headview =inflater1.inflate(R.layout.activity_listviewheard, listview,false);  
	   try {
		// measure(0, 0) uses unspecified size specs, so the header reports its height before the
		// list lays it out.
		headview.measure(0, 0);
	} catch (Exception e) {
		e.printStackTrace();
	}
		headerViewHeight=headview.getMeasuredHeight();  
		
		updateinfo=(TextView)headview.findViewById(R.id.textView1);
		updateinfo.setTag("0");
		progressbar=(ProgressBar)headview.findViewById(R.id.progressBar1);
		progressbar.setVisibility(View.INVISIBLE);

		// Hides the header with a fixed offset until the first drag. Later hides use
		// -headerViewHeight.
		headview.setPadding(0, -200, 0, 0);
		listview.addHeaderView(headview);
		
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem,int arg2, int arg3) {
				// Kept so the touch listener pulls the header only while the list is at its top.
				firstVisibleItemPosition = firstVisibleItem;
			}
		});
		
		// 3.设置listview的触摸事件监听;
		listview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
			
	    		    // While the tag is "2" a refresh is running, and the touch is left unconsumed.
	    		    if(updateinfo.getTag().equals("2"))
	    		    	return false;
	    		    
				    // 记录下手指按下时坐标Y
					downY = (int) event.getY();
					
					progressbar.setVisibility(View.INVISIBLE);
					updateinfo.setTag("0");
					
					break;
				// Half the drag minus the header height becomes the header's top padding. With a
				// 100 px header, a 300 px drag gives 150 - 100 = 50, so the header is fully shown
				// and the tag becomes "1". A 100 px drag gives -50, so the header is partly shown
				// and the tag stays "0". Padding is capped at 200 and applied only while the first
				// item is visible.
				case MotionEvent.ACTION_MOVE:
					
	    		    if(updateinfo.getTag().equals("2"))
	    		    	return false;
	    		    
					// 记录下手指移动时Y
					
					int moveY = (int) event.getY();
					
					// 计算移动的距离Y;
					int currentY = ((moveY-downY)/2)-headerViewHeight;
					// 判断屏幕显示第一条;
					if (firstVisibleItemPosition == 0) {
						// 判断下拉刷新空间的完全显示状态和部分显示状态;
						if (-headerViewHeight < currentY) {
							// 完全显示;
							if (currentY > 0) {
                                updateinfo.setText(getString(R.string.refreshopen));
                                updateinfo.setTag("1");
							} else { // 部分显示;
                                updateinfo.setText(getString(R.string.refreshdow));
                                updateinfo.setTag("0");
							}
					        if(currentY>200)
					        	currentY=200;
							// 根据currentY值;调整下拉刷新控件的padding值;
							headview
									.setPadding(0, currentY, 0, 0);
						}

					}
					
					break;

				// On release, tag "1" starts a refresh: the list is emptied, the cursors are reset
				// and the newest page is requested with id 0. Otherwise, at the top, a partly
				// pulled header is hidden again.
				case MotionEvent.ACTION_UP:
					
	    		    if(updateinfo.getTag().equals("2"))
	    		    	return false;					
					
				    if(updateinfo.getTag().equals("1"))
					{
			    		updateinfo.setText(getString(R.string.refreshing));
						progressbar.setVisibility(View.INVISIBLE);
						updateinfo.setTag("2");
						
						arraylist.clear();
						adapter.notifyDataSetChanged();
						
						lastid=0;
					    maxid=0;
						getjingyanlist(Jingyan.this, 0, 0);
					}else if(firstVisibleItemPosition == 0)
					{
							headview.setPadding(0, -headerViewHeight, 0, 0);									
					}
					break;
					default:
					break;
				}

				// Returning false lets the ListView still scroll and deliver item clicks.
				return false;
			}
		});		
	

		
		
		// First page: id 0 with type 0 asks for the newest items.
		getjingyanlist(Jingyan.this, 0, 0);	
		adapter=new MyAdapter();
	    listview.setAdapter(adapter);
	    
	    TextView title=(TextView)this.findViewById(R.id.navigationTitle);
		
		//获取传值中的title
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			// Concatenating with "" turns a missing title into the text null instead of throwing.
			title.setText(""+extras.getString("title"));
		}

	}
	

	
	/**
	 * Type 0 sends gettype "new", for the first load or a refresh. Type 1 sends "old" with id as
	 * the cursor. Without a network connection it only shows the notice, collapses the header and
	 * hides the footer, and the list stays as it is.
	 */
	private void getjingyanlist(Activity context,int id,int type)
	{
 	   if (globalClass.Scannetword(context) < 0) // 无网络
 	   {
 		  noworknettext.setVisibility(View.VISIBLE);  //没有网络提示
	   		busy.setVisibility(View.GONE);
	   		
	   		updateinfo.setTag("0");
	   		headview.setPadding(0, -headerViewHeight, 0, 0);
	   	
	   		footbutton.setVisibility(View.GONE);
	   		
 			return ;
 	   }
	             		
	   	busy.setVisibility(View.VISIBLE);
	 	 noworknettext.setVisibility(View.GONE);

         // LinkedHashMap keeps the parameters in the order they are put.
         Map<String, String> param=new LinkedHashMap<String, String>();
         param.put("0-action","getnewslist");
         param.put("0-AC","jingyan");
         param.put("0-id",String.valueOf(id));
         if(type==0)
            param.put("0-gettype","new");
         else
        	 param.put("0-gettype","old");
		
         jsontask=new httpjson(context.getString(R.string.app_url));
		jsontask.setTaskHandler(new httpjson.HttpTaskHandler() {
			
			@Override
			public void taskSuccessful(ArrayList<String[]> str,String timestr) {
				
				// A load-more gets its footer back; a page that arrives sets it below.
				if(type!=0)
				{
					footbutton.setText(getString(R.string.loadmore));
					footbutton.setTag("0");
				}
				// An exception such as a short row or a non-numeric id ends processing. Items
				// added before it remain and are shown, and the reset below still runs.
				try {
					if(str.size()>0)
					{
		                  // Row 0 is the status row: [0] "Y" marks success and [1] "ok" says more
		                  // pages exist. Rows 1 to n are articles, walked from the last row to the
		                  // first.
		                  if(str.get(0)[0].equals("Y")) //成功
		                  { 
		                  	 int jsonlen=str.size()-1;
		                  	 
		                  	 for(int i=jsonlen;i>0;i--)
		                  	 {
		                  		 newsInfo info = new newsInfo();
		                  		 info.type=1;
		                  		 // An empty image name makes the row text-only, type 2.
		                  		 if(!str.get(i)[4].equals(""))
		                  		 {
		                  		    info.type=1; // type=1图文
		                  		 }
		                         else
		                        	 info.type=2;	
		                  		 
		                  		 info.info=str.get(i);
		                  		
		                  		 // An id larger than the current first item goes to the front; any
		                  		 // other id goes to the end. With ids [10, 9], row 12 gives [12,
		                  		 // 10, 9] and then row 5 gives [12, 10, 9, 5].
		                  		 if(arraylist.size()==0)
		                  			 arraylist.add(info);
		                  		 else
		                  		 {
		                  			 if(Integer.parseInt(info.info[0])>Integer.parseInt(arraylist.get(0).info[0]))
		                  				 arraylist.add(0,info);
		                  			 else
		                  				 arraylist.add(info);
		                  		}
		                  		 
		                  		 if(Integer.parseInt(info.info[0])>maxid)
		                  			maxid=Integer.parseInt(info.info[0]);
		                  		 // The lastid==0 test lets the first row set the smallest-id
		                  		 // cursor.
		                  		 if(Integer.parseInt(info.info[0])<lastid||lastid==0)
		                  			 lastid=Integer.parseInt(info.info[0]);                		 
		                  	 }

		                  	 adapter.notifyDataSetChanged();
		                  	 
		                  	 // Only "ok" shows the footer ready to load more. Otherwise tag "1"
		                  	 // keeps it inert and hidden.
		                  	 if(str.get(0)[1].equals("ok")) //有下一页数据
		 					 {
		                  		 footbutton.setText(getString(R.string.loadmore));
		                  		 footbutton.setTag("0");
		                  		 footbutton.setVisibility(View.VISIBLE);
		 					 }
		                  		 else  //无下一页数据
		 					 {
		                  			 footbutton.setText(getString(R.string.nomore));
		                  			 footbutton.setTag("1");
		                  			 footbutton.setVisibility(View.GONE);
		 					 }    		 
		                      }		
					}
				} catch (Exception e) {
					adapter.notifyDataSetChanged();
				}

                // Runs after success, after a non-success status and after an exception. It hides
                // the spinner and collapses the header so a new pull can start.
                busy.setVisibility(View.GONE);
                
              	updateinfo.setTag("0");
           		headview.setPadding(0, -headerViewHeight, 0, 0);
           		
           	
            	
			}
			@Override
			public void taskFailed(String error) {
  		    	// On failure the loaded items stay, the no-network notice appears and a
  		    	// load-more's footer can be tapped again.
  		    	busy.setVisibility(View.GONE);
  		    	if(type!=0)
  		    	{
  		    		footbutton.setText(getString(R.string.loadmore));
  		    		footbutton.setTag("0");
  		    	}
  		    	 noworknettext.setVisibility(View.VISIBLE);
  		    	
  		    	 
  		    	updateinfo.setTag("0");
           		headview.setPadding(0, -headerViewHeight, 0, 0);
			}
		});		

		jsontask.setparam(param);
		jsontask.execute(new String[]{"adhtml_SailingEducation.php"});
		
		
	}
	
	

	public class newsInfo
	{
		public int type=1;   //1==> Text+Image;
		
		public String[] info;
	}
	
	public static class ViewHolder1{  
        public ImageView image;
        public TextView title;
        public TextView content;
        public ProgressBar progressbar;
    } 

	public static class ViewHolder2{  
        public TextView title;
        public TextView content;
    } 
	
	
	public static class holdernull{  
        public TextView text;
    } 
	

	/**
	 * Starts a downloadimage task for one image, cached under StaticValue.getcachedir(). Each call
	 * replaces the taskimage field. On success the image view is tagged "1", and on either outcome
	 * the row spinner is hidden.
	 */
	private void loadimages(String imageurl,ImageView imageView,ProgressBar progressbar)
	{
		
		  taskimage =new downloadimage(imageView,StaticValue.getcachedir(),false);
		  
		  taskimage.setTaskHandlerimage(new downloadimage.HttpTaskHandlerimage() {
  			 
  			@Override
  			public void loadimageSuccessful() {
  				
  				imageView.setTag("1");
  				
  		     	    progressbar.setVisibility(View.GONE);
  				
  			}
  			  			
  			@Override
  			public void loadimageFailed() {
     		   	progressbar.setVisibility(View.GONE);
  		
  			}
  		});		

		taskimage.execute(new String[] { imageurl });

	}
	
	
	
	
	/**
	 * position here excludes the header, which the ListView accounts for itself.
	 */
	private class MyAdapter extends BaseAdapter {  
		
		private LayoutInflater mInflater;
		public MyAdapter() { 
		mInflater = (LayoutInflater) Jingyan.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		} 

		@Override 
		public int getCount() { 
			return arraylist.size(); 
		} 
		
		@Override
		public int getViewTypeCount() {      //返回类型数目
			return 3;
		}

		
		@Override  
	    public int getItemViewType(int position) {
	        if(arraylist.get(position)==null)
	            return 0;
	        else
	            return arraylist.get(position).type;
	    }
		


		@Override
		public Object getItem(int position) { 
		return position; 
		} 

		@Override
		public long getItemId(int position) { 
		return position; 
		} 

		@Override

	    public View getView(int position, View convertView, ViewGroup parent) { 

			int type=this.getItemViewType(position);
			ViewHolder1 holder1=null;  
			ViewHolder2 holder2=null;
			
			holdernull holdernull1=null;
			
	        // Recycled views come from the pool of the same type, so the tag cast matches the
	        // layout.
	        if (convertView == null) { 
	        	switch(type)
	        	{
	        	case 0: //null
	        		{
	        			holdernull1 = new holdernull(); 
	        			convertView = mInflater.inflate(R.layout.activity_null,parent,false);
	        			convertView.setTag(holdernull1); 
	        		}
	        		break;
	        	case 1: //类型1
	        		{
	        			holder1 = new ViewHolder1(); 
		                convertView = mInflater.inflate(R.layout.activity_jingyan_item1, parent, false); 
		                holder1.title=(TextView)convertView.findViewById(R.id.title);
		                holder1.image=(ImageView)convertView.findViewById(R.id.imageView1);
		                holder1.content=(TextView)convertView.findViewById(R.id.content);
		                holder1.progressbar=(ProgressBar)convertView.findViewById(R.id.progressBar1);
		                convertView.setTag(holder1); 
	        		}
	        		break;
	        	case 2: //类型2
	        		{
	        			holder2 = new ViewHolder2(); 
		                convertView = mInflater.inflate(R.layout.activity_jingyan_item2, parent, false); 
		                holder2.title=(TextView)convertView.findViewById(R.id.title);
		                holder2.content=(TextView)convertView.findViewById(R.id.content);
		                convertView.setTag(holder2); 
	        		}
	        		break;
	        	}
	        } 
	        else
	        {
    			switch(type)
    	        {
	        	 case 0:
		        	{
			        	  holdernull1 = (holdernull) convertView.getTag(); 
		        	}
		        	break;
    	         case 1:
		        	{
			        	  holder1 = (ViewHolder1) convertView.getTag(); 	        			
		        	}
		        	break;
    	         case 2:
		        	{
			        	  holder2 = (ViewHolder2) convertView.getTag(); 	        			
		        	}
		        	break;
    	    	}
    		}
	        
	        switch(type)
	  		{
	  	 		case 1:
	  	 			{
	  	 				holder1.title.setText(arraylist.get(position).info[1]);
	  	 				holder1.content.setText(arraylist.get(position).info[5]);
	  	 				
	  	 		      // Every bind of an image row starts a new download of info[4] under
	  	 		      // uploadfile/s/, including when a recycled view is reused.
	  	 		      loadimages(getString(R.string.app_url)+"uploadfile/s/"+arraylist.get(position).info[4],holder1.image,holder1.progressbar);
	  	 				
	  	 			}
	  	 			break;
	  	 		case 2:
	  	 			{
	  	 				holder2.title.setText(arraylist.get(position).info[1]);
	  	 				holder2.content.setText(arraylist.get(position).info[5]);
	  	 			}
	  	 			break;
	  		}

	        return convertView;

	    } 

} 
	





}
