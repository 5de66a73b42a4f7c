/*
 * Screen with two image buttons, each opening a fixed web address in whatever app handles
 * ACTION_VIEW for it; the event and data hooks stay empty because both click handlers are wired in
 * initUI.
 */
package com.jaldano.aubade.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.jaldano.melrenjl.R;

public class OtherActivity extends BaseActivity{



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orther);
        setLeftViewWillBack();
        setTitle(R.string.title_buy);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initUI() {
        findViewById(R.id.ivTianmao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                into("https://shop-one.example");
            }
        });

        findViewById(R.id.ivJd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                into("https://shop-two.example?shopId=1");
            }
        });
    }

    /**
     * Any exception from parsing or launching, such as no installed app being able to open the
     * link, is caught and dropped, so the tap then does nothing and this screen stays open.
     */
    private void into(String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(it);
        } catch (Exception e) {
        }
    }
}
