/*
 * Shows a list of entries fetched from the server inside a fragment, with a load-more footer and
 * an optional search bar, and opens a tapped entry in the Web activity. onCreateView wires the
 * views and, unless the "ac" argument ends with "gongxi_search", sends the first request. The
 * search button and the footer both call getjingyanlist, whose success handler merges the returned
 * rows into arraylist and moves the lastid cursor. lastid, searchtxt and AC are shared state: each
 * load-more reuses them as the cursor, search text and action code of its request. MyAdapter reads
 * arraylist directly, so changes to the list are followed by notifyDataSetChanged.
 */
package com.example.SailingEducation.detection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.example.SailingEducation.R;
import com.example.SailingEducation.Web;
import com.example.SailingEducation.globalClass;
import com.example.SailingEducation.httpjson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class gongxi extends Fragment {
    private httpjson jsontask=null;
    private ListView listview;
    /**
     * Rows kept newest first by the numeric id in info[0]; MyAdapter reads this list directly, and
     * a tap opens the row at the clicked position.
     */
    private ArrayList<newsInfo> arraylist=new ArrayList<newsInfo>();
    /**
     * lastid is the smallest id received so far, with 0 meaning none yet, and each load-more sends
     * it as the cursor; maxid is the largest id received. A new search sets both back to 0.
     */
    private int lastid=0,maxid=0;
    private Button footbutton;
    private ProgressBar busy;
    private MyAdapter adapter;
    private TextView noworknettext;
    private TextView searchtext,searchmessbox;
    /**
     * Action code sent as 0-AC; replaced by the "ac" argument when one is given, and set to
     * "gongxi" by a search.
     */
    private String AC="gongxi_shuxue";
    /**
     * Last submitted search text; stays empty for tabs that never search, and each load-more sends
     * it again so later pages stay within the same search.
     */
    private String searchtxt="";
    /**
     * One row: type picks the row layout in MyAdapter (0 blank, 1 numbered title), and info is the
     * server's string array with the numeric id at index 0 and the title at index 1.
     */
    public class newsInfo{
        public int type=1;
        public String[] info;
    }
    public static class ViewHolder1 {
        public TextView numtext,title;
    }
    public static class holdernull {
        public TextView text;
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        /**
         * 获取fragment布局
         */
        View rootView = inflater.inflate(R.layout.activity_gongxi,container,false);
        // Fields outlive the view, so a recreated view starts again with an empty list and no
        // cursor.
        lastid=0;

        noworknettext =  rootView.findViewById(R.id.noworknettext);
        noworknettext.setVisibility(View.GONE);
        busy =  rootView.findViewById(R.id.progressBar1);
        busy.setVisibility(View.GONE);
        arraylist.clear();
        listview =  rootView.findViewById(R.id.listView1);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                // The footer is also a list item; its position equals arraylist.size(), so tapping
                // it opens nothing.
                if(position>=arraylist.size())
                    return;
                Intent i = new Intent();
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                String vid = arraylist.get(position).info[0];
                // The row id goes into the page address as vid, and Web receives the full address
                // under the "url" extra.
                i.putExtra("url",getActivity().getString(R.string.app_url)+"APP/apphtml.php?action=showhtml&vid="+vid);
                i.setClass(getActivity(), Web.class);
                getActivity().startActivity(i);
            }
        });

        LayoutInflater inflater1 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footView = inflater1.inflate(R.layout.activity_newsfooter, listview, false);
        // The footer is added before setAdapter further down, the order that older Android list
        // views require for footer views.
        listview.addFooterView(footView);
        footbutton =  footView.findViewById(R.id.button1);
        footbutton.setVisibility(View.GONE);
        // Tag "1" makes the button ignore clicks, either while loading or when there are no more
        // pages. A response reporting "ok", or a load-more that brings no page, sets it to "0".
        // Setting it before the request also blocks double taps.
        footbutton.setTag("1");
        footbutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(v.getTag().toString().equals("1"))
                    return;
                Button b = (Button)v;
                b.setText(getString(R.string.loading));
                v.setTag("1");
                busy.setVisibility(View.VISIBLE);
                // Continues from the oldest loaded id with page 1, which asks for older entries,
                // and keeps the current action code and search text.
                getjingyanlist(AC, lastid,1,searchtxt);
            }
        });
        RelativeLayout sl=rootView.findViewById(R.id.searchlayout);
        searchmessbox=rootView.findViewById(R.id.searchmessbox);
        searchmessbox.setVisibility(View.GONE);

        //搜索控件
        searchtext=rootView.findViewById(R.id.searchtext);
        ImageButton thisbtn = (ImageButton)rootView.findViewById(R.id.searchbtn);
        thisbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A visible progress bar means a request is still running, so a second search is
                // ignored until that request finishes.
                if(busy.getVisibility()==View.VISIBLE)
                    return;
                searchtxt=searchtext.getText().toString();
                if(searchtxt.isEmpty())
                    return;
                busy.setVisibility(View.VISIBLE);
                // A new search replaces the list: rows, cursor and largest id are reset, and a
                // search always uses the "gongxi" action code, whichever tab holds the bar.
                arraylist.clear();
                adapter.notifyDataSetChanged();
                lastid=0;
                maxid=0;
                AC="gongxi";
                getjingyanlist(AC, 0,0,searchtxt);
                hidekeyword();
            }
        });

        Bundle arguments = getArguments();
        if (arguments!=null) {
            AC= arguments.getString("ac");
            // Only the search tab keeps its search bar and waits for input; any other action code
            // loads its first page at once and hides the bar.
            if(!AC.endsWith("gongxi_search")) {
                getjingyanlist(AC, 0, 0, "");
                sl.setVisibility(View.GONE);
            }
        }
        adapter = new MyAdapter();
        listview.setAdapter(adapter);
        return rootView;
    }
    /**
     * Sends one list request: page 0 asks for the newest entries (gettype new) and any other page
     * asks for older ones (gettype old) starting from id. With no network it only shows the
     * offline message and sends nothing, so a footer left tagged "1" by a load-more stays hidden
     * until a later reply reports "ok".
     */
    private void getjingyanlist(String ac,int id,int page,String txt){
        if(globalClass.Scannetword(getActivity())<0){

            noworknettext.setVisibility(View.VISIBLE);
            busy.setVisibility(View.GONE);
            footbutton.setVisibility(View.GONE);
            searchmessbox.setVisibility(View.GONE);
            return;
        }
        searchmessbox.setVisibility(View.GONE);
        busy.setVisibility(View.VISIBLE);
        noworknettext.setVisibility(View.GONE);

        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("0-action", "getnewslist");
        map.put("0-offset", "50");
        map.put("0-AC", ac);
        map.put("0-id",String.valueOf(id));
        map.put("0-searchtxt", txt);
        if(page==0)
            map.put("0-gettype","new");
        else
            map.put("0-gettype", "old");
        // The base address comes from the app_url resource, and the script name passed to execute
        // picks the endpoint.
        jsontask = new httpjson(getActivity().getString(R.string.app_url));
        jsontask.setTaskHandler(new httpjson.HttpTaskHandler() {
            public void taskSuccessful(ArrayList<String[]> r,String timestr){
                // A load-more gets its footer back; a page that arrives sets it below.
                if(page!=0){
                    footbutton.setText(R.string.loadmore);
                    footbutton.setTag("0");
                }
                try {
                    // Row 0 is a header: "Y" at index 0 marks a usable reply and index 1 says
                    // whether more pages exist, while rows 1 onward are entries. Any other header
                    // leaves the list and the footer as they were.
                    if (r.size()>0 && r.get(0)[0].equals("Y")){
                        // Rows are walked from last to first. Say rows 1 to 3 carry ids 10, 12 and
                        // 11 and the list is empty: 11 is added, 12 is larger than the head and
                        // goes in front, and 10 is appended, giving 12, 11, 10; lastid ends at 10
                        // and maxid at 12.
                        for(int i=r.size()-1;i>0;i--){
                            newsInfo p=new newsInfo();
                            p.type=1;
                            p.info=r.get(i);
                            // Only the head is compared, so a new id goes in front only if it is
                            // larger than the current newest; any other id is appended at the end.
                            if(arraylist.size()==0)
                                arraylist.add(p);
                            else if(Integer.parseInt(p.info[0])>Integer.parseInt(arraylist.get(0).info[0]))
                                arraylist.add(0,p);
                            else
                                arraylist.add(p);
                            if(Integer.parseInt(p.info[0])>maxid)
                                maxid=Integer.parseInt(p.info[0]);
                            if(Integer.parseInt(p.info[0])<lastid||lastid==0)
                                lastid=Integer.parseInt(p.info[0]);
                        }
                        adapter.notifyDataSetChanged();
                        // With "ok" the footer shows and accepts taps; otherwise it is hidden and
                        // locked with tag "1".
                        if(r.get(0)[1].equals("ok")){
                            footbutton.setText(getString(R.string.loadmore));
                            footbutton.setTag("0");
                            footbutton.setVisibility(View.VISIBLE);
                        }else{
                            footbutton.setText(getString(R.string.nomore));
                            footbutton.setTag("1");
                            footbutton.setVisibility(View.GONE);
                        }
                    }
                }catch (Exception e){adapter.notifyDataSetChanged();}
                busy.setVisibility(View.GONE);
                // A list that is still empty after a reply, such as a search with no match, shows
                // the no-results box.
                if(arraylist.size()==0)
                    searchmessbox.setVisibility(View.VISIBLE);
            }
            // On failure the existing rows are kept; the progress bar, offline message and
            // no-results box change, and a load-more's footer can be tapped again.
            public void taskFailed(String err){
                if(page!=0){
                    footbutton.setText(R.string.loadmore);
                    footbutton.setTag("0");
                }
                busy.setVisibility(View.GONE);
                noworknettext.setVisibility(View.VISIBLE);
                searchmessbox.setVisibility(View.GONE);
            }
        });
        jsontask.setparam(map);
        jsontask.execute(new String[] {"adhtml_SailingEducation.php"});

    }
    /**
     * 隐藏软键盘
     */
    private void hidekeyword(){
        InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);

        manager.hideSoftInputFromWindow(searchtext.getWindowToken(), 0);
    }
    /**
     * Binds arraylist to numbered title rows. getItem and getItemId both return the position, so
     * callers read row data from arraylist instead.
     */
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        public MyAdapter() {
            mInflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        }
        public int getCount() {
            return arraylist.size();
        }
        public Object getItem(int position) {
            return position;
        }
        public long getItemId(int position) {
            return position;
        }
        public int getViewTypeCount() {
            return 2; // Count of different layout in views
        }
        /**
         * With two view types this must return 0 or 1: a null entry maps to 0 and any other entry
         * to its type field, which the loader always sets to 1.
         */
        public int getItemViewType(int position) {
            if (arraylist.get(position) == null) {
                return 0;
            }
            return arraylist.get(position).type;
        }
        @SuppressLint("SetTextI18n")
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            ViewHolder1 holder1 = null;
            holdernull holdernull = null;
            if (convertView == null) {
                switch (type) {
                    case 0:
                        holdernull = new holdernull();
                        convertView = mInflater.inflate(R.layout.activity_null,parent,false);
                        convertView.setTag(holdernull);
                        break;
                    case 1:
                        holder1 = new ViewHolder1();
                        convertView = mInflater.inflate(R.layout.activity_gongxi_item,parent,false);

                        holder1.title =  convertView.findViewById(R.id.textView1);
                        holder1.numtext =  convertView.findViewById(R.id.numtext);

                        convertView.setTag(holder1);
                        break;
                }
            } else {
                // A recycled view already carries the holder for its type, because ListView only
                // passes back a convertView of the same view type.
                switch (type) {
                    case 0:
                        holdernull = (holdernull) convertView.getTag();
                        break;
                    case 1:
                        holder1 = (ViewHolder1) convertView.getTag();
                        break;
                }
            }
            switch (type) {
                case 1:
                    holder1.title.setText(arraylist.get(position).info[1]);
                    // The number shown is the 1-based position in the current order, not the
                    // server id, so it shifts when newer rows are inserted in front.
                    holder1.numtext.setText(String.valueOf(position+1));
                    break;
            }
            return convertView;
        }
    }

}
