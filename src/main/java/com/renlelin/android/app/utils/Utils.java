/*
 * Shared helpers: toasts on the application context, ImageLoader display options, dialog building,
 * turning picked or captured image Uris into files, density conversion, and number parsing that
 * falls back to 0.
 */
package com.renlelin.android.app.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.renlelin.android.app.MyApplication;
import com.renlelin.android.app.R;

import java.io.File;

public class Utils {

	public static void showToast(String msg) {
		// Uses MyApplication.instance, so no activity is needed, but the application object must
		// already exist.
		Toast.makeText(MyApplication.instance, msg, Toast.LENGTH_SHORT).show();
	}

	public static DisplayImageOptions getDefaultOptions() {
		// RGB_565 uses two bytes per pixel instead of ARGB_8888's four and drops transparency.
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public static DisplayImageOptions getDefaultOptionsWithAvatar() {
		// The default avatar appears while loading, for an empty or null url, and on failure.
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.showImageOnLoading(R.drawable.adapter_default_avatar)
				.showImageForEmptyUri(R.drawable.adapter_default_avatar)
				.showImageOnFail(R.drawable.adapter_default_avatar)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public static AlertDialog showBaseDialog(Context context, String title, String message, View view,
			String positive, DialogInterface.OnClickListener positiveListener,
			String negative, DialogInterface.OnClickListener negativeListener) {
		// Builds the same dialog without a neutral button, since both neutral arguments are null.
		return showBaseDialog(context, title, message, view, positive, positiveListener, negative,
				negativeListener, null, null);
	}

	/**
	 * Builds (does not show) a dialog; a button whose label is null is left out, a null listener
	 * only dismisses.
	 */
	public static AlertDialog showBaseDialog(Context context, String title, String message, View view,
			String positive, DialogInterface.OnClickListener positiveListener,
			String neutral, DialogInterface.OnClickListener neutralListener,
			String negative, DialogInterface.OnClickListener negativeListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title);
		if (message != null)
			builder.setMessage(message);
		if (view != null)
			builder.setView(view);
		if (positive != null)
			builder.setPositiveButton(positive, positiveListener);
		if (neutral != null)
			builder.setNeutralButton(neutral, neutralListener);
		if (negative != null)
			builder.setNegativeButton(negative, negativeListener);
		return builder.create();
	}

	public static String getRealPathFromURI(Context context, Uri uri) {
		// A file Uri already holds the path.
		if ("file".equals(uri.getScheme()))
			return uri.getPath();
		String path = null;
		Cursor cursor = null;
		try {
			// Asks the content provider for the DATA column. When the query fails, finds no row or
			// gives null, the Uri's own path is returned instead.
			cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst())
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return path != null ? path : uri.getPath();
	}

	public static Uri getOutputImageFileUri(Context context) {
		File dir = new File(MyApplication.getPicSourcePath());
		dir.mkdirs();
		// The name comes from the current time in milliseconds, so two calls in the same
		// millisecond give the same file.
		return Uri.fromFile(new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg"));
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 + 0.5 = 5, and 10dp
		// gives 15.5, cut to 15.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int parseInt(String s) {
		try {
			// " 42 " gives 42. Null, blank or non-numeric text gives 0, which cannot be told apart
			// from a real "0".
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static double parseDouble(String s) {
		try {
			// The same rule applies: " 3.5 " gives 3.5, while "abc" or null gives 0.
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
