/*
 * Shows a settings list of ten rows, each an Info entry whose type picks a spacer, a
 * title-and-value row or a title with an on/off button. initdata fills arraylist in a fixed order,
 * and the _ constants serve both as those row positions and as request or result codes, so row
 * order and constants must change together. Screens started for a result trigger a rebuild on
 * return. The lock screen toggle saves "1" or "0" through setup, and from Android M it needs
 * overlay permission before it turns on.
 */
package com.example.SailingEducation.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.example.SailingEducation.R;
import com.example.SailingEducation.StaticValue;
import com.example.SailingEducation.globalClass;
import com.example.SailingEducation.setup;
import com.example.SailingEducation.xuexi.Dotilist;

import java.util.ArrayList;

public class Parentssetup extends Activity {

	
	private MyAdapter adapter = null;
	
	/**
	 * Each value is the position of its row in initdata: 0 _usermanage, 1 _loginbtn, 3
	 * _dingzhibtn, 4 _mydoingbtn, 6 _setpasswordbtn, 7 _lockscreen, 9 _exitsystem; rows 2, 5 and 8
	 * are spacers.
	 */
	final int _usermanage = 0;
	final int _loginbtn = 1;
	final int _dingzhibtn = 3;
	final int _mydoingbtn = 4;
	final int _setpasswordbtn = 6;
	final int _lockscreen = 7;
	final int _exitsystem = 9;
	/**
	 * Request code for the overlay permission page; at 10 it lies outside the row positions 0 to 9
	 * that serve as the other request codes.
	 */
	final int RESULT_closeprogram = 10;
	
