/*
 * Posts a set of form fields, plus at most one file, to a web endpoint as a multipart request in
 * the background, and turns the JSON reply into rows for a callback. Callers set the field map
 * with setparam and the callback with setTaskHandler, then call execute with the page path.
 * doInBackground builds and sends the body and returns the reply text. onPostExecute parses that
 * text with scanjsdata and calls taskSuccessful or taskFailed. A static session cookie taken from
 * each successful reply is sent with later requests from any instance.
 */
package com.example.SailingEducation;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

//此对象用于http服务器交互
public class httpjson extends AsyncTask<String, Integer, String> {
    /**
     * Both callbacks receive OtherValue unchanged, so the caller can tell which request finished.
     */
    public  interface HttpTaskHandler
    {
        void taskSuccessful(ArrayList<String[]> result,String OtherValue); //任务成功调用
        void taskFailed(String OtherValue); //任务失败调用
    }
    public static final String  ekey= "EKEY_PLACEHOLDER";
    public static final String  skey= "SKEY_PLACEHOLDER";
    public static String  imei;
    public String OtherValue="";
    /**
     * Shared by all instances: it holds the part of the last Set-Cookie header before the first
     * ';', and it is sent as the Cookie header whenever it is not empty.
     */
    private  static String sessionId= "";//页面会话ID
    private String App_url;//web地址
    /**
     * Each key carries a two-character prefix that is stripped to get the field name; "1-" marks a
     * file path, and any other prefix marks a text field.
     */
    Map<String,String> pairs= new LinkedHashMap<String, String>();
    HttpTaskHandler taskHandler;
    public httpjson(String wepapp)
    {
        // The request URL is wepapp + "APP/" + the page path passed to execute.
        App_url=wepapp+"APP/";
    }

    // 执行后台任务
    @Override
    protected String doInBackground(String... params) {
        // With no fields nothing is sent, and the null result makes onPostExecute call taskFailed.
        if (pairs.size()==0) {
            return null;
        }
        String requestUrl=App_url+params[0];//页面地址
        String BOUNDARY = UUID.randomUUID().toString();  //边界标识 随机生成
        String PREFIX = "--" , LINE_END = "\r\n";
        String CONTENT_TYPE = "multipart/form-data";   //内容类型
        HttpURLConnection conn = null;
        String tempChar="";
        String tempFile=null;
        String tempField=null;
        try {
            URL uri = new URL(requestUrl);
            conn = (HttpURLConnection) uri.openConnection();
            //发送POST请求必须设置为true
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);

            //设置连接超时时间和读取超时时间
            conn.setUseCaches(false);
            conn.setRequestProperty("Connection", "Keep-Alive");     // 维持长连接
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", CONTENT_TYPE + "; BOUNDARY=" + BOUNDARY);
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(15000);
            if (!TextUtils.isEmpty(sessionId))
                conn.setRequestProperty("Cookie", sessionId);
            conn.connect();

            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());   //表单编码
            StringBuffer sb = new StringBuffer();

