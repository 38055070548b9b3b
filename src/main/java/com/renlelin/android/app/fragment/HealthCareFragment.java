/*
 * Shows health-care articles in a tabbed ViewPager with one page per disease category; each page
 * is a HealthCarePagerFragment given its category bean. Categories come from the application-wide
 * cache when it is non-empty. Otherwise they are fetched through TaskGet, and getMessage stores
 * them in that cache, copies them into the local list and reattaches the adapter. Both adapters
 * read diseaseCategoryBeans for page count and titles. MyViewPagerAdapter keeps its own page
 * fragments, saved states and one pending transaction, while MyPagerAdapter is the adapter set on
 * the pager.
 */
package com.renlelin.android.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.renlelin.android.app.MyApplication;
import com.renlelin.android.app.R;
import com.renlelin.android.app.bean.DiseaseCategoryBean;
import com.renlelin.android.app.bean.ResponseBean;
import com.renlelin.android.app.utils.TaskGet;

import java.util.ArrayList;

public class HealthCareFragment extends BaseFragment implements
		TaskGet.CallBack {

	private MyPagerAdapter mAdapter;
	private FragmentManager mFragmentManager;
	/**
	 * Pending child-fragment transaction shared by instantiateItem and destroyItem; it is created
	 * lazily by whichever runs first.
	 */
	private FragmentTransaction mCurTransaction = null;
	/**
	 * Indexed by page position. A slot is nulled when its page is destroyed, so instantiateItem
	 * knows to rebuild it.
	 */
	private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
	/**
	 * Saved instance state per page position, restored when a destroyed page is rebuilt.
	 */
	private ArrayList<Fragment.SavedState> mSavedState = new ArrayList<Fragment.SavedState>();

	@ViewInject(R.id.viewpager)
	private ViewPager mViewPager;
	@ViewInject(R.id.pagertitle)
	private PagerTabStrip pagerTitle;

	private ArrayList<DiseaseCategoryBean> diseaseCategoryBeans = new ArrayList<DiseaseCategoryBean>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.fragment_health_care, container,
				false);
		ViewUtils.inject(this, parentView);
		return parentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		try {
			pagerTitle.setTextColor(getResources().getColor(R.color.textcolor_2));
			pagerTitle.setTabIndicatorColor(getResources().getColor(R.color.orange));
			mFragmentManager = getChildFragmentManager();
			// The child fragment manager is used because the pages are nested inside this
			// fragment.
			mAdapter = new MyPagerAdapter(getChildFragmentManager());
			diseaseCategoryBeans.clear();
			if (MyApplication.diseaseCategoryBeans != null && MyApplication.diseaseCategoryBeans.size() > 0) {
				diseaseCategoryBeans.addAll(MyApplication.diseaseCategoryBeans);
			} else {
				// Until the fetch returns, the local list is empty and the pager shows zero pages.
				loadDiseaseCategoryList();
			}
			mViewPager.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
			mViewPager.setCurrentItem(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onActivityCreated(savedInstanceState);
	}

	private void loadDiseaseCategoryList() {
		String url = String.format("http://api.clinic-service.example:8080/mtp/queryDiseasesList.htm?isDisplay=%s&fromId=%s&size=%s",
				"1", "0", "100");
		new TaskGet(url, this).execute();
	}

	@Override
	public void getMessage(String url, String content) {
		try {
			Gson gson = new Gson();
			// Only the text before '?' is compared, and the queryDiseasesList format string starts
			// with that path whatever the query values were. A URL without '?' gives indexOf -1,
			// so substring throws and the catch below absorbs it.
			String urlPrex = url.substring(0, url.indexOf("?"));
			if ("http://api.clinic-service.example:8080/mtp/queryDiseasesList.htm?isDisplay=%s&fromId=%s&size=%s"
					.startsWith(urlPrex)) {
				ResponseBean.DiseaseCategoryListResponse response = gson.fromJson(content,
						ResponseBean.DiseaseCategoryListResponse.class);
				MyApplication.diseaseCategoryBeans = response.data;
				diseaseCategoryBeans.clear();
				diseaseCategoryBeans.addAll(MyApplication.diseaseCategoryBeans);
				// Setting the adapter again makes the pager rebuild its pages for the new category
				// count and return to the first tab.
				mViewPager.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				mViewPager.setCurrentItem(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class MyViewPagerAdapter extends FragmentPagerAdapter {

		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Bundle bundle = new Bundle();
			bundle.putString("index", "" + position);
			return Fragment.instantiate(getActivity(), HealthCarePagerFragment.class.getName(), bundle);
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			DiseaseCategoryBean diseaseCategoryBean = diseaseCategoryBeans
					.get(position);
			return diseaseCategoryBean.plateName;
		}

		@Override
		public int getCount() {
			return diseaseCategoryBeans.size();
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			Fragment f;
			// A page fragment that is still alive is returned as is, without touching the
			// transaction.
			if (mFragments.size() > position) {
				f = mFragments.get(position);
				if (f != null) {
					return f;
				}
			}

			if (mCurTransaction == null) {
				mCurTransaction = getChildFragmentManager().beginTransaction();
			}

			f = getItem(position);
			if (mSavedState.size() > position) {
				Fragment.SavedState fss = mSavedState.get(position);
				if (fss != null) {
					f.setInitialSavedState(fss);
				}
			}
			// 表示Fragment可见
			f.setUserVisibleHint(true);
			//不启用Menu
			f.setMenuVisibility(false);

			// Slots must be filled in order: add appends only when position equals the size, and
			// set needs a slot that already exists.
			if (mFragments.size() == position) {
				mFragments.add(position, f);
			} else {
				mFragments.set(position, f);
			}
			// The new page is queued on the shared transaction in the pager's container.
			mCurTransaction.add(container.getId(), f);

			return f;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			Fragment f = (Fragment) object;
			try {
				if (mCurTransaction == null) {
					mCurTransaction = mFragmentManager.beginTransaction();
				}
				// Same fill-in-order rule as for mFragments. Any failure while saving state is
				// ignored, so removal still proceeds.
				if (mSavedState.size() == position) {
					mSavedState.add(position,
							mFragmentManager.saveFragmentInstanceState(f));
				} else {
					mSavedState.set(position,
							mFragmentManager.saveFragmentInstanceState(f));
				}
			} catch (Exception e) {
			}

			mFragments.set(position, null);
			mCurTransaction.remove(f);
		}
	}

	class MyPagerAdapter extends FragmentStatePagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		// 需要返回对应的Fragment
		@Override
		public Fragment getItem(int position) {
			Bundle bundle = new Bundle();
			// The page fragment reads this bean back under the "bean" key to know which category
			// to load.
			bundle.putSerializable("bean", diseaseCategoryBeans.get(position));
			return Fragment.instantiate(getActivity(),
					HealthCarePagerFragment.class.getName(), bundle);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			DiseaseCategoryBean diseaseCategoryBean = diseaseCategoryBeans
					.get(position);
			return diseaseCategoryBean.plateName;
		}

		// 需要返回Fragment的个数
		@Override
		public int getCount() {
			return diseaseCategoryBeans.size();
		}

		// 返回POSITION_NONE，数据刷新时重建页面
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

	}
}
