/*
 * Decides whether a date-based usage period is still valid and can close the app when it is not.
 * The period ends at 23:59:59, in the default time zone, on the given day plus userDays days, and
 * it is compared with the current system clock. mFuck shows a dialog that cannot be dismissed by
 * back or outside touch; either of its exits finishes the activity and ends the process.
 */
package com.jaldano.aubade.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.Calendar;

public class AppPermission {
	/**
	 * 以给定日期当天 23:59:59 为起点，加上使用天数，判断当前时间是否仍在有效期内
	 */
	public static boolean isHavePermission(int year, int month, int day, int userDays) {
		// A userDays value of zero or less is always reported as expired.
		if (userDays > 0) {
			Calendar calendar = Calendar.getInstance();
			
			int y = year;
			// The caller passes a 1-based month, and Calendar wants 0-based, so 12 becomes 11.
			int m = month - 1;
			int d = day;
			int h = 23;
			int min = 59;
			int s = 59;
			
			// 设置结束日期的时间
			calendar.set(y, m, d);
			calendar.set(Calendar.HOUR_OF_DAY, h);
			calendar.set(Calendar.MINUTE, min);
			calendar.set(Calendar.SECOND, s);
			
			// 设置到结束日期，并加上使用天数
			calendar.add(Calendar.DAY_OF_YEAR, userDays);
			
			// 获取当前时间
			long currentTimeMillis = System.currentTimeMillis();
			// 获取到期时间
			long endTimeInMillis = calendar.getTimeInMillis();

			// 如果当前时间<=到期时间，就有许可
			if (currentTimeMillis <= endTimeInMillis)
				return true;
			else
				return false;
		} else
			return false;
	}
	
	public static boolean isNoPermission(int year, int month, int day, int userDays) {
		return !isHavePermission(year, month, day, userDays);
	}
	
	private AppPermission() {
		// The private constructor keeps this static-only class from being instantiated.
		super();
	}
	
	/**
	 * 权限已过，程序终止
	 */
	public static void mFuck(final Activity context, int year, int month, int day, int userDays) {
		// Does nothing while valid; it must be called on the UI thread with a live activity so the
		// dialog can be shown.
		if (!isHavePermission(year, month, day, userDays)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage("软件证书已超过有效期!");
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					context.finish();
					System.exit(0);
				}
			});
			builder.setCancelable(false);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					context.finish();
					System.exit(0);
				}
			});
			builder.show();
		}
	}
}