            // This is written into the caller's own map, since setparam keeps the reference; the
            // version is sent as field "V" and also counts toward the check code.
            pairs.put("0-V",StaticValue.getversion());//增加APP版本号
            Set<String> set=pairs.keySet();
            for (Iterator<String> it = set.iterator(); it.hasNext();) {
                String key = it.next();
                // A key shorter than two characters throws here, and the catch below turns that
                // into a null result.
                String fieldName=key.substring(2);
                String value=pairs.get(key);
                // Only the last "1-" entry is remembered; its path is sent after the text fields,
                // and its value adds nothing to the check code.
                if (key.substring(0,2).equals("1-"))//如果是附件则跳过
                {
                    tempField=fieldName;
                    tempFile=value;
                    continue;
                }
                else
                {
                    sb.append(PREFIX);
                    sb.append(BOUNDARY + LINE_END);
                    sb.append("Content-Disposition: form-data; name=\"" + fieldName + "\"" + LINE_END);
                    sb.append("Content-Type: text/plain" + LINE_END);
                    sb.append("Content-Lenght: " + value.length()+LINE_END+LINE_END);
                    sb.append(value + LINE_END);
                }
                // Collects the first two characters of each text value in iteration order; for
                // example, values "abc" then "x" give "abx".
                if(value.length()>2) {
                    tempChar=tempChar+value.substring(0,2);
                }
                else  tempChar=tempChar+value;
            }
            if(!tempChar.equals(""))
            {
                // The collected characters are wrapped in skey and ekey and passed to
                // globalClass.stringtoMD5; the result is sent as the "mekey" field, which is left
                // out when every text value is empty.
                tempChar=globalClass.stringtoMD5( skey+tempChar+ekey);       //防篡改码
                sb.append(PREFIX);   sb.append(BOUNDARY + LINE_END); sb.append("Content-Disposition: form-data; name=\"" + "mekey" + "\"" + LINE_END);
                sb.append("Content-Type: text/plain" + LINE_END); sb.append("Content-Lenght: " + tempChar.length()+ LINE_END+LINE_END);
                sb.append(tempChar);
            }
            dos.write(sb.toString().getBytes());
            // The file part opens with LINE_END to end the preceding part, and the file is
            // streamed in 2048-byte chunks.
            if (tempFile!=null) {//如果存在文件需要发送
                StringBuffer sb1 = new StringBuffer();
                sb1.append(LINE_END);
                sb1.append(PREFIX);
                sb1.append(BOUNDARY + LINE_END);
                sb1.append("Content-Disposition: form-data; name=\"" + tempField + "\"; filename=\"" + tempFile + "\"" + LINE_END);
                sb1.append("Content-Type: file/*" + LINE_END);
                sb1.append("Content-Length: " + new File(tempFile).length() + LINE_END + LINE_END);
                dos.write(sb1.toString().getBytes());
                // 读取文件上传到服务器
                try (InputStream is = new FileInputStream(tempFile)) {
                    byte[] bytes = new byte[2048];
                    int len = 0;
                    while ((len = is.read(bytes)) != -1) {
                        dos.write(bytes, 0, len);
                    }
                    dos.flush();
                }
            }
            // The closing boundary is "--" + BOUNDARY + "--".
            dos.write((LINE_END + PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes());// 结束
            dos.flush();
            dos.close();

            // Any status other than 200 falls through to the null return; for 200 the body lines
            // are joined with their line breaks removed.
            if (conn.getResponseCode() == 200) {
                InputStream ins = conn.getInputStream();
                StringBuilder sb2 = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(ins));
                String line=null;
                while ((line=reader.readLine())!=null)
                {
                    sb2.append(line);
                }
                // 取回cookie
                String tmpcookies= conn.getHeaderField("Set-Cookie");
                if(tmpcookies != null)
                {
                    int end = tmpcookies.indexOf(";");
                    sessionId= end >= 0 ? tmpcookies.substring(0, end) : tmpcookies;
                }
                reader.close();
                ins.close();
                return sb2.toString();
            }
        } catch (Exception e) {
            // Timeouts (5 s to connect, 15 s to read), I/O errors and bad URLs all end here with a
            // null result.
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null; // 默认返回null
    }
    public void setparam(Map<String,String> temppairs)
    {
        pairs=temppairs;
    }
    public String[] scanjsdata(String jsdata)//把json数据字符串转换成数组
    {
        String[] tempstr;
        // An element starting with "[" is parsed as an array of strings; for example, "[1,\"a\"]"
        // gives {"1","a"}. A malformed array gives {""}, and any other text gives a one-element
        // array holding that text. An empty string throws on substring, and onPostExecute turns
        // that into taskFailed.
        if (jsdata.substring(0,1).equals("[")) {//判断是否为数组
            try {
                JSONArray array = new JSONArray(jsdata);
                tempstr = new String[array.length()];
                for (int j = 0; j < array.length(); j++) {
                    tempstr[j] = array.getString(j);
                }
            } catch (JSONException e1) {
                tempstr = new String[1];
                tempstr[0] = "";
            }
        }
        else {
            tempstr = new String[1]; tempstr[0] = jsdata;
        }
        return tempstr;
    }
    @Override
    protected  void onPostExecute(String result)
    {
        // taskHandler must be set before the task finishes; a null or empty result goes to
        // taskFailed.
        if (result==null||result.equals(""))
        {
            taskHandler.taskFailed(OtherValue);
            return;
        }
        ArrayList<String[]> mainArrry=new ArrayList<String[]>();
        try
        {
            // A result that is not a JSON array, or an element scanjsdata cannot read, goes to
            // taskFailed; an empty array "[]" is a success with no rows.
            JSONArray obj = new JSONArray(result);
            for (int i = 0; i < obj.length(); i++) {
                // Each element of the top-level array becomes one row.
                mainArrry.add(scanjsdata(obj.getString(i)));
            }
        }catch (Exception ex)
        {
            taskHandler.taskFailed(OtherValue);
            return;
        }
        taskHandler.taskSuccessful(mainArrry,OtherValue);
    }
    public void setTaskHandler(HttpTaskHandler thandler)
    {
        taskHandler=thandler;
    }

}
