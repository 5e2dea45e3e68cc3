/*
 * A Fragment for the "yiwen" subject that shows fixed rows above a paged list of papers loaded
 * from a server, and opens practice screens when rows or buttons are tapped. onResume calls
 * initdata when the user or grade has changed or the last load did not finish. initdata rebuilds
 * the fixed rows and calls getxuexilist for page 0. getxuexilist's success callback appends one
 * type 2 row per paper, advances the page counter and sets the footer button's tag to "0" (more
 * pages) or "1" (no more). arraylist feeds MyAdapter, whose Info.type picks one of six row
 * layouts; button clicks go through MyAdapter.onClick by the integer code kept in each button's
 * tag.
 */
package com.example.SailingEducation.xuexi;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.SailingEducation.DB;
import com.example.SailingEducation.R;
import com.example.SailingEducation.StaticValue;
import com.example.SailingEducation.globalClass;
import com.example.SailingEducation.httpjson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

public class Yiwen extends Fragment {

    /**
     * Shown when the network scan fails; tapping it retries the current page.
     */
    private TextView noworknettext;
    /**
     * Its visibility also serves as the in-flight flag: getxuexilist returns at once while it is
     * VISIBLE.
     */
    private ProgressBar busy;
    private MyAdapter adapter = null;
    /**
     * Rows behind the adapter, in display order; each Info.type picks a layout in MyAdapter.
     */
    private ArrayList<Info> arraylist = new ArrayList<>();
    /**
     * Subject key sent to the server and passed to every launched activity as the "AC" extra.
     */
    private static String AC = "yiwen";
    /**
     * Used in the success callback to read saved progress for each paper.
     */
    private DB database = new DB();
    private httpjson jsontask = null;
    /**
     * Next page number to request; initdata resets it to 0 and each "Y" response adds 1.
     */
    private int offset = 0;
    /**
     * The tag is "1" when taps must be ignored (loading or no more pages) and "0" when another
     * page may be loaded.
     */
    private Button footbutton;
    private View footview;

    /**
     * Sunday (week7) comes first so that Calendar.DAY_OF_WEEK - 1 indexes it directly: SUNDAY = 1
     * gives index 0 and SATURDAY = 7 gives index 6.
     */
    private static String[] weeklist;
    /**
     * Button codes kept in the tag_first tag and dispatched in MyAdapter.onClick; each value is
     * distinct.
     */
    final int _btnindex = 1;
    final int _dotibtn = 3;//做过的题
    final int _errortibtn = 4;//做错的题
    final int _zhinengbtn = 5;//智能组卷

    final int _dingzhibtn = 6;

    /**
     * Cached date texts shared by all instances; getdateinfo rebuilds them only when the day of
     * the month changes.
     */
    private static String weektxt, datetxt;
    private static int intday;

