/*
 * Shows the cached user profile (avatar, nickname, gender, birthday, city) from MyApplication,
 * lets each field be edited, and posts the edits as a multipart form. Any edit sets the right
 * title to "提交", and tapping that title calls submit(), which reads the shared fields gender,
 * calendar, city and avatarPath. An avatar comes from the gallery or camera, passes through
 * CropperActivity, and returns via onActivityResult request codes. City choice uses two wheels in
 * a dialog built once by initWheelData; wheel listeners write the lid and label fields, and the
 * dialog's OK button copies the label into cityView.
 */
package com.renlelin.android.app.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.util.AbDateUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.HttpMultipartMode;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.ContentBody;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.renlelin.android.app.MyApplication;
import com.renlelin.android.app.R;
import com.renlelin.android.app.bean.DistrictBean;
import com.renlelin.android.app.bean.ResponseBean;
import com.renlelin.android.app.bean.UserInfoBean;
import com.renlelin.android.app.utils.DistrictCodeUtils;
import com.renlelin.android.app.utils.ResultUtil;
import com.renlelin.android.app.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * Edits are only held in fields and views until submit() succeeds; then the server's copy replaces
 * the cached user.
 */
public class UserInfoActivity extends BaseActivity {
	/**
	 * Birthday being edited, seeded from the cached birthday in onCreate, changed by the date
	 * picker and sent as epoch milliseconds.
	 */
	private Calendar calendar;

	@ViewInject(R.id.user_avatar)
	private ImageView avatarView;
	@ViewInject(R.id.right_title)
	private TextView rightTitleView;
	@ViewInject(R.id.user_name)
	private TextView nameView;
	@ViewInject(R.id.user_gender)
	private TextView genderView;
	@ViewInject(R.id.user_birthday)
	private TextView birthdayView;
	@ViewInject(R.id.user_city)
	private TextView cityView;

	/**
	 * Static, so it is shared by all instances; holds the camera output path between launching
	 * capture (request 3023) and handling its result.
	 */
	private static String mCapureFilenameString;

	/**
	 * Path of the cropped image returned with request 3022; stays null until then, and submit only
	 * attaches a file when it is non-empty.
	 */
	private String avatarPath;
	/**
	 * 1 is male and 2 is female, matching the gender dialog; onCreate labels any value other than
	 * 1 as female.
	 */
	private int gender;

	protected View wheelViewLayout;
	/**
	 * True while either wheel is being dragged; change listeners skip their work then, and each
	 * scroll-finished handler does the update once at the end.
	 */
	protected boolean scrolling = false;
	/**
	 * Stays empty until the province wheel fires a listener, so the OK button changes nothing
	 * unless a province has been selected.
	 */
	protected String province = "";// lid
	protected String city = "";// lid
	protected String district = "";// lid

