/*
 * Lists four profile rows (photo, name, sex and grade) built from the values in StaticValue.
 * Tapping a row opens that field's edit activity with the row's current value as "text", using the
 * row's 1-based number as the request code. When an edit returns a non-null Intent, the rows are
 * rebuilt from StaticValue and changed is set. After that, leaving by the return button or Back
 * sets result code 1. The adapter chooses a layout from Info.type: type 1 is the photo row with
 * the saved image, and type 2 shows a label and a value.
 */
package com.example.SailingEducation.my;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.SailingEducation.R;
import com.example.SailingEducation.StaticValue;

import java.io.File;
import java.util.ArrayList;

public class Userinfo extends Activity {
	
	private MyAdapter adapter=null;
	private ArrayList<Info> arraylist  =  new ArrayList<Info>();
	/**
	 * Set once any edit returns data, and read on exit to decide whether to report result code 1.
	 */
	private boolean changed=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_userinfo);
		
		//返回
		ImageButton returnbtn=(ImageButton)findViewById(R.id.returnbtn);
		returnbtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(changed){
					Intent intent = new Intent();
					setResult(1, intent);
				}
				Userinfo.this.finish();
			}	 
		});

		initdata();
		ListView listview=(ListView)findViewById(R.id.listView1);
		adapter=new MyAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0,View arg1,int position,long arg3) {
				Intent intent;
				// Rows are indexed from 0 while the request constants start at 1, so row order in
				// initdata must match them: index 0 is the photo row and maps to _photo.
				switch(position+1){
					case _photo:/*头像*/
						intent = new Intent(Userinfo.this, Photo_edit.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						// The photo row's str[1] is "", so Photo_edit receives an empty "text".
						intent.putExtra("text", arraylist.get(position).str[1]);
						startActivityForResult(intent,_photo);	
						break;
						
					case _name:/*姓名*/
						intent = new Intent(Userinfo.this, Username_edit.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						intent.putExtra("text", arraylist.get(position).str[1]);
						startActivityForResult(intent,_name);
						break;
						
					case _sex:/*性别*/
						intent = new Intent(Userinfo.this, Sex_edit.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						intent.putExtra("text", arraylist.get(position).str[1]);
						startActivityForResult(intent,_sex);
						break;
						
					case _grade:/*年级*/		
						intent = new Intent(Userinfo.this, Grade_edit.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						intent.putExtra("text", arraylist.get(position).str[1]);
						startActivityForResult(intent,_grade);
						break;			
				}	
			}
		});	
	}
	/**
	 * These numbers are both the 1-based row numbers and the request codes that onActivityResult
	 * checks.
	 */
	final int _photo	=1;
	final int _name		=2;
	final int _sex		=3;
	final int _grade	=4;
	
	
	private void initdata(){
		// The list is cleared first so that a rebuild after an edit does not duplicate rows.
		arraylist.clear();
		
		// start by 0-------------------------------------------
		Info vo=new Info();	
		// Type 1 selects the photo layout and type 2 the label and value layout. initdata never
		// adds a null entry, so type 0 is not produced here.
		vo.type=1;vo.str=new String[]{getString(R.string.photo),""};/*头像*/
		arraylist.add(vo);
		
		vo=new Info();	
		vo.type=2;vo.str=new String[]{getString(R.string.yourname),StaticValue.getusername()};/*姓名*/
		arraylist.add(vo);
		
		vo=new Info();	
		vo.type=2;vo.str=new String[]{getString(R.string.sex),StaticValue.getsex()};/*性别*/
		arraylist.add(vo);
		
		vo=new Info();	
		vo.type=2;vo.str=new String[]{getString(R.string.yourgrade),StaticValue.getgrade()};/*年级*/
		arraylist.add(vo);
		
	}
	
	
	@SuppressWarnings("deprecation")
	@Override
	public void onActivityResult(int requestCode, int resultCode,Intent data) {
		try{
			super.onActivityResult(requestCode, resultCode, data);
			// No refresh happens without data. Sex_edit returns an Intent only when the value
			// changed, so an unchanged pick leaves the list and changed as they were.
			if(data==null){return;}
			
			if(requestCode==_photo || requestCode==_name || requestCode==_sex || requestCode==_grade){
				initdata();
				adapter.notifyDataSetChanged();
				changed=true;
			}
		}catch(Exception e){};
	}
	/*********按键处理*************/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With no change, Back falls through to the default handling and no result is set. The
			// search key is consumed below.
			if(changed){
				Intent intent = new Intent();
				setResult(1, intent);
				finish();
				return true;
			}
		}else if(keyCode == KeyEvent.KEYCODE_SEARCH){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	
	/**
	 * str[0] is the row label and str[1] the current value shown or passed to the editor.
	 */
	public class Info{
		public int type=1;
		public String str[];
	}
	
	public static class holdernull {
        public TextView title;
    }
	public static class ViewHolder1 {
        public TextView title;
        public ImageView image;
    }
	public static class ViewHolder2 {
        public TextView title;
        public TextView text;
    }

	private class MyAdapter extends BaseAdapter {
	    @Override
	    public long getItemId(int position) {
	        return position;
	    }

	    @Override
	    public int getViewTypeCount() {
	        // Must cover every value getItemViewType returns (0, 1 and 2), so type values have to
	        // stay below 3.
	        return 3;
	    }

	    @Override
	    public int getItemViewType(int position) {
	    	// A null entry maps to type 0, the plain-title layout.
	    	if(arraylist.get(position)==null){
	    		return 0;
	    	}else{
	    		return arraylist.get(position).type;
	    	}
	    }
	    private LayoutInflater mInflater=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
	    
	    @Override
	    public int getCount() {
	        return arraylist.size();
	    }

	    @Override
	    public Object getItem(int position) {
	        // Returns the position rather than the Info object.
	        return position;
	    }

	    @Override
	    public View getView(final int position, View convertView, ViewGroup arg2) {
	    	int type=getItemViewType(position);
	    	holdernull holder0 = null;
	        ViewHolder1 holder1 = null;
	        ViewHolder2 holder2 = null;
	        // A view is inflated per type only when none is recycled. Otherwise the holder
	        // matching the type is read back from the view's tag.
	        if (null == convertView) {
	            switch (type){
	                case 0: holder0 = new holdernull();
	                        convertView = mInflater.inflate(R.layout.activity_null,arg2,false);		
	                        holder0.title = (TextView)convertView.findViewById(R.id.textView1);
	                       
	                        convertView.setTag(holder0);
	                        break;
	                case 1: holder1 = new ViewHolder1();
	                        convertView = mInflater.inflate(R.layout.userinfo_item1,arg2,false);		
	                        holder1.title = (TextView)convertView.findViewById(R.id.textView1);
	                        holder1.image = (ImageView)convertView.findViewById(R.id.imageView1);
	                        
	                        convertView.setTag(holder1);
	                        break;
	                case 2: holder2 = new ViewHolder2();
			        		convertView = mInflater.inflate(R.layout.userinfo_item2,arg2,false);
			        		holder2.title = (TextView)convertView.findViewById(R.id.textView1);
			        		holder2.text = (TextView)convertView.findViewById(R.id.textView2);
			        	
			        		convertView.setTag(holder2);
			        		break;
	            }
	        }else{
	            switch (type) {
	            	case 0: holder0 = (holdernull)convertView.getTag();
	                        break;
	                case 1: holder1 = (ViewHolder1)convertView.getTag();
	                        break;
	                case 2: holder2 = (ViewHolder2)convertView.getTag();
			                break;
	            }
	        }
	        switch (type){	
	        	case 0: {
        			holder0.title.setText(arraylist.get(position).str[0]);
				}break;
				
	            case 1: {
	                    holder1.title.setText(arraylist.get(position).str[0]);
	                    	//显示头像
	                    	String imagefile=StaticValue.getphotodir()+"/myphoto"+StaticValue.getuserid()+".jpg";
							File myphotofile=new File(imagefile);
		        			if(myphotofile.exists()){
		        				holder1.image.setImageBitmap(BitmapFactory.decodeFile(imagefile));	
		        			}
	            }break;
	            case 2: 	 
	            		// Value rows show the label from str[0] and the current value from str[1].
	            		holder2.title.setText(arraylist.get(position).str[0]);	
	            		holder2.text.setText(arraylist.get(position).str[1]);
	                    
	            break;
	        } 	 		
	        return convertView;
	    }
	}
}
