/*
 * Fragment that shows the "my" page as a six-row list. initdata rebuilds the rows on create and on
 * every resume from StaticValue and the current user's fen score. MyAdapter draws four row layouts
 * chosen by Info.type, and taps are dispatched by list position. The user info and password
 * screens report back through onActivityResult. getversionexpor fills the version row's update
 * status after each rebuild, and again when the fragment becomes visible with an empty status.
 */
package com.example.SailingEducation.my;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.example.SailingEducation.DB;
import com.example.SailingEducation.R;
import com.example.SailingEducation.StaticValue;
import com.example.SailingEducation.Update;
import com.example.SailingEducation.globalClass;
import com.example.SailingEducation.setup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class My extends Fragment{
	
	/**
	 * Positions are fixed by initdata. getversionexpor and onHiddenChanged address the version row
	 * directly as index 4.
	 */
	private ArrayList<Info> arraylist = new ArrayList<Info>();
	private MyAdapter adapter= null;
	/**
	 * Seeded in onCreateView and refreshed in onResume when StaticValue reports a different user.
	 */
	private String curruserid="";
	/**
	 * These are list positions and must match the row order built in initdata: 0 user header, 1
	 * spacer, 2 parents setup, 3 spacer, 4 version, 5 share. Spacers have no case, so tapping them
	 * does nothing. _userinfobtn and _parentssetup are also the request codes of the screens their
	 * rows open.
	 */
	final int _userinfobtn=0;
	final int _parentssetup=2;
	final int _versionbtn=4;
	final int _sharebtn=5;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View root =inflater.inflate(R.layout.activity_my, container, false);
		ListView lv=(ListView)root.findViewById(R.id.listView1);
		adapter = new MyAdapter();
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
				switch(position){
				case _userinfobtn:
					Intent intent = new Intent(getActivity(), Userinfo.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					// Started from the fragment, so the result returns to this fragment's
					// onActivityResult under _userinfobtn.
					My.this.startActivityForResult(intent,_userinfobtn);
					break;
				case _parentssetup:
					// ask for the parents' password first once one has been set
					if(setup.getsetupinfo(setup.password).length() == 0){
						intent = new Intent(getActivity(), Parentssetup.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						My.this.startActivity(intent);
					}else{
						intent = new Intent(getActivity(), Password.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						// The password screen's result comes back under _parentssetup, and
						// onActivityResult then opens Parentssetup.
						startActivityForResult(intent,_parentssetup);
					}
					break;
				case _versionbtn:
					intent = new Intent();
        			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        			intent.setClass(getActivity(), Update.class);
        			My.this.startActivity(intent);
					break;
				case _sharebtn:
					intent = new Intent(getActivity(), Share.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					My.this.startActivity(intent);
					break;
				}
			}
		});
		curruserid = StaticValue.getuserid();
		initdata();
		return root;
	}
	
	private void initdata(){
		arraylist.clear();
		Info info = new Info();
		DB mDB = new DB();
		String level="",levelrule="";
		// Reads the current user's score (fen) by the id held in StaticValue.
		String sql = "select fen,ID  from user where ID="+StaticValue.getuserid();
		Cursor mCursor = mDB.db_select("create table if not exists user(ID integer primary key,name text,grade integer,sex text,loginflag integre,active integer,fen integer default[0])",sql);
		// If no row is found, level and levelrule stay empty and the header shows only the name
		// and grade.
		if(mCursor != null){
			if(mCursor.moveToFirst()){
				// Builds two lines: the zfen label plus the score, then the level label plus the
				// level name. For fen 120 this is the zfen text, "120", a newline, the level text
				// and data[0].
				level = getActivity().getString(R.string.zfen)+mCursor.getString(mCursor.getColumnIndex("fen"));
				level+="\n"+getActivity().getString(R.string.level);
				// Only entries 0 and 1 of the returned array are used: 0 is the level name and 1
				// is the rule text.
				String[] data = globalClass.getlevelname(getActivity(),mCursor.getInt(mCursor.getColumnIndex("fen")));
				level+=data[0];
				levelrule = data[1];
			}
			mCursor.close();
			mDB.close();
		}
		// Header row fields in the order getView case 1 reads them: name, grade, level text, rule
		// text.
		info.type = 1;
		info.str = new String[]{
				StaticValue.getusername(),
				StaticValue.getgrade(),
				level,
				levelrule
		};
		arraylist.add(info);
		info = new Info();
		info.type = 0;
		info.str = new String[]{
				""
			};
		arraylist.add(info);
		
		info = new Info();
		info.type = 2;
		info.str = new String[]{
				getActivity().getString(R.string.parentssetup),
				String.valueOf(R.drawable.setup)
			};
		arraylist.add(info);
		
		info = new Info();
		info.type = 0;
		info.str = new String[]{
				""
			};
		arraylist.add(info);
		
		info = new Info();
		// Version row: str[1] holds the status text and str[2] is "1" when a newer version exists,
		// "0" otherwise. Both start empty until getversionexpor fills them.
		info.type = 3;
		info.str = new String[]{
				getString(R.string.version)+StaticValue.getversion(),
				"",
				""
			};
		arraylist.add(info);
		
		info = new Info();
		info.type = 2;
		info.str = new String[]{
				getActivity().getString(R.string.sharetext),
				String.valueOf(R.drawable.downloadapp)
			};
		arraylist.add(info);
		// Runs last, because it writes into row 4 of the list just rebuilt and then notifies the
		// adapter.
		getversionexpor();
	}
	
	public class Info{
    	/**
    	 * Selects the row layout. Values 0 to 3 match getViewTypeCount.
    	 */
    	public int type = 1;
    	public String[] str;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case _userinfobtn:
			// The list is rebuilt only when a result intent came back, and any exception during
			// the rebuild is ignored.
			try{
				if(data != null){
					initdata();
					adapter.notifyDataSetChanged();
				}
			}catch(Exception e){}
			break;
		case _parentssetup:
			// A non-null result intent from the password screen is what opens parents setup.
			if(data != null){
				try{
					Intent intent = new Intent(getActivity(), Parentssetup.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					My.this.startActivity(intent);
				}catch(Exception e){}
			}
			break;
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden){
		super.onHiddenChanged(hidden);
		if(!hidden){
			// str[2] is still empty only when the last getversionexpor found neither an update in
			// progress nor a known new version, so the check is retried.
			if(arraylist.get(4).str[2].equals("")){
				getversionexpor();
			}
		}
	}
	
	@Override
	public void onResume(){
		if(!curruserid.equals(StaticValue.getuserid())){
			curruserid = StaticValue.getuserid();
		}
		// Rebuilds on every resume, so changes made through StaticValue by other screens, such as
		// the user switch, show up.
		initdata();
		super.onResume();
	}
	
	public static class holdernull{
		public TextView title;
	}
	
	public static class ViewHolder1{
		public TextView name,counttext,leveltext;
		public ImageView image;
	}
	
	public static class ViewHolder2{
		public TextView title;
		public ImageView image;
	}
	
	public static class ViewHolder3{
		public TextView title,text,counttext,updateview;
	}
	
	// fills the version row (index 4) with the update state
	private void getversionexpor(){
		// An update in progress takes precedence over the version comparison.
		if(StaticValue.getupdating()){
			arraylist.get(4).str[1] = getActivity().getString(R.string.updating);
			arraylist.get(4).str[2] = "0";
		}else{
			// With no known new version, the row keeps its current values, which are empty right
			// after initdata.
			if(!TextUtils.isEmpty(StaticValue.getnewversion())){
				// Versions are compared as floats, so newversion "2.1" against version "2.0" gives
				// 2.1 > 2.0 and shows the update marker.
				if(Float.valueOf(StaticValue.getnewversion()) > Float.valueOf(StaticValue.getversion())){
					arraylist.get(4).str[1] = getString(R.string.upload_titletxt)+"V"+StaticValue.getnewversion();
					arraylist.get(4).str[2] = "1";
				}else{
					arraylist.get(4).str[1] = getActivity().getString(R.string.noupload);
					arraylist.get(4).str[2] = "0";
				}
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	private class MyAdapter extends BaseAdapter{
		/**
		 * Taken from the host activity, so the adapter is created only while attached, in
		 * onCreateView.
		 */
		private LayoutInflater mInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		@Override
		public int getCount() {
			return arraylist.size();
		}

		@Override
		public int getItemViewType(int position){
			// A null row is drawn as a spacer.
			if(arraylist.get(position) == null)return 0;
			return arraylist.get(position).type;
		}
		
		@Override
		public int getViewTypeCount() {
			return 4;
		}
		
		@Override
		public Object getItem(int arg0) {
			// Item and id are just the position. Row data is read from arraylist by position in
			// getView.
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			ViewHolder1 holder1 = null;
			ViewHolder2 holder2 = null;
			ViewHolder3 holder3 = null;
			holdernull holdernull = null;
			// A recycled view is reused only for the same type, because getItemViewType separates
			// the layouts, so the tag cast matches the type.
			if(convertView == null){
				if(type == 0){
					holdernull = new holdernull();
					convertView = mInflater.inflate(R.layout.activity_null,parent,false);
					holdernull.title = (TextView)convertView.findViewById(R.id.textView1);
					convertView.setTag(holdernull);
				}else if(type == 1){
					holder1 = new ViewHolder1();
					convertView = mInflater.inflate(R.layout.activity_my_item1,parent,false);
					holder1.name = (TextView)convertView.findViewById(R.id.textView1);
					holder1.image = (ImageView)convertView.findViewById(R.id.imageView2);
					holder1.counttext = (TextView)convertView.findViewById(R.id.textView3);
					holder1.leveltext = (TextView)convertView.findViewById(R.id.textView2);
					
					convertView.setTag(holder1);
				}else if(type == 2){
					holder2 = new ViewHolder2();
					convertView = mInflater.inflate(R.layout.activity_my_item2,parent,false);
					holder2.title = (TextView)convertView.findViewById(R.id.textView1);
					holder2.image = (ImageView)convertView.findViewById(R.id.imageView2);
					convertView.setTag(holder2);
				}else if(type == 3){
					holder3 = new ViewHolder3();
					convertView = mInflater.inflate(R.layout.activity_my_item3,parent,false);
					holder3.title = (TextView)convertView.findViewById(R.id.textView1);
					holder3.text = (TextView)convertView.findViewById(R.id.textView2);
					holder3.counttext = (TextView)convertView.findViewById(R.id.counttext);
					holder3.updateview = (TextView)convertView.findViewById(R.id.updateview);
					convertView.setTag(holder3);
				}
			}else{
				if(type == 0){
					holdernull = (holdernull)convertView.getTag();
				}else if(type == 1){
					holder1 = (ViewHolder1)convertView.getTag();
				}else if(type == 2){
					holder2 = (ViewHolder2)convertView.getTag();
				}else if(type == 3){
					holder3 = (ViewHolder3)convertView.getTag();
				}
			}
			
			switch(type){
			case 0:
				holdernull.title.setText(arraylist.get(position).str[0]);
				break;
			case 1:
				holder1.name.setText(arraylist.get(position).str[0] + " ("+ arraylist.get(position).str[1] + ")");
				
				// The photo path is built from the photo directory and the user id: for id 7 it is
				// the photo dir plus "/myphoto7.jpg". Without that file, the launcher icon is
				// shown.
				String UserPhotoPath = StaticValue.getphotodir() + "/myphoto" + StaticValue.getuserid() + ".jpg";
				
				File file = new File(UserPhotoPath);
				if(file.exists()){
					holder1.image.setImageBitmap(BitmapFactory.decodeFile(UserPhotoPath));
				}else{
					holder1.image.setImageResource(R.drawable.ic_launcher);
				}
				// counttext shows the score and level text (str[2]) and leveltext shows the rule
				// text (str[3]).
				holder1.counttext.setText(arraylist.get(position).str[2]);
				holder1.leveltext.setText(arraylist.get(position).str[3]);
				break;
			case 2:
				holder2.title.setText(arraylist.get(position).str[0]);
				holder2.image.setImageResource(Integer.parseInt(arraylist.get(position).str[1]));
				break;
			case 3:
				holder3.title.setText(arraylist.get(position).str[0]);
				holder3.text.setText(arraylist.get(position).str[1]);
				// Both markers are visible only when str[2] is "1". INVISIBLE keeps their space in
				// the layout.
				holder3.counttext.setVisibility(arraylist.get(position).str[2].equals("1")?View.VISIBLE:View.INVISIBLE);
				holder3.updateview.setVisibility(holder3.counttext.getVisibility());
				break;
			}
			return convertView;
		}
	}
	
	/**
	 * True when no result is PERMISSION_DENIED, which includes an empty array.
	 */
	private boolean hasAllPermissionsGranted(int[] grantResults) {
		for (int grantResult : grantResults) {
			if (grantResult == PackageManager.PERMISSION_DENIED) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * True only when a rationale should be shown for every permission. An empty array also gives
	 * true.
	 */
	private boolean hasAllPermissionsRationale(String[] permissions) {
		for (final String element : permissions) {
			if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), element)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Collects the permissions not yet granted. If there are none it returns true. Otherwise it
	 * requests the missing ones unless isForce is set, and returns false either way.
	 */
	private boolean checkAndRequestPermission(String[] permissions,
			boolean isForce, int requestCode){
		final List<String> permissionsList = new ArrayList<String>();
        for(int i=0;i<permissions.length;i++){
	        if ((getActivity().checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED)){
	            permissionsList.add(permissions[i]);
	        }
        }
		if(permissionsList.size() == 0){
			return true;
		}else{
			if(!isForce){
				String[] PERMISSION = new String[permissionsList.size()];
				permissionsList.toArray(PERMISSION);
				requestPermissions(PERMISSION, requestCode);
			}
			return false;
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only delegates to the base class, so grant results are not handled here.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
