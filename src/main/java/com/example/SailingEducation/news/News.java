/*
 * Shows a news list that fills from the server, with a pull-down header that reloads from scratch
 * and a footer button that fetches older items. onCreateView wires the views and asks for the
 * first page. getnewslist sends the request through httpjson, and its success callback merges the
 * returned rows into arraylist, moves lastid and maxid, and sets the footer state. MyAdapter draws
 * rows straight from arraylist. The touch listener, the footer button and the request callbacks
 * share state through string tags on updateinfo and footbutton, so each of them must put the tag
 * back when it finishes.
 */
package com.example.SailingEducation.news;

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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.SailingEducation.R;
import com.example.SailingEducation.StaticValue;
import com.example.SailingEducation.Web;
import com.example.SailingEducation.downloadimage;
import com.example.SailingEducation.globalClass;
import com.example.SailingEducation.httpjson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class News extends Fragment {

    /**
     * Holds only the most recent image task; each loadimages call replaces it.
     */
    downloadimage taskimage;
    private ListView listview;
    private MyAdapter adapter;
    private View headview;
    /**
     * Y position of the last ACTION_DOWN; ACTION_MOVE measures the drag from here.
     */
    private int downY = 0;
    private TextView updateinfo;
    /**
     * Natural height of the header, measured once; a top padding of minus this value hides the
     * header.
     */
    private int headerViewHeight;
    private ProgressBar progressbar;
    /**
     * Kept current by onScroll; a pull only moves the header while this is 0, that is, while the
     * header row is at the top.
     */
    private int firstVisibleItemPosition;
    private Button footbutton; // 底部加载按钮
    private ProgressBar busy;
    private TextView noworknettext;
    private httpjson jsontask = null;
    /**
     * Smallest news id loaded so far, with 0 meaning none yet; a load-more sends it as the
     * starting id.
     */
    private int lastid = 0;
    /**
     * Largest news id seen; a refresh resets it to 0 together with lastid.
     */
    private int maxid = 0;
    /**
     * Rows in display order; adapter positions index it directly, while ListView positions are one
     * higher because of the header.
     */
    private ArrayList<newsInfo> arraylist = new ArrayList<newsInfo>(); // listview数据

    /**
     * type 1 rows use the image layout and type 2 rows the text layout; info is one raw server
     * row, where [0] is a numeric id, [1] the title, [4] an image file name (empty for type 2) and
     * [5] the content.
     */
    public class newsInfo {
        /* 1.图文 2.纯文字 */
        public int type = 1;

        public String[] info;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_news, container, false);

        noworknettext = (TextView) view.findViewById(R.id.noworknettext);
        noworknettext.setVisibility(View.GONE);
        busy = (ProgressBar) view.findViewById(R.id.progressBar1);

        // The fragment object can outlive its view, so the list and lastid are cleared before the
        // new view asks for the first page again.
        arraylist.clear();
        lastid = 0;

        listview = (ListView) view.findViewById(R.id.listView1);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // 跳过顶部刷新视图和底部加载视图
                int index = position - 1;
                if (index < 0 || index >= arraylist.size())
                    return;
                Intent intent = new Intent();
                // REORDER_TO_FRONT brings an existing Web activity in the task forward instead of
                // stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("url", getString(R.string.app_url) + "APP/apphtml.php?action=showhtml&vid=" + arraylist.get(index).info[0]);
                intent.setClass(getActivity(), Web.class);
                startActivity(intent);
            }
        });
        // 底部加载按钮初始化
        View footerView = inflater.inflate(R.layout.activity_newsfooter, listview, false);
        listview.addFooterView(footerView);
        footbutton = (Button) footerView.findViewById(R.id.button1);
        // Hidden until the first successful response shows it.
        footbutton.setVisibility(View.GONE);
        // Tag "1" blocks clicks; it stays so until a load returns "ok", or a load-more brings no
        // page, and sets it to "0", so a second request cannot start while one is running or
        // when nothing more exists.
        footbutton.setTag("1");
        footbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (view.getTag().toString().equals("1"))
                    return;
                ((Button) view).setText(getString(R.string.loading));
                view.setTag("1");
                busy.setVisibility(View.VISIBLE);
                // Type 1 makes the request ask for items older than lastid.
                getnewslist(getActivity(), lastid, 1);
            }
        });

        // 设置顶部下拉刷新
        headview = inflater.inflate(R.layout.activity_listviewheard, listview, false);
        try {
            // Passing 0 for both specs measures with UNSPECIFIED, so the header reports its
            // natural height before it is laid out. If measuring throws, the error is printed and
            // whatever measured height remains is used.
            headview.measure(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        headerViewHeight = headview.getMeasuredHeight();
        updateinfo = (TextView) headview.findViewById(R.id.textView1);
        updateinfo.setTag("0");
        progressbar = (ProgressBar) headview.findViewById(R.id.progressBar1);
        progressbar.setVisibility(View.INVISIBLE);
        // Starts hidden with a fixed padding of -200; every later collapse uses -headerViewHeight.
        headview.setPadding(0, -200, 0, 0);
        listview.addHeaderView(headview);
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            /**
             * 当滚动的时候会调用的方法
             */
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                firstVisibleItemPosition = firstVisibleItem;
            }
        });
        listview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // updateinfo's tag is "0" while idle or not pulled far enough, "1" once the pull
                // passes the threshold, and "2" while a refresh runs. Under "2" every event is
                // ignored until the request callback resets the tag.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (updateinfo.getTag().equals("2"))
                            return false;
                        downY = (int) event.getY();
                        progressbar.setVisibility(View.INVISIBLE);
                        updateinfo.setTag("0");
                        break;
                    case MotionEvent.ACTION_UP:
                        if (updateinfo.getTag().equals("2"))
                            return false;
                        // Releasing past the threshold empties the list and zeroes both ids, so
                        // the response rebuilds the list from nothing.
                        if (updateinfo.getTag().equals("1")) {
                            updateinfo.setText(getString(R.string.refreshing));
                            progressbar.setVisibility(View.INVISIBLE);
                            updateinfo.setTag("2");

                            arraylist.clear();
                            adapter.notifyDataSetChanged();

                            lastid = 0;
                            maxid = 0;
                            getnewslist(getActivity(), 0, 0);
                        } else {
                            // A release short of the threshold only collapses the header again.
                            if (firstVisibleItemPosition == 0) {
                                headview.setPadding(0, -headerViewHeight, 0, 0);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (updateinfo.getTag().equals("2"))
                            return false;
                        int moveY = (int) event.getY();
                        int distance = moveY - downY;
                        // Half the finger travel minus the header height. With a 100 px header, a
                        // 300 px drag gives 150 - 100 = 50, which is above 0, so the state becomes
                        // "1". A 100 px drag gives -50, which stays "0" and shows the header
                        // partly.
                        int distancey = (distance / 2) - headerViewHeight;
                        // The -headerViewHeight bound means the finger must have moved down by at
                        // least 2 px.
                        if ((firstVisibleItemPosition == 0) && (-headerViewHeight < distancey)) {
                            if (distancey > 0) {
                                updateinfo.setText(getString(R.string.refreshopen));
                                updateinfo.setTag("1");
                            } else {
                                updateinfo.setText(getString(R.string.refreshdow));
                                updateinfo.setTag("0");
                            }
                            // The padding grows with the drag but stops at 200 px.
                            headview.setPadding(0, distancey > 200 ? 200 : distancey, 0, 0);
                        }
                        break;
                }
                // Returning false leaves the events to ListView, so normal scrolling still works.
                return false;
            }
        });
        // Asks for the newest page; the adapter is created and attached right after this call.
        getnewslist(getActivity(), 0, 0);
        adapter = new MyAdapter();
        listview.setAdapter(adapter);
        return view;
    }

    /**
     * A private class named "MyAdapter" which inherits BaseAdapter -- 吧新闻设置显示
     */
    private class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public MyAdapter() {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * The number of items in the list is determined by the number of
         * news items in our array.
         *
         * @see android.widget.ListAdapter#getCount()
         */
        public int getCount() {
            // Counts only news rows; ListView adds the header and footer around the adapter
            // itself.
            return arraylist.size();
        }

        /**
         * Since the data comes from an array, just returning the index is
         * sufficient to get at the data. If we were using a more complex data
         * structure, we would return whatever object represents one row in the
         * list.
         *
         * @see android.widget.ListAdapter#getItem(int)
         */
        public Object getItem(int position) {
            return position;
        }

        /**
         * Use the array index as a unique id.
         *
         * @see android.widget.ListAdapter#getItemId(int)
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Make a view to hold each row.
         *
         * @see android.widget.ListAdapter#getView(int, android.view.View,
         * android.view.ViewGroup)
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            // A ViewHolder keeps references to children views to avoid unneccessary calls
            // to findViewById() on each row.
            ViewHolder1 holder1 = null;
            ViewHolder2 holder2 = null;

            // getViewTypeCount returns 3, which lets ListView hand back a recycled view of the
            // same type, so the holder cast below matches the layout. Type values 0, 1 and 2 fall
            // inside that count.
            int itype = getItemViewType(position);

            // When convertView is not null, we can reuse it directly, there is no need
            // to re-inflate it. We only inflate a new View when the convertView supplied
            // by ListView is null.
            if (convertView == null) {
                switch (itype) {
                    case 1:
                        // Creates a ViewHolder and store references to the two children views
                        // we want to bind data to.
                        holder1 = new ViewHolder1();
                        convertView = mInflater.inflate(R.layout.activity_jingyan_item1, parent, false);
                        holder1.title = (TextView) convertView.findViewById(R.id.title);
                        holder1.image = (ImageView) convertView.findViewById(R.id.imageView1);
                        holder1.content = (TextView) convertView.findViewById(R.id.content);
                        holder1.progressbar = (ProgressBar) convertView.findViewById(R.id.progressBar1);
                        // Bind the data efficiently with the holder.
                        convertView.setTag(holder1);
                        break;
                    case 2:
                        // Creates a ViewHolder and store references to the two children views
                        // we want to bind data to.
                        holder2 = new ViewHolder2();
                        convertView = mInflater.inflate(R.layout.activity_jingyan_item2, parent, false);
                        holder2.title = (TextView) convertView.findViewById(R.id.title);
                        holder2.content = (TextView) convertView.findViewById(R.id.content);
                        // Bind the data efficiently with the holder.
                        convertView.setTag(holder2);
                        break;
                    case 0:
                        holdernull holdernull1 = new holdernull();
                        convertView = mInflater.inflate(R.layout.activity_null, parent, false);
                        // Bind the data efficiently with the holder.
                        convertView.setTag(holdernull1);
                        break;
                    default:
                        break;
                }
            } else {
                switch (itype) {
                    case 1:
                        holder1 = (ViewHolder1) convertView.getTag();
                        break;
                    case 2:
                        holder2 = (ViewHolder2) convertView.getTag();
                        break;
                    case 0:
                        holdernull holdernull1 = (holdernull) convertView.getTag();
                        break;
                    default:
                        break;
                }
            }

            switch (itype) {
                case 1:
                    // Bind the data efficiently with the holder.
                    holder1.title.setText(arraylist.get(position).info[1]);
                    holder1.content.setText(arraylist.get(position).info[5]);
                    // The image URL is built from info[4]; each bind of a type 1 row starts a new
                    // download into the row's ImageView.
                    loadimages(getString(R.string.app_url) + "uploadfile/s/" + arraylist.get(position).info[4], holder1.image, holder1.progressbar);
                    break;
                case 2:
                    // Bind the data efficiently with the holder.
                    holder2.title.setText(arraylist.get(position).info[1]);
                    holder2.content.setText(arraylist.get(position).info[5]);
                    break;
                default:
                    break;
            }

            return convertView;
        }

        public int getViewTypeCount() {
            return 3;
        }

        public int getItemViewType(int position) {
            // A null entry maps to type 0, which shows activity_null with no data bound.
            return arraylist.get(position) == null ? 0 : arraylist.get(position).type;
        }
    }

    public static class holdernull {
        public TextView text;
    }

    public static class ViewHolder1 {
        public TextView title;
        public ImageView image;
        public TextView content;
        public ProgressBar progressbar;
    }

    public static class ViewHolder2 {
        public TextView title;
        public TextView content;
    }

    /**
     * 获取咨讯列表 --
     *
     * @param activitycontext: 上下文, id: 起始id, type: 0.最新数据, 1.加载更多数据
     */
    private void getnewslist(Activity activitycontext, int id, int type) {
        // A negative result is treated as no network: the message is shown and the header and
        // footer states are reset, and no request is sent.
        if (globalClass.Scannetword(activitycontext) < 0) {
            noworknettext.setVisibility(View.VISIBLE);
            busy.setVisibility(View.GONE);
            updateinfo.setTag("0");
            headview.setPadding(0, -headerViewHeight, 0, 0);
            footbutton.setVisibility(View.GONE);
            return;
        }
        busy.setVisibility(View.VISIBLE);
        noworknettext.setVisibility(View.GONE);

        // http数据对象
        Map<String, String> param = new LinkedHashMap<String, String>();
        param.put("0-action", "getnewslist");
        param.put("0-AC", "learningnews");
        param.put("0-id", String.valueOf(id));
        if (type == 0) {
            param.put("0-gettype", "new");
        } else {
            param.put("0-gettype", "old");
        }

        jsontask = new httpjson(activitycontext.getString(R.string.app_url));
        jsontask.setTaskHandler(new httpjson.HttpTaskHandler() {
            @Override
            public void taskSuccessful(ArrayList<String[]> datajson, String info) {
                // A load-more gets its footer back; a page that arrives sets it below.
                if (type != 0) {
                    footbutton.setText(R.string.loadmore);
                    footbutton.setTag("0");
                }
                try {
                    // Row 0 is a status row: [0] equal to "Y" marks success and [1] equal to "ok"
                    // means more pages exist. News rows start at index 1 and are walked from last
                    // to first.
                    if (datajson.size() > 0 && datajson.get(0)[0].equals("Y")) {
                        for (int idx = datajson.size() - 1; idx > 0; idx--) {
                            newsInfo tempdata = new newsInfo();
                            tempdata.type = 1;
                            if (datajson.get(idx)[4].equals(""))
                                tempdata.type = 2;
                            tempdata.info = datajson.get(idx);
                            if (arraylist.size() == 0)
                                arraylist.add(tempdata);
                            else {
                                // A row whose id beats the current first id goes to the front;
                                // otherwise it is appended. With [10, 9] in the list, id 12 is
                                // inserted at the front and id 8 is appended.
                                if (Integer.parseInt(tempdata.info[0]) > Integer.parseInt(arraylist.get(0).info[0])) {
                                    arraylist.add(0, tempdata);
                                } else {
                                    arraylist.add(tempdata);
                                }
                            }
                            if (Integer.parseInt(tempdata.info[0]) > maxid)
                                maxid = Integer.parseInt(tempdata.info[0]);
                            // lastid keeps the minimum id; while it is 0, the first row's id is
                            // taken.
                            if ((Integer.parseInt(tempdata.info[0]) < lastid) || (lastid == 0))
                                lastid = Integer.parseInt(tempdata.info[0]);
                        }
                        adapter.notifyDataSetChanged();
                        if (datajson.get(0)[1].equals("ok")) {
                            footbutton.setText(getString(R.string.loadmore));
                            footbutton.setTag("0");
                        } else {
                            footbutton.setText(getString(R.string.nomore));
                            // Tag "1" with the "no more" text leaves the footer visible but
                            // ignores clicks.
                            footbutton.setTag("1");
                        }
                        footbutton.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    adapter.notifyDataSetChanged();
                }

                // Runs after any successful response, even a status other than "Y". It frees the
                // header state so the next pull can start.
                busy.setVisibility(View.GONE);
                updateinfo.setTag("0");
                headview.setPadding(0, -headerViewHeight, 0, 0);
            }

            @Override
            public void taskFailed(String info) {
                busy.setVisibility(View.GONE);
                // The footer of a failed load-more can be tapped again.
                if (type != 0) {
                    footbutton.setText(R.string.loadmore);
                    footbutton.setTag("0");
                }
                // After a failure the network message is shown again whether it was a refresh or a
                // load-more.
                noworknettext.setVisibility(View.VISIBLE);
                updateinfo.setTag("0");
                headview.setPadding(0, -headerViewHeight, 0, 0);
            }
        });
        jsontask.setparam(param);
        jsontask.execute("adhtml_SailingEducation.php");
    }

    private void loadimages(String strurl, final ImageView curimage, final ProgressBar bar) {
        // Each call creates its own downloadimage that writes into StaticValue's cache directory.
        taskimage = new downloadimage(curimage, StaticValue.getcachedir(), false);
        taskimage.setTaskHandlerimage(new downloadimage.HttpTaskHandlerimage() {
            @Override
            public void loadimageSuccessful() {
                // Tag "1" on the ImageView marks that its image arrived; the progress bar is
                // hidden whether the download succeeds or fails.
                curimage.setTag("1");
                bar.setVisibility(View.GONE);
            }

            @Override
            public void loadimageFailed() {
                bar.setVisibility(View.GONE);
            }
        });
        taskimage.execute(strurl);
    }
}
