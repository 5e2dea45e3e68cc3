/*
 * Hosts the app's main screen: a bottom tab bar whose tabs swap fragments inside one container,
 * plus a row of subject buttons that is shown only on the learning tab. onCreate runs system setup
 * and the schema upgrade, which may open the agreement screen, then builds the views and starts
 * the lock-screen service. onResume decides on each return whether to show the logo screen,
 * require a login, or schedule a version check. Static fields keep the tab, subject and flow state
 * across activity instances, and onActivityResult continues or ends the flow depending on which
 * child screen returned and with what code.
 */
package com.example.SailingEducation;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.baidu.mobstat.StatService;
import com.example.SailingEducation.detection.Detection;
import com.example.SailingEducation.my.Login_new;
import com.example.SailingEducation.my.My;
import com.example.SailingEducation.news.News;
import com.example.SailingEducation.xuexi.Shuxue;
import com.example.SailingEducation.xuexi.Xuexinow;

public class MainActivity extends FragmentActivity {
	
	private FragmentManager fragmentManager;  
	private View xuexiLayout;
	private View detectionLayout;
	private View newslayout;
	private View mylayout;
	private TextView text1;
	private TextView text2;
	private TextView text3;
	private TextView text4;
	private HorizontalScrollView kemulayout;
	private Button shuxuebtn;
	private Button yiwenbtn;
	private Button yingyibtn;

	private TextView exittishitext;
	private TextView myredtext;

	private Intent intentservice=null;  //后台服务
	
	/**
	 * Set by getAppData on a preview launch; while true, onResume skips the logo and login checks,
	 * and the preview screen's return finishes this activity.
	 */
	private static boolean preview= false;
	/**
	 * Resolved index from the last setTabSelection call (1–3 for detection, news and my; 4–6 for
	 * the subjects); onKeyDown reads it to route the back key.
	 */
	private static int currtabindex=0;
	/**
	 * Last chosen subject (0 maths, 1 yiwen, 2 yingyi), so that selecting the learning tab reopens
	 * that subject.
	 */
	private static int kemuindex=0;

    private Scanversion scanversion;
	/**
	 * Request codes for child activities; _updateversion also serves as a setup key in updatedo
	 * and as the result code the update dialog returns.
	 */
	final int _creatuser=1;
	final int _preview=2;
	final int _logo=3;
	final int _agreeback=4;
	final int _updateversion=5;

	private TextView userinfotext;

    // 声明一个Fragment类型的变量
    private Detection Detectionframe=null;  //检测
	private News Newsframe=null; //资讯
    private My Myframe=null;  //我的
	private Shuxue shuxueframe=null;  //数学
	private Shuxue yiwenframe=null;  //yiwen
	private Shuxue yingyiframe=null;  //yingyi
	/**
	 * Static, so the delayed version scan is scheduled at most once per process, not once per
	 * activity instance.
	 */
	private static  boolean  startrun=false;
	/**
	 * True while the agreement screen is pending; onResume skips the logo and login logic until
	 * that screen returns _agreeback.
	 */
	private static boolean  Agreeshow =false;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
		globalClass.systeminit(this); //初始化系统
		// Runs before onResume, so any Agreeshow flag it sets is already in place when onResume
		// first checks it.
		updatedo();	 //更新设置
		try {
			PackageInfo packInfo = getPackageManager().getPackageInfo(getPackageName(),0);
			StaticValue.setupversion(packInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) { }
		 exittishitext=(TextView) findViewById(R.id.exittishi);
		exittishitext.setVisibility(View.GONE);
		myredtext=(TextView) findViewById(R.id.myredtext);
		myredtext.setVisibility(View.GONE);
		 userinfotext=(TextView) findViewById(R.id.textView1);

			// getAppData both detects and launches the preview, so statistics and ad setup are
			// skipped for preview launches.
			if(!getAppData()) { //如果不是预览
				//百度移动统计
				StatService.start(this);

				//穿山甲广告
				TTAdManagerHolder.init(this);
			}

		scanversion =new Scanversion();
		scanversion.setback(new Scanversion.MyInterface() {
			@Override public void scanversionback(int backcode, String apkdown) {
				// Backcode 1 shows the red dot on the my tab; the update dialog is offered only
				// when auto-update messages are set to "Y" and no update is running. Its result
				// code _updateversion is handled in onActivityResult by opening Update.
				if(backcode==1){
					myredtext.setVisibility(View.VISIBLE);
					if((StaticValue.getautoupdatemessage().equals("Y")) && (!StaticValue.getupdating())){
						globalClass.Messagebox(MainActivity.this, getString(R.string.upload_titletxt), StaticValue.getupdatetxt(), getString(R.string.button_upload), getString(R.string.button_cancel),2,  String.valueOf(_updateversion),_updateversion);
					}
				}
			}
		});

		initViews();    //初始化布局
		// The service is stopped again in onDestroy.
		intentservice = new Intent(this, Lockscreen.class);		// 启动进程
		startService(intentservice);  //锁屏

    }//protected void onCreate(Bundle savedInstanceState)

