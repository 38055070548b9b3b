/*
 * Hosts the bottom-tab screen and a sliding left menu, and logs the saved user in again on every
 * resume. addTabs builds one tab view per entry in tabNames. switchFragment hides every tab
 * fragment and shows the selected one, creating it the first time from the class at the same index
 * in clazzs, so tabNames, the icon arrays and clazzs must stay parallel. currentIndex is shared by
 * the tab clicks, changeBackgroud and the broadcast receiver. A "quit" broadcast resets the screen
 * to the first tab and toggles the menu. When the re-login succeeds, the two message services are
 * started.
 */
package com.renlelin.android.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbViewUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.renlelin.android.app.MyApplication;
import com.renlelin.android.app.R;
import com.renlelin.android.app.bean.ResponseBean;
import com.renlelin.android.app.bean.UserInfoBean;
import com.renlelin.android.app.fragment.AskFragment;
import com.renlelin.android.app.fragment.CommunityFragment;
import com.renlelin.android.app.fragment.HealthCareFragment;
import com.renlelin.android.app.fragment.HealthCenterFragment;
import com.renlelin.android.app.fragment.MainPageFragment;
import com.renlelin.android.app.fragment.MenuFragment;
import com.renlelin.android.app.service.MessageService;
import com.renlelin.android.app.service.NewMessageService;
import com.renlelin.android.app.utils.ResultUtil;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;

/**
 * 主Activity
 * 
 */
public class MainActivity extends SlidingFragmentActivity {
	public static final String MAIN_ACTION_RECEIVER = MainActivity.class
			.getName();

	@ViewInject(R.id.bottomlist)
	private LinearLayout bottomList;

	/**
	 * Index of the tab highlighted by changeBackgroud. It must be set before switchFragment runs,
	 * because switchFragment repaints the tabs from it.
	 */
	private int currentIndex;

	private String[] tabNames = { "主页", "寻医问药", "健康中心", "皮肤保健", "皮友汇" };

	// 标签中图标
	private int[] tabIconResIds = { R.drawable.tab_home,
			R.drawable.tab_share, R.drawable.tab_healthycenter,
			R.drawable.tab_knowladge, R.drawable.tab_forum };

	// 点击时图标
	private int[] tabIconResClickedIds = { R.drawable.tab_home,
			R.drawable.tab_share, R.drawable.tab_healthycenter,
			R.drawable.tab_knowladge, R.drawable.tab_forum };

	// 标签视图
	private ArrayList<View> tabsView = new ArrayList<View>();

	// Fragment Class 名称
	private Class<?>[] clazzs = { MainPageFragment.class, AskFragment.class,
			HealthCenterFragment.class, HealthCareFragment.class,
			CommunityFragment.class };

	private FragmentManager fragmentManager;

	/**
	 * Menu width in dp. The sliding menu is given a behind offset of the screen width minus this
	 * width.
	 */
	public static final int MENU_WIDTH = 200;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ViewUtils.inject(this);

		fragmentManager = getSupportFragmentManager();

		addTabs();

		setBehindContentView(R.layout.frame_menu);

		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		MenuFragment leftMenuFragment = new MenuFragment();
		fragmentTransaction.replace(R.id.menu, leftMenuFragment);
		// commitAllowingStateLoss lets the commit go ahead even if the activity state has already
		// been saved.
		fragmentTransaction.commitAllowingStateLoss();

		// Shows the first tab at startup. currentIndex is still 0 here, so that tab is the one
		// highlighted.
		switchFragment(0);

		// 获取滑动菜单对象
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidth(50);
		sm.setShadowDrawable(R.drawable.shadow);
		// For example, a 1080px-wide screen at density 3 gives 1080 - 600 = 480px of offset, which
		// leaves the menu 200dp wide.
		sm.setBehindOffset((int) (MyApplication.getScreenWidth(this) - AbViewUtil
				.dip2px(getApplicationContext(), MENU_WIDTH)));
		sm.setFadeDegree(0.35f);
		// Swiping on the content does not open the menu. It opens only when toggle() is called,
		// for example after a "quit" broadcast.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

