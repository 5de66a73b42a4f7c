/*
 * Binds User rows into swipeable ListScrollItem cards that show a nickname and an avatar, with
 * delete and update buttons. As in the plan list, an adapter-wide position and item remember the
 * last touched card. Touching a different card first calls setItemNormal on the previous one. Taps
 * on the row, delete and update go to one OnItemScrollListener with the row position, and both
 * buttons refresh the list afterwards.
 */
package com.jaldano.aubade.ui.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldano.aubade.entity.User;
import com.jaldano.aubade.task.LoadImageTask;
import com.jaldano.aubade.ui.view.CircleImageView;
import com.jaldano.aubade.ui.view.ListScrollItem;
import com.jaldano.melrenjl.R;

public class UserListAdapetr extends MyBaseAdapter<User>{

	private int position = -1;

	private ListScrollItem item;
	private int cardwidth;
	private OnItemScrollListener listener;
	public UserListAdapetr(Context context) {
		super(context);
		cardwidth =(int) (context.getResources().getDisplayMetrics().widthPixels / 6f);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated each time; convertView is ignored.
		final ListScrollItem view = (ListScrollItem) inflater.inflate(R.layout.item_user_list,null);
		TextView tv=(TextView) view.findViewById(R.id.tv);
		CircleImageView ciImage=(CircleImageView) view.findViewById(R.id.ciImage);
		view.setLeftPadding(cardwidth);
		Button btn_delete=(Button) view.findViewById(R.id.btn_delete);
		Button btn_update=(Button) view.findViewById(R.id.btn_update);
		
		User user = lists.get(position);
		tv.setText(user.getNickName());
		String image = user.getImage();
		// Only a non-empty image string starts a load; the string is stored as the view's tag
		// before the view is passed to LoadImageTask.
		if (image != null && image.length() > 0) {
			ciImage.setTag(image);
			LoadImageTask task = new LoadImageTask();
			task.execute(ciImage);
		}
		LinearLayout ly = (LinearLayout) view.findViewById(R.id.ly_item);
		ly.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (UserListAdapetr.this.position != position) {
					if (item!=null) {
						item.setItemNormal();
					}
					UserListAdapetr.this.position = position;
					item=view;
					// Consuming the first touch on a newly touched row keeps that gesture from
					// reaching the click listener; later touches on the same row return false and
					// can click.
					return true;
				}
				return false;
			}
		});
		ly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				view.setItemNormal();
				// The click is forwarded only when isOpen() reports false after setItemNormal.
				if (!view.isOpen()) {
					if (listener!=null) {
						listener.onItemClick(position,v);
					}
				}
			}
		});
		
		btn_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener!=null) {
					listener.onDeleteClick(position,v);
				}
				notifyDataSetChanged();
			}
		});
		
		btn_update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener!=null) {
					listener.onUpdateClick(position,v);
				}
				notifyDataSetChanged();
			}
		});
		
		return view;
	}
	
	public void setOnItemScrollListener(OnItemScrollListener listener){
		this.listener=listener;
	}
	public interface OnItemScrollListener{
		void onDeleteClick(int position,View v);
		void onUpdateClick(int position,View v);
		void onItemClick(int position,View v);
	}
}