	/**
	 * true：未取得userinfo，已启动登陆画面
	 * false:已取得userinfo
	 */
	private boolean scanuserinfo(){
		// The return value is inverted relative to getuserinfo: true means the login screen was
		// launched. Its result is handled in onActivityResult, where a cancelled login finishes
		// this activity.
		if(!getuserinfo()){   //如果没有登陆，就调用登陆
			Intent intent =new Intent(this,Login_new.class);   //启动登陆画面
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("title",getString(R.string.needlogin));
			intent.putExtra("showagreement","y");
			startActivityForResult(intent, _creatuser);						// 启动
			return true;
		}
		return false;
	}

	private boolean getAppData() {
		// 获取启动Intent
		Intent callingIntent = getIntent();
		// 判断是否为预览启动
		if( callingIntent.getFlags() == 12521){
			String tiid = callingIntent.getStringExtra("data");
			String ac = callingIntent.getStringExtra("ac");
			String title = callingIntent.getStringExtra("title");
			Intent intent =new Intent(this,Xuexinow.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("dotype", 2);  //预览不计分
			intent.putExtra("AC", ac);
			intent.putExtra("vid", "0");
			intent.putExtra("tiid", tiid);
			intent.putExtra("title", title);
			intent.putExtra("preview", true);
			startActivityForResult(intent, _preview);
			preview=true;
			return true;
		}
		else
			return false;
	}

	/**
	 * 读取用户信息
	 * true:已取得
	 * false:未取得
	 * @return
	 */
	private boolean getuserinfo(){
		boolean result=false;
		DB db=new DB();
		// The create statement is passed along with the query so that the select also works on a
		// fresh database. Only the first user with loginflag=1 and active=1 is copied into
		// StaticValue; when no row matches, StaticValue is left untouched and false is returned.
		Cursor cur=db.db_select("create table if not exists user(ID integer primary key,name text,grade integer,sex text,loginflag integre,active integer,fen integer default[0])",
				"select ID,name,grade,sex from user where loginflag=1 and active=1 limit 0,1");
		if (cur.moveToFirst()) {  //如果不是空
			result=true;
			StaticValue.setupuserid(cur.getString(cur.getColumnIndex("ID")));
			StaticValue.setupusername(cur.getString(cur.getColumnIndex("name")));
			StaticValue.setupgrade(cur.getString(cur.getColumnIndex("grade")));
			StaticValue.setupsex(cur.getString(cur.getColumnIndex("sex")));
		}
		cur.close();
		db.close();
		return result;
	}  //private boolean getuserinfo()

	/**
	 * 初始化布局元素
	 */
	private void initViews() {
		fragmentManager = getSupportFragmentManager();// 初始化布局元素
		
		xuexiLayout = findViewById(R.id.xuexi_layout);
		detectionLayout = findViewById(R.id.detection_layout);
		newslayout = findViewById(R.id.news_layout);
		mylayout = findViewById(R.id.my_layout);
		
		text1 = (TextView) findViewById(R.id.xuexi_text); //底部文字
		text2 = (TextView) findViewById(R.id.detection_text);
		text3 = (TextView) findViewById(R.id.news_text);
		text4=(TextView) findViewById(R.id.my_text);
		kemulayout=(HorizontalScrollView) findViewById(R.id.kemulayout);
		shuxuebtn=(Button) findViewById(R.id.button1);
		yiwenbtn=(Button) findViewById(R.id.button2);
		yingyibtn=(Button) findViewById(R.id.button3);
			
        // Bottom tabs map to indexes 0 (learning), 1 (detection), 2 (news) and 3 (my); the subject
        // buttons jump straight to 4–6.
        xuexiLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setTabSelection(0, 0);
			}
		});
        detectionLayout.setOnClickListener(new View.OnClickListener()             
        {
            @Override
            public void onClick(View v)
            {
            	setTabSelection(1,0);
            }
        });
		newslayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setTabSelection(2,0);
			}
		});
        mylayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setTabSelection(3, 0);
            }
		});
		shuxuebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTabSelection(4,0);
			}
		});
		yiwenbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTabSelection(5,0);
			}
		});
		yingyibtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTabSelection(6,0);
			}
		});
		// Index 0 resolves to a subject tab, so the first screen shown is a subject, by default
		// maths.
		setTabSelection(0,0);   //默认显示学习
	}  //private void initViews()

    private void setTabSelection(int index,int kemu) {
        // Colours are reset first and hideFragments queues every existing fragment's hide in the
        // same transaction; the chosen case then recolours its tab and shows its own fragment.
        clearSelection();     //清除所有选择
        FragmentTransaction transaction = fragmentManager.beginTransaction();   //打开事务
        hideFragments(transaction);    //隐藏所有页面

        // Learning (0) is resolved to the remembered subject. For example, kemuindex=1 gives 5.
        // kemuindex=2 gives 6 only while the yingyi button is visible (grade above 2); otherwise
        // it falls to 4, and case 4 then resets kemuindex to 0.
        if(index==0){
			if(kemuindex==1)
				index=5;  //易文
			else if((kemuindex==2)&&(yingyibtn.getVisibility()==View.VISIBLE)) {
				index=6;
			}
            else
				index=4;  //数学
        }
		// Each fragment is created and added to R.id.content on its first visit and only shown
		// afterwards, so its state survives tab switches.
		switch (index) {
            case 1: //检测
				kemulayout.setVisibility(View.GONE);
                text2.setTextColor(Color.parseColor("#006600"));
                if (Detectionframe == null) {  //还没有实例化
                	Detectionframe = new Detection();
                    transaction.add(R.id.content, Detectionframe);
                } else {
                    transaction.show(Detectionframe);
                }
                break;
			case 2: //资讯
				kemulayout.setVisibility(View.GONE);
				text3.setTextColor(Color.parseColor("#006600"));
				if (Newsframe == null) {  //还没有实例化
					Newsframe = new News();
					transaction.add(R.id.content, Newsframe);
				} else {
					transaction.show(Newsframe);
				}
				break;

            case 3:  //我的
				kemulayout.setVisibility(View.GONE);
				myredtext.setVisibility(View.GONE);
				text4.setTextColor(Color.parseColor("#006600"));
            	if(Myframe==null){
            		Myframe=new My();
            		transaction.add(R.id.content, Myframe);
            	}else{
            		transaction.show(Myframe);
            	}
                break;

			case 4:  //数学
				// Recording the subject here is what lets the learning tab and the back key return
				// to it later.
				kemuindex=0;
				shuxuebtn.setBackgroundResource(R.drawable.line_bottom_red);

				kemulayout.setVisibility(View.VISIBLE);
				text1.setTextColor(Color.parseColor("#006600"));
				if(shuxueframe==null){
					shuxueframe=new Shuxue();
					// All three subject tabs use the Shuxue fragment class and differ only in the
					// "ac" argument.
					Bundle args = new Bundle();   //传递参数
					args.putString("ac", "shuxue");
					shuxueframe.setArguments(args);
					transaction.add(R.id.content, shuxueframe);
				}else{
					transaction.show(shuxueframe);
				}
				break;

			case 5:  //易文
				kemuindex=1;
				kemulayout.setVisibility(View.VISIBLE);
				yiwenbtn.setBackgroundResource(R.drawable.line_bottom_red);
				text1.setTextColor(Color.parseColor("#006600"));
				if(yiwenframe==null){
					yiwenframe=new Shuxue();
					Bundle args = new Bundle();   //传递参数
					args.putString("ac", "yiwen");
					yiwenframe.setArguments(args);
					transaction.add(R.id.content, yiwenframe);
				}else{
					transaction.show(yiwenframe);
				}
				break;

			case 6:  //yingyi
				kemuindex=2;
				kemulayout.setVisibility(View.VISIBLE);
				yingyibtn.setBackgroundResource(R.drawable.line_bottom_red);
				text1.setTextColor(Color.parseColor("#006600"));
				if(yingyiframe==null){
					yingyiframe=new Shuxue();
					Bundle args = new Bundle();   //传递参数
					args.putString("ac", "yingyi");
					yingyiframe.setArguments(args);
					transaction.add(R.id.content, yingyiframe);
				}else{
					transaction.show(yingyiframe);
				}
				break;

            default:
                break;
        }
        transaction.commit();
		// Stores the resolved index, so after any learning selection it holds 4–6, never 0.
		currtabindex=index;
    }
   
    private void clearSelection()   //清除所有选择
    {
        // Everything returns to its unselected look here; only the chosen case reapplies the green
        // text or red underline.
        text1.setTextColor(getResources().getColor(R.color.black));
        text2.setTextColor(getResources().getColor(R.color.black));
		text3.setTextColor(getResources().getColor(R.color.black));
        text4.setTextColor(getResources().getColor(R.color.black));
		shuxuebtn.setBackgroundResource(R.color.transparent);
		yiwenbtn.setBackgroundResource(R.color.transparent);
		yingyibtn.setBackgroundResource(R.color.transparent);

    }

	/***
	 * 隐藏所有Fragment
	 * @param transaction
	 */
    private void hideFragments(FragmentTransaction transaction)        
    {
        // Fragments not yet created are null and have never been added, so they are skipped.
        if (shuxueframe != null) {
            transaction.hide(shuxueframe);
        }
        if (Detectionframe != null) {
            transaction.hide(Detectionframe);
        }
		if(Newsframe!=null){
			transaction.hide(Newsframe);
		}
        if(Myframe!=null){
            transaction.hide(Myframe);
        }
		if (shuxueframe != null) {
			transaction.hide(shuxueframe);
		}
		if (yiwenframe != null) {
			transaction.hide(yiwenframe);
		}
		if (yingyiframe != null) {
			transaction.hide(yingyiframe);
		}
    }

	@Override
	public void onResume() {
		// A preview session skips the greeting and grade checks as well.
		if(preview) {
			super.onResume();
			return;
		}
		else if(!Agreeshow) {
			// The last logo display time is stored as epoch milliseconds; an empty setting gives
			// 0, so the logo always shows on the first run.
			long showlocktime = 0;
			String showlockstr = setup.getsetupinfo(setup.lastruntime);
			if (!showlockstr.isEmpty())
				showlocktime = Long.parseLong(showlockstr);       //上次显示的时间

			// The default interval is one hour; a stored value is clamped to 30 minutes–10 hours.
			// For example, 600000 becomes 1800000, and 50000000 becomes 36000000.
			long diff = 3600 * 1000;
			String diffstr = setup.getsetupinfo(setup.adinittime);
			if (!diffstr.isEmpty()) {
				diff = Long.parseLong(diffstr);     //间隔限制
				if (diff < 1800000) {
					diff = 1800000;
				} else if (diff > 36000000) {
					diff = 36000000;
				}
			}
			if ((System.currentTimeMillis() - showlocktime) > diff) {  //超过间隔限制，重新显示画面
				// The time is saved before Logo launches, so the next resume within the interval
				// takes the login/version branch instead.
				setup.savesetupinfo(String.valueOf(System.currentTimeMillis()), setup.lastruntime);
				Intent intent = new Intent(this, Logo.class);   //启动Logo
				intent.putExtra("adname", setup.getsetupinfo(setup.adname));  //onwername
				intent.putExtra("appid", setup.getsetupinfo(setup.appid));  //hezidocno
				intent.putExtra("postid", setup.getsetupinfo(setup.postid));
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivityForResult(intent, _logo);
			}//if((System.currentTimeMillis()-showlocktime)>diff)
			else {
				// scanuserinfo runs on every such resume and may open the login screen. The
				// version scan is queued, with a five-second delay, only when a user is already
				// loaded and no scan has been queued yet.
				if (!scanuserinfo() && (startrun == false)) {
					startrun = true;
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							scanversion.scanappversion(MainActivity.this);
						}
					}, 5 * 1000);  //延迟5秒
				}//if(!scanuserinfo()&&(startrun==false)
			}//else{
		}//else if(!Agreeshow)
		userinfotext.setText("Hi,"+StaticValue.getusername());
		// The yingyi button is visible only for grade numbers above 2. INVISIBLE keeps its space
		// in the row, and setTabSelection checks this visibility before opening yingyi.
		int gradeNO=Integer.parseInt(globalClass.getgradeNO(this,StaticValue.getgrade()));    //判断年级
		yingyibtn.setVisibility((gradeNO>2)?View.VISIBLE:View.INVISIBLE);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Killing the process after stopping the service also resets every static flag above on
		// the next launch.
		if(intentservice!=null)		//关闭后台进程
			stopService(intentservice);
		System.gc();
		Process.killProcess(Process.myPid());
	}

    /*
	 *监听手机的按键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {      //返回键
				// Back from detection, news or my returns to the learning tab. With the lockscreen
				// setting at "1", back is swallowed on the subject tabs.
				if((currtabindex==1)||(currtabindex==2)||(currtabindex==3)) {
					setTabSelection(0,0);
				}//if(currtabindex==1)
				else if(setup.getsetupinfo(setup.lockscreen).equals("1")){
					//do nothing
				}
				else{
					// The first press shows the exit hint for three seconds; a second press while
					// it is visible goes to the default handling, which closes the activity.
					if(exittishitext.getVisibility()==View.GONE) {
						exittishitext.setVisibility(View.VISIBLE);
						final Handler handler=new Handler();
						Runnable runnable=new Runnable() {
							@Override public void run() {
								exittishitext.setVisibility(View.GONE);
								handler.removeCallbacks(this);
							}
						};
						handler.postDelayed(runnable,3000);  //三秒
					}//if(exittishitext...)
					else
						return super.onKeyDown(keyCode, event);
				}//else{
				return  true;
			}//if (keyCode == KeyEvent.KEYCODE_BACK)
			else if (keyCode == KeyEvent.KEYCODE_MENU) {     //菜单键
				// Menu and search keys are consumed and do nothing.
				return true;
			}
			else if(keyCode == KeyEvent.KEYCODE_SEARCH) {       //搜索键
				return true;
			}
		return super.onKeyDown(keyCode, event);
	}//	public boolean onKeyDown(int keyCode, KeyEvent event)

	@Override
	public void onActivityResult(int requestCode, int returnCode, Intent data) {
		try {
			super.onActivityResult(requestCode, returnCode, data);
			// Results of a fragment's requests (request code above 0xffff) were handed to the
			// fragment by super and are not this activity's.
			if (requestCode > 0xffff) return;
			// Result codes are checked before request codes. Result 1 from any child reloads the
			// user and finishes if none is found; _agreeback clears Agreeshow; _updateversion
			// opens Update. Only other results reach the request-code switch.
			if (returnCode == 1) {
				if (!getuserinfo())
					finish();
			} else if (returnCode == _agreeback) {
				Agreeshow = false;
			} else if (returnCode == _updateversion) {
				Intent intent = new Intent();   //更新程序
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.setClass(this, Update.class);
				startActivity(intent);
			} else {
				switch (requestCode) {
					case _logo:
						break;

					case _creatuser:      //注册用户ID
						// A login screen that returns no data was backed out of, so the app
						// closes. Leaving the preview or the agreement screen without agreeing
						// also closes it.
						if (data == null) {    //如果data是空，说明点击了返回
							finish();
						}
						break;
					case _preview:
						finish();
						break;

					case _agreeback:  //Agree
						finish();
						break;
					default:
						break;
				}//switch (requestCode) {
			}//else{
		//注意了如果服务被杀掉会引起异常
		}
		catch (Exception e){

		}
	}

	/***
	 * 升级系统
	 */
	private void updatedo() {
		// If the user table lacks the fen column, the column is added when the table already
		// exists. With no table at all (a fresh install), the upgrade key is set to "0".
		DB db=new DB();
		if(!db.isexitsfield("user","fen")) {
			if (db.isexitstable("user")) {  //如果已经存在user表
				db.db_cmd("create table if not exists user(ID integer primary key,name text,grade integer,sex text,loginflag integre,active integer,fen integer default[0])",
						"alter table user  add column fen integer default[0]");
			} else {
				setup.savesetupinfo("0", _updateversion);   //设置为0
			}
		}
		//正式升级
        if(!setup.getsetupinfo(_updateversion).equals("0")){                          //“0”说明没升级过
            // Any stored value other than "0", including an unset one, becomes "1". The agreement
            // screen is therefore shown only while the value is "0".
            setup.savesetupinfo("1",_updateversion);   //0 =升级到1,1=升级到2
        }
		if(!setup.getsetupinfo(_updateversion).equals("1")) {
			Agreeshow=true;
			Intent intent = new Intent(this, Agree.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivityForResult(intent, _agreeback);  //启动用户条约画面
		}
	}
    
}//public class MainActivity
