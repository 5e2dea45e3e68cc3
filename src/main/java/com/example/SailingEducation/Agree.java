/*
 * Shows an agreement text loaded from the HTML asset Agree.txt and records the user's acceptance.
 * Links in the text are rebuilt as MyURLSpan, so a tap opens the in-app Web activity with the
 * app's base URL in front of the link's href. Accepting stores values through setup.savesetupinfo
 * and starts Logo for a result. When that result arrives, onActivityResult sets result code
 * _agreeback and finishes. Declining only finishes.
 */
package com.example.SailingEducation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

public class Agree extends Activity {
    /**
     * logo_result is the request code for Logo; _agreeback is both the key code that onKeyDown
     * swallows and the result code handed back after Logo returns.
     */
    final int logo_result = 1, _agreeback = 4;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_agree);
        Button btnagree = findViewById(R.id.button1);
        btnagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acceptance and the launch time in milliseconds are stored as strings before Logo
                // starts.
                setup.savesetupinfo("1", setup.agree);
                setup.savesetupinfo(String.valueOf(System.currentTimeMillis()), setup.lastruntime);
                Intent it = new Intent(Agree.this, Logo.class);
                it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // Started for a result so that onActivityResult can close this screen once Logo
                // comes back.
                startActivityForResult(it, logo_result);
            }
        });
        Button btnnoagree = findViewById(R.id.button2);
        btnnoagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitme();
            }
        });
        String agreefile = readAssetsTxt(this, "Agree.txt");
        TextView tv = (TextView) findViewById(R.id.textView1);
        tv.setText(Html.fromHtml(agreefile));
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        // Html.fromHtml turns each href into a URLSpan; their ranges are read here before being
        // replaced.
        final CharSequence text = tv.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) tv.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            // clearSpans drops every span on the copy, both the default URLSpans and any bold or
            // other HTML styling, so links respond only through MyURLSpan.
            style.clearSpans();//should clear old spans
            for (URLSpan url : urls) {
                MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
                // Each replacement covers exactly the character range of the link it replaces.
                style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tv.setText(style);
        }
    }

    /**
     * Keeps the raw href. On tap it builds app_url + href (href "a.html" gives app_url followed by
     * "a.html") and opens Web with that "url" and an empty "headtitle".
     */
    private class MyURLSpan extends ClickableSpan {
        private String mUrl;

        MyURLSpan(String url) {
            mUrl = url;
        }

        @Override
        public void onClick(View widget) {
            String strurl = getString(R.string.app_url);
            String spanurl = mUrl;
            spanurl = strurl + spanurl;
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("url", spanurl);
            intent.putExtra("headtitle", "");
            intent.setClass(Agree.this, Web.class);
            startActivity(intent);
        }
    }

    /**
     * Reads the asset with a single read into a buffer sized by available() and decodes it as
     * UTF-8; on IOException it returns "", which leaves the text view empty.
     */
    public static String readAssetsTxt(Context context, String filename) {
        try {
            InputStream is = context.getAssets().open(filename);
            int size = is.available();
            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // Convert the buffer into a string.
            return new String(buffer, "utf-8");
        } catch (IOException ex) {
            return "";
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        if (keyCode == _agreeback) {
            return true;
        }
        return super.onKeyDown(keyCode, msg);
    }

    private void exitme() {
        finish();
        Agree.this.overridePendingTransition(-1, -1);
    }

    /**
     * Only the Logo request is handled; whatever result code Logo sets, this screen reports
     * _agreeback to its caller and closes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == logo_result) {
            Intent it = new Intent();
            setResult(_agreeback, it);
            exitme();
        }
    }
}
