/*
 * Shows a fixed six-row menu in a ListView and opens another screen when a tappable row is picked.
 * onCreateView sets the click listener, fills arraylist through initdata, then attaches MyAdapter,
 * which reads the same list to choose one of three row layouts per position. Each Info row holds a
 * layout type and a string array: the first entry is the label and, for menu rows, the second is a
 * drawable resource id written as text. The click handler and the adapter both index arraylist by
 * list position, so the row order built in initdata decides what is drawn and what each tap opens.
 */
package com.example.SailingEducation.detection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.SailingEducation.R;

import java.util.ArrayList;

public class Detection extends Fragment {

	/**
	 * Rows in display order. initdata clears and rebuilds them, and the click listener and the
	 * adapter read them.
	 */
	private ArrayList<Info> arraylist=new ArrayList<Info>();
	private MyAdapter adapter=null;

	/**
	 * List positions that open screens. Each must match the row order in initdata. Positions 0 and
	 * 4 are not listed, so taps on them fall to the default branch.
	 */
	final int _jingyan=1;
	final int _gongxi=2;
	final int _paihang=3;
	final int _yongpin=5;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View currentView=inflater.inflate(R.layout.activity_detection, container, false);
		
		final ListView listview = (ListView) currentView.findViewById(R.id.listView1);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {


				// Position 2 opens gongxiframe and position 3 opens Paihang. Each target gets the
				// row label as the "title" extra, which Jingyan, Paihang and Yongpin put in their
				// navigation title.
				switch(position)
				{
				  case _jingyan:
					{
						Intent intent=new Intent(getActivity(),Jingyan.class);
						// FLAG_ACTIVITY_REORDER_TO_FRONT brings a running instance of the target
						// to the front instead of stacking a second copy.
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						intent.putExtra("title", arraylist.get(position).str[0]);
						Detection.this.startActivity(intent);
					}
					break;
					
				case _paihang:
					{
						Intent intent=new Intent(getActivity(),Paihang.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						intent.putExtra("title", arraylist.get(position).str[0]);
						Detection.this.startActivity(intent);
					}
					break;
			    case _gongxi:
					{
						Intent intent=new Intent(getActivity(),gongxiframe.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						intent.putExtra("title", arraylist.get(position).str[0]);
						Detection.this.startActivity(intent);
					}
					break;
				    case _yongpin:
                    {
                        Intent intent=new Intent(getActivity(),Yongpin.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("title", arraylist.get(position).str[0]);
                        Detection.this.startActivity(intent);
                    }
                    break;

					default:
						break;
				}

			}
		});		
		
		// The list is filled before the adapter is attached, because the adapter reports
		// arraylist.size() as its count.
		this.initdata();
		

		
		adapter=new MyAdapter();
		listview.setAdapter(adapter);
	
		return currentView;
	}
	
	
	
	/**
	 * Builds six rows. Position 0 is a type 2 banner with an empty label, positions 1 to 3 and 5
	 * are type 1 menu rows, and position 4 is a type 0 spacer. Clearing first keeps rows from
	 * doubling when onCreateView runs again on the same fragment.
	 */
	private void initdata()
	{
		arraylist.clear();
		
		Info info=null;
		info=new Info();
		info.type=2;
		info.str=new String[]{""};
		arraylist.add(info);
		
		info=new Info();
		info.type=1;
		// The drawable id is stored as decimal text so it fits the String array. getView turns it
		// back into a number with Integer.parseInt.
		info.str=new String[]{getString(R.string.textshare),String.valueOf(R.drawable.xuexifang)};
		arraylist.add(info);
		
		info=new Info();
		info.type=1;
		info.str=new String[]{getString(R.string.gongxi),String.valueOf(R.drawable.gongxi)};
		arraylist.add(info);
		
		info=new Info();
		info.type=1;
		info.str=new String[]{getString(R.string.zuotipaiming),String.valueOf(R.drawable.paihang)};
		arraylist.add(info);

        info=new Info();
        info.type=0;
        info.str=new String[]{""};
        arraylist.add(info);

        info=new Info();
        info.type=1;
        info.str=new String[]{getString(R.string.shopping),String.valueOf(R.drawable.yongpin)};
        arraylist.add(info);
	}
	
	
	public class Info
	{
		/**
		 * In getView, 0 selects the spacer layout and 2 selects the banner layout.
		 */
		public int type=1;   //1==> Text+Image;
		
		public String[] str;
	}
	
	public static class ViewHolder1{  
        public TextView title;
        public ImageView image;
        public TextView counttext;
    } 

	public static class ViewHolder2{  
        public TextView title;
        public ImageButton btn;
    } 
	
	
	public static class holdernull{  
        public TextView title;
    } 
	
	/**
	 * The constructor calls getActivity(), so the adapter must be created while the fragment is
	 * attached, as it is in onCreateView.
	 */
	private class MyAdapter extends BaseAdapter {  
		private LayoutInflater mInflater;

		public MyAdapter() { 
		mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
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
		// Returns the position itself rather than the Info, so row data is read from arraylist
		// directly.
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
	        // A new row inflates the layout for its type and stores a holder in its tag. A
	        // recycled row comes from the pool for the same type, so casting its tag to that
	        // type's holder matches.
	        if (convertView == null) { 
	        	switch(type)
	        	{
	        	case 0:
	        		{
	        			holdernull1=new holdernull();
	        			convertView=mInflater.inflate(R.layout.activity_null,parent,false);
	        			holdernull1.title=(TextView)convertView.findViewById(R.id.textView1);
	        			convertView.setTag(holdernull1); 
	        		}
	        		break;
	        	case 1:
	        		{
	        			holder1=new ViewHolder1();
		                convertView = mInflater.inflate(R.layout.activity_detection_item1, parent, false); 
		                holder1.title=(TextView)convertView.findViewById(R.id.textView1);
		                holder1.counttext=(TextView)convertView.findViewById(R.id.counttext);
		                holder1.image=(ImageView)convertView.findViewById(R.id.imageView2);
		                convertView.setTag(holder1); 	        			
	        		}
	        		break;
	        	case 2:
	        		{
	        			holder2=new ViewHolder2();
		                convertView = mInflater.inflate(R.layout.flash, parent, false); 
		                holder2.title=(TextView)convertView.findViewById(R.id.textView1);
		                holder2.btn=(ImageButton)convertView.findViewById(R.id.imageButton1);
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
	        
	        
	        // Type 1 also parses str[1] back into a drawable id, so a menu row needs two entries.
	        // The spacer and the banner read only str[0].
	        switch(type)
	  		{
	        	case 0:
	        		{
	        			holdernull1.title.setText(arraylist.get(position).str[0]);
	        		}
	        		break;
	  	 		case 1:
	  	 			{
	  	 				holder1.title.setText(arraylist.get(position).str[0]);
	  	 				holder1.image.setImageResource(Integer.parseInt(arraylist.get(position).str[1]));
	  	 			}
	  	 			break;
	  	 		case 2:
	  	 			{
	  	 				holder2.title.setText(arraylist.get(position).str[0]);
	  	 			}
	  	 			break;
	  		}

	        return convertView;

	    } 	
	




} 
}
