/*
 * Lets the user pick a body region on one of two figures and returns that choice. The caller's
 * placeType chooses which figure appears first and fills image with the two figure drawables in
 * cycling order, and the left and right arrows swap figures by flipping isManA. Touching one of
 * six region overlays records a pair of indices into imageBody and imageShow, one for each figure,
 * and shows a close-up. Done returns the index that belongs to the figure on screen. isManA,
 * aPlace, bPlace and ivBodyShow's visibility are the state all handlers share.
 */
package com.jaldano.aubade.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zenvovio.ble.utils.DebugLog;
import com.zenvovio.ble.utils.TipsUtils;
import com.jaldano.melrenjl.R;

public class PlaceSelectActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent key the caller uses to pick the starting figure; parserIntent reads it.
     */
    public static final String PLACETYPE = "placeType";

    public static final int PLACETYPE_A = 1;
    public static final int PLACETYPE_B = 2;

    private ImageView ivBody;
    /**
     * Counts arrow taps; only its value modulo image.length matters, so with two figures it
     * alternates between them.
     */
    private int index;
    private ImageView ivLeft;
    private ImageView ivRight;
    private Button btnDone;

    /**
     * True while ic_man_a is on screen; it decides which of the two stored indices is highlighted
     * and returned.
     */
    private boolean isManA;

    /**
     * -1 means no region has been touched yet, in which case Done shows a tip instead of setting a
     * result.
     */
    private int aPlace = -1;
    private int bPlace = -1;

    private int[] image = null;

    /**
     * imageBody and imageShow are parallel arrays: the same index gives the highlighted figure and
     * its matching close-up, and every index passed to heightLightPlace lies in 0..11.
     */
    private int[] imageBody = { R.drawable.ic_body_1 , R.drawable.ic_body_2 , R.drawable.ic_body_3 , R.drawable.ic_body_4 , R.drawable.ic_body_5 ,
    R.drawable.ic_body_6 , R.drawable.ic_body_7 , R.drawable.ic_body_8 , R.drawable.ic_body_9 , R.drawable.ic_body_10 , R.drawable.ic_body_11 , R.drawable.ic_body_12};

    private ImageView ivBodyShow;
    private ImageView ivLeftTop;
    private ImageView ivTop;
    private ImageView ivBottom;
    private ImageView ivRightTop;
    private ImageView ivLeftBottom;
    private ImageView ivRightBottom;

    private int[] imageShow = { R.drawable.ic_show_1 , R.drawable.ic_show_2 , R.drawable.ic_show_3 , R.drawable.ic_show_4 , R.drawable.ic_show_5 ,
            R.drawable.ic_show_6 , R.drawable.ic_show_7 , R.drawable.ic_show_8 , R.drawable.ic_show_9 , R.drawable.ic_show_10 , R.drawable.ic_show_11 , R.drawable.ic_show_12};
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_select);
        setTitle(R.string.title_body_select);
        setLeftViewWillBack();
        parserIntent(getIntent());
    }

    private void bindViews() {
        ivBodyShow = (ImageView) findViewById(R.id.ivBodyShow);
        ivLeftTop = (ImageView) findViewById(R.id.ivLeftTop);
        ivTop = (ImageView) findViewById(R.id.ivTop);
        ivBottom = (ImageView) findViewById(R.id.ivBottom);
        ivRightTop = (ImageView) findViewById(R.id.ivRightTop);
        ivLeftBottom = (ImageView) findViewById(R.id.ivLeftBottom);
        ivRightBottom = (ImageView) findViewById(R.id.ivRightBottom);
        // Only the six region overlays get the touch listener; the figure itself and the arrows go
        // through onClick.
        setOnTouch(ivLeftTop,ivTop,ivBottom,ivRightTop,ivLeftBottom,ivRightBottom);
    }

    private void setOnTouch(ImageView... ivs){
        for (ImageView iv : ivs) {
            iv.setOnTouchListener(ontouch);
        }
    }
    private View.OnTouchListener ontouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            DebugLog.e("touch");
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    // A touch-down while the close-up is showing only hides it, so after a
                    // selection the first tap dismisses the close-up and a second tap selects.
                    if (ivBodyShow.getVisibility() == View.VISIBLE){
                        ivBodyShow.setVisibility(View.GONE);
                    }else {
                        // Each region carries one index per figure: ivTop gives 9 for ic_man_a and
                        // 2 for ic_man_b, so on ic_man_a it highlights ic_body_10.
                        switch (v.getId()){
                            case R.id.ivLeftTop:
                                heightLightPlace(11,0);
                                break;
                            case R.id.ivTop:
                                heightLightPlace(9,2);
                                break;
                            case R.id.ivBottom:
                                heightLightPlace(8,3);
                                break;
                            case R.id.ivRightTop:
                                heightLightPlace(10,1);
                                break;
                            case R.id.ivLeftBottom:
                                heightLightPlace(7,4);
                                break;
                            case R.id.ivRightBottom:
                                heightLightPlace(6,5);
                                break;
                        }
                    }
                    break;
            }
            // Returning true consumes every touch event on the overlays, including moves and
            // releases.
            return true;
        }
    };

    private void parserIntent(Intent intent){
        if (intent != null){
            // A missing extra defaults to PLACETYPE_A; a value other than 1 or 2 leaves image and
            // the figure untouched.
            int intExtra = intent.getIntExtra(PLACETYPE, PLACETYPE_A);
            switch (intExtra){
                case PLACETYPE_A:
                    isManA = true;
                    ivBody.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_man_a));
                    // image lists the starting figure first, so after the first arrow tap index 1
                    // selects the other figure.
                    image = new int[]{R.drawable.ic_man_a, R.drawable.ic_man_b};
                    break;
                case PLACETYPE_B:
                    isManA = false;
                    ivBody.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_man_b));
                    image = new int[]{R.drawable.ic_man_b, R.drawable.ic_man_a};
                    break;
            }
        }
    }

    private void heightLightPlace(int aPlaceIn,int bPlaceIn){
        // Highlight and close-up both follow the figure on screen: with isManA false,
        // heightLightPlace(11,0) shows ic_body_1 and ic_show_1.
        ivBody.setBackgroundDrawable(isManA?getResources().getDrawable(imageBody[aPlaceIn]):getResources().getDrawable(imageBody[bPlaceIn]));
        ivBodyShow.setImageResource(isManA ? imageShow[aPlaceIn] : imageShow[bPlaceIn]);
        // Callers reach this only while the close-up is gone, so in practice this branch makes it
        // visible.
        if (ivBodyShow.getVisibility() == View.GONE){
            ivBodyShow.setVisibility(View.VISIBLE);
        }else {
            ivBodyShow.setVisibility(View.GONE);
        }
        // Both indices are kept so that Done still has the right one after the user switches
        // figures.
        aPlace = aPlaceIn;
        bPlace = bPlaceIn;
    }

    @Override
    protected void initEvent() {
        ivBody.setOnClickListener(this);
        ivLeft.setOnClickListener(this);
        ivRight.setOnClickListener(this);
        btnDone.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initUI() {
        ivBody = (ImageView) findViewById(R.id.body);
        ivLeft = (ImageView) findViewById(R.id.ivLeft);
        ivRight = (ImageView) findViewById(R.id.ivRight);
        btnDone = (Button) findViewById(R.id.btnDone);
        bindViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivLeft:
            case R.id.ivRight:
                // Switching figures is blocked while a close-up is showing.
                if(ivBodyShow.getVisibility() == View.VISIBLE){
                    return;
                }
                index++;
                // With two figures, index 1, 3, 5 shows image[1] and index 2, 4 shows image[0].
                int img = image[index % image.length];
                ivBody.setBackgroundDrawable(getResources().getDrawable(img));
                // Flipping isManA keeps it in step with the drawable shown, because image always
                // holds exactly two entries ordered to match its starting value.
                isManA = !isManA;
                break;
            case R.id.btnDone:
                int place;
                // Uses the stored index for the figure now shown; a region touched on the other
                // figure still counts, because both indices were saved.
                if (isManA){
                    place = aPlace;
                }else {
                    place = bPlace;
                }
                if (place != -1){
                    Intent data = new Intent();
                    data.putExtra("isManA",isManA);
                    data.putExtra("place", place);
                    setResult(RESULT_OK, data);
                }else{
                    TipsUtils.toast(getApplicationContext(), R.string.tip_no_select);
                }
                // The screen closes either way, so with no selection the caller gets the default
                // canceled result.
                finish();
                break;
        }
    }
}
