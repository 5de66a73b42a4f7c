package com.jaldano.aubade.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every list adapter: keeps the items in lists, subclasses only write getView.
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {
	protected LayoutInflater inflater;
	protected List<T> lists = new ArrayList<T>();

	public MyBaseAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Copies the given items (null shows nothing) and refreshes.
	 */
	public void setList(List<T> list) {
		lists.clear();
		if (list != null) {
			lists.addAll(list);
		}
		notifyDataSetChanged();
	}

	public void addItem(T item) {
		lists.add(item);
		notifyDataSetChanged();
	}

	public void clear() {
		lists.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public T getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	protected View getLayoutInflaterView(int layout) {
		return inflater.inflate(layout, null);
	}

	public static class ViewHolder {
		/**
		 * Returns the child with this id, cached in the row's tag.
		 */
		@SuppressWarnings("unchecked")
		public static <V extends View> V get(View row, int id) {
			SparseArray<View> holder = (SparseArray<View>) row.getTag();
			if (holder == null) {
				holder = new SparseArray<View>();
				row.setTag(holder);
			}
			View child = holder.get(id);
			if (child == null) {
				child = row.findViewById(id);
				holder.put(id, child);
			}
			return (V) child;
		}
	}
}