	private ArrayList<Info> arraylist = new ArrayList<Info>() ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parentssetup);
		
		ImageButton returnbtn = (ImageButton) findViewById(R.id.returnbtn);
		returnbtn.setOnClickListener(new View.OnClickListener () {
			@Override
			public void onClick(View v) {
				finish();
	        }
		 });
		
		ListView listview = (ListView) findViewById(R.id.listView1);
		adapter = new MyAdapter();
		listview.setAdapter(adapter);
		
		listview.setOnItemClickListener (
			new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Taps on spacer rows and on row 7 match no case and do nothing; the lock screen
				// setting changes only through its button.
				switch (position) {
				case _usermanage:
					Intent intent0 = new Intent(Parentssetup.this, Usermanage.class);
					intent0.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent0);
					
					break;
				case _loginbtn:
					Intent intent1 = new Intent(Parentssetup.this, Login.class);
					intent1.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					// Started for a result so that a return with data rebuilds the rows, which
					// refreshes the user name shown in row 1.
					startActivityForResult(intent1,_loginbtn); 
					break;
				case _dingzhibtn:
					Intent intent3 = new Intent(Parentssetup.this, Dingzhi.class);
					intent3.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent3); 
					break;
				case _mydoingbtn:
					Intent intent4 = new Intent(Parentssetup.this, Dotilist.class);
					intent4.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent4.putExtra("AC", "shuxue");
					intent4.putExtra("userid", "");
					intent4.putExtra("title", getString(R.string.mydoing));
					startActivity(intent4);
					break;
				case _setpasswordbtn:
					//密码设置
					Intent intent6 = new Intent(Parentssetup.this, Setpassword.class);
					intent6.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivityForResult(intent6,_setpasswordbtn);
					break;
				case _exitsystem:
					// The last argument _exitsystem is the same value onActivityResult tests as a
					// result code before finishing globalClass.myactivity.
					globalClass.Messagebox(Parentssetup.this,getString(R.string.MessageTitle),getString(R.string.exitsystemtxt),getString(R.string.yes),getString(R.string.no),0,"",_exitsystem);
					
					break;
				}
			}
		});
		
		initdata();
	}
	
	/**
	 * Rebuilds all rows; the clear stops repeated calls from onActivityResult from adding a second
	 * set. The add order fixes every row's position.
	 */
	private void initdata(){
		arraylist.clear();

		Info userinfo = new Info();
		userinfo.type = 1;
		userinfo.str = new String[] { getString(R.string.usermanage), ""};
		arraylist.add(userinfo);
		
		Info userinfo2 = new Info();
		userinfo2.type = 1;
		// getView reads only str[0] and str[1], so the user name is the shown value and the third
		// element is never displayed.
		userinfo2.str = new String[] { getString(R.string.loginagain), StaticValue.getusername(), ""};
		arraylist.add(userinfo2);
		
		Info null0 = new Info();
		null0.type = 0;
		null0.str = new String[] {""};
		arraylist.add(null0);

		Info dingzhi = new Info();
		dingzhi.type = 1;
		dingzhi.str = new String[] { getString(R.string.dingzhitimanage), ""};
		arraylist.add(dingzhi);
		
		Info useryijuan = new Info();
		useryijuan.type = 1;
		useryijuan.str = new String[] { getString(R.string.mydoingmanage), ""};
		arraylist.add(useryijuan);

		Info null1 = new Info();
		null1.type = 0;
		null1.str = new String[] {""};
		arraylist.add(null1);
		
		Info setpassword = new Info();
		setpassword.type = 1;
		// An empty stored password shows setno; any other value shows setyet.
		String txt = setup.getsetupinfo(setup.password).length()==0 ? getString( R.string.setno) :getString( R.string.setyet); ;
		setpassword.str = new String[] { getString( R.string.setpassword ),txt};
		arraylist.add(setpassword);
	
		
		Info lockscreen = new Info();
		lockscreen.type =2;
		lockscreen.str = new String[] { getString(R.string.lockscreen),getString(R.string.lockscreentxt)  };
		// Type 2 gets the toggle layout; the toggle starts on only when the stored lockscreen
		// value is exactly "1".
		lockscreen.select = setup.getsetupinfo(setup.lockscreen).equals("1");
		arraylist.add(lockscreen);

		Info null3 = new Info();
		null3.type = 0;
		null3.str = new String[] {""};
		arraylist.add(null3);

		
		Info exitsystem = new Info();
		exitsystem.type = 1;
		exitsystem.str = new String[] { getString( R.string.exitsystem ),""};
		arraylist.add(exitsystem);
		
	}
	
	/**
	 * Request codes 1 and 6 refresh the list, request code 10 re-reads the overlay permission, and
	 * every other return is sorted by its result code; all exceptions are caught and ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)	{
		try {
			super.onActivityResult(requestCode, resultCode, data);
			if (requestCode== _loginbtn  ||  requestCode== _setpasswordbtn )	{
				// With null data the list is left as is; the return still keeps these codes out of
				// the result-code switch.
				if (data != null) {
					initdata();
					adapter.notifyDataSetChanged();
				}
				return;
			}
			if (requestCode == RESULT_closeprogram ) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					//判断有没有权限
					Handler handler = new Handler(); 
				    handler.postDelayed(new Runnable() {   
				        public void run() {   

				    		// Runs 500 ms after the return: granted permission stores "1" and
				    		// shows the toggle on, otherwise "0" is stored; _lockscreen serves as
				    		// the list index of that row.
				    		boolean flag = Settings.canDrawOverlays(Parentssetup.this);
				    		String select = flag ? "1" : "0";
				    		arraylist.get(_lockscreen).select=select.equals("1");
				    		setup.savesetupinfo(select,setup.lockscreen);
				    		adapter.notifyDataSetChanged();
				    		
				        }   
				    }, 500);
				}
				return;
			}
			
			// Reached only for other request codes. _lockscreen matches the code passed to
			// Messagebox from the lock screen toggle.
			switch (resultCode) {
			case _exitsystem:
				globalClass.myactivity.finish();
				break;
			case _lockscreen:
				// Opens the overlay permission page for this package; its return comes back with
				// request code RESULT_closeprogram and is handled by the delayed check above.
				Intent intent_ = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
				intent_.setData(Uri.parse("package:" + Parentssetup.this.getPackageName()));
				startActivityForResult(intent_, RESULT_closeprogram);
				break;
			}
		} catch (Exception  ex)  {}	 
		
	}
	
	/**
	 * Adapter over arraylist that also handles clicks on the lock screen button, identifying it by
	 * two view tags set in getView.
	 */
	private class MyAdapter extends BaseAdapter  implements View.OnClickListener {  
		private LayoutInflater mInflater;
		public MyAdapter() {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);	//注意供Context类调用时使用,非Context类要使用LayoutInflater.from(context);来获取;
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
		public long getItemId(int position) {  
			return position;  
		}
		
		@Override  
		public int getViewTypeCount() {  
			// Covers the Info.type values 0, 1 and 2, so ListView recycles a row only into a view
			// of the same layout.
			return 3;  
		}
	  
		@Override
		public int getItemViewType(int position) {
			if (arraylist.get(position) == null) {
				return 0;
			}
			else {
				return arraylist.get(position).type;
			}
		}  
	   
		/**
		 * A new view is inflated for the row's type, with a holder stored as its tag; a recycled
		 * view comes from the same type, so the tag cast matches. The holder's views are then
		 * filled from arraylist.
		 */
		@Override  
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder1 holder1 = null;
			ViewHolder2 holder2 = null;
			holdernull holdernull = null;
			
			int type = getItemViewType(position);
			
			if (convertView == null) {
				
				switch (type) {
				case 0:	//空
					holdernull = new holdernull();
					convertView = mInflater.inflate(R.layout.activity_null, parent, false);
					holdernull.title =(TextView) convertView.findViewById(R.id.textView1);
					convertView.setTag(holdernull);
					break;
				case 1:
					holder1 = new ViewHolder1();
					convertView = mInflater.inflate(R.layout.userinfo_item2, parent, false);
					holder1.title =(TextView) convertView.findViewById(R.id.textView1);
					holder1.text =(TextView) convertView.findViewById(R.id.textView2);
					convertView.setTag(holder1);
					break;
				case 2:
					holder2 = new ViewHolder2();
					convertView = mInflater.inflate(R.layout.parentssetup_item1, parent, false);
					holder2.title =(TextView) convertView.findViewById(R.id.textView1);
					holder2.text =(TextView) convertView.findViewById(R.id.textView2);
					holder2.onoffbtn =(ImageButton) convertView.findViewById(R.id.onoffbtn);
					holder2.onoffbtn.setTag(R.id.tag_first, _lockscreen);	//主控键值
					holder2.onoffbtn.setOnClickListener(this);
					convertView.setTag(holder2);
					break;
				}
			
			} else {
			    switch (type) {
			    case 0:
			    	holdernull = (holdernull) convertView.getTag();
			        break;
			    case 1:
			    	holder1 = (ViewHolder1) convertView.getTag();
			        break;
			    case 2:
			    	holder2 = (ViewHolder2) convertView.getTag();
			        break;
			    }
			}
 
			switch (type) {
		    case 0:
		    	holdernull.title.setText(arraylist.get(position).str[0]);
		        break;
		    case 1:
		    	holder1.title.setText(arraylist.get(position).str[0]);
		    	holder1.text.setText(arraylist.get(position).str[1]);
		        break;
		    case 2:
				// Set on every bind rather than only at inflate, because a recycled view may now
				// show another position.
				holder2.onoffbtn.setTag(R.id.tag_second, position); 
		    	holder2.title.setText(arraylist.get(position).str[0]);
		    	holder2.text.setText(arraylist.get(position).str[1]);
		    	holder2.onoffbtn.setImageResource(arraylist.get(position).select ? R.drawable.select : R.drawable.noselect);
		        break;		   
		    }
			return convertView;
		}

		@Override
		public void onClick(View view) {
			int first = Integer.parseInt( view.getTag(R.id.tag_first).toString());	//主控键值
			int second = Integer.parseInt( view.getTag(R.id.tag_second).toString());	//位置
			

			switch (first) {
			case _lockscreen://锁屏
				String value = setup.getsetupinfo(setup.lockscreen);
				// Turning off skips the check. Turning on from Android M without overlay
				// permission shows a message box with code _lockscreen and leaves the toggle
				// unchanged; the _lockscreen case in onActivityResult then opens the permission
				// page.
				if (value.equals("1"))	{	
				} else {
					// 6.0以上打开系统悬浮窗权限设置界面
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						boolean flag = Settings.canDrawOverlays(Parentssetup.this);
						if (!flag) {
				    		globalClass.Messagebox(Parentssetup.this,"",getString(R.string.ALERT_WINDOW),getString(R.string.setpermission),getString(R.string.button_cancel),1,"",_lockscreen);
				    		return;
						}
					}
				}
				// Flips the stored value, not the row flag: stored "1" gives false and saves "0",
				// and anything else gives true and saves "1".
				arraylist.get(second).select=!setup.getsetupinfo(setup.lockscreen).equals("1");
				setup.savesetupinfo(arraylist.get(second).select ? "1" : "0",setup.lockscreen);
		    	adapter.notifyDataSetChanged();
		    	
				break;
			}

		    

		}
		; 
	}  

	  
	
	public static class ViewHolder1 {   
    	public TextView title;   
    	public TextView text;
	}
	
	public static class ViewHolder2 {   
    	public TextView title;   
    	public TextView text;
		public ImageButton onoffbtn;
	}
	
	public static class holdernull {   
    	public TextView title;   
	}
	
	/**
	 * One row: type picks the layout (0 spacer, 1 title and value, 2 title, text and toggle;
	 * default 1), str[0] is the title, str[1] the value, and select is read only for type 2.
	 */
	public class Info {
		public boolean select;
		public String[] str;
		public int type= 1;
	}
	

}
