/*
 * Builds the home screen: an ad carousel with dot indicators and a caption, a horizontal strip of
 * disease categories, and a list of recommended doctors, each opening its detail screen on tap.
 * onActivityCreated wires up all three views and fires three TaskGet requests that share one
 * callback. getMessage tells the replies apart by the endpoint path before the '?' and fills the
 * matching adapter. The page-change listener keeps the ad pager, the dots in pointList and the
 * caption in step. Title and button clicks send signed-out users to login before the member-only
 * screens.
 */
package com.renlelin.android.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.util.AbViewUtil;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.renlelin.android.app.MyApplication;
import com.renlelin.android.app.R;
import com.renlelin.android.app.activity.AddQuestionActivity;
import com.renlelin.android.app.activity.DiseaseCategoryDetailActivity;
import com.renlelin.android.app.activity.DoctorDetailActivity;
import com.renlelin.android.app.activity.LoginActivity;
import com.renlelin.android.app.activity.MainActivity;
import com.renlelin.android.app.activity.MyFavoriteActivity;
import com.renlelin.android.app.activity.MyMessageActivity;
import com.renlelin.android.app.activity.SearchDoctorActivity;
import com.renlelin.android.app.adapter.DiseaseCategoryListAdapter;
import com.renlelin.android.app.adapter.DoctorListAdapter;
import com.renlelin.android.app.bean.AdBean;
import com.renlelin.android.app.bean.DiseaseCategoryBean;
import com.renlelin.android.app.bean.DoctorBean;
import com.renlelin.android.app.bean.ResponseBean;
import com.renlelin.android.app.utils.TaskGet;
import com.renlelin.android.app.view.HorizontalListView;
import com.renlelin.android.app.view.MyViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MainPageFragment extends BaseFragment implements TaskGet.CallBack, View.OnClickListener {
    @ViewInject(R.id.mHorizontalListView)
    private HorizontalListView mHorizontalListView;
    @ViewInject(R.id.mListView)
    private PullToRefreshListView mListView;
    private View headerView;
    private DoctorListAdapter mAdapter;
    private DiseaseCategoryListAdapter mDiseaseCategoryListAdapter;
    @ViewInject(R.id.viewpager)
    private MyViewPager viewpager;
    @ViewInject(R.id.point_layout)
    private LinearLayout point_layout;
    private ArrayList<ImageView> pointList = new ArrayList<ImageView>();
    private MyViewPageAdapter myViewPageAdapter;
    private LinearLayout.LayoutParams pointLayoutParams;
    @ViewInject(R.id.ad_description)
    private TextView adDescriptionView;

    private boolean needClear;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_main_page, container, false);
        // Inflated without a parent because it is later added as a list header rather than
        // attached to the container.
        headerView = inflater.inflate(R.layout.layout_main_header, null);
        ViewUtils.inject(this, parentView);
        // Both trees are injected, since the pager, dots, caption and category strip live in the
        // header while the doctor list lives in the main layout.
        ViewUtils.inject(this, headerView);
        return parentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try {
            // The header is added before setAdapter so it sits above the doctor rows and scrolls
            // with them.
            mListView.getRefreshableView().addHeaderView(headerView);
            mAdapter = new DoctorListAdapter(getActivity());
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    try {
                        // Subtracts two: one for the pull-to-refresh list's own header row and one
                        // for headerView, so the first doctor sits at position 2.
                        DoctorBean doctorBean = mAdapter.getList().get(position - 2);
                        Intent intent = new Intent(getActivity(), DoctorDetailActivity.class);
                        intent.putExtra("bean", doctorBean);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            mDiseaseCategoryListAdapter = new DiseaseCategoryListAdapter(getActivity());
            mHorizontalListView.setAdapter(mDiseaseCategoryListAdapter);
            mHorizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    try {
                        // The horizontal strip has no header rows, so position indexes the
                        // category list directly.
                        DiseaseCategoryBean bean = mDiseaseCategoryListAdapter.getList().get(position);
                        Intent intent = new Intent(getActivity(), DiseaseCategoryDetailActivity.class);
                        intent.putExtra("bean", bean);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
            // Starts empty; the ad reply supplies the pages through setList.
            myViewPageAdapter = new MyViewPageAdapter(getActivity(), imageLoader, options, new ArrayList<AdBean>());
            viewpager.setAdapter(myViewPageAdapter);
            // Keeps up to four pages on each side of the current one built, so swiping through a
            // short carousel does not rebuild them.
            viewpager.setOffscreenPageLimit(4);
            viewpager.getLayoutParams().width = MyApplication.getScreenWidth(getActivity());
            // The carousel is full screen width and half as tall; e.g. a 1080-pixel-wide screen
            // gives a 1080×540 pager.
            viewpager.getLayoutParams().height = MyApplication.getScreenWidth(getActivity()) / 2;
            // Each dot is an 8dp square, but the 5 margins on each side are raw pixels, not dp.
            int pointWidth = (int) AbViewUtil.dip2px(getActivity(), 8);
            pointLayoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(pointWidth, pointWidth));
            pointLayoutParams.leftMargin = 5;
            pointLayoutParams.rightMargin = 5;
            //设置viewPage切换事件
            viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                int currentIndex;
                int preIndex;
                boolean isScroll;

                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(final int position, float positionOffset, int positionOffsetPixels) {
                    currentIndex = position;
                    isScroll = viewpager.isScroll;
                }

                @Override
                public void onPageSelected(final int position) {
                    // Runs once per settled page. It highlights the matching dot and shows that
                    // ad's caption, hiding the caption view when the ad has none.
                    setImageBackground(pointList, position);
                    AdBean adBean = myViewPageAdapter.getList().get(position);
                    if (!TextUtils.isEmpty(adBean.description)) {
                        adDescriptionView.setText(adBean.description);
                        adDescriptionView.setVisibility(View.VISIBLE);
                    } else {
                        adDescriptionView.setVisibility(View.GONE);
                    }
                    preIndex = position;
                    isScroll = false;
                }
            });
            loadAdList();
            getDiseaseCategoryList();
            loadData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onActivityCreated(savedInstanceState);
    }

    //设置选中的tip的背景
    private void setImageBackground(ArrayList<ImageView> pointList, int selectItems) {
        // Exactly one dot gets the focused drawable; a selectItems outside the list range leaves
        // every dot unfocused.
        for (int i = 0; i < pointList.size(); i++) {
            if (i == selectItems) {
                pointList.get(i).setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                pointList.get(i).setBackgroundResource(R.drawable.page_indicator_unfocused);
            }
        }
    }

    private void loadAdList() {
        // The ad, category and doctor requests all report to getMessage; only loadData's doctor
        // request is tied to the progress bar.
        new TaskGet(String.format("http://www.clinic-service.example:8080/mtp/queryAdList.htm?type=%s", "C1"),
                this)
                .execute();
    }

    private void getDiseaseCategoryList() {
        // Fetches the displayed categories as one page of up to 100, starting from the beginning.
        new TaskGet(String.format("http://www.clinic-service.example:8080/mtp/queryDiseasesList.htm?isDisplay=%s&fromId=%s&size=%s", "1", "0", "100"),
                this)
                .execute();
    }

    private void loadData() {
        // The spinner marks the doctor request as in flight. getMessage hides it when the doctor
        // reply arrives or when any reply fails to parse.
        if (mProgressBar.getVisibility() == View.GONE) {
            mProgressBar.setVisibility(View.VISIBLE);
            new TaskGet(String.format("http://www.clinic-service.example:8080/mtp/queryDoctorList.htm?diseasesId=0&isRecommend=1&fromId=10000000&size=100"),
                    this)
                    .execute();
        }
    }

    @Override
    public void getMessage(String url, String content) {
        try {
            Gson gson = new Gson();
            // Cuts the URL at '?' to get its endpoint path, then checks which request template
            // starts with that path. E.g. an ad URL ending in queryAdList.htm?type=C1 yields a
            // path that only the ad template starts with. A URL without '?' makes indexOf return
            // -1, so substring throws and the catch hides the spinner.
            String urlPrex = url.substring(0, url.indexOf("?"));
            if ("http://www.clinic-service.example:8080/mtp/queryAdList.htm?type=%s".startsWith(urlPrex)) {
                ResponseBean.AdBeanListResponse response = gson.fromJson(content, ResponseBean.AdBeanListResponse.class);
                myViewPageAdapter.setList(response.data);
                // Dots are rebuilt from scratch so their count always equals the number of ads,
                // with the first one focused to match the reset to page 0.
                point_layout.removeAllViews();
                pointList.clear();
                viewpager.setCurrentItem(0);
                for (int i = 0; i < response.data.size(); i++) {
                    ImageView imageView = new ImageView(getActivity());
                    if (pointList.size() == 0) {
                        imageView.setBackgroundResource(R.drawable.page_indicator_focused);
                    } else {
                        imageView.setBackgroundResource(R.drawable.page_indicator_unfocused);
                    }
                    pointList.add(imageView);
                    point_layout.addView(imageView, pointLayoutParams);
                }
                // The caption starts with the first ad's description and is hidden when that is
                // empty or there are no ads.
                adDescriptionView.setText(response.data.isEmpty() ? "" : response.data.get(0).description);
                adDescriptionView.setVisibility(TextUtils.isEmpty(adDescriptionView.getText()) ? View.GONE : View.VISIBLE);
            } else if ("http://www.clinic-service.example:8080/mtp/queryDiseasesList.htm?isDisplay=%s&fromId=%s&size=%s".startsWith(urlPrex)) {
                ResponseBean.DiseaseCategoryListResponse diseaseCategoryResponse = gson.fromJson(content, ResponseBean.DiseaseCategoryListResponse.class);
                // Also stored in the application-wide field before filling the strip.
                MyApplication.diseaseCategoryBeans = diseaseCategoryResponse.data;
                mDiseaseCategoryListAdapter.setList(diseaseCategoryResponse.data);
            } else if ("http://www.clinic-service.example:8080/mtp/queryDoctorList.htm?diseasesId=0&isRecommend=1&fromId=10000000&size=100".startsWith(urlPrex)) {
                // Only the doctor reply clears the spinner, matching the guard in loadData.
                mProgressBar.setVisibility(View.GONE);
                ResponseBean.DoctorListResponse response = gson.fromJson(content, ResponseBean.DoctorListResponse.class);
                mAdapter.setList(response.data);
            }
        } catch (Exception e) {
            mProgressBar.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    @Override
    @OnClick({R.id.title_left, R.id.title_right, R.id.ask_question_btn, R.id.ask_favorite_btn, R.id.search_doctor_btn})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                // Signed out means an empty current user id: login opens instead, and the side
                // menu is toggled only for a signed-in user.
                if (TextUtils.isEmpty(MyApplication.getCurrentUserId())) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    ((MainActivity) getActivity()).toggle();
                }
                break;
            // Messages and doctor search open without a sign-in check; asking a question and
            // favorites are gated like the menu button.
            case R.id.title_right:
                Intent intentMyMessage = new Intent(getActivity(), MyMessageActivity.class);
                startActivity(intentMyMessage);
                break;
            case R.id.ask_question_btn:
                if (TextUtils.isEmpty(MyApplication.getCurrentUserId())) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intentAskQuestion = new Intent(getActivity(), AddQuestionActivity.class);
                    startActivity(intentAskQuestion);
                }
                break;
            case R.id.ask_favorite_btn:
                if (TextUtils.isEmpty(MyApplication.getCurrentUserId())) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intentMyFavorite = new Intent(getActivity(), MyFavoriteActivity.class);
                    startActivity(intentMyFavorite);
                }
                break;
            case R.id.search_doctor_btn:
                Intent intent = new Intent(getActivity(), SearchDoctorActivity.class);
                startActivity(intent);
                break;
            default:

                break;
        }
    }

    /**
     * Pager adapter for the ad carousel: one ImageView per AdBean, loaded through the shared image
     * loader.
     */
    class MyViewPageAdapter extends PagerAdapter {
        private ViewPager.LayoutParams layoutParams;
        private ArrayList<AdBean> images;

        private Context context;
        private ImageLoader imageLoader;
        private DisplayImageOptions options;

        public MyViewPageAdapter(Context context, ImageLoader imageLoader, DisplayImageOptions options, ArrayList<AdBean> images) {
            this.context = context;
            this.options = options;
            this.imageLoader = imageLoader;
            layoutParams = new ViewPager.LayoutParams();
            // Pages are square at full screen width while the pager itself is half as tall, so
            // CENTER_CROP in instantiateItem trims the image's top and bottom.
            layoutParams.height = MyApplication.getScreenWidth(context);
            layoutParams.width = MyApplication.getScreenWidth(context);
            this.images = images;
        }

        public void setList(ArrayList<AdBean> images) {
            this.images = images;
            notifyDataSetChanged();
        }

        /**
         * Replaces a null list with an empty one so getCount and onPageSelected never see null,
         * e.g. after setList(null).
         */
        public ArrayList<AdBean> getList() {
            if (images == null) {
                images = new ArrayList<AdBean>();
            }
            return images;
        }

        @Override
        public int getCount() {
            return getList().size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The identity check works because instantiateItem returns the page view itself as its
            // key.
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(View container, final int position) {
            // When needClear is set, every child of the pager is removed before the next page is
            // added, and the flag is reset so this happens only once.
            if (needClear) {
                ((ViewPager) container).removeAllViews();
                needClear = false;
            }
            ImageView imageView = null;
            if (imageView == null) {
                try {
                    imageView = new ImageView(context);
                    imageView.setLayoutParams(layoutParams);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } catch (Exception e) {
                    e.printStackTrace();
                    return imageView;
                }
            }
            try {
                // The image URL is the server host followed by the ad's path; the view is then
                // added at index 0 of the pager.
                imageLoader.displayImage(String.format("http://www.clinic-service.example%s", images.get(position).path), imageView, options);
                ((ViewPager) container).addView(imageView, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns the view even if loading or adding failed, so the pager still gets a key for
            // this position.
            return imageView;
        }

        /**
         * POSITION_NONE makes every page be destroyed and rebuilt on notifyDataSetChanged, so
         * setList replaces all ad images.
         */
        @Override
        public int getItemPosition(Object object) {
            // refresh all items
            return POSITION_NONE;
        }
    }
}
