/*
 * Shows a paged list of rows fetched from the app server for the id passed in the intent extra
 * "vid", and lets each row be liked or reported once. onCreate wires up the list, the adapter and
 * a footer button. getxsite posts action getsite with the vid and a page offset through httpjson,
 * appends each returned row to arraylist and refreshes the adapter. The first reply row is a
 * status row: [0] "Y" means data rows follow, and [1] "ok" means more pages exist, which the
 * footer's tag records ("0" tappable, "1" idle). Row buttons carry their row id in tags, and
 * MyAdapter.onClick routes them to setzambia or setreports, whose replies update that row's count
 * and flag.
 */
package com.example.SailingEducation.xuexi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.SailingEducation.R;
import com.example.SailingEducation.globalClass;
import com.example.SailingEducation.httpjson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class Xuexisite extends Activity {
	private ProgressBar busy;
	private TextView noworknettext;
	
	private MyAdapter adapter = null;
	/**
	 * Id of the list being shown, kept so footer taps can ask for later pages of the same list.
	 */
	private static String vid;
	/**
	 * This screen's own rows, so a late reply for a screen already left cannot reach another one.
	 */
	private ArrayList<Info> arraylist=new ArrayList<Info>();
	private httpjson jsontask = null;
	private Button footbutton;
	/**
	 * Index of the next page to ask for, not a row count. It goes up by one for each reply with
	 * status "Y", so pages 0, 1, 2 are asked for in turn.
	 */
	private int offset=0;
	/**
	 * Codes stored under tag_first on row buttons. MyAdapter.onClick can switch on them because
	 * both are final ints set to constants.
	 */
	final int zambiabtn = 0;
	final int reportsbtn= 1;
	
	/**
	 * One list row. str holds the server's fields, read as [0] row id, [1] text, [2] user info,
	 * [3] like count and [4] report count. type picks the layout, and every row added here uses 1.
	 */
	public class Info{
		public int type=1;
		public String[] str;
		/** Set once this row's like or report was counted, so its button stays disabled. */
		public boolean zambia, reports;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xuexisite);

		noworknettext = (TextView) findViewById(R.id.noworknettext);
		noworknettext.setVisibility(View.GONE);
		busy = (ProgressBar) findViewById(R.id.progressBar1);
		
		ImageButton rebtn = (ImageButton) findViewById(R.id.returnbtn);
		rebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Cleared before the adapter is attached.
		arraylist.clear();
		
		ListView list = (ListView) findViewById(R.id.listView1);
		adapter = new MyAdapter();
		list.setAdapter(adapter);
		
		// Without extras, or with an empty vid, no load starts, so the list stays empty and the
		// footer stays hidden.
		Bundle b = getIntent().getExtras();
		if (b != null){
			vid = b.getString("vid");
			if ( !vid.isEmpty()){
				getxsite(vid,0);
			}
		}	

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View footer = inflater.inflate(R.layout.activity_newsfooter, list, false);
		list.addFooterView(footer);
		footbutton = (Button) footer.findViewById(R.id.button1);
		footbutton.setVisibility(View.GONE);
		//no more
		footbutton.setTag("1");
		//loader click button
		footbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tag "1" means there are no more pages or a load is in flight. Setting it before
				// the request stops a second tap from asking for the same offset twice.
				if(v.getTag().toString().equals("1")){
					return;
				}
				((Button)v).setText(getString(R.string.loading));
				v.setTag("1");
				getxsite(vid,offset);
			}
		});	
	}

	private void getxsite(String vid , int offset){
		//No net
		if (globalClass.Scannetword(this)<0){
			noworknettext.setVisibility(View.VISIBLE);
			busy.setVisibility(View.GONE);
			// As after a failed load, a footer tap may ask for this page again (the first load
			// runs before the footer exists).
			if (footbutton != null){
				footbutton.setText(getString(R.string.loadmore));
				footbutton.setTag("0");
			}
			return;
		}
		busy.setVisibility(View.VISIBLE);
		noworknettext.setVisibility(View.GONE);
		// LinkedHashMap keeps these keys in the order they are put.
		Map<String, String> p=new LinkedHashMap<String, String>();
		p.put("0-action", "getsite");
		p.put("0-vid", vid);
		p.put("0-offset", String.valueOf(offset));
		
		jsontask = new httpjson(this.getString(R.string.app_url));
		jsontask.setTaskHandler(new httpjson.HttpTaskHandler() {
			@Override
			public void taskSuccessful(ArrayList<String[]> result, String errormsg) {
				try {
					if (result.size()>0){
						// Status "Y" means every following reply row is a data row. Rows are
						// appended, not replaced, so earlier pages stay in the list.
						if (result.get(0)[0].equals("Y")){
							for(int i=1; i<result.size();i++){
								Info info = new Info();
								info.type=1;
								info.str = result.get(i);		
								arraylist.add(info);
							}							
							//read ok
							adapter.notifyDataSetChanged();
							// The method's offset parameter hides the field, so the field is named
							// through the outer instance.
							Xuexisite.this.offset++;
						}
						// The status row's [1] decides the footer even when [0] is not "Y": "ok"
						// re-arms it for the next offset, and anything else shows no-more and
						// keeps tag "1".
						if(result.get(0)[1].equals("ok")){
							footbutton.setText(getString(R.string.loadmore));
							footbutton.setTag("0");
						}else{
							footbutton.setText(getString(R.string.nomore));
							footbutton.setTag("1");
						}
						footbutton.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) { }
				// Runs whether or not the block above threw, so the spinner hides after every
				// successful callback.
				busy.setVisibility(View.GONE);
			}

			@Override
			public void taskFailed(String errormsg) {
				// On failure the offset is unchanged, so the re-armed footer asks for the same
				// page again.
				busy.setVisibility(View.GONE);
				footbutton.setText(getString(R.string.loadmore));
				footbutton.setTag("0");
			}
		});

		jsontask.setparam(p);
		jsontask.execute("adhtml_SailingEducation.php");			
	}

	/**
	 * Posts action setzambia for one row. Here vid is the row id taken from the clicked button's
	 * tag, which hides the field. If the network check fails, nothing is sent and the button stays
	 * enabled for another try.
	 */
	private void setzambia(String vid, final View v){
		//No net
		if (globalClass.Scannetword(this)<0){
			noworknettext.setVisibility(View.VISIBLE);
			busy.setVisibility(View.GONE);
			return;
		}
		busy.setVisibility(View.VISIBLE);
		noworknettext.setVisibility(View.GONE);
		Map<String, String> p=new LinkedHashMap<String, String>();
		p.put("0-action", "setzambia");
		p.put("0-vid", vid);
		
		jsontask = new httpjson(this.getString(R.string.app_url));
		jsontask.setTaskHandler(new httpjson.HttpTaskHandler() {
			@Override
			public void taskSuccessful(ArrayList<String[]> result, String errormsg) {
				try {
					if (result.size()>0){
						if (result.get(0)[0].equals("Y")){
							// Disabling stops a second vote on this row; the count in the new
							// label comes from [1] of the status row. The row keeps both, as its
							// view may be reused for another row.
							v.setEnabled(false);
							((Button)v).setText(getString(R.string.zambia)+" "+result.get(0)[1]);
							// Every row with that id gets the count in [3] and the flag set, so
							// getView draws it the same way after its view is recycled. If the id
							// appears more than once, all its rows are updated.
							for (Info row : arraylist) if (row.str[0].equals(vid)) { row.str[3]=result.get(0)[1]; row.zambia=true; }
							adapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) { }
				busy.setVisibility(View.GONE);
			}

			@Override
			public void taskFailed(String errormsg) {
				busy.setVisibility(View.GONE);
			}
		});

		jsontask.setparam(p);
		jsontask.execute("adhtml_SailingEducation.php");			
	}
	
	/**
	 * Same flow as setzambia but with action setreports, writing the count to [4] and setting the
	 * reports flag.
	 */
	private void setreports(String vid, final View v){
		//No net
		if (globalClass.Scannetword(this)<0){
			noworknettext.setVisibility(View.VISIBLE);
			busy.setVisibility(View.GONE);
			return;
		}
		busy.setVisibility(View.VISIBLE);
		noworknettext.setVisibility(View.GONE);
		Map<String, String> p=new LinkedHashMap<String, String>();
		p.put("0-action", "setreports");
		p.put("0-vid", vid);
		
		jsontask = new httpjson(this.getString(R.string.app_url));
		jsontask.setTaskHandler(new httpjson.HttpTaskHandler() {
			@Override
			public void taskSuccessful(ArrayList<String[]> result, String errormsg) {
				try {
					if (result.size()>0){
						if (result.get(0)[0].equals("Y")){
							v.setEnabled(false);
							((Button)v).setText(getString(R.string.reports)+" "+result.get(0)[1]);
							for (Info row : arraylist) if (row.str[0].equals(vid)) { row.str[4]=result.get(0)[1]; row.reports=true; }
							adapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) { }
				busy.setVisibility(View.GONE);
			}

			@Override
			public void taskFailed(String errormsg) {
				busy.setVisibility(View.GONE);
			}
		});

		jsontask.setparam(p);
		jsontask.execute("adhtml_SailingEducation.php");			
	}
	
	/**
	 * Holder for the type-0 layout, which shows only str[0] of its row.
	 */
	public static class holdernull
	{
        public TextView title;
    }	
	
	/**
	 * Adapter over arraylist. It is also the click listener for both buttons of every type-1 row,
	 * telling them apart by tags set in getView.
	 */
	private class MyAdapter extends BaseAdapter  implements View.OnClickListener  {

        private LayoutInflater mInflater;

        public MyAdapter() {
            mInflater = (LayoutInflater) 
            	getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return arraylist.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the Info; code that needs row data reads arraylist
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two layouts: type 0 (activity_null) and type 1 (activity_xuexinow_item2). A null
            // entry maps to type 0.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return arraylist.get(position) == null ? 0 : arraylist.get(position).type;
        }		

        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
            final int type = getItemViewType(position);
            holdernull holder0 = null;
            ViewHolder1 holder1 = null;
            // A view is inflated only when no recycled one is given. A recycled view already
            // carries the holder for its type in its tag, because ListView hands back views per
            // item view type.
            if (convertView == null) {
                if (type == 0) {
    				holder0 = new holdernull();
                    convertView = mInflater.inflate( R.layout.activity_null, parent, false);
                    holder0.title = (TextView) convertView.findViewById(R.id.textView1);
                    convertView.setTag(holder0);
                } else if (type == 1) {
                    holder1 = new ViewHolder1();
                    convertView = mInflater.inflate( R.layout.activity_xuexinow_item2, parent, false);
                    holder1.text = (TextView) convertView.findViewById(R.id.textView1);
                    holder1.userinfo = (TextView) convertView.findViewById(R.id.userinfotext);       
                    holder1.btn1 = (Button) convertView.findViewById(R.id.button1);
                    holder1.btn2 = (Button) convertView.findViewById(R.id.button2);
                    // Listeners are set once per inflated view. The row they act on comes from
                    // tags that are refreshed on every bind.
                    holder1.btn1.setOnClickListener(this);
                    holder1.btn2.setOnClickListener(this);
                    
                    convertView.setTag(holder1);
                }
            }
            else {
                if (type == 0) {
                    holder0= (holdernull) convertView.getTag();
                    
                } else if (type == 1) {
                    holder1= (ViewHolder1) convertView.getTag();
                }
            }

            if (type == 0) {
                holder0.title.setText(arraylist.get(position).str[0]);
                
            } else if (type == 1) {
            	holder1.text.setText(arraylist.get(position).str[1]);
            	holder1.userinfo.setText(arraylist.get(position).str[2]);
            	// tag_first holds the action code and tag_second the row id, both read back in
            	// onClick. They are reset on every bind because recycled buttons still hold the
            	// previous row's tags.
            	holder1.btn1.setTag(R.id.tag_first, zambiabtn);
            	holder1.btn1.setTag(R.id.tag_second, arraylist.get(position).str[0]);
            	
            	holder1.btn2.setTag(R.id.tag_first, reportsbtn);
            	holder1.btn2.setTag(R.id.tag_second, arraylist.get(position).str[0]);
            	
            	holder1.btn1.setText(getString(R.string.zambia)+" "+arraylist.get(position).str[3]);
            	holder1.btn2.setText(getString(R.string.reports)+" "+arraylist.get(position).str[4]);
            	// Enabled state is restored from the row's flags, so a reused view neither keeps
            	// another row's disabled button nor re-enables a row already counted.
            	holder1.btn1.setEnabled(!arraylist.get(position).zambia);
            	holder1.btn2.setEnabled(!arraylist.get(position).reports);
            }
            
            return convertView;
        }
        
        @Override
        public void onClick(View v) {
        	// The code is stored as a boxed int, so toString then parseInt yields 0 or 1. Any
        	// other value falls through the switch and does nothing.
        	int op=Integer.parseInt(v.getTag(R.id.tag_first).toString());
        	String vid=v.getTag(R.id.tag_second).toString();
        	switch(op){
        	case zambiabtn:
        		setzambia(vid,v);
        		break;
        	case reportsbtn:
        		setreports(vid,v);
        		break;
        	} 
        }
    }	
	/**
	 * Holder for the type-1 layout: text shows str[1], userinfo shows str[2], btn1 the like count
	 * and btn2 the report count.
	 */
	public static class ViewHolder1
	{
        public TextView text;
        public Button btn1;
        public Button btn2;
        public TextView userinfo;
    }	
}