	protected String provinceWheelStr;
	protected String cityWheelStr;
	protected String districtWheelStr;
	/**
	 * Created lazily by showMyDialog and reused for every later city selection.
	 */
	protected Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		ViewUtils.inject(this);
		initMiddleTitle("个人信息");
		UserInfoBean userInfoBean = MyApplication.getUserInfo();
		ImageLoader.getInstance().displayImage(userInfoBean.avatar,
				avatarView, Utils.getDefaultOptionsWithAvatar());
		nameView.setText(userInfoBean.name);
		genderView.setText(userInfoBean.gender == 1 ? "男" : "女");
		gender = userInfoBean.gender;
		birthdayView.setText(AbDateUtil.getStringByFormat(userInfoBean.birthday,
				"yyyy-MM-dd"));
		calendar = Calendar.getInstance();
		calendar.setTimeInMillis(MyApplication.getUserInfo().birthday);
		// Attached after the name is set above, so loading the stored name does not mark the form
		// as changed.
		nameView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				rightTitleView.setText("提交");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// The city field keeps the stored code, so submit resends it unchanged when no new city is
		// picked.
		cityView.setText(DistrictCodeUtils.getInstance(this).getCityName(userInfoBean.city));
		if (userInfoBean.city != null) {
			city = userInfoBean.city;
		}
		// Must run before any click, because the city row passes wheelViewLayout, which is only
		// inflated here.
		initWheelData();
		
	}

	@Override
	@OnClick({ R.id.left_title_layout,R.id.right_title, R.id.user_avatar_layout,
			R.id.user_birthday_layout, R.id.user_gender_layout,
			R.id.user_city_layout })
	public void onClick(View v) {
		// Handles both the activity's rows and the dialog's OK and cancel buttons, which
		// initWheelData registers with this same listener.
		switch (v.getId()) {
		case R.id.user_avatar_layout:
			selectImage();
			break;
		case R.id.user_gender_layout:
			Utils.showBaseDialog(this, "选择性别", null, null, "女",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							rightTitleView.setText("提交");
							genderView.setText("女");
							gender = 2;
						}

					}, "男", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							rightTitleView.setText("提交");
							genderView.setText("男");
							gender = 1;
						}

					}).show();
			break;
		case R.id.user_birthday_layout:

			// Calendar months and picker months are both zero-based, so the current value is
			// passed straight through.
			DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					// The time of day is set to 00:00:00, so the submitted value is the start of
					// the chosen day in the default time zone.
					calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
					birthdayView.setText(AbDateUtil.getStringByFormat(calendar.getTimeInMillis(), "yyyy-MM-dd"));
					rightTitleView.setText("提交");
				}
			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
			datePickerDialog.show();


			break;
		case R.id.user_city_layout:
			showMyDialog(wheelViewLayout);
			break;
		case R.id.cancelBtn:
			dialog.dismiss();
			break;
		case R.id.okBtn:
			dialog.dismiss();
			// With no province chosen nothing changes; with a province but no city lid, the
			// province label is shown instead.
			if(!TextUtils.isEmpty(province)){
				if(!TextUtils.isEmpty(city)){
					cityView.setText(cityWheelStr);
				}else {
					cityView.setText(provinceWheelStr);
				}
				rightTitleView.setText("提交");
			}
			break;
		case R.id.right_title:
			submit();
			break;
		case R.id.left_title_layout:
			finish();
			break;
		default:
			break;
		}
		// The base class also sees every click after the cases above run.
		super.onClick(v);
	}
	
	private void submit() {
		// The visible progress bar doubles as a busy flag, so taps on submit are ignored while a
		// request is in flight.
		if (mProgressBar.getVisibility() == View.GONE) {
			String nickName = nameView.getText().toString().trim();
			if(TextUtils.isEmpty(nickName)){
				Utils.showToast("请输入昵称");
				return;
			}
			mProgressBar.setVisibility(View.VISIBLE);
			try {
				RequestParams params = new RequestParams();
				final String boundary = "--293iosfksdfkiowjksdf31jsiuwq003s02dsaffafass3q2";
				MultipartEntity multipart = new MultipartEntity(
						HttpMultipartMode.STRICT, boundary, Charset
								.defaultCharset());
				multipart.addPart("nickName", new StringBody(nickName));
				multipart.addPart("gender", new StringBody(String.valueOf(gender)));
				multipart.addPart("birthday", new StringBody(String.valueOf(calendar.getTimeInMillis())));
				multipart.addPart("city", new StringBody(city));
				// Files are grouped by part name; only "images" is ever filled, with at most the
				// one cropped avatar, and each file becomes its own part under that name.
				HashMap<String, ArrayList<ContentBody>> mutiFileParams = new HashMap<String, ArrayList<ContentBody>>();
				ArrayList<ContentBody> fileBodies = new ArrayList<ContentBody>();
				if (!TextUtils.isEmpty(avatarPath)) {
					fileBodies.add(new FileBody(new File(avatarPath),
							"image/jpeg"));
					mutiFileParams.put("images", fileBodies);
				}
				for (Map.Entry<String, ArrayList<ContentBody>> entry : mutiFileParams
						.entrySet()) {
					ArrayList<ContentBody> filelist = entry.getValue();
					if (filelist != null) {
						for (ContentBody file : filelist) {
							multipart.addPart(entry.getKey(), file);
						}
					}
				}
				params.setBodyEntity(multipart);
				// The request is identified by the token of the cached user.
				params.addHeader("U2_TOKEN", MyApplication.getUserInfo().token);
				HttpUtils http = new HttpUtils();
				// Timeout in milliseconds, 30 seconds.
				http.configTimeout(30000);
				String url = "http://www.app-server.example:8080/mtp/modifyMySetting.htm?";
				http.send(HttpRequest.HttpMethod.POST,
						url, params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error,
							String msg) {
						mProgressBar.setVisibility(View.GONE);
					}

					@Override
					public void onStopped() {
						mProgressBar.setVisibility(View.GONE);
						super.onStopped();
					}

					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						try {
							if (ResultUtil.isSuccess(responseInfo.result)) {
								Utils.showToast("提交成功");
								rightTitleView.setText("");
								// The response body is parsed a second time, here into the login
								// response type, and its data becomes the new cached user.
								ResponseBean.UserLoginResponse bean = new Gson()
								.fromJson(responseInfo.result, ResponseBean.UserLoginResponse.class);
								UserInfoBean userInfoBean = MyApplication.getUserInfo();
								// loginName, password and token are copied from the current cache
								// onto the new record, so they survive the replacement.
								bean.data.loginName = userInfoBean.loginName;
								bean.data.password = userInfoBean.password;
								bean.data.token = userInfoBean.token;
								MyApplication.setUserInfo(bean.data);
							} else {
								Utils.showToast(ResultUtil.getResultMsg(responseInfo.result));
							}
						} catch (Exception e) {
							Utils.showToast("提交失败");
						}
						mProgressBar.setVisibility(View.GONE);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				mProgressBar.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, leaving avatarPath and the title unchanged.
		if (resultCode == RESULT_OK) {
			try {
				Uri selectedImage;
				Intent intent;
				switch (requestCode) {
				// Gallery pick: the content URI is turned into a file path and handed to the
				// cropper, whose result comes back as 3022.
				case 3021:
					selectedImage = data.getData();
					intent = new Intent(this,CropperActivity.class);
					intent.putExtra("path", Utils.getRealPathFromURI(this,selectedImage));
					startActivityForResult(intent, 3022);
					break;
				// Cropper result: only the path is kept here; the upload happens at submit.
				case 3022:
					avatarPath = data.getStringExtra("path");
					rightTitleView.setText("提交");
					break;
				// Camera capture wrote to the path saved in selectImage, so the result intent is
				// not read; that file goes to the cropper.
				case 3023:
					intent = new Intent(this,CropperActivity.class);
					intent.putExtra("path", mCapureFilenameString);
					startActivityForResult(intent, 3022);
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void selectImage() {
		Utils.showBaseDialog(this, "选照片", null, null, "照相机拍照",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// The output path is saved before the camera starts, because it is
							// needed again when request 3023 returns.
							Uri uri = Utils.getOutputImageFileUri(UserInfoActivity.this);
							mCapureFilenameString = uri.getPath();
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
							startActivityForResult(intent, 3023);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

				}, "从照片库选择", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(i, 3021);

					}

				}, "取消", null).show();
	}

	public void initWheelData() {
		// The layout is inflated once and injected separately from the activity's own views.
		wheelViewLayout = getLayoutInflater().inflate(R.layout.choose_two,null);
		ViewUtils.inject(this,wheelViewLayout);
		final ArrayList<DistrictBean> list = DistrictCodeUtils.getInstance(this).getDistrictList();
		String[] items = new String[list.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = list.get(i).text;
		}



		// The city wheel stays empty until a province change calls updateCities.
		final WheelView provinceWheel = findWheelView(R.id.wheelview1);
		final WheelView cityWheel = findWheelView(R.id.wheelview2);


		ArrayWheelAdapter<String> arrayAdapter = new ArrayWheelAdapter<String>(UserInfoActivity.this, items);
		arrayAdapter.setTextSize(18);
		provinceWheel.setViewAdapter(arrayAdapter);
		provinceWheel.setVisibleItems(5);

		// Also fires for changes made in code; during a drag it is skipped and onScrollingFinished
		// does the work instead.
		provinceWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!scrolling) {
					DistrictBean bean = list.get(provinceWheel.getCurrentItem());
					provinceWheelStr = bean.text;
					province = bean.lid;
					updateCities(cityWheel, bean);
				}
			}
		});

		provinceWheel.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				DistrictBean bean = list.get(provinceWheel.getCurrentItem());
				provinceWheelStr = bean.text;
				province = bean.lid;
				updateCities(cityWheel, bean);
			}
		});


		cityWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!scrolling) {
					try {
						// The city is looked up through the current province's list; exceptions
						// such as an index out of range are logged, leaving the previous city and
						// label in place.
						DistrictBean bean = list.get(provinceWheel.getCurrentItem()).getList().get(cityWheel.getCurrentItem());
						cityWheelStr = bean.text;
						city = bean.lid;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		cityWheel.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				try {
					DistrictBean bean = list.get(provinceWheel.getCurrentItem()).getList().get(cityWheel.getCurrentItem());
					cityWheelStr = bean.text;
					city = bean.lid;
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		Button okBtn = (Button) wheelViewLayout.findViewById(R.id.okBtn);
		Button cancelBtn = (Button) wheelViewLayout.findViewById(R.id.cancelBtn);
		// Both buttons route to onClick, which dismisses the dialog and, for OK, updates the city
		// text.
		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}

	/**
	 * The same inflated view is set as content each time; the window is sized to the screen width
	 * minus 20dp and 200dp high.
	 */
	public void showMyDialog(View view) {
		if (dialog == null) {
			dialog = new Dialog(this, R.style.Dialog);
		}
		dialog.setContentView(view);
		dialog.getWindow().setLayout(MyApplication.screenWidth - Utils.dip2px(this, 20), Utils.dip2px(this, 200));
		dialog.show();
		dialog.show();
	}

	private  WheelView findWheelView(int id) {
		return (WheelView) wheelViewLayout.findViewById(id);
	}

	/**
	 * Refills the city wheel for the given province and records a default city, so a province
	 * change alone still yields a city lid.
	 */
	private  void updateCities(WheelView cityWheel, DistrictBean bean) {
		String[] items = new String[bean.getList().size()];
		for (int j = 0; j < items.length; j++) {
			items[j] = bean.getList().get(j).text;
		}
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(UserInfoActivity.this, items);
		adapter.setTextSize(18);
		cityWheel.setViewAdapter(adapter);
		// Picks the middle entry, e.g. 5 cities gives index 2 and 4 cities also gives index 2.
		cityWheel.setCurrentItem(items.length / 2);
		// The city lid and label are set directly here, so the default is recorded even when the
		// city wheel's change listener skips its work during a drag.
		this.city = bean.getList().get(cityWheel.getCurrentItem()).lid;
		cityWheelStr = items[cityWheel.getCurrentItem()];
	}
}