		// mainReceiver is set by its field initializer, which runs before onCreate, so it is
		// already non-null here.
		if (mainReceiver != null) {
			registerReceiver(mainReceiver, new IntentFilter(MAIN_ACTION_RECEIVER));
		}
	}

	@Override
	protected void onResume() {
		// 登录
		login();

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (mainReceiver != null)
			unregisterReceiver(mainReceiver);

		super.onDestroy();
	}

	private void addTabs() {
		// Zero width with weight 1 gives every visible tab an equal share of the bottom bar.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.weight = 1;

		for (int i = 0; i < tabIconResIds.length; i++) {
			final int index = i;
			View item = getLayoutInflater().inflate(R.layout.tab_item, null);

			TextView tabName = (TextView) item.findViewById(R.id.tab_name);
			tabName.setText(tabNames[i]);

			View view = item.findViewById(R.id.tab_icon);
			view.setBackgroundResource(tabIconResIds[i]);

			bottomList.addView(item, layoutParams);

			tabsView.add(item);

			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					currentIndex = index;

					// Tab 2 opens only for a logged-in user. Otherwise the login screen opens and
					// the fragment is not switched, although currentIndex has already been set to
					// 2.
					if (currentIndex == 2) {
						if (TextUtils.isEmpty(MyApplication.getCurrentUserId())) {
							Intent intent = new Intent(MainActivity.this,
									LoginActivity.class);
							startActivityForResult(intent, 0);
							return;
						}
					}

					switchFragment(index);
				}
			});

			// Tab 1 is built but hidden, which keeps the indexes of the later tabs aligned with
			// tabNames and clazzs.
			if (i == 1) {
				item.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 切换页面
	 * 
	 * @param index
	 */
	private void switchFragment(int index) {
		changeBackgroud();

		String tabId = tabNames[index];
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// Every existing tab fragment is hidden. Only the one whose tag matches the selected name
		// is shown, or added when it does not exist yet, so each fragment is created once and then
		// reused.
		for (int i = 0; i < tabNames.length; i++) {
			String tag = tabNames[i];
			Fragment fragment = fragmentManager.findFragmentByTag(tag);
			if (fragment != null) {
				ft.hide(fragment);
			}
			if (tabId.equalsIgnoreCase(tag)) {
				if (fragment == null) {
					ft.add(R.id.content, newInstanceFragmentByTag(tag), tag);
				} else {
					ft.attach(fragment);
					ft.show(fragment);
				}
			}
		}

		ft.commitAllowingStateLoss();
	}

	/**
	 * 通过名字新建Fragment对象
	 * 
	 * @param fragmentTag
	 * @return
	 */
	private Fragment newInstanceFragmentByTag(String fragmentTag) {
		Fragment fragment = null;
		for (int i = 0; i < tabNames.length; i++) {
			// The tag is matched to its tabNames position, and the class at that same index in
			// clazzs is created. A tag that matches no name returns null.
			if (fragmentTag.equalsIgnoreCase(tabNames[i])) {
				fragment = Fragment.instantiate(this, clazzs[i].getName(), null);
				break;
			}
		}

		return fragment;
	}

	/**
	 * 将当前标签背景色
	 */
	private void changeBackgroud() {
		for (int i = 0; i < tabsView.size(); i++) {
			View view = tabsView.get(i);
			View tabIcon = view.findViewById(R.id.tab_icon);
			// The selected tab gets the clicked icon and orange text, and every other tab gets the
			// normal icon and the textcolor_2 text colour.
			if (i == currentIndex) {
				tabIcon.setBackgroundResource(tabIconResClickedIds[i]);
			} else {
				tabIcon.setBackgroundResource(tabIconResIds[i]);
			}

			TextView tabName = (TextView) view.findViewById(R.id.tab_name);
			if (tabName != null) {
				if (i == currentIndex) {
					tabName.setTextColor(getResources().getColor(R.color.orange));
				} else {
					tabName.setTextColor(getResources().getColor(R.color.textcolor_2));
				}
			}
		}
	}

	private BroadcastReceiver mainReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(MAIN_ACTION_RECEIVER)) {
				String action = intent.getStringExtra("action");

				// The "quit" action returns to the first tab and toggles the menu. Any other
				// action value is ignored.
				if (TextUtils.equals(action, "quit")) {
					// 退出
					currentIndex = 0;
					switchFragment(0);
					toggle();
				}
			}
		}
	};

	/**
	 * 登录
	 */
	private void login() {
		// A re-login is sent only when user info is already saved, for example after LoginActivity
		// succeeded. Otherwise nothing happens.
		if (MyApplication.getUserInfo() != null) {
			final UserInfoBean userInfoBean = MyApplication.getUserInfo();

			AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
			String url = String
					.format("http://www.skinclinic.example:8080/mtp/loginUser.htm?userName=%s&password=%s&apnsToken=%s&userType=1",
							userInfoBean.loginName, Uri.encode(userInfoBean.password), "");
			mAbHttpUtil.get(url, new AbStringHttpResponseListener() {

				@Override
				public void onSuccess(int statusCode, String content) {
					try {
						if (ResultUtil.isSuccess(content)) {
							Gson gson = new Gson();

							ResponseBean.UserLoginResponse mUserBean = gson
									.fromJson(content,
											ResponseBean.UserLoginResponse.class);

							if (mUserBean.data != null) {
								mUserBean.data.token = mUserBean.token;
								// The response does not carry the password, so the one already
								// saved is copied back and the next resume can log in again.
								mUserBean.data.password = userInfoBean.password;
								MyApplication.setUserInfo(mUserBean.data);

								Intent intent = new Intent(MainActivity.this,
										MessageService.class);
								// The message services are started only after a successful
								// re-login with user data, and this happens on every such resume.
								MainActivity.this.startService(intent);
								MainActivity.this.startService(new Intent(
										MainActivity.this,
										NewMessageService.class));
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					super.onSuccess(statusCode, content);
				}
			});
		}
	}

}
