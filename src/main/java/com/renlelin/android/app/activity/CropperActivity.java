/*
 * Decodes the image at extra "path" downsampled to keep memory bounded and shows it. On 确定 it cuts
 * the centred square out of that decoded bitmap, not the full-size file, and writes it as a JPEG,
 * so the saved file has the reduced resolution.
 */
package com.renlelin.android.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.renlelin.android.app.MyApplication;
import com.renlelin.android.app.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Shows the picture of extra "path"; 确定 crops it to a centred square, saves it as a JPEG under
 * MyApplication.getPicSourcePath() and returns the new file as "path". Back cancels.
 */
public class CropperActivity extends BaseActivity {

	@ViewInject(R.id.cropper_image)
	private ImageView imageView;
	@ViewInject(R.id.right_title)
	private TextView rightTitle;

	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cropper);
		ViewUtils.inject(this);
		initMiddleTitle("裁剪图片");
		rightTitle.setText("确定");

		String path = getIntent().getStringExtra("path");
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass only fills outWidth and outHeight, without allocating pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// The sample size comes from integer division of the longer side by 1024. For a 4000×3000
		// photo, 4000/1024 = 3, and the decoder may round that down to a power of two. Any image
		// up to 2047 pixels gives 1, which means no reduction.
		opts.inSampleSize = Math.max(1, Math.max(opts.outWidth, opts.outHeight) / 1024);
		opts.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(path, opts);
		imageView.setImageBitmap(bitmap);
	}

	@OnClick({ R.id.left_title_layout, R.id.right_title })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_layout:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.right_title:
			try {
				// The square side is the shorter edge, and the offsets centre it: a 750×1000
				// bitmap gives size 750 and a crop starting at (0, 125).
				int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
				Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2,
						(bitmap.getHeight() - size) / 2, size, size);
				File dir = new File(MyApplication.getPicSourcePath());
				dir.mkdirs();
				// The time stamp in the name gives each crop a separate file.
				File file = new File(dir, "CROP_" + System.currentTimeMillis() + ".jpg");
				FileOutputStream out = new FileOutputStream(file);
				square.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				setResult(RESULT_OK, new Intent().putExtra("path", file.getAbsolutePath()));
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		super.onClick(v);
	}
}
