/*
 * Hosts four tabs in one content container, under a title bar with a back button, and each tab is
 * a gongxi fragment that receives its action code through the "ac" argument. A tab's fragment is
 * created and added when the tab is first selected, and after that it is only hidden and shown, so
 * it keeps its loaded list while other tabs are visible. setTabSelection handles every switch: it
 * resets all tab labels, hides every existing fragment, then highlights the chosen tab and shows
 * or adds its fragment in a single transaction. The "gongxi_search" tab loads nothing until a
 * search is entered, because gongxi only loads at once for other action codes.
 */
package com.example.SailingEducation.detection;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.example.SailingEducation.R;

public class gongxiframe extends FragmentActivity {
    /**
     * 数学Tab布局
     */
    private View shuxueLayout;
    /**
     * 语文TAB布局
     */
    private View yiwenLayout;
    /**
     * 英语Tab布局
     */
    private View yingyilayout;
    /**
     * 搜索TAB布局
     */
    private View searchlayout;
    /**
     * 数学Tab的文字
     */
    private TextView text1;
    /**
     * 语文Tab的文字
     */
    private TextView text2;
    /**
     * 英语Tab的文字
     */
    private TextView text3;
    /**
     * 搜索Tab的文字
     */
    private TextView text4;
    /**
     * Set once in initViews and used by every later tab switch.
     */
    private FragmentManager fragmentManager;
    /**
     * 数学Tab的Fragment
     */
    private gongxi shuxueframe=null;
    /**
     * 语文Tab的Fragment
     */
    private gongxi yiwenframe=null;
    /**
     * 英语Tab的Fragment
     */
    private gongxi yingyiframe=null;
    /**
     * 搜索Tab的Fragment
     */
    private gongxi searchframe=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The platform requires window features to be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_gongxiframe);
        ImageButton returnbtn=(ImageButton)findViewById(R.id.returnbtn);
        returnbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        TextView title= (TextView) this.findViewById(R.id.navigationTitle);

        // The bar title comes from the "title" extra of the launching intent; with no extras the
        // layout's own text stays.
        Bundle bd=getIntent().getExtras();
        if(null!=bd){
            title.setText(bd.getString("title")+"");
        }
        initViews();
    }

    private void initViews() {
        fragmentManager = getSupportFragmentManager();
        // A re-created activity gets its tabs back from the manager; each was added under its "ac".
        shuxueframe = (gongxi) fragmentManager.findFragmentByTag("gongxi_shuxue");
        yiwenframe = (gongxi) fragmentManager.findFragmentByTag("gongxi_yiwen");
        yingyiframe = (gongxi) fragmentManager.findFragmentByTag("gongxi_yingyi");
        searchframe = (gongxi) fragmentManager.findFragmentByTag("gongxi_search");
        shuxueLayout = findViewById(R.id.shuxue_layout);
        yiwenLayout = findViewById(R.id.yiwen_layout);
        yingyilayout = findViewById(R.id.yingyi_layout);
        searchlayout = findViewById(R.id.search_layout);

        text1 = (TextView) findViewById(R.id.shuxue_text);
        text2 = (TextView) findViewById(R.id.yiwen_text);
        text3 = (TextView) findViewById(R.id.yingyi_text);
        text4 = (TextView) findViewById(R.id.search_text);


        // Tab indices 0 to 3 match the cases in setTabSelection; every call here passes 0 as the
        // second argument.
        shuxueLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setTabSelection(0, 0);
            }
        });
        yiwenLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setTabSelection(1, 0);
            }
        });
        yingyilayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setTabSelection(2, 0);
            }
        });
        searchlayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setTabSelection(3, 0);
            }
        });
        // Opens on the first tab; after re-creation the restored fragments are hidden and the
        // first one is shown again.
        setTabSelection(0, 0);
    }

    /**
     * Order matters: all labels are reset and all fragments hidden first, so after the commit
     * exactly one label is green and one fragment is visible. An index outside 0 to 3 leaves
     * everything hidden and no label highlighted.
     */
    private void setTabSelection(int index, int page) {
        clearSelection();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        hideFragments(ft);
        switch (index) {
            case 0:
                text1.setTextColor(Color.parseColor("#006600"));
                if (shuxueframe == null) {
                    shuxueframe = new gongxi();
                    Bundle b = new Bundle();
                    b.putString("ac", "gongxi_shuxue");
                    shuxueframe.setArguments(b);
                    // The tag matches the action code, which initViews uses to find this fragment
                    // again after re-creation.
                    ft.add(R.id.content, shuxueframe, "gongxi_shuxue");
                } else {
                    ft.show(shuxueframe);
                }
                break;
            case 1:
                text2.setTextColor(Color.parseColor("#006600"));
                if (yiwenframe == null) {
                    yiwenframe = new gongxi();
                    Bundle b = new Bundle();
                    b.putString("ac", "gongxi_yiwen");
                    yiwenframe.setArguments(b);
                    ft.add(R.id.content, yiwenframe, "gongxi_yiwen");
                } else {
                    ft.show(yiwenframe);
                }
                break;
            case 2:
                text3.setTextColor(Color.parseColor("#006600"));
                if (yingyiframe == null) {
                    yingyiframe = new gongxi();
                    Bundle b = new Bundle();
                    b.putString("ac", "gongxi_yingyi");
                    yingyiframe.setArguments(b);
                    ft.add(R.id.content, yingyiframe, "gongxi_yingyi");
                } else {
                    ft.show(yingyiframe);
                }
                break;
            case 3:
                text4.setTextColor(Color.parseColor("#006600"));
                if (searchframe == null) {
                    searchframe = new gongxi();
                    Bundle b = new Bundle();
                    b.putString("ac", "gongxi_search");
                    searchframe.setArguments(b);
                    ft.add(R.id.content, searchframe, "gongxi_search");
                } else {
                    ft.show(searchframe);
                }
                break;
            default:
                break;
        }
        ft.commit();
    }

    /**
     * 清除掉所有的选中状态。
     */
    private void clearSelection() {
        text1.setTextColor(getResources().getColor(R.color.black));
        text2.setTextColor(getResources().getColor(R.color.black));
        text3.setTextColor(getResources().getColor(R.color.black));
        text4.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * 将所有的Fragment都置为隐藏状态。
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (shuxueframe != null) {
            transaction.hide(shuxueframe);
        }
        if (yiwenframe != null) {
            transaction.hide(yiwenframe);
        }
        if (yingyiframe != null) {
            transaction.hide(yingyiframe);
        }
        if (searchframe != null) {
            transaction.hide(searchframe);
        }

    }
}
