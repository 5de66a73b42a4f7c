/*
 * Displays one drawable chosen by the caller and offers a button that opens a web search for a
 * text tied to that drawable. onCreate reads the "img" extra into intExtra before bindViews runs,
 * because bindViews both shows that resource and branches on it when the button is tapped. The
 * title bar's left button simply closes the screen.
 */
package com.jaldano.aubade.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.jaldano.melrenjl.R;

import java.net.URLEncoder;

public class OtherShowActivity extends Activity {

    private int intExtra;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orther_show);
        parserIntent(getIntent());
        bindViews();
        findViewById(R.id.btnTitleLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void parserIntent(Intent intent){
        // Without an "img" extra, ic_4_1_1 is shown and its search text is used.
        intExtra = intent.getIntExtra("img", R.drawable.ic_4_1_1);
    }

    private void bindViews(){
        ImageView ivImageShow = (ImageView) findViewById(R.id.ivImageShow);
        ivImageShow.setImageResource(intExtra);
        findViewById(R.id.into).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the four ic_4_1_x drawables map to a search text; any other resource ID
                // passed in is displayed, but the button then does nothing.
                switch (intExtra){
                    case R.drawable.ic_4_1_1:
                        into("页面1");
                        break;
                    case R.drawable.ic_4_1_2:
                        into("页面2");
                        break;
                    case R.drawable.ic_4_1_3:
                        into("页面3");
                        break;
                    case R.drawable.ic_4_1_4:
                        into("页面4");
                        break;
                }
            }
            private void into(String text) {
                try {
                    // The text is URL-encoded as UTF-8 before being appended as the query value;
                    // failures in encoding or launching are swallowed, leaving the screen as it
                    // was.
                    Uri uri = Uri.parse("https://www.baidu.com/baidu?tn=monline_6_dg&ie=utf-8&wd=" + URLEncoder.encode(text,"UTF-8"));
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it);
                } catch (Exception e) {
                }
            }
        });
    }
}
