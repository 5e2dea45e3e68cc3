/*
 * Lists the custom questions saved in the local dingzhi table for one user and one subject type,
 * and lets the user page through, open, select and delete them. onCreate fills the user spinner,
 * then tongjinums stores the total row count in numstext's tag, and gettilist appends one page of
 * rows to arraylist, which MyAdapter renders. gettilist reads that tag, so tongjinums must run
 * before it, and arraylist must be cleared before a fresh load. Changing either spinner, returning
 * from the add screen or clearing reruns that clear-count-load sequence. Deletions are confirmed
 * through globalClass.Messagebox and handled in onActivityResult, which removes rows from the
 * database and the list and adjusts the stored total in place.
 */
package com.example.SailingEducation.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.SailingEducation.DB;
import com.example.SailingEducation.R;
import com.example.SailingEducation.StaticValue;
import com.example.SailingEducation.globalClass;
import com.example.SailingEducation.xuexi.Xuexinow;

import java.util.ArrayList;

/* 我的-定制题目 */
public class Dingzhi extends Activity {

    /**
     * Request and action codes. _dingzhiadd is the request code for the add screen. _clearbtn,
     * _delbtn and _delselbtn are passed to Messagebox and come back as result codes. _delbtn,
     * _detailbtn and _checkbtn also go in each row widget's tag_first so that the adapter's single
     * onClick can tell the widgets apart.
     */
    final int _dingzhiadd = 1;
    final int _clearbtn=2;
    final int _detailbtn =3;
    final int _delbtn =4;
    final int _checkbtn =5;
    final int _delselbtn =6;

    private Spinner namelisttext;
    /**
     * Holds one entry per active user, in the same order as the user spinner's labels, so a
     * spinner position indexes straight into this list.
     */
    private ArrayList<Info> namelist = new ArrayList<Info>();
    /**
     * Holds the rows loaded so far for the current AC and USERID. gettilist only appends to it, so
     * every full reload clears it first.
     */
    private ArrayList<Info1> arraylist = new ArrayList<Info1>();

    private MyAdapter adapter;
    private TextView numstext, tishitext;
    private RelativeLayout commlayout;
    private View footview;
    private Button footbutton;

    /**
     * AC starts at shuxue with each instance, as the type spinner does. USERID and GRADEno are
     * static, so the chosen user and grade outlive this activity instance and are shared by every
     * instance in the process.
     */
    private String AC = "shuxue";
    private static String USERID = "";
    private static String GRADEno="";

    private DB database = new DB();

    /**
     * One user row, with every column kept as a String. id is later concatenated into SQL as the
     * userid filter, and grade is turned into GRADEno through globalClass.getgradeNO.
     */
    public class Info {
        public String id, name, grade, sex;
    }
    /**
     * One dingzhi row. id is the table's ID, used for deletes. tiid is passed to the detail
     * screen, doyet picks the title colour, and check holds the row's selection across view
     * recycling.
     */
    public class Info1 {
        int id,tiid, doyet;
        String title;
        boolean check;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dingzhi);

        // The adapter is attached before any data is loaded, so later loads only need
        // notifyDataSetChanged.
        ListView listview = (ListView)findViewById(R.id.listView1);
        adapter = new MyAdapter();
        listview.setAdapter(adapter);

        ImageButton returnbtn = (ImageButton)findViewById(R.id.returnbtn);
        returnbtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        Button dingzhiadd = (Button)findViewById(R.id.button1);
        dingzhiadd.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(Dingzhi.this, Dingzhinew.class);
                // REORDER_TO_FRONT brings an existing Dingzhinew instance forward instead of
                // stacking a new one. The current type, grade and user go along as extras.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                intent.putExtra("ac", AC);
                intent.putExtra("grade",GRADEno);
                intent.putExtra("userid", USERID);