    /**
     * Together with getstate, these let onResume skip a reload unless the user or grade changed or
     * the last load did not succeed.
     */
    private String curruserid = "", currgrade = "";
    private boolean getstate = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_xuexilist, container, false);

        // The retry tap sends the current offset, so a failed first load asks again for page 0.
        noworknettext = (TextView) rootView.findViewById(R.id.noworknettext);
        noworknettext.setVisibility(View.GONE);
        noworknettext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getxuexilist(globalClass.getgradeNO(getActivity(), StaticValue.getgrade()), AC, offset);
            }
        });

        busy = (ProgressBar) rootView.findViewById(R.id.progressBar1);
        busy.setVisibility(View.GONE);

        ListView mListView = (ListView) rootView.findViewById(R.id.listView1);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only paper rows (type 2) respond; their str holds vid at [0], title at [1] and
                // question count at [4]. Positions match arraylist indexes because the list has no
                // header.
                if (arraylist.get(position).type == 2) {//真题做
                    Intent oi = new Intent(getActivity(), Xuexinow.class);
                    oi.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    oi.putExtra("dotype", 6);
                    oi.putExtra("AC", AC);
                    oi.putExtra("vid", arraylist.get(position).str[0]);
                    oi.putExtra("tiid", "");
                    oi.putExtra("title", arraylist.get(position).str[1] + "," + getString(R.string.string0)
                            + arraylist.get(position).str[4] + getString(R.string.string1));
                    startActivity(oi);
                }
            }

        });

        LayoutInflater inflater1 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer is inflated against the ListView so its layout params suit a list row.
        footview = inflater1.inflate(R.layout.activity_newsfooter,
                mListView, false);
        footview.setVisibility(View.GONE);
        footbutton = (Button) footview.findViewById(R.id.button1);
        // Starts as "1" so taps do nothing until a server response sets the tag to "0".
        footbutton.setTag("1");
        footbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks a second request while one is running and any request after the server
                // reported no more pages.
                if (v.getTag().toString().equals("1")) {
                    return;
                }
                ((Button) v).setText(getString(R.string.loading));
                // Set before the request so repeated taps during loading are ignored.
                v.setTag("1");
                getxuexilist(globalClass.getgradeNO(getActivity(), StaticValue.getgrade()), AC, offset);
            }
        });

        TextView nummsg = (TextView) footview.findViewById(R.id.textView1);
        nummsg.setText(getString(R.string.nomoretilisttxt));

        // Added with isSelectable false, so the list does not treat the footer as an item; its own
        // button handles taps.
        mListView.addFooterView(footview, null, false);
        adapter = new MyAdapter();
        mListView.setAdapter(adapter);

        return rootView;
    }

    private void initdata() {
        // Clearing the list and resetting offset makes this a full reload; the request below asks
        // for page 0.
        arraylist.clear();
        offset = 0;

        // Row order is: type 5 date header, two type 3 button pairs, type 4 spacer, type 0 blank,
        // then papers appended by getxuexilist.
        Info info = new Info();
        info.type = 5;
        info.str = new String[]{""};
        arraylist.add(info);

        // Built here, where getString has a context, and before getdateinfo runs; onResume keeps
        // that order on the first resume.
        weeklist = new String[]{getString(R.string.week7), getString(R.string.week1), getString(R.string.week2),
                getString(R.string.week3), getString(R.string.week4), getString(R.string.week5), getString(R.string.week6)};

        Info buttoninfo1 = new Info();
        buttoninfo1.type = 3;
        // A type 3 row's str is [left label, left count, right label, right count, left button
        // code, right button code]; the counts start empty.
        buttoninfo1.str = new String[]{getString(R.string.mydoing), "", getString(R.string.myerror), "",
                String.valueOf(_dotibtn), String.valueOf(_errortibtn)};
        arraylist.add(buttoninfo1);

        Info buttoninfo2 = new Info();
        buttoninfo2.type = 3;
        buttoninfo2.str = new String[]{getString(R.string.zhuanxiang), "", getString(R.string.defaultdo), "",
                String.valueOf(_btnindex), String.valueOf(_dingzhibtn)};
        arraylist.add(buttoninfo2);

        Info spacerinfo = new Info();
        spacerinfo.type = 4;
        spacerinfo.str = new String[]{""};
        arraylist.add(spacerinfo);


        Info blankinfo = new Info();
        blankinfo.type = 0;
        blankinfo.str = new String[]{""};
        arraylist.add(blankinfo);


        // Notifies before the request so the fixed rows show while papers load.
        adapter.notifyDataSetChanged();
        //获取试卷列表
        getxuexilist(globalClass.getgradeNO(getActivity(), StaticValue.getgrade()), AC, 0);

    }


    /**
     * 获取错题数量
     */
    private int geterrortinums(String AC, String userid) {
        // Counts this user's zuoguoti rows for the subject with laststate = 1. It returns 0 when
        // the cursor is null or empty.
        int num = 0;
        DB mydb = new DB();
        String sql = "select count(id) nums from zuoguoti where ac=? and userid=?" + " and laststate=" + 1;
        // The first argument is a CREATE TABLE IF NOT EXISTS statement for the table being
        // queried.
        Cursor cursor = mydb.db_select("create table if not exists zuoguoti(ID integer primary key,tiid integer,title text,dodate text,errornum integer,oknum integer,laststate integer,ac text,userid integer,answer text,answertype integer,vid String)", sql, new String[]{AC, userid});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // A COUNT query gives one row, so the loop keeps that single value.
                do {
                    num = cursor.getInt(cursor.getColumnIndex("nums"));

                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        // This method opens its own DB instance and closes it here, apart from the fragment's
        // shared database field.
        mydb.close();
        return num;
    }

    private void getdateinfo() {
        // Any exception, such as a null weeklist or a detached fragment, is swallowed and leaves
        // the previous texts in place.
        try {
            // intday starts at 0 and days of the month run from 1 to 31, so the first call always
            // fills the texts. Example: Wednesday 5 March gives DAY_OF_WEEK 4, so weeklist[3];
            // MONTH is zero-based, so 2 + 1 gives "3", then month text, "5", day text.
            if (intday != Calendar.getInstance().get(Calendar.DATE)) {
                intday = Calendar.getInstance().get(Calendar.DATE);
                weektxt = (weeklist[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1]);
                datetxt = (Calendar.getInstance().get(Calendar.MONTH) + 1) + getString(R.string.month) + Calendar.getInstance().get(Calendar.DATE) + getString(R.string.day);
            }
        } catch (Exception ex) {

        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the rows when the fragment is destroyed.
        arraylist.clear();
        System.gc();
    }


    /**
     * The offset parameter hides the field; the callback updates the field through Yiwen.this.
     */
    private void getxuexilist(String grade, String AC, final int offset) {

        if (busy.getVisibility() == View.VISIBLE)
            return;
        // Reset so that, unless this request succeeds, the next onResume reloads everything.
        getstate = false;

        footview.setVisibility(View.GONE);
        noworknettext.setVisibility(View.GONE);

        // A negative scan result shows the retry text without making busy visible, so a later call
        // is not blocked.
        if (globalClass.Scannetword(getActivity()) < 0) {//扫描网络
            noworknettext.setVisibility(View.VISIBLE);
            return;
        }

        busy.setVisibility(View.VISIBLE);

        // LinkedHashMap keeps the parameters in insertion order; every key carries the "0-"
        // prefix.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("0-action", "getxuexilist");
        map.put("0-AC", AC);
        map.put("0-grade", grade);
        map.put("0-comefrom", String.valueOf(1));
        map.put("0-offset", String.valueOf(offset));

        jsontask = new httpjson(getString(R.string.app_url));

        jsontask.setTaskHandler(new httpjson.HttpTaskHandler() {

            @Override
            public void taskSuccessful(ArrayList<String[]> resultList,
                                       String message) {
                try {
                    // Row 0 is a status row: [0] is "Y" or "N" and [1] is either a message or,
                    // after "Y", a flag for whether more pages exist.
                    if (resultList.size() > 0) {
                        // On "N", the server's message is shown and the method returns early, so
                        // the footer stays hidden and getstate stays false.
                        if (resultList.get(0)[0].equals("N")) {
                            globalClass.Messagebox(getActivity(), getString(R.string.MessageTitle), resultList.get(0)[1], "", "", 1, "", 0);
                            busy.setVisibility(View.GONE);
                            return;
                        } else if (resultList.get(0)[0].equals("Y")) {
                            Info info = new Info();
                            // Rows 1 onward are papers; each becomes a type 2 Info whose str is
                            // the server row itself.
                            for (int i = 1; i < resultList.size(); i++) {
                                info = new Info();
                                info.type = 2;
                                info.str = resultList.get(i);
                                String[] paralist = new String[]{StaticValue.getuserid(), resultList.get(i)[0]};
                                // Reads this user's saved offset for the paper's vid (str[0]); the
                                // adapter shows it as the number done, and it stays 0 if nothing
                                // is saved.
                                Cursor cursor = database.db_select("create table if not exists zuoguotisave(ID integer primary key,vid integer,userid integer,ac text,currindex integer,offset integer,tiindex integer,tiidlist text)", "select offset from zuoguotisave where userid=? and vid=? limit 0,1", paralist);
                                if (cursor != null) {
                                    if (cursor.moveToFirst()) {
                                        do {
                                            info.offset = cursor.getInt(cursor.getColumnIndex("offset"));
                                        } while (cursor.moveToNext());
                                    }
                                    cursor.close();
                                }


                                arraylist.add(info);
                            }
                            adapter.notifyDataSetChanged();
                            // Advances even when no paper rows came back. Example: a result of
                            // size 1 with status "Y" adds no rows but still moves to the next
                            // page.
                            Yiwen.this.offset++;
                        }
                        // "ok" means another page exists and enables the footer button; any other
                        // value shows grade plus subject name plus an end-of-list text.
                        if (resultList.get(0)[1].equals("ok")) {
                            footbutton.setText(getString(R.string.loadmore));
                            footbutton.setTag("0");
                        } else {
                            String txt = StaticValue.getgrade();
                            if (AC.equals("shuxue"))
                                txt += getString(R.string.shuxue);
                            else if (AC.equals("yiwen"))
                                txt += getString(R.string.yiwen);
                            else if (AC.equals("yingyi"))
                                txt += getString(R.string.yingyi);
                            // nomoretilist is used when this page brought papers (size > 1) and
                            // nomoretilist1 when it brought none.
                            footbutton.setText(txt + (resultList.size() > 1 ? getString(R.string.nomoretilist) : getString(R.string.nomoretilist1)));
                            footbutton.setTag("1");
                        }
                    }
                } catch (Exception ex) {

                }

                busy.setVisibility(View.GONE);
                footview.setVisibility(View.VISIBLE);
                // Marks a completed load, so onResume will not reload while the user and grade
                // stay the same.
                getstate = true;
            }

            @Override
            public void taskFailed(String message) {
                busy.setVisibility(View.GONE);
                footbutton.setText(getString(R.string.loadfail));
                // Tag "0" lets a footer tap retry, and getstate stays false so the next onResume
                // rebuilds the list.
                footbutton.setTag("0");
                footview.setVisibility(View.VISIBLE);
            }

        });
        // Parameters must be set before execute; the argument names the server script.
        jsontask.setparam(map);
        jsontask.execute(new String[]{"adhtml_SailingEducation.php"});
    }


    /**
     * Reloads only when the user or grade changed or the previous load did not succeed; otherwise
     * only the date texts are refreshed.
     */
    @Override
    public void onResume() {
        //获取题目列表

        if (!curruserid.equals(StaticValue.getuserid()) || !currgrade.equals(StaticValue.getgrade()) || !getstate) {
            curruserid = StaticValue.getuserid();
            currgrade = StaticValue.getgrade();
            initdata();
        }

        getdateinfo();
        super.onResume();
    }

    /**
     * One list row: type selects the layout (default 1), str holds its texts or the server fields,
     * and offset is a paper's saved progress.
     */
    public class Info {
        public String[] str;
        public int type = 1;
        public int offset = 0;
    }

    /**
     * Holders are matched by view type: ViewHolder1 to ViewHolder5 serve types 1 to 5, and
     * holdernull serves type 0.
     */
    public static class ViewHolder1 {
        public Button btn1;

        public Button btn2;
        public Button btn3;


    }

    public static class ViewHolder2 {
        public TextView title;
        public TextView numtext;
    }

    public static class ViewHolder3 {
        public Button btn1;
        public TextView numstext1;
        public Button btn2;
        public TextView numstext2;


    }

    public static class ViewHolder4 {
        public Button btn;

    }

    public static class ViewHolder5 {
        public TextView datetext, weektext;

    }

    public static class holdernull {
        public TextView title;
    }


    /**
     * listview的适配器
     */
    private class MyAdapter extends BaseAdapter implements View.OnClickListener {
        /**
         * Rows are rendered from the outer arraylist; this adapter is also the click listener for
         * every row button.
         */
        private LayoutInflater mInflater;

        public MyAdapter() {
            mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return arraylist.size();
        }

        @Override
        public int getViewTypeCount() {
            // Must be larger than the highest Info.type (5), because ListView requires
            // getItemViewType to return a value from 0 to count - 1.
            return 6;
        }

        @Override
        public int getItemViewType(int position) {
            // A null entry falls back to the blank type 0 layout.
            if (arraylist.get(position) == null)
                return 0;
            else
                return (arraylist.get(position).type);
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the Info; callers read arraylist directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            int type = getItemViewType(position);
            View v = convertView;
            holdernull holder0 = null;
            ViewHolder1 holder1 = null;
            ViewHolder2 holder2 = null;
            ViewHolder3 holder3 = null;
            ViewHolder4 holder4 = null;
            ViewHolder5 holder5 = null;
            // A new view is inflated and its holder stored in the view's tag. ListView recycles
            // only views of the same type, so the casts in the else branch match the holder.
            if (v == null) {
                switch (type) {
                    case 0:
                        holder0 = new holdernull();
                        v = mInflater.inflate(R.layout.activity_null, parent, false);
                        v.setTag(holder0);
                        break;
                    case 1:
                        holder1 = new ViewHolder1();
                        v = mInflater.inflate(R.layout.activity_xuexi_item1, parent, false);
                        holder1.btn1 = (Button) v.findViewById(R.id.button1);
                        // Type 1 buttons get fixed Integer codes here, once per inflated view.
                        holder1.btn1.setTag(R.id.tag_first, _btnindex);
                        holder1.btn1.setOnClickListener(this);


                        holder1.btn2 = (Button) v.findViewById(R.id.button2);
                        holder1.btn2.setTag(R.id.tag_first, _zhinengbtn);
                        holder1.btn2.setOnClickListener(this);

                        holder1.btn3 = (Button) v.findViewById(R.id.button3);
                        holder1.btn3.setTag(R.id.tag_first, _dingzhibtn);
                        holder1.btn3.setOnClickListener(this);


                        v.setTag(holder1);
                        break;
                    case 2:
                        holder2 = new ViewHolder2();
                        v = mInflater.inflate(R.layout.activity_xuexi_item2, parent, false);

                        holder2.title = (TextView) v.findViewById(R.id.titletext);
                        holder2.numtext = (TextView) v.findViewById(R.id.numtext);

                        v.setTag(holder2);
                        break;
                    case 3:
                        holder3 = new ViewHolder3();
                        v = mInflater.inflate(R.layout.activity_xuexi_item3, parent, false);
                        holder3.numstext1 = (TextView) v.findViewById(R.id.textView1);
                        holder3.numstext2 = (TextView) v.findViewById(R.id.textView2);

                        holder3.btn1 = (Button) v.findViewById(R.id.dotibtn);
                        // Type 3 codes are set at bind time below, because a recycled row can
                        // belong to either button pair.
                        holder3.btn1.setOnClickListener(this);

                        holder3.btn2 = (Button) v.findViewById(R.id.errortibtn);
                        holder3.btn2.setOnClickListener(this);

                        v.setTag(holder3);
                        break;
                    case 4:
                        holder4 = new ViewHolder4();
                        v = mInflater.inflate(R.layout.activity_xuexi_item4, parent, false);

                        v.setTag(holder4);
                        break;
                    case 5:
                        holder5 = new ViewHolder5();
                        v = mInflater.inflate(R.layout.activity_shuxuelogo_item, parent, false);
                        holder5.datetext = (TextView) v.findViewById(R.id.datetext);
                        holder5.weektext = (TextView) v.findViewById(R.id.weektext);
                        v.setTag(holder5);
                        break;
                }
            } else {
                switch (type) {
                    case 0:
                        holder0 = (holdernull) v.getTag();
                        break;
                    case 1:
                        holder1 = (ViewHolder1) v.getTag();
                        break;
                    case 2:
                        holder2 = (ViewHolder2) v.getTag();
                        break;
                    case 3:
                        holder3 = (ViewHolder3) v.getTag();
                        break;
                    case 4:
                        holder4 = (ViewHolder4) v.getTag();
                        break;
                    case 5:
                        holder5 = (ViewHolder5) v.getTag();
                        break;
                }
            }
            switch (type) {
                case 0:

                    break;
                case 1:

                    break;
                case 2:
                    holder2.title.setText(arraylist.get(position).str[1]);
                    // Shows the question count from str[4] and how many are already done from the
                    // saved offset.
                    holder2.numtext.setText(getString(R.string.string0)
                            + arraylist.get(position).str[4] + getString(R.string.string1) + "  已做" + arraylist.get(position).offset);
                    break;
                case 3:
                    holder3.btn1.setText(arraylist.get(position).str[0]);

                    holder3.numstext1.setText(arraylist.get(position).str[1]);
                    holder3.btn2.setText(arraylist.get(position).str[2]);
                    // The right-hand button is orange only when its label is the wrong-questions
                    // text, and white otherwise.
                    holder3.btn2.setTextColor(getResources().getColor(arraylist.get(position).str[2].equals(getString(R.string.myerror)) ? R.color.Orange : R.color.white));
                    holder3.numstext2.setText(arraylist.get(position).str[3]);
                    // Codes come from str[4] and str[5] as Strings; onClick parses them back to
                    // int.
                    holder3.btn1.setTag(R.id.tag_first, arraylist.get(position).str[4]);
                    holder3.btn2.setTag(R.id.tag_first, arraylist.get(position).str[5]);
                    break;
                case 4:
                    break;
                case 5:
                    holder5.datetext.setText(datetxt);
                    holder5.weektext.setText(weektxt);
                    break;

            }

            return v;
        }

        @Override
        public void onClick(View v) {
            // toString then parseInt handles both the Integer tags of type 1 rows and the String
            // tags of type 3 rows.
            int btntag = Integer.parseInt(v.getTag(R.id.tag_first).toString());
            if (btntag == _btnindex) {//专项练习
                Intent oi = new Intent(getActivity(), XuexiBase.class);
                oi.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                oi.putExtra("AC", AC);
                oi.putExtra("title", getString(R.string.zhuanxiang));
                startActivity(oi);
            } else if (btntag == _zhinengbtn) {//智能组卷
                // dotype selects the mode in Xuexinow: 6 for a paper, 4 for an auto-built set, 1
                // for wrong questions and 3 for a custom set.
                Intent oi = new Intent(getActivity(), Xuexinow.class);
                oi.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                oi.putExtra("dotype", 4);
                oi.putExtra("AC", AC);
                oi.putExtra("vid", "0");
                oi.putExtra("tiid", "");
                oi.putExtra("title", getString(R.string.zonghedo));
                startActivity(oi);
            } else if (btntag == _errortibtn) {//做错的题
                Intent oi = new Intent(getActivity(), Xuexinow.class);
                oi.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                oi.putExtra("dotype", 1);
                oi.putExtra("AC", AC);
                oi.putExtra("vid", "");
                oi.putExtra("tiid", "");
                // The wrong-question count is read from the local database at click time and used
                // only in the title.
                int errornum = geterrortinums(AC, StaticValue.getuserid());
                oi.putExtra("title", getString(R.string.myerror) + "," + getString(R.string.string0)
                        + errornum + getString(R.string.string1));
                startActivity(oi);
            } else if (btntag == _dingzhibtn) {//订制组套
                Intent oi = new Intent(getActivity(), Xuexinow.class);
                oi.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                oi.putExtra("dotype", 3);
                oi.putExtra("AC", AC);
                oi.putExtra("vid", "0");
                oi.putExtra("tiid", "");
                oi.putExtra("title", getString(R.string.defaultdo));
                startActivity(oi);
            } else if (btntag == _dotibtn) {//做过的题
                // Done questions open a separate list screen, which gets the user id instead of a
                // dotype.
                Intent oi = new Intent(getActivity(), Dotilist.class);
                oi.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                oi.putExtra("AC", AC);
                oi.putExtra("userid", StaticValue.getuserid());
                oi.putExtra("title", getString(R.string.mydoing));
                startActivity(oi);
            }
        }
    }


}
