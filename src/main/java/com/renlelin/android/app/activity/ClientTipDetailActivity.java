/*
 * Shows one health tip passed in as the bean extra: its author's avatar, name, time, text and
 * first image, followed by the remarks left for that author. If the extra is missing, nothing is
 * loaded. Otherwise onCreate requests a fresh copy of the tip, draws the bean it was given, and
 * requests the remark list. getMessage routes each reply by URL path, either redrawing the tip or
 * rebuilding the remark rows. The right title opens the evaluation screen, and a RESULT_OK from it
 * reloads the remarks.
 */
package com.renlelin.android.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.util.AbDateUtil;
import com.ab.util.AbImageUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.renlelin.android.app.R;
import com.renlelin.android.app.bean.ClientTipBean;
import com.renlelin.android.app.bean.RemarkBean;
import com.renlelin.android.app.bean.ResponseBean;
import com.renlelin.android.app.utils.TaskGet;
import com.renlelin.android.app.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class ClientTipDetailActivity extends BaseActivity implements TaskGet.CallBack {

	@ViewInject(R.id.tip_img)
	private ImageView tipImgView;
	
	@ViewInject(R.id.doctor_avatar)
	private ImageView avatarView;
	
	@ViewInject(R.id.right_title)
	private TextView rightTitle;
	
	@ViewInject(R.id.time)
	private TextView timeView;
	
	@ViewInject(R.id.doctor_name)
	private TextView nameView;
	
	@ViewInject(R.id.content)
	private TextView contentView;
	
	@ViewInject(R.id.tip_info_layout)
	private RelativeLayout tipInfoLayout;
	
	@ViewInject(R.id.remark_list)
	private LinearLayout remarkListView;

	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private ClientTipBean clientTipBean;
	private DisplayImageOptions mOptions;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_client_tip_detail);
		
		ViewUtils.inject(this);
		
		initMiddleTitle("健康小贴士");
		rightTitle.setText("评价");
		
		// When the extra is missing, no view is filled and no request is made.
		clientTipBean = (ClientTipBean) getIntent().getSerializableExtra("bean");
		if(clientTipBean != null) {
			mOptions = Utils.getDefaultOptions();
			
			loadData();
			initView();
			loadRemarkList();
		}
	}
	
	private void initView() {
		try {
			// The avatar is fetched as a bitmap and made round before being set; memory errors and
			// other failures in that step are printed, and the avatar is left unset.
			mImageLoader.loadImage(clientTipBean.avatar, new SimpleImageLoadingListener() {

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					try {
						avatarView.setImageBitmap(AbImageUtil.toRoundBitmap(loadedImage));
					}catch(OutOfMemoryError e) {
						e.printStackTrace();
					}
					catch(Exception e) {
						e.printStackTrace();
					}
					super.onLoadingComplete(imageUri, view, loadedImage);
				}
			});
			nameView.setText(clientTipBean.userName);
			timeView.setText(AbDateUtil.getStringByFormat(clientTipBean.gmtCreateTime, "MM-dd HH:mm"));
			contentView.setText(clientTipBean.content);
			
			// Only the first image is shown; if this throws, the name, time and text set above
			// stay in place.
			if(clientTipBean.images.size() != 0) {
				mImageLoader.displayImage(clientTipBean.images.get(0), tipImgView, mOptions);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	private void loadRemarkList() {
		// Shows the bar without the GONE check that loadData uses, so this request goes out even
		// while the tip request is pending, and whichever reply arrives first hides the bar.
		mProgressBar.setVisibility(View.VISIBLE);

		// Remarks are fetched by the tip author's id, up to 100 starting from the first.
		new TaskGet(String.format("http://www.skinclinic.example:8080/mtp/getRemarkList.htm?doctorId=%s&fromId=0&size=100", clientTipBean.userId), this).execute();
	}
	
	
	private void loadData() {
		// On the first call from onCreate the bar is still hidden, so the tip request always goes
		// out then.
		if (mProgressBar.getVisibility() == View.GONE) {
			mProgressBar.setVisibility(View.VISIBLE);
			new TaskGet(String.format("http://www.skinclinic.example:8080/mtp/queryTip.htm?tipId=%s", clientTipBean.id), this).execute();
		}
	}
	
	@OnClick({R.id.left_title_layout, R.id.right_title})
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_layout:
			finish();
			break;
		case R.id.right_title:
			Intent intent = new Intent(ClientTipDetailActivity.this, EvaluateActivity.class);
			intent.putExtra("bean", clientTipBean);
			startActivityForResult(intent, 0);
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any RESULT_OK reloads the remarks so that a new evaluation appears; requestCode is not
		// checked.
		if (resultCode == RESULT_OK) {
			loadRemarkList();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void getMessage(String url, String content) {
		try {
			// Routes the reply by the URL path before the '?', checked as a prefix of each request
			// template.
			String preUrl = url.substring(0, url.indexOf("?"));
			Gson gson = new Gson();
			
			if("http://www.skinclinic.example:8080/mtp/queryTip.htm?tipId=%s".startsWith(preUrl)) {
				ResponseBean.ClientTipBeanDetailResponse response = gson.fromJson(content, ResponseBean.ClientTipBeanDetailResponse.class);
				
				// A reply without data keeps the bean already held, and the view is redrawn either
				// way.
				if (response.data != null) {
					clientTipBean = response.data;
				}
				
				initView();
			}
			else if("http://www.skinclinic.example:8080/mtp/getRemarkList.htm?doctorId=%s&fromId=0&size=100".startsWith(preUrl)) {
				ResponseBean.RemarkListResponse response = gson.fromJson(content, ResponseBean.RemarkListResponse.class);
				// With at least one remark, the placeholder is hidden and the rows are rebuilt; an
				// empty list leaves the placeholder and any existing rows unchanged.
				if (response.data.size() > 0) {
					findViewById(R.id.remark_none).setVisibility(View.GONE);
					initRemarkLayout(response.data);
				}
			}
			
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		// Runs after either reply, even one that failed to parse.
		mProgressBar.setVisibility(View.GONE);
	}
	
	private void initRemarkLayout(ArrayList<RemarkBean> list) {
		try {
			// Clears earlier rows, so a reload after an evaluation replaces them instead of
			// appending to them.
			remarkListView.removeAllViewsInLayout();
			// Full width and one pixel high; the same params object is used for every separator.
			final LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 1);
	
			for (int i = 0; i < list.size(); i++) {
				RemarkBean remarkBean = list.get(i);
				
				View view = getLayoutInflater().inflate(R.layout.listitem_remark, null);
				view.setBackgroundColor(Color.WHITE);
				ImageView avatar = (ImageView) view.findViewById(R.id.remark_avatar);
				TextView name = (TextView) view.findViewById(R.id.remark_name);
				TextView time = (TextView) view.findViewById(R.id.remark_time);
				
				TextView content = (TextView) view.findViewById(R.id.remark_content);
				mImageLoader.displayImage(remarkBean.avatar, avatar, mOptions);
				// A null or empty nickname shows a fixed anonymous label instead.
				name.setText(TextUtils.isEmpty(remarkBean.nickName) ? "匿名用户" : remarkBean.nickName);
				time.setText(AbDateUtil.getStringByFormat(remarkBean.gmtCreateTime, "MM-dd HH:mm"));
				content.setText(remarkBean.content);
	
				remarkListView.addView(view);
				// one-pixel separator between remarks
				View line = new View(this);
				remarkListView.addView(line, lineLayoutParams);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
}
