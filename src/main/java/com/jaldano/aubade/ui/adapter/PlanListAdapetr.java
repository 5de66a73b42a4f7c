/*
 * Binds TrainPlan rows into swipeable ListScrollItem cards that show the alert time, a mode name,
 * the duration, the effort and the mode number. One adapter-wide pair, the remembered position and
 * item, tracks which card was touched last. Touching a different card first calls setItemNormal on
 * the previous one. Row taps and delete taps go to one OnItemScrollListener with the row position.
 * A delete tap then refreshes the list, so the listener can change the data beforehand.
 */
package com.jaldano.aubade.ui.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldano.aubade.entity.TrainPlan;
import com.jaldano.aubade.ui.view.ListScrollItem;
import com.jaldano.melrenjl.R;

public class PlanListAdapetr extends MyBaseAdapter<TrainPlan> {

    private ListScrollItem item;
    private int widthPixels;
    private int cardwidth;
    /**
     * Index of the last touched row; -1 means no row has been touched, so the first touch on any
     * row always counts as a change.
     */
    private int position = -1;
    // 训练模式编号：1.推拿按摩 2. 指压按摩 3. 肘压按摩 4. 针灸按摩 5.刮痧按摩 6 .捏揉按摩
    private String[] models={"推拿按摩", "指压按摩","肘压按摩", "针灸按摩","刮痧按摩", "捏揉按摩"};
    private OnItemScrollListener listener;
    public PlanListAdapetr(Context context) {
        super(context);
        widthPixels = context.getResources().getDisplayMetrics().widthPixels;
        // One sixth of the screen width, e.g. 1080 px gives 180, handed to every card as its left
        // padding.
        cardwidth =(int) (widthPixels / 6f);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call; convertView is not reused.
        convertView=inflater.inflate(R.layout.item_plan_list,null);
        final ListScrollItem view= (ListScrollItem) convertView;
        view.setLeftPadding(cardwidth);
        TextView tvStartTime=ViewHolder.get(convertView,R.id.tvStartTime);
        LinearLayout ly=ViewHolder.get(convertView,R.id.ly_item);
        View ivDelete=ViewHolder.get(convertView,R.id.ivDelete);
        TextView tvTrainPlace=ViewHolder.get(convertView,R.id.tvTrainPlace);
        TextView tvTrainTime=ViewHolder.get(convertView,R.id.tvTrainTime);
        TextView ivTrainEfforts=ViewHolder.get(convertView,R.id.ivTrainEfforts);
        TextView ivTrainModel=ViewHolder.get(convertView,R.id.ivTrainModel);

        TrainPlan plan = getItem(position);
        tvStartTime.setText(plan.getAlertTime());
        // Model numbers are 1-based, so model 3 shows index 2; anything below 1 is clamped to
        // index 0.
        tvTrainPlace.setText(models[plan.getTrainModel()-1 < 0 ? 0 : (plan.getTrainModel()-1)]);
        tvTrainTime.setText(plan.getTrainTime()+"min");
        ivTrainEfforts.setText(convertView.getContext().getString(R.string.trainefforts)+plan.getTrainEfforts());
        ivTrainModel.setText(convertView.getContext().getString(R.string.train_models)+plan.getTrainModel());

        ly.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (PlanListAdapetr.this.position != position) {
                    if (item!=null){
                        item.setItemNormal();
                    }
                    PlanListAdapetr.this.position=position;
                    item=view;
                }
                // Returning false leaves the event unconsumed, so the click listener below still
                // fires.
                return false;
            }
        });
        ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.setItemNormal();
                if (listener!=null){
                    listener.onItemClick(position, v);
                }
            }
        });

        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null){
                    listener.onDeleteClick(position, v);
                }
                // Runs after the listener, so any data it removed is redrawn.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    public void setOnItemScrollListener(OnItemScrollListener listener){
        this.listener=listener;
    }
    public interface OnItemScrollListener{
        void onDeleteClick(int position, View v);
        void onItemClick(int position, View v);
    }
}
