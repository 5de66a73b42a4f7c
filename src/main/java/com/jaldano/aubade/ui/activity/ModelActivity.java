/*
 * Shows six fixed drawables in a list and hands the tapped row's index back to the caller as the
 * activity result. initUI looks up lvModel, initData fills a ModelAdapter with the drawable IDs
 * and attaches it, and initEvent registers this activity as the item-click listener, so lvModel
 * must be assigned before either of the other two uses it. onItemClick puts the position into the
 * result Intent and closes the screen.
 */
package com.jaldano.aubade.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jaldano.aubade.ui.adapter.MyBaseAdapter;
import com.jaldano.melrenjl.R;

public class ModelActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView lvModel;
    private ModelAdapter modelAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_model);
        setTitle(getString(R.string.anmo_model));
        setLeftViewWillBack();
    }

    @Override
    protected void initEvent() {
        lvModel.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        modelAdapter = new ModelAdapter(this);
        // The order of these calls sets the returned position: tapping the row for ic_m_01 returns
        // 0, and the row for ic_m_06 returns 5.
        modelAdapter.addItem(R.drawable.ic_m_01);
        modelAdapter.addItem(R.drawable.ic_m_02);
        modelAdapter.addItem(R.drawable.ic_m_03);
        modelAdapter.addItem(R.drawable.ic_m_04);
        modelAdapter.addItem(R.drawable.ic_m_05);
        modelAdapter.addItem(R.drawable.ic_m_06);
        lvModel.setAdapter(modelAdapter);
    }

    @Override
    protected void initUI() {
        lvModel = findView(R.id.lvModel);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The caller receives only the zero-based "position" extra, not the drawable ID, so it has
        // to know the same order.
        ModelActivity.this.setResult(RESULT_OK, new Intent()
                .putExtra("position", position));
        finish();
    }

    class ModelAdapter extends MyBaseAdapter<Integer> {

        public ModelAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call and convertView is never reused.
            View view = getLayoutInflaterView(R.layout.item_model);
            ImageView iv = (ImageView) view.findViewById(R.id.ivModel);
            iv.setImageResource(getItem(position));
            // Image height is half the screen width: on a 1080-pixel-wide screen each picture is
            // full width and 540 pixels tall.
            int screenWidth = ModelActivity.this.getResources().getDisplayMetrics().widthPixels;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenWidth * 0.5));
            iv.setLayoutParams(lp);
            return view;
        }
    }
}
