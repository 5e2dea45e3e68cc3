/*
 * Static helpers shared across the app. systeminit stores the calling Activity and the screen size
 * in static fields and puts the database, cache, photo, voice and app-icon paths into DB and
 * StaticValue. It must run before anything that reads those fields or paths. The other helpers are
 * stateless: they open the Messagebox activity for a result, save a Bitmap as JPEG and check the
 * active network. They also hash text to MD5 hex, format a timestamp relative to today, and map
 * answer indexes, grade names and experience points to labels.
 */
package com.example.SailingEducation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class globalClass {
    /**
     * Null until systeminit runs.
     */
    public static   Activity  myactivity       ;  //全局变量-父窗口
    public static   int       screenwidth      ;  //屏幕的宽度
    public static   int       screenheight     ;  //屏幕的高度

    public static final int okbtn_result = 200 ; //单击确定按键时的返回值

    public static final int version = 1 ;

    /**
     * Opens the Messagebox activity and passes every argument as an extra. Concatenating with ""
     * turns a null title, message or button text into the text "null". resultCode is also used as
     * the request code, so the sender's onActivityResult receives it as requestCode.
     * FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing Messagebox instance forward instead of
     * stacking a new one.
     */
    public static void Messagebox(Activity sender, String title,
                                  String messagetxt, String okbtntxt, String cancelbtntxt, int icontype, String resultvalue, int resultCode)
    {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.setClass(sender, Messagebox.class) ;

        intent.putExtra("title"           , "" + title          );
        intent.putExtra("messagetxt"      , "" + messagetxt     );
        intent.putExtra("okbtntxt"        , "" + okbtntxt       );
        intent.putExtra("cancelbtntxt"    , "" + cancelbtntxt   );
        intent.putExtra("icontype"        ,       icontype      );
        intent.putExtra("resultvalue"     ,       resultvalue   );
        intent.putExtra("resultCode"      ,       resultCode   );

        sender.startActivityForResult(intent,resultCode);
    }

    /**
     * 客户机初始化，获得分辨率，创建必要文件夹，设置数据库路径
     */
    public static void systeminit(Activity mAct) {
        //全局变量赋值
        myactivity = mAct;

        //DB的path参数是数据库文件路径
        DB.path = myactivity.getFilesDir().getPath();

        //设置缓存路径
        StaticValue.setcachedir(myactivity.getCacheDir().getPath());

        //照片文件夹路径
        StaticValue.setphotodir(mAct.getApplicationContext().getFilesDir().getAbsolutePath() + "/photo");

        //声音文件夹路径
        StaticValue.setsounddir(mAct.getApplicationContext().getFilesDir().getAbsolutePath() + "/voice");

        //应用程序图标文件夹
        StaticValue.setappicondir(mAct.getApplicationContext().getFilesDir().getAbsolutePath() + "/appicon") ;

        //如果文件夹不存在，就创建文件夹
        File dir;
        // mkdir creates only the last level; that works because these folders sit directly under
        // getFilesDir(), which Android creates if needed.
        dir = new File(StaticValue.getsounddir());  //声音文件夹
        if (!dir.exists()) {
            dir.mkdir();
        }

        dir = new File(StaticValue.getphotodir());  //图片文件夹
        if (!dir.exists()) {
            dir.mkdir();
        }

        //应用程序图标文件夹
        dir = new File(StaticValue.getappicondir());  //应用程序图标文件夹
        if (!dir.exists()) {
            dir.mkdir();
        }

        /***************************************************************************
                获取屏幕的大小
         ***************************************************************************/
        DisplayMetrics displayMetrics = new DisplayMetrics();

        // The sizes are in pixels for the default display.
        mAct.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        screenheight = displayMetrics.heightPixels;
        screenwidth = displayMetrics.widthPixels;

    }


    /**
     * 图片存储
     */
    public static String  saveimage(Bitmap photobit , String imagepath , String  filename){
        // Writes the bitmap as JPEG at quality 80 to imagepath/filename, replacing any existing
        // file. It returns that joined path, or null on IOException. Only the last folder level is
        // created.
        File dirfile = new File(imagepath);
        if(!dirfile.exists()){
            dirfile.mkdir();
        }
        try{
            File photofile = new File(imagepath ,filename);
            // createNewFile returns false for an existing file; FileOutputStream truncates the
            // file either way.
            photofile.createNewFile();
            FileOutputStream fos;
            fos = new FileOutputStream(photofile);
            // Closing the BufferedOutputStream also closes fos.
            try (BufferedOutputStream bos = new BufferedOutputStream(fos)) {
                photobit.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                bos.flush();
            }

            return  imagepath + "/" + filename ;
        } catch (IOException e) {
            e.printStackTrace();
            return null ;
        }
    }

    //获得网络的连接状态
    public static int Scannetword(Activity myactivity ){
        // Returns -1 when there is no ConnectivityManager or no available active network.
        // Otherwise it returns the NetworkInfo type constant, such as
        // ConnectivityManager.TYPE_MOBILE (0) or TYPE_WIFI (1).
        ConnectivityManager manager ;
        NetworkInfo info ;
        manager = (ConnectivityManager) myactivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE) ;
        if(manager==null)return -1 ;
        info = manager.getActiveNetworkInfo() ;
        if(info==null || !info.isAvailable())
            return -1 ;
        else
            return info.getType() ;
    }

    /**
     * 把一个字符串转化为MD5
     */
    public static String stringtoMD5(String inputtxt){

        try {
            // The 16-byte digest becomes 32 lowercase hex characters. The mask 0xFF stops sign
            // extension, so byte -1 becomes "ff". Single-digit values are padded, so 0x0a becomes
            // "0a". Encoding or algorithm errors return "".
            MessageDigest  messageDigest = MessageDigest.getInstance("MD5");
            String txt;
            byte[] bytes = inputtxt.getBytes("UTF-8");
            messageDigest.update(bytes);
            bytes = messageDigest.digest();
            StringBuffer md5StrBuff = new StringBuffer();
            for (int j = 0; j < bytes.length; j++) {
                if (Integer.toHexString(0xFF & bytes[j]).length() == 1) {
                    md5StrBuff.append("0").append(
                            Integer.toHexString(0xFF & bytes[j]));
                } else {
                    md5StrBuff.append(Integer.toHexString(0xFF & bytes[j]));
                }
            }
            txt = md5StrBuff.toString() ;
            return  txt ;
        }catch(NoSuchAlgorithmException|UnsupportedEncodingException e){
            return "" ;
        }
    }

    /**
     * 索引号变为字母
     */
    public static String  indextoString(String  indexvalue ){
        // Only "1" to "4" map to a letter; any other value gives "".
        if(indexvalue.equals("1"))return " (A) " ;
        else if(indexvalue.equals("2"))return " (B) " ;
        else if(indexvalue.equals("3"))return " (C) " ;
        else if(indexvalue.equals("4"))return " (D) " ;
        else return  "" ;
    }


    /**
     * 格式化显示日期和时间
     */
    public static String dateformatShow(Activity Act ,String datetime){
        // Input must match "yyyy-MM-dd HH:mm". On a ParseException the original text is returned
        // unchanged.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.getDefault());
            Date datetime1 = sdf.parse(datetime);

            Calendar a = Calendar.getInstance();
            Calendar aftertoday = Calendar.getInstance();
            Calendar aftertoday1 = Calendar.getInstance();
            a.setTime(datetime1);
            aftertoday.setTime(datetime1);
            // aftertoday is the date plus one day. If it equals today, the date was yesterday.
            // aftertoday1 adds two days and so detects the day before yesterday.
            aftertoday.add(Calendar.DATE, 1);
            aftertoday1.setTime(datetime1);
            aftertoday1.add(Calendar.DATE, 2);

            int     year   =        a.get(Calendar.YEAR)               ;  //日期的年
            int     month  =        a.get(Calendar.MONTH)   + 1       ;  //日期的月
            int     day    =        a.get(Calendar.DAY_OF_MONTH)      ;  //日期的日
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so week is 0 to 6, and 0 maps
            // to week7 below.
            int     week   =        a.get(Calendar.DAY_OF_WEEK) - 1   ;  //日期的星期
            String  hour   =        String.valueOf(a.get(Calendar.HOUR_OF_DAY)) ;
            String  minute =        String.valueOf(a.get(Calendar.MINUTE))      ;
            // Pads to two digits, so 9 o'clock and 5 minutes show as "09:05".
            if(hour.length()==1)hour     =    "0" + hour    ;
            if(minute.length()==1)minute =    "0" + minute  ;

            //获得当前的系统日期
            a = Calendar.getInstance() ;
            a.setTime(new Date());

            int  year_  =    a.get(Calendar.YEAR)                   ; //当前年
            int  month_ =    a.get(Calendar.MONTH) + 1              ; //当前月
            int  day_   =    a.get(Calendar.DAY_OF_MONTH)           ; //当前日期

            String weekname = "" ;

            switch (week) {
                case 0:  weekname = Act.getString(R.string.week7) ; break ;
                case 1:  weekname = Act.getString(R.string.week1) ; break ;
                case 2:  weekname = Act.getString(R.string.week2) ; break ;
                case 3:  weekname = Act.getString(R.string.week3) ; break ;
                case 4:  weekname = Act.getString(R.string.week4) ; break ;
                case 5:  weekname = Act.getString(R.string.week5) ; break ;
                case 6:  weekname = Act.getString(R.string.week6) ; break ;
            }

            // The checks run in this order: same day, yesterday, the day before yesterday, same
            // year, and finally other years. A different day in the current year shows as
            // two-digit month and day, "MM/dd HH:mm". Other years add the four-digit year in
            // front.
            if (year!=year_ || month!=month_ || day!= day_) {
                String daybeforetoday = "";
                if (aftertoday.get(Calendar.YEAR) == year_ && aftertoday.get(Calendar.MONTH) + 1 == month_ && aftertoday.get(Calendar.DATE) == day_) {
                    daybeforetoday = Act.getString(R.string.yesterday);
                    return daybeforetoday + " " + hour + ":" + minute;
                } else if (aftertoday1.get(Calendar.YEAR) == year_ && aftertoday1.get(Calendar.MONTH) + 1 == month_ && aftertoday1.get(Calendar.DATE) == day_) {
                    daybeforetoday = Act.getString(R.string.daybefore);
                    return daybeforetoday + " " + hour + ":" + minute;
                } else {
                    String strmonth = String.valueOf(month) ;
                    if(strmonth.length()==1)strmonth = "0" + strmonth ;
                    String strday   = String.valueOf(day)   ;
                    if(strday.length()==1)strday  = "0" + strday   ;
                    if (year==year_){
                        return strmonth + "/" + strday  + " " + hour + ":" + minute;
                    }
                    else{
                        return year + "/" + strmonth + "/"+ strday + " " + hour + ":" + minute;
                    }
                }
            }
            else{
                // A same-day timestamp shows only the time, with a leading space, such as "
                // 09:05".
                return   " " + hour + ":" + minute;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return datetime ;
        }
    }


    //根据年级名称获得年级编号
    public static String getgradeNO(Activity act, String curgradename)
    {
        // Compares against the localized grade1 to grade6 strings and returns "1" to "6". A name
        // matching none of them gives "0".
        if(curgradename.equals(act.getString(R.string.grade1))){
            return "1" ;
        }
        else if(curgradename.equals(act.getString(R.string.grade2))){
            return "2" ;
        }
        else if(curgradename.equals(act.getString(R.string.grade3))){
            return "3" ;
        }
        else if(curgradename.equals(act.getString(R.string.grade4))){
            return "4" ;
        }
        else if(curgradename.equals(act.getString(R.string.grade5))){
            return "5" ;
        }
        else if(curgradename.equals(act.getString(R.string.grade6))){
            return "6" ;
        }
        else{
            return "0" ;
        }
    }

    /**
     * Maps experience points to a level name and a 1-based level number. The thresholds rise and
     * each later test overrides the earlier ones. Example: exp 500 passes 100 and 400 but not 800,
     * so levelno is 2 and the result is {levelnames[2], "3"}. Exp below 100, including negative
     * values, gives level 0. Exp of 30000 or more indexes entry 11, so R.string.levelname needs at
     * least 12 comma-separated names.
     */
    public static  String[] getlevelname(Activity act ,int exp){
        int levelno ;
        String[] levelnames = act.getString(R.string.levelname).split(",") ;
        levelno = 0 ;
        if(exp>=100)levelno = 1 ;
        if(exp>=400)levelno = 2 ;
        if(exp>=800)levelno = 3 ;
        if(exp>=1600)levelno = 4 ;
        if(exp>=3200)levelno = 5 ;
        if(exp>=5700)levelno = 6 ;
        if(exp>=8200)levelno = 7 ;
        if(exp>=10700)levelno = 8 ;
        if(exp>=13200)levelno = 9 ;
        if(exp>=23000)levelno = 10 ;
        if(exp>=30000)levelno = 11 ;
        // The second element is levelno + 1, so levels display as 1 to 12.
        return  new String[] {levelnames[levelno] , String.valueOf(levelno + 1) } ;
    }

}
