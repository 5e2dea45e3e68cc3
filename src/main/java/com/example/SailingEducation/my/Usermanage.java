/*
 * Lists the locally stored user accounts and lets them be added, enabled or disabled, and deleted.
 * getuserlist reads the user table into arraylist, which the inner adapter renders and changes in
 * place. onCreate loads the list once. onActivityResult rereads it on result code 1, and on result
 * code 3 deletes the row whose index comes back. Enabling or disabling is written to the database
 * straight from the row button. Deleting first opens a confirmation box, and the actual removal
 * happens in onActivityResult. The list index is the only link between a row, its buttons and its
 * arraylist entry.
 */
package com.example.SailingEducation.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.SailingEducation.DB;
import com.example.SailingEducation.R;
import com.example.SailingEducation.StaticValue;
import com.example.SailingEducation.globalClass;

import java.io.File;
import java.util.ArrayList;

public class Usermanage extends Activity {
	 /**
	  * Accounts in query order; adapter positions index straight into this list, so every change
	  * to it is followed by notifyDataSetChanged.
	  */
	 private ArrayList<Info> arraylist=new ArrayList<Info>();
	 private MyAdapter adapter = null;
	/**
	 * Operation codes: 1 is the request code for adding an account, 2 and 3 tag the row buttons,
	 * and 3 is also the result code the delete confirmation is expected to come back with.
	 */
	final int _newaddbtn=1;
	final int _activebtn=2;
	final int _delbtn=3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usermanage);
		
		
	     ImageButton returnbtn=(ImageButton)findViewById(R.id.returnbtn);
	     returnbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					Usermanage.this.finish();
					
				}
			});
	     
	     Button newaddbtn=(Button)findViewById(R.id.newaddbtn);
	     newaddbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					Intent request= new Intent(Usermanage.this,Login_new.class);
					request.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				    request.putExtra("showagreement", "n");
					// Opens the account creation screen without its agreement; any result code 1
					// that reaches onActivityResult reloads the list.
					Usermanage.this.startActivityForResult(request, _newaddbtn);
					
				}
			});

		ListView listView = (ListView)findViewById(R.id.listView1);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		// Tapping a row itself does nothing; every action goes through the row's buttons.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(final AdapterView<?> arg0, final View arg1,
					final int arg2, final long arg3) {
				
			}});
	
        getuserlist();	
	}

	/**
	 * Rebuilds arraylist from the user table, with loginflag 1 rows first, then by grade and name;
	 * an empty table leaves the list empty. It does not notify the adapter, so later callers must
	 * call notifyDataSetChanged themselves.
	 */
	private void getuserlist() {/* 获取账号列表 */
		
		arraylist.clear();
		  DB m_db = new DB();
		  	String createtable="create table if not exists user(ID integer primary key,name text,grade integer,sex text,loginflag integre,active integer,fen integer default[0])";
			Cursor cursor = m_db.db_select(createtable, "select ID,name,grade,active,loginflag from user order by loginflag desc,grade,name");
			
			if(cursor.moveToFirst())
	        {
	        	String[] menustrtxt=new String[cursor.getCount()] ;
	        	Info ininfo;
	        	int i=0;
	        	arraylist.clear();
	         	for(i=0;!cursor.isAfterLast();i++){
	         		menustrtxt[i]=cursor.getString(cursor.getColumnIndex("name"))+" ("+cursor.getString(cursor.getColumnIndex("grade"))+")";	
	         		
	         		ininfo=new Info();
	         		// The ID is kept as text because it goes back into SQL arguments and into the
	         		// photo file name.
	         		ininfo.id=cursor.getString(cursor.getColumnIndex("ID"));
	         		ininfo.name=cursor.getString(cursor.getColumnIndex("name"));
	         		ininfo.active=cursor.getInt(cursor.getColumnIndex("active"));
	         		ininfo.grade=cursor.getString(cursor.getColumnIndex("grade"));
	         		ininfo.loginflag=cursor.getInt(cursor.getColumnIndex("loginflag"));
	         		arraylist.add(ininfo);
	         		cursor.moveToNext();
	         	}
	         }
			cursor.close();
			m_db.close();
		
		
	}
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		try{
			super.onActivityResult(requestCode, resultCode, data);
			// Code 1 means the set of accounts may have changed, so the whole list is reread
			// rather than patched.
			if (resultCode == 1){
				getuserlist();
				adapter.notifyDataSetChanged();
			}
			else if(resultCode == this._delbtn) {
				// The row index arrives as a string in resultvalue, e.g. "2" selects the third
				// entry of arraylist.
				int position=Integer.valueOf(data.getStringExtra("resultvalue"));
				  DB m_db = new DB();

				  String[] arr={arraylist.get(position).id};
				  String createtable="create table if not exists user(ID integer primary key,name text,grade integer,sex text,loginflag integre,active integer,fen integer default[0])";
				  // The user's exercise rows and photo are removed only after the user row is
				  // deleted, and the list entry is dropped last.
				  if(m_db.db_cmd(createtable, "delete from user where id=?", arr)){
					  String createtable1="create table if not exists dingzhi(ID integer primary key,vid integer,tiid integer,ac text,userid integer,doyet integer,title text)";
					  m_db.db_cmd(createtable1, "delete from dingzhi where userid=?", arr);
					  
					  String createtable2="create table if not exists zuoguoti(ID integer primary key,tiid integer,title text,dodate text,errornum integer,oknum integer,laststate integer,ac text,userid integer,answer text,answertype integer,vid String)";
					  m_db.db_cmd(createtable2, "delete from zuoguoti where userid=?", arr);	  
					  m_db.db_cmd(m_db.Table_zuoguotisave, "delete from zuoguotisave where userid=?", arr);
					  m_db.db_cmd(m_db.Table_zuoguotidetail, "delete from zuoguotidetail where userid=?", arr);
					  m_db.db_cmd(m_db.Table_zonghevid, "delete from zonghevid where userid=?", arr);
					  new File(StaticValue.getphotodir()+"/myphoto"+arr[0]+".jpg").delete();
					  
					// Removing by index shifts later entries down, so the adapter is notified at
					// once to rebind rows with their new positions and tags.
					arraylist.remove(position);
					adapter.notifyDataSetChanged();
				  }
				  m_db.close();
			}
		}
		catch(Exception ex){}
	}

	/**
	 * Renders arraylist rows and handles both row buttons itself; each button carries its
	 * operation code and row index as view tags, so one listener serves every row.
	 */
	private class MyAdapter extends BaseAdapter implements View.OnClickListener
	{
		private LayoutInflater mInflater;
		File file;
		String filename;
		
		
		 public MyAdapter()
		    {
		      // Cache the LayoutInflate to avoid asking for a new one each time.
		      mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    }

		    /**
		     * The number of items in the list is the number of accounts.
		     *
		     * @see android.widget.ListAdapter#getCount()
		     */
		    public int getCount() {
		    	return arraylist.size();
		    }
		    /**
		     * Just returning the index is sufficient to get at the data.
		     *
		     * @see android.widget.ListAdapter#getItem(int)
		     */
		    public Object getItem(final int position) {
		      return position;
		    }

		    /**
		     * Use the array index as a unique id.
		     *
		     * @see android.widget.ListAdapter#getItemId(int)
		     */
		    public long getItemId(final int position) {
		      return position;
		    }

		    /**
		     * Make a view to hold each row.
		     *
		     * @see android.widget.ListAdapter#getView(int, android.view.View,
		     *      android.view.ViewGroup)
		     */
		    public View getView(final int position, View convertView, final ViewGroup parent) {
		      // A ViewHolder keeps references to children views to avoid unnecessary calls
		      // to findViewById() on each row.
		      ViewHolder1 holder = null;
		      // getItemViewType always returns 1, so every row takes the type-1 path and case 0 is
		      // never reached.
		      int type = getItemViewType(position);
		      View v = convertView;
		      // New rows inflate the layout once and register this adapter as the buttons'
		      // listener; recycled rows reuse the holder stored in the view tag.
		      if (v == null) {
		        if (type == 1) {
		          holder = new ViewHolder1();
		          v = mInflater.inflate(R.layout.activity_usermanage_item1, parent, false);
		          holder.title = (TextView)v.findViewById(R.id.textView1);
		          holder.photoimage = (ImageView)v.findViewById(R.id.photoimage);
		          holder.text = (TextView)v.findViewById(R.id.textView2);
		          holder.delbtn = (Button)v.findViewById(R.id.delbtn);
		          holder.activebtn = (Button)v.findViewById(R.id.button2);
		          
		          holder.delbtn.setOnClickListener(this);
		          holder.activebtn.setOnClickListener(this);
		          v.setTag(holder);
		        }
		      } else if (type == 1) {
		        holder = (ViewHolder1)v.getTag();
		      }

		      switch (type) {
		        case 0:
		          break;

		        case 1:
			          TextView title = holder.title;
			          ImageView photoimage = holder.photoimage;	          
			          TextView text = holder.text;
			          Button delbtn = holder.delbtn;
			          Button activebtn = holder.activebtn;
			          // Numbering is 1-based, e.g. position 0 with name Tom shows "1、Tom".
			          title.setText(position+1+"、"+arraylist.get(position).name);
			          text.setText(arraylist.get(position).grade);
			          
			          // Accounts whose active flag is not 1 are shown in red.
			          title.setTextColor(arraylist.get(position).active==1?Color.BLACK:Color.RED);
			          
			          // Rows with loginflag 1 get no buttons, so that account can be neither
			          // deleted nor disabled here; their tags are left as they are since hidden
			          // buttons cannot be clicked.
			          if(arraylist.get(position).loginflag==1){
								delbtn.setVisibility(View.GONE);
								activebtn.setVisibility(View.GONE);
			          }
			          else{
			        	  delbtn.setVisibility(View.VISIBLE);
			        	  activebtn.setVisibility(View.VISIBLE);
			        	  // The label names the action a tap will perform: an active account
			        	  // offers Disabled, an inactive one Enabled.
			        	  activebtn.setText(arraylist.get(position).active==1?getString(R.string.Disabled):getString(R.string.Enabled));
			        	 
			        	  // Tags are rewritten on every bind because a recycled button would
			        	  // otherwise keep the index of the row it showed before.
			        	  delbtn.setTag(R.id.tag_first, _delbtn);
			        	  delbtn.setTag(R.id.tag_second, position);
			        	  activebtn.setTag(R.id.tag_first, _activebtn);
			        	  activebtn.setTag(R.id.tag_second, position);
			          }
			          	
			             // The photo is found by account ID and decoded on every bind; without a
			             // file the launcher icon is set, which also clears an image left by a
			             // recycled row.
			             filename=StaticValue.getphotodir()+"/myphoto"+arraylist.get(position).id+".jpg";
			        	    file=new File(filename);
			        	    if (file.exists()) {
			        				photoimage.setImageBitmap(BitmapFactory.decodeFile(filename));
			        	    }
			        	    else{
					        	    photoimage.setImageResource(R.drawable.ic_launcher);
			        	    }
			          break;

		        default:
		          break;
		      }
		    
		   
		      
		      return v;
		    }
		    @Override
		    public void onClick(final View v) {
		    	// Both tags were set in getView: the first picks the action, the second the
		    	// arraylist index.
		    	int opertype=Integer.parseInt(v.getTag(R.id.tag_first).toString());
		    	int position=Integer.parseInt(v.getTag(R.id.tag_second).toString());
		    	
		    	switch(opertype) {
		    	case _activebtn:/* 启用或禁用该账号 */
		    		  DB m_db = new DB();
		    		  
		    		  String createtable="create table if not exists user(ID integer primary key,name text,grade integer,sex text,loginflag integre,active integer,fen integer default[0])";
		    		  // Arguments are the flipped state then the ID, e.g. active 1 gives "0". The
		    		  // in-memory flag flips only if the update reports success, so the list and
		    		  // the table stay in step.
		    		  String[] arr={arraylist.get(position).active==1?"0":"1",arraylist.get(position).id};
		    		  if(m_db.db_cmd(createtable, "update user set active=? where id=?", arr)){
		    			  arraylist.get(position).active=arraylist.get(position).active==1?0:1;
			    		  adapter.notifyDataSetChanged();//刷新listview显示
		    		  }
		    		  m_db.close();
		    		 
		    		break;
		    	case _delbtn:/* 删除该账号 */
					 // Nothing is deleted here: the box gets the row index as text and code 3, and
					 // the removal is done in onActivityResult.
					 globalClass.Messagebox(Usermanage.this, getString(R.string.MessageTitle),getString(R.string.delete)+arraylist.get(position).name, 
							 getString(R.string.delete), getString(R.string.button_cancel), 0, position+"", _delbtn);
		    		 break;
		    	default:
		    		 break;
		    	
		    	}
		    }

		    @Override
		    public int getItemViewType(final int position) {

		     return 1;
		    }

		    /**
		     * Return the number of types of view.
		     * 
		     * @see android.widget.BaseAdapter#getViewTypeCount()
		     */
		    @Override
		    public int getViewTypeCount() {
		      return 4;
		    }

		    
		  }

	/**
	 * Holds the child views of one row so getView can rebind it without searching the layout
	 * again.
	 */
	public static class ViewHolder1 {
	    public TextView title;
	    public ImageView photoimage;
	    public TextView text;
	    public Button delbtn;
	    public Button activebtn;
	  
	  }
	  
	  	
	  
	
		/**
		 * One account as read by getuserlist; active and loginflag are each compared against 1.
		 */
		public class Info{
			public String id;
			public String name;
			public String grade;
			public int active;
			public int loginflag;
	}	
}