                // The result comes back in onActivityResult under _dingzhiadd, and the list is
                // reloaded only if the child returned data.
                startActivityForResult(intent, _dingzhiadd);
            }
        });
        final Button selallbtn=(Button)findViewById(R.id.selallbtn);
        selallbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
               // Marks every loaded row as checked. Only rows already in arraylist are affected,
               // so pages not yet loaded stay unselected.
               for(int i=0;i<arraylist.size();i++){
                   if(arraylist.get(i).check) continue;
                   arraylist.get(i).check=true;
               }
                adapter.notifyDataSetChanged();
            }
        });
        final Button fanselbtn=(Button)findViewById(R.id.fanselbtn);
        fanselbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                for(int i=0;i<arraylist.size();i++){
                    // Unchecks every loaded row. The adapter refresh then pushes the state into
                    // the visible check boxes.
                    if(arraylist.get(i).check) arraylist.get(i).check=false;
                }
                adapter.notifyDataSetChanged();
            }
        });
        final Button delselbtn=(Button)findViewById(R.id.delselbtn);
        delselbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The answer returns through onActivityResult with result code _delselbtn, where
                // the checked rows are deleted.
                globalClass.Messagebox(Dingzhi.this, getString(R.string.MessageTitle),getString(R.string.delsel),
                        getString(R.string.delete), getString(R.string.button_cancel), 0, "", _delselbtn);
            }
        });
        // FOOTER
        LayoutInflater inflater = (LayoutInflater)this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer is inflated against the list for its layout params but not attached to it;
        // addFooterView attaches it.
        footview = inflater.inflate(R.layout.activity_newsfooter, listview, false);
        listview.addFooterView(footview);

        footbutton = (Button)footview.findViewById(R.id.button1);
        // The tag acts as a gate: "1" means no further page may be requested, "0" means one may.
        // gettilist sets it to "0" only when more rows remain.
        footbutton.setTag("1");
        footbutton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String status = v.getTag().toString();
                if (status.equals("1"))
                    return;
                // The gate closes before the load so that a second tap cannot request the same
                // page twice; gettilist reopens it if rows are still missing.
                v.setTag("1");

                int countnews = 300;

                // The next page starts at the number of rows already shown. For example, with 300
                // loaded out of 450, this asks for offset 300 with a limit of 300, which returns
                // the last 150 rows.
                int showcount = arraylist.size();
                gettilist(AC, USERID,showcount,countnews);
            }
        });

        Button clearbtn = (Button)findViewById(R.id.clearbtn);
        clearbtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // A positive answer comes back as result code _clearbtn, which deletes every row
                // for the current AC and USERID.
                globalClass.Messagebox(Dingzhi.this, getString(R.string.MessageTitle),getString(R.string.clearquite),
                        getString(R.string.yes), getString(R.string.no), 0, "", _clearbtn);
            }
        });

        namelisttext = (Spinner)findViewById(R.id.nametext);
        tishitext = (TextView) findViewById(R.id.tishitext);
        tishitext.setVisibility(View.GONE);

        final Spinner typetext = (Spinner)findViewById(R.id.typetext);
        typetext.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                       long arg3) {
                // Spinner positions 0 to 2 map to the three type codes, in the same order as the
                // type_all labels below.
                switch (arg2) {
                    case 0:
                        AC = "shuxue";
                        break;
                    case 1:
                        AC = "yiwen";
                        break;
                    case 2:
                        AC = "yingyi";
                        break;
                }
                // The first selection callback only sets the tag and returns, because onCreate
                // already loads the list itself. AC has still been updated by then. Every later
                // pick reloads the list from offset 0.
                if (typetext.getTag() == null) {
                    typetext.setTag(0);
                    return;
                }
                //获取指定类型的定制题目
                arraylist.clear();
                tongjinums(AC, USERID);
                gettilist(AC, USERID,0,300);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        String[] type_all =
                {getString(R.string.shuxue),getString(R.string.yiwen),getString(R.string.yingyi)};
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, type_all);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typetext.setAdapter(adapter1);

        namelisttext.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                       long arg3) {
                // USERID and GRADEno are updated before the first-callback check, so even the
                // initial selection made by getuserlist sets them. Only later picks also reload
                // the list.
                USERID = namelist.get(arg2).id;
                GRADEno=globalClass.getgradeNO(Dingzhi.this, namelist.get(arg2).grade);
                if (namelisttext.getTag() == null) {
                    namelisttext.setTag(0);
                    return;
                }
                //获取指定账号的定制题目
                arraylist.clear();
                tongjinums(AC, USERID);
                gettilist(AC, USERID,0,300);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        commlayout = (RelativeLayout)findViewById(R.id.commlayout);
        commlayout.setVisibility(View.GONE);
        numstext = (TextView)findViewById(R.id.numstext);

        //获取账号
        getuserlist();

        // USERID is set from StaticValue here so that the first count and load use the current
        // account, before any user-spinner callback has run.
        USERID= StaticValue.getuserid();
        // The count must run before gettilist, because gettilist parses numstext's tag, which is
        // set only by tongjinums.
        tongjinums(AC, USERID);
        gettilist(AC, USERID,0, 300);

    }
     //获取所有账号
    private void getuserlist(){
        namelist.clear();
        String strsql = "";

        String tablesql = "create table if not exists user(" +
            "ID integer primary key," +
            "name text," +
            "grade integer," +
                "sex text," +
                "loginflag integre," +
                "active integer," +
                "fen integer default[0])";
            strsql = "select ID,name,grade,sex from user" +
                    " where active=1" +
                    " order by grade,name";

        // The table definition is passed to db_select along with the query. Only users with
        // active=1 are listed, ordered by grade and then by name.
        Cursor cursor = database.db_select(tablesql, strsql);
        // On an empty result no adapter is set, so the user spinner stays empty and its listener
        // never fires.
        if (cursor.moveToFirst()) {
            String[] arr;
            arr = new String[cursor.getCount()];
            int i = 0, startcu = 0;
            Info info;
            String curid = StaticValue.getuserid();
            while (!cursor.isAfterLast()) {
                // The spinner label is the name followed by the grade in brackets, for example "Li
                // (3)". The matching Info goes into namelist at the same index.
                arr[i] = cursor.getString(cursor.getColumnIndex("name")) + " (" +
                        cursor.getString(cursor.getColumnIndex("grade")) +
                        ")";
                info = new Info();
                info.id = cursor.getString(cursor.getColumnIndex("ID"));
                info.name = cursor.getString(cursor.getColumnIndex("name"));
                // Remembers the index of the current account so the spinner can open on it. If
                // that id is not found, index 0 is selected.
                if (info.id.equals(curid)) {
                    startcu = i;
                }
                info.sex = cursor.getString(cursor.getColumnIndex("sex"));
                info.grade = cursor.getString(cursor.getColumnIndex("grade"));
                namelist.add(info);
                cursor.moveToNext();
                i++;
            }

            ArrayAdapter<String> adapteruser;
            adapteruser = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arr);
            adapteruser.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            namelisttext.setAdapter(adapteruser);
            namelisttext.setSelection(startcu);
        }
        cursor.close();
    }
    //读取指定类型定制题目数量
    private void tongjinums(String ac,String userid) {
        String strsql,condition;
        condition = "";
        // An empty userid drops the user filter, so the count then covers all users for that type.
        // A non-empty one is appended unquoted as a number.
        if (!userid.isEmpty())
            condition += " and userid=" + userid;
        strsql = "select count(id) as nums from dingzhi where ac='" + ac + "' " +
                condition;

        String tablesub;
        tablesub = "create table if not exists dingzhi(" +
            "ID integer primary key," +
            "vid integer," +
            "tiid integer," +
            "ac text," +
            "userid integer," +
            "doyet integer," +
            "title text)";
        long count = 0;
        Cursor cursor = database.db_select(tablesub, strsql);
        if (cursor.moveToFirst())
            count = cursor.getLong(cursor.getColumnIndex("nums"));
        cursor.close();

        // The common controls are shown only when at least one row exists, and the hint text only
        // when none exist.
        commlayout.setVisibility(count > 0 ? View.VISIBLE : View.GONE);

        // The total is kept as a String in the tag, where gettilist and the delete handlers read
        // it back with Integer.parseInt.
        numstext.setTag(String.valueOf(count));
        tishitext.setVisibility((count == 0 ? View.VISIBLE : View.GONE));
    }
    //获取指定数量，从start开始
    private void gettilist(String ac,String userid, int startnum, int count) {
        // The loaded type and user are written back to the fields, so later reloads and deletes
        // work on the same selection.
        AC = ac;
        USERID = userid;
        String strsql,condition;
        // ac is bound as a parameter, while the userid filter is concatenated as in tongjinums.
        // The limit takes the offset first and then the row count.
        strsql = "select * from dingzhi where ac=?";

        condition = "";
        if (!userid.isEmpty())
            condition += " and userid=" + userid;

        strsql = strsql +condition;

        // Newest rows come first, because rows are ordered by id descending. The paging offsets
        // rely on this order staying the same between pages.
        strsql = strsql + " order by id desc limit ?,?";

        String[] args = new String[3];
        args[0] = ac;
        args[1] = String.valueOf(startnum);
        args[2] = String.valueOf(count);
        String tablesub;
        tablesub = "create table if not exists dingzhi(" +
            "ID integer primary key," +
            "vid integer," +
            "tiid integer," +
            "ac text," +
            "userid integer," +
            "doyet integer," +
            "title text)";

        Cursor cursor = database.db_select(tablesub, strsql, args);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                Info1 item = new Info1();
                item.id = cursor.getInt(cursor.getColumnIndex("ID"));
                item.tiid=cursor.getInt(cursor.getColumnIndex("tiid"));
                item.title=cursor.getString(cursor.getColumnIndex("title"));
                item.doyet=cursor.getInt(cursor.getColumnIndex("doyet"));
                // Rows are appended after any already in the list, which is how footer paging adds
                // the next page.
                arraylist.add(item);
                cursor.moveToNext();
            }
        }
        cursor.close();

        // Shows the loaded count against the total, for example "300/450".
        numstext.setText(String.valueOf(arraylist.size()) +
                "/" + numstext.getTag().toString());
        // The footer stays visible while fewer rows are loaded than the stored total. Reopening
        // the button's gate at the same time allows exactly one more page request.
        footview.setVisibility(arraylist.size()<Integer.parseInt(numstext.getTag().toString())?View.VISIBLE:View.GONE);
        if(footview.getVisibility()==View.VISIBLE) footbutton.setTag("0");


        adapter.notifyDataSetChanged();
    }

    /**
     * Holder for the type-0 row layout, which getItemViewType selects for a null list entry.
     */
    public static class holdernull {
        public TextView text;
    }

    /**
     * Holder for a normal row. Its three clickable widgets share the adapter as their listener and
     * carry their action code in tag_first.
     */
    public static class ViewHolder1 {
        public TextView title;
        public Button delbtn,detailbtn;
        public CheckBox checkbox;
    }

    private class MyAdapter extends BaseAdapter implements OnClickListener{

        private LayoutInflater mInflater;

        public MyAdapter() {
            mInflater = (LayoutInflater)Dingzhi.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return arraylist.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the Info1 row; callers index arraylist
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final int type = getItemViewType(position);
            holdernull holder0 = null;
            ViewHolder1 holder1 = null;
            if (convertView == null) {
                switch (type) {
                    case 0:
                        holder0 = new holdernull();
                        convertView = mInflater.inflate(R.layout.activity_null, parent, false);
                        convertView.setTag(holder0);
                        break;
                    case 1:
                        holder1 = new ViewHolder1();

                        convertView = mInflater.inflate(R.layout.activity_dingzhi_item, parent, false);
                        holder1.title = (TextView)convertView.findViewById(R.id.titletext);

                        holder1.delbtn = (Button)convertView.findViewById(R.id.delbtn);
                        holder1.detailbtn = (Button)convertView.findViewById(R.id.detailbtn);
                        // tag_first holds the fixed action code, set once when the view is
                        // created. tag_second holds the position and is reset on every bind,
                        // because recycled views move between rows.
                        holder1.delbtn.setOnClickListener(this);
                        holder1.delbtn.setTag(R.id.tag_first, _delbtn);

                        holder1.detailbtn.setOnClickListener(this);
                        holder1.detailbtn.setTag(R.id.tag_first, _detailbtn);

                        holder1.checkbox=(CheckBox)convertView.findViewById(R.id.checkBox1);
                        holder1.checkbox.setOnClickListener(this);
                        holder1.checkbox.setTag(R.id.tag_first,_checkbtn);
                        convertView.setTag(holder1);

                        break;
                }
            } else {
                switch (type) {
                    case 0:
                        holder0 = (holdernull)convertView.getTag();
                        break;
                    case 1:
                        holder1 = (ViewHolder1)convertView.getTag();
                        break;
                }
            }
            switch (type) {
                case 0:
                    holder0.text.setText(arraylist.get(position).title);
                    break;
                case 1:
                    holder1.title.setText(arraylist.get(position).title);
                    // Rows with doyet equal to 1 use the F999 colour resource; all others are
                    // black.
                    holder1.title.setTextColor(arraylist.get(position).doyet==1?
                        getResources().getColor(R.color.F999):getResources().getColor(R.color.black));
                    holder1.delbtn.setTag(R.id.tag_second, position);
                    holder1.detailbtn.setTag(R.id.tag_second, position);
                    holder1.checkbox.setTag(R.id.tag_second,position);
                    // The box is driven from Info1.check, so a recycled view shows the state of
                    // the row it now holds, not of its previous row.
                    holder1.checkbox.setChecked(arraylist.get(position).check);

                    break;
            }

            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            // Entries added by gettilist are always new Info1 objects, so in practice they take
            // type 1.
            Object o = arraylist.get(position);
            if (o == null)
                return 0;
            else
                return 1;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types let the list recycle type-0 and type-1 rows separately.
            return 2;
        }

        @Override
        public void onClick(View v) {
            // Both tags are read back through toString and parseInt. The position is the one
            // stored at the row's last bind.
            int which = Integer.parseInt(v.getTag(R.id.tag_first).toString());
            final int position = Integer.parseInt(v.getTag(R.id.tag_second).toString());

            switch (which) {
                case _delbtn:
                    globalClass.Messagebox(Dingzhi.this, getString(R.string.MessageTitle),
                            getString(R.string.deletetishi),
                            getString(R.string.delete), getString(R.string.button_cancel), 0,
                            String.valueOf(position), _delbtn);
                    break;
                case _detailbtn:
                    Intent intent = new Intent();
                    intent.setClass(Dingzhi.this, Xuexinow.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                    // The detail screen gets the question's tiid and the current AC, with vid
                    // fixed to "0".
                    intent.putExtra("dotype", 5);
                    intent.putExtra("AC", AC);
                    intent.putExtra("vid", "0");
                    intent.putExtra("tiid", String.valueOf(arraylist.get(position).tiid));
                    intent.putExtra("title", getString(R.string.tidetail));
                    intent.putExtra("position", position);

                    startActivity(intent);
                    break;
                case _checkbtn:
                    // Only the model is updated here. The CheckBox has already toggled itself, so
                    // no adapter refresh is needed.
                    arraylist.get(position).check=((CheckBox)v).isChecked();
                    break;
            }
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Apart from _dingzhiadd, requests come from Messagebox, and the chosen action is read
            // from resultCode instead.
            switch (requestCode) {
                // The list is reloaded only when the child returned an Intent.
                case _dingzhiadd:
                    if (data != null){
                        //添加了定制题目，进行展示
                        arraylist.clear();
                        tongjinums(AC, USERID);
                        gettilist(AC, USERID, 0, 300);
                    }
                    break;
                default:
                    String sql="";
                    switch (resultCode){
                        case _clearbtn://清空
                            // Messagebox answers with the request code it was opened under, so
                            // _clearbtn, _delbtn and _delselbtn come back here as result codes.
                            sql="delete from dingzhi where ac=? and userid=?";
                            String[] arr=new String[2];
                            arr[0]=AC;
                            arr[1] = USERID;
                            String table_sub="create table if not exists dingzhi(" +
                                "ID integer primary key," +
                                "vid integer," +
                                "tiid integer," +
                                "ac text," +
                                "userid integer," +
                                "doyet integer," +
                                "title text)";
                            // This removes every row for the current AC and USERID. On success,
                            // the count, hint and list are reloaded as after adding.
                            if (database.db_cmd(table_sub,sql, arr)) {
                                arraylist.clear();
                                tongjinums(AC, USERID);
                                gettilist(AC, USERID, 0, 300);
                            }
                            break;
                        case _delbtn://删除指定
                            // pos is the list position captured when the dialog opened. The row is
                            // deleted by its database ID, then removed from the list at that
                            // position.
                            int pos=Integer.valueOf(data.getStringExtra("resultvalue"));
                            table_sub="create table if not exists dingzhi(" +
                                    "ID integer primary key," +
                                    "vid integer," +
                                    "tiid integer," +
                                    "ac text," +
                                    "userid integer," +
                                    "doyet integer," +
                                    "title text)";
                            if(database.db_cmd(table_sub,"delete from dingzhi where id=" + arraylist.get(pos).id)) {
                                arraylist.remove(pos);
                                adapter.notifyDataSetChanged();
                                // The total is decremented in place rather than counted again. For
                                // example, with a tag of 10 and 10 rows shown, one delete gives
                                // "9/9".
                                int count= Integer.parseInt(numstext.getTag().toString());
                                numstext.setTag(String.valueOf(count-1));
                                numstext.setText(String.valueOf(arraylist.size()) +
                                        "/" + numstext.getTag().toString());
                                // When the last row goes, the total reaches 0, so the common
                                // controls hide and the hint appears.
                                commlayout.setVisibility(count-1 > 0 ? View.VISIBLE : View.GONE);
                                tishitext.setVisibility(count-1 == 0 ? View.VISIBLE : View.GONE);
                            }
                            break;
                        case _delselbtn:
                            int sum=0;
                            // Walking from the end means removing item i leaves the indices still
                            // to visit unchanged. A forward loop would skip the row after each
                            // removal.
                            for(int i=arraylist.size()-1;i>=0;i--){
                                if(arraylist.get(i).check){
                                    table_sub="create table if not exists dingzhi(" +
                                            "ID integer primary key," +
                                            "vid integer," +
                                            "tiid integer," +
                                            "ac text," +
                                            "userid integer," +
                                            "doyet integer," +
                                            "title text)";
                                    // Each row is deleted on its own, and it is dropped from the
                                    // list only if its delete succeeded. sum counts those
                                    // successes for the total adjustment.
                                    if (database.db_cmd(table_sub,"delete from dingzhi where id=" + arraylist.get(i).id)) {
                                        arraylist.remove(i);
                                        sum++;
                                    }
                                }
                            }
                            if (sum > 0) {
                                adapter.notifyDataSetChanged();
                                // For example, a total of 12 with 3 rows deleted leaves a tag of
                                // 9, and the text becomes the new list size over 9.
                                int count= Integer.parseInt(numstext.getTag().toString());
                                numstext.setTag(String.valueOf(count-sum));
                                numstext.setText(String.valueOf(arraylist.size()) +
                                        "/" + numstext.getTag().toString());
                                commlayout.setVisibility(count-sum > 0 ? View.VISIBLE : View.GONE);
                                tishitext.setVisibility(count-sum == 0 ? View.VISIBLE : View.GONE);
                            }
                            break;
                    }
                    break;
            }
        } catch (Exception ex) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The database helper is closed once and then set to null, so a repeated call skips it.
        if (database != null) {
            database.close();
            database = null;
        }

        System.gc();
    }

}
