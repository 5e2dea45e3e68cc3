/*
 * Shows the questions a student has already answered (rows of the zuoguoti table) for one subject,
 * with paging, filters, per-row actions and summary counts. onCreate reads the intent extras and
 * picks one of two modes: preview when the "userid" extra is empty, where the user and subject
 * spinners, delete and clear are active; and student mode, with one fixed user and only the
 * error-redo features. Each reload first calls tongji, which refreshes nums and errornums, and
 * then gettilist, which fills arraylist and uses nums to decide whether "load more" is offered.
 * onActivityResult handles the results of the paper picker, redo screens and confirmation dialogs,
 * and MyAdapter turns arraylist into rows whose buttons route back through its onClick.
 */
package com.example.SailingEducation.xuexi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.SailingEducation.DB;
import com.example.SailingEducation.R;
import com.example.SailingEducation.StaticValue;
import com.example.SailingEducation.globalClass;

import java.math.BigDecimal;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class Dotilist extends Activity {
    /**
     * True when the activity was opened with an empty "userid" extra. It enables the subject and
     * user spinners and the per-row delete buttons, lets the clear button appear, and makes the
     * row buttons open a read-only question view instead of a redo.
     */
    private boolean previw=false;//是否属于预览
    private ArrayList<Info> arraylist=new ArrayList<Info>();//用于listview显示的列表
    private ArrayList<userinfo> namelist=new ArrayList<userinfo>();//用于考生列表
    private MyAdapter adapter;//listview适配器
    private Button footbutton,doerrorbtn,clearbtn;//底部加载更多按钮，去只做错题按钮
    /**
     * Holds the extra SQL filter of the current list, such as "and laststate=1". An empty string
     * means no filter. Load-more and reloads triggered by a user, subject or paper change pass
     * this value back into gettilist.
     */
    private String Where = "";//用于存储做过题的语句查询
    private String AC;//学科
    /**
     * Paper ID used to narrow queries. The empty string means all papers; otherwise it is appended
     * unquoted as " and vid=" plus this value.
     */
    private String VID="";//试卷ID
    /**
     * Total answered rows for the current subject, user and paper, set by tongji. gettilist uses
     * it as the paging limit when no filter is stored.
     */
    private int nums=0;//做过的题目数量
    /**
     * Count of rows whose last attempt was wrong (laststate=1), set by tongji. It controls the
     * visibility and the title of doerrorbtn.
     */
    private int errornums=0;//做过的题目中，最近一次做错的数量
    private String userid="";//考生id
    private TextView tishitext,tongjitext,sortnametext;//提示，统计，分类显示
    private Spinner usertext;//考生选择列表
    private Spinner actext;
    //成员变量
    DB database=new DB();    //连接数据库
    /**
     * These constants serve both as startActivityForResult request codes and as action tags stored
     * on row buttons under R.id.tag_first, so each value must stay distinct from the others in the
     * same role.
     */
    final int _getdotisort=1;
    final int _doerrortionly=2;
    final int _doerrortiall=3;
    /**
     * Shares the value 3 with _doerrortiall. The result of the "redo all errors" screen is
     * therefore handled by the _dotiagair case in onActivityResult, and a row's redo button tagged
     * with it takes the same path in onClick as _detailbtn.
     */
    final int _dotiagair=3;
    final int _detailbtn=4;
    final int _dodetailbtn=6;
    final int _delbtn=7;
    final int _clearbtn=8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dotilist);
        ListView listview=(ListView)findViewById(R.id.listView1);
        // The adapter must exist before any gettilist call, because gettilist ends with
        // adapter.notifyDataSetChanged().
        listview.setAdapter(adapter=new MyAdapter());
        ImageButton returnbtn=(ImageButton)findViewById(R.id.returnbtn);
        returnbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        doerrorbtn=(Button)findViewById(R.id.doerrorbtn);
        doerrorbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //做错题
                Intent intent=new Intent(Dotilist.this,Xuexinow.class);
                // Reuses an existing Xuexinow instance in the task, bringing it to the front
                // instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("dotype", 1);
                intent.putExtra("AC", AC);
                intent.putExtra("vid", VID);
                intent.putExtra("tiid", "");
                // The title embeds errornums as computed by the most recent tongji call, so it is
                // only current if tongji ran after the last change.
                intent.putExtra("title", getString(R.string.myerror)+","+getString(R.string.string0)+errornums+getString(R.string.string1));
                // Returns under request code 3, which is handled in the _dotiagair case and
                // reloads the first 300 rows with the stored filter.
                startActivityForResult(intent,_doerrortiall);//开始学习
            }
        });
        clearbtn=(Button)findViewById(R.id.clearbtn);
        clearbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点删除的时候，要提示是确定
                globalClass.Messagebox(Dotilist.this, getString(R.string.MessageTitle),getString(R.string.clearzuoti),getString(R.string.yes), getString(R.string.button_cancel), 0, "", _clearbtn);
            }
        });
        ImageButton dotisortbtn=(ImageButton)findViewById(R.id.dotisortbtn);
        dotisortbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入考试分类列表
                Intent intent=new Intent(Dotilist.this,Dotisort.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("AC", AC);
                intent.putExtra("userid", userid);
                // Dotisort's result comes back with the chosen paper ID as the resultCode and the
                // paper name in the "resultvalue" extra. See the _getdotisort case.
                startActivityForResult(intent, _getdotisort);
            }
        });
        sortnametext=(TextView)findViewById(R.id.sortnametext);
        tongjitext=(TextView)findViewById(R.id.tongjitext);//统计显示
        TextView navigationTitle=(TextView)findViewById(R.id.navigationTitle);
        tishitext=(TextView)findViewById(R.id.tishitext);//提示信息

        //缺省页面尾，加载更多
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing the ListView as parent with attachToRoot false lets the footer take its layout
        // params without being added twice, since addFooterView attaches it.
        View footlayout=inflater.inflate(R.layout.activity_newsfooter,listview,false);
        listview.addFooterView(footlayout);
        footbutton=(Button)footlayout.findViewById(R.id.button1);
        footbutton.setVisibility(View.GONE);//初始状态不显示
        // Tag "1" means no further page may be requested, either because a load is in progress or
        // because everything is shown. Tag "0" means a click may fetch the next page. It starts at
        // "1" so the footer is inert until gettilist finds more rows.
        footbutton.setTag("1");//是否正在获取数据
        //listview底部点击事件
        footbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the tag to "1" before loading blocks repeated clicks. gettilist sets it
                // back to "0" only if rows remain beyond the new list size.
                if (!v.getTag().toString().equals( "1")) {
                    ((Button) v).setText(getString(R.string.loading));
                    v.setTag("1");
                    //加载后面的100道题
                    gettilist(AC, userid, Where, -1, arraylist.size(), 100, VID);
                }
            }
        });
        final Spinner titypetext=(Spinner)findViewById(R.id.titypetext);//类型选择
        titypetext.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Setting the adapter at startup produces one automatic selection event. The null
                // tag marks that first call, which is consumed so onCreate's own initial load is
                // not repeated.
                if(titypetext.getTag()==null)
                {
                    //页面加载的时候，会触发一次选择
                    titypetext.setTag(0);
                    return;
                }
                // Every filter change starts a fresh list, so offset 0 and up to 300 rows. The
                // passed filter becomes the stored Where, because position is -1.
                arraylist.clear();
                switch(position)
                {
                    case 0://全部
                        gettilist(AC,userid,"",-1,0,300,VID);
                        break;
                    case 1://仅错题
                        // laststate=1 selects rows whose last attempt was wrong. Case 2 selects
                        // rows never answered wrong, and case 3 selects rows answered wrong at
                        // least once, whatever the last result.
                        gettilist(AC,userid,"and laststate=1",-1,0,300,VID);
                        break;
                    case 2://没错过的题
                        gettilist(AC,userid,"and laststate=0 and errornum=0",-1,0,300,VID);
                        break;
                    case 3://做错过的题
                        gettilist(AC,userid,"and errornum>0",-1,0,300,VID);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // The order of these labels must match the case numbers in the listener above, because the
        // listener maps spinner positions, not labels, to filters.
        String[] titypeItem=new String[] {"全部", "仅错题", "没错过的题", "做错过的题"};
        ArrayAdapter<String>titypeAdapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,titypeItem);
        titypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        titypetext.setAdapter(titypeAdapter);
        titypetext.setSelection(0);
        //考生选择
        usertext=(Spinner)findViewById( R.id.spinner1);
        usertext.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView)view).setGravity(Gravity.CENTER_HORIZONTAL);//设置下居中显示
                //记录选中的考生
                userid=namelist.get(position).id;
                if(usertext.getTag()==null)
                {
                    //页面加载的时候，会触发一次选择
                    usertext.setTag(0);
                    return;
                }

                arraylist.clear();
                // tongji must run before gettilist, because gettilist caps paging at nums when no
                // filter is stored.
                tongji(AC,userid,VID);//获取统计
                gettilist(AC, userid, Where, -1, arraylist.size(), 100, VID);
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        //学科选择
        actext=(Spinner)findViewById(R.id.typetext);//类型
        actext.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //根据选择设置学科
                switch(position)
                {
                    case 0:
                        // Positions map to subject codes in the order of spinBasicItems below, so
                        // both lists must change together. A position outside 0 to 2 leaves AC
                        // unchanged.
                        AC="shuxue";
                        break;
                    case 1:
                        AC="yiwen";
                        break;
                    case 2:
                        AC="yingyi";
                        break;
                }
                if(actext.getTag()==null)
                {
                    //页面加载的时候，会触发一次选择
                    actext.setTag(0);
                    return;
                }
                arraylist.clear();
                tongji(AC,userid,VID);//获取统计
                gettilist(AC, userid, Where, -1, arraylist.size(), 100, VID);
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        //获取传递的参数
        Bundle bundle = this.getIntent().getExtras();
        // With no extras, AC stays null and nothing is loaded.
        if (bundle != null) {
            navigationTitle.setText("");//清空标题
            AC= bundle.getString("AC");
            userid= bundle.getString("userid");
            // An empty "userid" extra selects preview mode. A non-empty one is only a flag here,
            // because student mode takes the user from StaticValue instead.
            if(userid.isEmpty())
            {
                previw=true;//是预览
                //预览状态下，三科都显示
                String[] spinBasicItems=new String[] {getString(R.string.shuxue), getString(R.string.yiwen), getString(R.string.yingyi)};
                ArrayAdapter<String>basicAdapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,spinBasicItems);
                basicAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                actext.setAdapter(basicAdapter);
                // Example: AC "yingyi" selects index 2. Any code other than "yiwen" or "yingyi"
                // falls back to index 0, "shuxue".
                actext.setSelection(AC.equals("yiwen")?1:AC.equals("yingyi")?2:0);
                doerrorbtn.setVisibility(View.GONE);//无需做错题
                //获取考生列表
                getuserlist();
                //有了考生列表，要获取userid
                if(namelist.size()>0)
                {
                    // When active users exist, the initial list belongs to the StaticValue user.
                    // getuserlist has already selected that user in the spinner if it is among the
                    // active users.
                    userid=StaticValue.getuserid();
                }
                // An empty paper ID is passed here, and VID is still "" at this point, so the
                // first load covers all papers.
                tongji(AC,userid,"");//获取统计
                gettilist(AC, userid, "", -1, 0, 300, VID);//获取300道题
            }
            else
            {
                //学生修改错题
                userinfo user=new userinfo();
                // Student mode builds a one-entry user list so the spinner listener's
                // namelist.get(0) lookup has a match.
                user.id=StaticValue.getuserid();
                user.name=StaticValue.getusername();
                namelist.add(user);
                String[] spinnerItem=new String[] {StaticValue.getusername()};
                ArrayAdapter<String>aspinnerItem=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,spinnerItem);
                aspinnerItem.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                usertext.setAdapter(aspinnerItem);
                // This selection only triggers the skipped first callback, which sets userid to
                // the same StaticValue ID.
                usertext.setSelection(0);
                actext.setVisibility(View.GONE);//单独科目，无需选择科目
                clearbtn.setVisibility(View.GONE);//无清空做题按钮
                tongji(AC,userid,"");//获取统计
                gettilist(AC, userid, "", -1, 0, 300, VID);//获取300道题
                // Uses errornums just set by the tongji call above, so the redo-errors button
                // appears only when some last attempt was wrong.
                doerrorbtn.setVisibility(errornums>0?View.VISIBLE:View.GONE);//隐藏按钮
            }
        }
    }

    //获取做过得题列表
    private void gettilist(String ac,String uid,String where,int position,int from,int len,String vid)
    {
        // Loads up to len rows starting at offset from, newest first. When position is -1 it
        // appends them and stores where as the list filter. Otherwise it overwrites
        // arraylist[position] with the returned row. Afterwards it refreshes the empty hint, the
        // footer paging state and the clear button, then notifies the adapter.
        Cursor cursor;
        Info info;
        //分页获取做过的题
        String sql,Vid="";
        // The filter is stored so that later reloads (load more, user or subject change, paper
        // change) keep using it. A one-row refresh (position != -1) is not stored.
        if(position==-1) Where=where;//暂存
        // The paper ID and the filter are concatenated into the SQL text. Only subject, user,
        // offset and count are bound parameters.
        if(!vid.equals(""))
            Vid=" and vid="+vid;
        // SQLite reads "limit ?,?" as offset, count.
        sql="select * from zuoguoti where ac=? and userid=? "+Vid+" "+where+" order by id desc limit ?,?";
        String[] param = {ac,uid,String.valueOf(from),String.valueOf(len)};
        //确保创建考试表
        String sql_1="create table if not exists zuoguoti(ID integer primary key,tiid integer,title text,dodate text,errornum integer,oknum integer,laststate integer,ac text,userid integer,answer text,answertype integer,vid String)";
        // db_select receives the create-table statement together with the query, so the list also
        // works when the table has never been written.
        cursor = database.db_select(sql_1,sql,param);
        if(cursor!=null)
        {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            while (!cursor.isAfterLast()) {
                info=new Info();
                info.id=cursor.getInt(cursor.getColumnIndex("ID"));
                info.tiid=cursor.getInt(cursor.getColumnIndex("tiid"));
                info.title=cursor.getString(cursor.getColumnIndex("title"));
                info.answer=cursor.getString(cursor.getColumnIndex("answer"));
                int answertype=cursor.getInt(cursor.getColumnIndex("answertype"));
                // answertype values 1 and 2 map to their own labels, and any other value gets the
                // anwsertype1 label.
                if(answertype==1)
                    info.answertype=getString(R.string.anwsertype2);
                else if(answertype==2)
                    info.answertype=getString(R.string.anwsertype3);
                else
                    info.answertype=getString(R.string.anwsertype1);
                info.oknum=cursor.getInt(cursor.getColumnIndex("oknum"));
                info.errornum=cursor.getInt(cursor.getColumnIndex("errornum"));
                info.laststate=cursor.getInt(cursor.getColumnIndex("laststate"));
                // dodate is read as epoch milliseconds, formatted as "yyyy-MM-dd HH:mm", then
                // handed to globalClass.dateformatShow for display.
                info.dodate=simpleDateFormat.format(new Date(cursor.getLong(cursor.getColumnIndex("dodate"))));
                info.dodate= globalClass.dateformatShow(this,info.dodate);//时间友好显示
                // In a single-row refresh, a query that returns no row leaves arraylist[position]
                // unchanged.
                if(position!=-1)
                    arraylist.set(position,info);
                else
                    arraylist.add(info);
                cursor.moveToNext();
            }
            cursor.close();
        }

        // The hint shows only when the list ends up empty.
        tishitext.setVisibility(arraylist.size()==0?View.VISIBLE:View.GONE);//空提示
        // With a filter, the hint distinguishes "nothing matches although questions were answered"
        // (nums>0) from "nothing answered yet". Without a filter, the text keeps whatever it held
        // before.
        if(!where.isEmpty())
        {
            //没有做错的题
            tishitext.setText(nums>0 ? getString(R.string.noerrorti) : getString(R.string.notdoti));
        }

        // Unfiltered paging is bounded by the total count. Filtered paging is bounded by the count
        // of rows the list's stored filter matches.
        int limitnum=nums;//可加载的总数
        // This count uses the stored Where, not the where argument. A single-row refresh therefore
        // still measures the list's own filter, not its " and id=" lookup.
        if(!Where.isEmpty())
        {
            cursor = database.db_select(sql_1,"select count(id) as nums from zuoguoti where ac=? and userid=? "+Vid+" "+Where,new String[]{ac,uid});
            if(cursor!=null)
            {
                if(cursor.moveToFirst())
                    limitnum=cursor.getInt(cursor.getColumnIndex("nums"));
                cursor.close();
            }
        }
        // Example: with nums 450 and no filter, the first load shows 300 of 450, so "load more" is
        // armed. Two clicks bring the list to 400 and then 450, at which point it shows "no more"
        // and the tag stays "1".
        if(arraylist.size()<limitnum)
        {
            footbutton.setText(getString(R.string.loadmore));//加载更多
            footbutton.setTag("0");//是否正在获取数据
        }
        else
            footbutton.setText(getString(R.string.nomore));
        // The footer is hidden for an empty list, so it never shows beside the empty hint.
        footbutton.setVisibility(arraylist.size()==0?View.GONE:View.VISIBLE);
        if(previw)
            clearbtn.setVisibility(arraylist.size()>5?View.VISIBLE:View.GONE);
        //刷新列表
        adapter.notifyDataSetChanged();
    }
    //获取各种统计信息
    private void tongji(String ac,String uid,String vid)
    {
        // Runs three counts over zuoguoti for subject, user and optional paper: all rows (nums),
        // rows whose last attempt was right (oknum, local), and rows whose last attempt was wrong
        // (errornums). It then shows them with the correct rate, or hides the line when nums is 0.
        Cursor cursor;

        // The paper ID is appended as raw SQL, and an empty ID counts across all papers.
        String sql_1="select count(id) as nums from zuoguoti where ac=? and userid=?"+(vid.equals("")?"":" and vid="+vid);
        String[] param_1 = {ac,uid};
        String sql;
        //确保创建考试表
        String sql_2="create table if not exists zuoguoti(ID integer primary key,tiid integer,title text,dodate text,errornum integer,oknum integer,laststate integer,ac text,userid integer,answer text,answertype integer,vid String)";
        cursor = database.db_select(sql_2,sql_1,param_1);
        if(cursor!=null)
        {
            if(cursor.moveToFirst())
                nums=cursor.getInt(cursor.getColumnIndex("nums"));
            cursor.close();
        }
        //对的数量
        int oknum=0;
        // laststate=0 marks a row whose last attempt was correct.
        sql="select count(id) as nums from zuoguoti where ac=? and userid=? and laststate=0"+(vid.equals("")?"":" and vid="+vid);
        cursor = database.db_select(sql_2,sql, param_1);
        if(cursor!=null)
        {
            if(cursor.moveToFirst())
                oknum=cursor.getInt(cursor.getColumnIndex("nums"));
            cursor.close();
        }
        //错的数量
        sql="select count(id) as nums from zuoguoti where ac=? and userid=? and laststate=1"+(vid.equals("")?"":" and vid="+vid);
        // Stores into the field errornums, which onCreate and onActivityResult read right after
        // this call to show or hide doerrorbtn.
        cursor = database.db_select(sql_2,sql, param_1);
        if(cursor!=null)
        {
            if(cursor.moveToFirst())
                errornums=cursor.getInt(cursor.getColumnIndex("nums"));
            cursor.close();
        }
        //统计
        if(nums>0)
        {
            //放大100倍计算百分比
            BigDecimal bd0=new BigDecimal(Double.toString(oknum*100));
            BigDecimal bd1=new BigDecimal(Double.toString(nums));
            //显示总数、对的数量、错的数量和正确率
            tongjitext.setText(getString(R.string.string0)+nums+getString(R.string.string1)+" 对"+oknum+" 错"+errornums+" 正确率"+bd0.divide(bd1,2,BigDecimal.ROUND_HALF_UP).doubleValue()+"%" );
            tongjitext.setVisibility(View.VISIBLE);
        }
        else
        {
            //没有统计信息,无需显示
            tongjitext.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any exception thrown while handling a result is caught and ignored, so no
        // result-handling error reaches the activity.
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Results without an Intent are ignored entirely, including dialog results, so every
            // handled result must carry data.
            if (data==null) {return;}
            //获取试卷返回的值，判断
            switch (requestCode) {
                case _getdotisort:
                    //选择试卷分类
                    String sortname=data.getStringExtra("resultvalue").toString();
                    sortnametext.setText(sortname);
                    // The paper ID arrives as the resultCode. 0 means all papers and becomes the
                    // empty VID used everywhere else.
                    VID=String.valueOf(resultCode);//赋值给VID
                    if(VID.equals("0"))
                        VID="";//0时表示全部
                    arraylist.clear();//清空数据
                    tongji(AC,userid,VID);
                    // The subject spinner is hidden only in student mode, so only there does the
                    // redo-errors button follow the new paper's error count.
                    if(actext.getVisibility()!=View.VISIBLE)
                        doerrorbtn.setVisibility(errornums>0?View.VISIBLE:View.GONE);
                    gettilist(AC, userid, Where, -1, arraylist.size(), 100, VID);
                    break;
                case _doerrortionly:
                    //再做单题后，刷新该题
                    if(resultCode==0)
                        return;//还呆在原地
                    tongji(AC,userid,VID);
                    // Example: resultCode 3 re-reads the row with arraylist[2]'s id and writes it
                    // back into index 2. The one-row " and id=" filter is not stored, because
                    // position is not -1.
                    gettilist(AC,userid," and id="+arraylist.get(resultCode-1).id,resultCode-1,0,1,VID);//获取1道题
                    break;
                // Reached both by the redo-all-errors screen (_doerrortiall) and by request code 3
                // in general, because the two constants share that value.
                case _dotiagair:
                    //做错题后刷新
                    if(resultCode==0)
                        return;
                    //做了修改
                    arraylist.clear();
                    tongji(AC,userid,VID);
                    // The whole list is rebuilt from offset 0 with the stored filter, because
                    // answering several errors can change many rows and their filter membership.
                    gettilist(AC, userid, Where, -1, 0, 300, VID);
                    break;
                default:
                    // Confirmation dialogs land here, and their choice is told apart by
                    // resultCode, not requestCode.
                    if(resultCode==_delbtn)
                    {
                        //删除错题
                        int delpos=Integer.valueOf(data.getStringExtra("resultvalue"));
                        String sql="delete from zuoguoti where id="+arraylist.get(delpos).id;
                        // The per-attempt rows in zuoguotidetail are deleted only if removing the
                        // summary row succeeded. They are matched by question ID and user, not by
                        // the summary row ID.
                        if(database.db_cmd("create table if not exists zuoguoti(ID integer primary key,tiid integer,title text,dodate text,errornum integer,oknum integer,laststate integer,ac text,userid integer,answer text,answertype integer,vid String)",sql))
                        {
                            //删除该题的答题详情
                            Object[] param = {arraylist.get(delpos).tiid,userid};
                            sql="delete from zuoguotidetail where tiid=? and userid=?";
                            database.db_cmd("create table if not exists zuoguotidetail(ID integer primary key,tiid integer,dodate text,answer text,state integer,userid integer,ac text)",sql, param);
                            // Only the list and adapter change here. nums and the statistics line
                            // are not recomputed.
                            arraylist.remove(delpos);//移除
                            adapter.notifyDataSetChanged();//刷新列表

                        }
                    }
                    if(resultCode==_clearbtn)
                    {
                        //做过的题全部清空
                        String sql="";
                        Object[] param = {AC,userid};
                        // Clearing deletes every answered row of this subject and user, whatever
                        // paper VID is selected.
                        sql="delete from zuoguoti where ac=? and userid=?";
                        if(database.db_cmd("create table if not exists zuoguoti(ID integer primary key,tiid integer,title text,dodate text,errornum integer,oknum integer,laststate integer,ac text,userid integer,answer text,answertype integer,vid String)",sql,param))
                        {
                            //删除答题详情
                            sql="delete from zuoguotidetail where ac=? and userid=?";
                            database.db_cmd("create table if not exists zuoguotidetail(ID integer primary key,tiid integer,dodate text,answer text,state integer,userid integer,ac text)",sql, param);
                            arraylist.clear();//移除
                            adapter.notifyDataSetChanged();//刷新列表
                        }
                        //清空后隐藏按钮
                        clearbtn.setVisibility(View.INVISIBLE);
                        footbutton.setVisibility(View.GONE);
                    }
                    break;
            }
        } catch (Exception e) {
        }
    }
    //列表信息主体
    private class MyAdapter extends BaseAdapter implements View.OnClickListener {

        /**
         * Binds arraylist to rows of three kinds and handles the row buttons through one click
         * listener. Each button carries its action code under R.id.tag_first and its row position
         * under R.id.tag_second.
         */
        private LayoutInflater mInflater;

        public MyAdapter() {
            mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() {
            return arraylist.size();
        }
        @Override
        public Object getItem(int position) {
            // getItem and getItemId return the position itself. Row data is always read from
            // arraylist by index.
            return position;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Must match the range returned by getItemViewType (0, 1, 2), so ListView only
            // recycles a view into a row of the same kind.
            return 3;
        }
        /**
         * Type 0 is a null entry, type 1 is a row whose last attempt was correct, and type 2
         * covers every other laststate value.
         */
        @Override
        public int getItemViewType(int position) {
            // 空项目
            if (arraylist.get(position) == null) return 0;
            else return arraylist.get(position).laststate==0?1:2;

        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views keep the holder, listeners and action tags set at inflation. Only the
            // position tags and texts are rebound on every call.
            int itemtype=getItemViewType(position);
            ViewHolder1 holder1 = null;
            ViewHolder2 holder2=null;
            holdernull holdernull=null;
            if(convertView==null)
            {
                switch(itemtype)
                {
                    case 0:
                        holdernull=new holdernull();
                        convertView=mInflater.inflate(R.layout.activity_null,parent,false);
                        convertView.setTag(holdernull);
                        break;
                    case 1:
                        holder1=new ViewHolder1();
                        convertView=mInflater.inflate(R.layout.activity_dotilist_item,parent,false);
                        holder1.title=(TextView)convertView.findViewById(R.id.titletext);
                        holder1.text=(TextView)convertView.findViewById(R.id.textView2);
                        holder1.errornumtext=(TextView)convertView.findViewById(R.id.errornumtext);
                        holder1.answertypetext=(TextView)convertView.findViewById(R.id.answertypetext);
                        holder1.answertext=(TextView)convertView.findViewById(R.id.answertext);
                        holder1.detailbtn=(Button)convertView.findViewById(R.id.detailbtn);
                        holder1.dodetailbtn=(Button)convertView.findViewById(R.id.dodetailbtn);
                        // Action tags are fixed per view and set once. The position tag is
                        // rewritten on each bind, because a recycled row can move to another
                        // position.
                        holder1.detailbtn.setOnClickListener(this);
                        holder1.detailbtn.setTag(R.id.tag_first, _detailbtn);//仅查看
                        holder1.dodetailbtn.setOnClickListener(this);
                        holder1.dodetailbtn.setTag(R.id.tag_first, _dodetailbtn);//查答题详情
                        holder1.delbtn=(Button)convertView.findViewById(R.id.delbtn);
                        // In preview the detail button is relabeled to view the question, and
                        // delete is wired. Otherwise delete is hidden, so its tag_second is set
                        // but never read.
                        if(previw)
                        {
                            holder1.detailbtn.setText(getString(R.string.tidetail));//查看题目
                            holder1.delbtn.setOnClickListener(this);
                            holder1.delbtn.setTag(R.id.tag_first, _delbtn);//删除按钮
                        }
                        else
                            holder1.delbtn.setVisibility(View.GONE);
                        convertView.setTag(holder1);
                        break;
                    case 2:
                        holder2=new ViewHolder2();
                        convertView=mInflater.inflate(R.layout.activity_error_item,parent,false);
                        holder2.title=(TextView)convertView.findViewById(R.id.titletext);
                        holder2.text=(TextView)convertView.findViewById(R.id.textView2);
                        holder2.errornumtext=(TextView)convertView.findViewById(R.id.errornumtext);
                        holder2.answertypetext=(TextView)convertView.findViewById(R.id.answertypetext);
                        holder2.answertext=(TextView)convertView.findViewById(R.id.answertext);
                        holder2.dothiserrorbtn=(Button)convertView.findViewById(R.id.dothiserrorbtn);
                        holder2.dodetailbtn=(Button)convertView.findViewById(R.id.dodetailbtn);
                        holder2.dothiserrorbtn.setOnClickListener(this);
                        holder2.dothiserrorbtn.setTag(R.id.tag_first, _dotiagair);//再做
                        holder2.dodetailbtn.setOnClickListener(this);
                        holder2.dodetailbtn.setTag(R.id.tag_first, _dodetailbtn);//查答题详情
                        holder2.delbtn=(Button)convertView.findViewById(R.id.delbtn);
                        // Same preview handling as type 1. The redo button carries _dotiagair,
                        // which onClick treats like _detailbtn.
                        if(previw)
                        {
                            holder2.dothiserrorbtn.setText(getString(R.string.tidetail));//查看题目
                            holder2.delbtn.setOnClickListener(this);
                            holder2.delbtn.setTag(R.id.tag_first, _delbtn);//删除按钮
                        }
                        else
                            holder2.delbtn.setVisibility(View.GONE);
                        convertView.setTag(holder2);
                        break;
                }
            }
            else{
                // The cast is sound because ListView passes convertView only from a row of the
                // same view type.
                switch(itemtype)
                {
                    case 0:
                        holdernull=(Dotilist.holdernull)convertView.getTag();
                        break;
                    case 1:
                        holder1=(Dotilist.ViewHolder1)convertView.getTag();
                        break;
                    case 2:
                        holder2=(Dotilist.ViewHolder2)convertView.getTag();
                        break;
                }
            }

            //填充数据
            switch(itemtype)
            {
                // Null entries show the empty layout and bind nothing.
                case 0:
                    break;
                case 1:
                    holder1.detailbtn.setTag(R.id.tag_second, position);
                    holder1.dodetailbtn.setTag(R.id.tag_second, position);
                    holder1.delbtn.setTag(R.id.tag_second, position);
                    // The displayed number is one-based. Position 0 shows "1、" followed by the
                    // answer-type label.
                    holder1.answertypetext.setText((position+1)+"、"+arraylist.get(position).answertype);
                    holder1.title.setText(arraylist.get(position).title);
                    holder1.answertext.setText("你的答案:"+arraylist.get(position).answer );
                    //是否做过多次
                    if(arraylist.get(position).oknum+arraylist.get(position).errornum>1)
                    {
                        // Example: oknum 2 and errornum 1 show "<date> 共做3次  对2次" and " 错过1次".
                        // With errornum 0 the second text is empty.
                        holder1.text.setText(arraylist.get(position).dodate+" 共做"+(arraylist.get(position).oknum+arraylist.get(position).errornum)+"次  对"+arraylist.get(position).oknum+"次");
                        holder1.errornumtext.setText(arraylist.get(position).errornum==0?"":" 错过"+arraylist.get(position).errornum+"次");
                    }
                    else
                    {
                        //仅做对一次
                        holder1.text.setText(arraylist.get(position).dodate+" 做对了");
                        holder1.errornumtext.setText("");
                    }
                    // INVISIBLE rather than GONE keeps the button's space, so rows stay aligned
                    // whether or not the history button shows.
                    holder1.dodetailbtn.setVisibility(arraylist.get(position).oknum+arraylist.get(position).errornum>1?View.VISIBLE:View.INVISIBLE);//隐藏按钮
                    break;
                case 2:
                    holder2.dothiserrorbtn.setTag(R.id.tag_second, position);
                    holder2.dodetailbtn.setTag(R.id.tag_second, position);
                    holder2.delbtn.setTag(R.id.tag_second, position);
                    holder2.answertypetext.setText((position+1)+"、"+arraylist.get(position).answertype);
                    holder2.title.setText(arraylist.get(position).title);
                    holder2.answertext.setText("你的答案:"+arraylist.get(position).answer );
                    //是否做过多次
                    if(arraylist.get(position).oknum+arraylist.get(position).errornum>1)
                    {
                        // Example: oknum 0 and errornum 2 show "<date> 共做2次  " with no "对过" part,
                        // and " 错2次".
                        holder2.text.setText(arraylist.get(position).dodate+" 共做"+(arraylist.get(position).oknum+arraylist.get(position).errornum)+"次  "+(arraylist.get(position).oknum==0?"":"对过"+arraylist.get(position).oknum+"次 "));
                        holder2.errornumtext.setText(" 错"+arraylist.get(position).errornum+"次");
                    }
                    else
                    {
                        //仅做错一次
                        holder2.text.setText(arraylist.get(position).dodate);
                        // A single attempt on a wrong row means it was answered once and wrong.
                        holder2.errornumtext.setText("  做错了");
                    }
                    holder2.dodetailbtn.setVisibility(arraylist.get(position).oknum+arraylist.get(position).errornum>1?View.VISIBLE:View.INVISIBLE);//隐藏按钮
                    break;
            }
            return convertView;
        }

        /**
         * Reads the action and position tags from the clicked button, looks up the question ID at
         * that position, and opens the matching screen or the delete confirmation.
         */
        @Override
        public void onClick(View v) {
            // Both tags must have been set in getView. A button clicked before its first bind
            // would have no tag_second and fail to parse.
            int action=Integer.parseInt(v.getTag(R.id.tag_first).toString());
            int pos=Integer.parseInt(v.getTag(R.id.tag_second).toString());
            //取tiid
            int tiid=arraylist.get(pos).tiid;
            switch(action)
            {
                // The redo button (_dotiagair) and the detail button (_detailbtn) share one path,
                // and preview mode decides between redo and read-only view.
                case _dotiagair:
                case _detailbtn://预览时查看题目，否则再做一次
                    if(!previw)
                    {
                        Intent intent=new Intent(Dotilist.this,Xuexinow.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("dotype", 2);
                        intent.putExtra("AC", AC);
                        intent.putExtra("vid", VID);
                        intent.putExtra("tiid", String.valueOf(tiid));
                        intent.putExtra("position", pos);
                        // The result returns under _doerrortionly, whose handler treats resultCode
                        // minus one as the row to refresh. The "position" extra carries that row.
                        startActivityForResult(intent,_doerrortionly);//再做一次
                    }
                    else
                    {
                        Intent intent=new Intent(Dotilist.this,Xuexinow.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        // dotype 5 opens the question for viewing only. startActivity expects no
                        // result, so the list is not refreshed afterwards.
                        intent.putExtra("dotype", 5);
                        intent.putExtra("AC", AC);
                        intent.putExtra("vid", VID);
                        intent.putExtra("tiid", String.valueOf(tiid));
                        intent.putExtra("title", getString(R.string.tidetail));
                        intent.putExtra("position", pos);
                        startActivity(intent);//开始学习
                    }
                    break;
                case _dodetailbtn:
                    // Opens the per-attempt history for this question and user. The button is
                    // visible only when the question was answered more than once.
                    Intent intent2=new Intent(Dotilist.this,Dodetail.class);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent2.putExtra("userid", userid);
                    intent2.putExtra("tiid", String.valueOf(tiid));
                    startActivity(intent2);
                    break;
                case _delbtn:
                    // The position travels through the dialog as a string and comes back as
                    // "resultvalue" with resultCode _delbtn.
                    globalClass.Messagebox(Dotilist.this, getString(R.string.MessageTitle),getString(R.string.deletetishi),getString(R.string.delete), getString(R.string.button_cancel), 0, String.valueOf(pos), _delbtn);
                    break;
            }
        }
    }


    //类型分组显示
    public static class holdernull
    {
        /**
         * Holder for the type-0 row. The field is never assigned in getView.
         */
        public TextView text;

    }
    /**
     * Views of a row whose last attempt was correct, filled once at inflation and reused on
     * recycling.
     */
    public static class ViewHolder1
    {
        public TextView answertypetext,title,text,errornumtext,answertext;
        public Button detailbtn,dodetailbtn,delbtn;
    }
    /**
     * Views of a row whose last attempt was wrong. The redo button replaces the detail button of
     * ViewHolder1.
     */
    public static class ViewHolder2
    {
        public TextView answertypetext,title,text,errornumtext,answertext;
        public Button dothiserrorbtn,dodetailbtn,delbtn;
    }
    //做过得题对象
    public class Info{
        /**
         * id is the zuoguoti row key, used for deletion and single-row refresh. tiid is the
         * question ID, used to open the question and its history.
         */
        int id;
        int tiid;
        String title,dodate,answertype,answer;//答题时间、题目类型、题目答案
        /**
         * oknum and errornum are the counts of right and wrong attempts. laststate 0 means the
         * last attempt was right and selects row type 1.
         */
        int oknum,errornum,laststate;
    }
    //获取名称对象
    public class userinfo{
        /**
         * Kept as a string so it can be compared directly with StaticValue.getuserid() and passed
         * as a bound query parameter.
         */
        public String id;
        public String name;
    }

    /**
     * Fills namelist and the user spinner with active users ordered by grade, then name, and
     * preselects the StaticValue user. namelist and the spinner entries share one index, which the
     * spinner listener relies on.
     */
    private void getuserlist() {
        namelist.clear();
        String sql="select ID,name from user where active=1 order by grade,name";
        Cursor cursor;
        cursor = database.db_select("create table if not exists user(ID integer primary key,name text,grade integer,sex text,loginflag integre,active integer,fen integer default[0])",sql);
        if(cursor.moveToFirst()) {
            // The name array is sized from the row count, so each cursor row fills exactly one
            // slot at index i.
            String[] name=new String[cursor.getCount()];
            int i=0;
            int now=0;
            while (!cursor.isAfterLast()) {
                name[i]=cursor.getString(cursor.getColumnIndex("name"));
                userinfo user=new userinfo();
                user.id=cursor.getString(cursor.getColumnIndex("ID"));
                user.name=cursor.getString(cursor.getColumnIndex("name"));
                // Remembers the index of the user held by StaticValue. If that user is not active,
                // now stays 0 and the first user is preselected.
                if(user.id.equals(StaticValue.getuserid()))
                    now=i;
                namelist.add(user);//保存ID用来查询
                cursor.moveToNext();
                i++;
            }

            //把查出来的结果拼成一个数组
            ArrayAdapter<String> aspinnerItem=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,name);
            aspinnerItem.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            usertext.setAdapter(aspinnerItem);
            // This selection fires the spinner's first callback, which records userid and then
            // returns without reloading.
            usertext.setSelection(now);
        }
        // With no active users, the user spinner gets no adapter and namelist stays empty.
        cursor.close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the field after closing prevents a second close.
        if (database!=null) {
            database.close();
            database=null;
        }
        System.gc();

    }
}
