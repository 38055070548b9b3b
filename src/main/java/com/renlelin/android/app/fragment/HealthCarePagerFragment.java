/*
 * Shows the articles for one disease category passed as the "bean" argument. It fetches up to 100
 * articles through TaskGet and opens a tapped article's url in WebActivity. The progress indicator
 * doubles as a busy flag: loadData requests only while it is GONE, and getMessage hides it again
 * after handling the response. An empty result installs a "no articles" empty view once.
 */
package com.renlelin.android.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.renlelin.android.app.R;
import com.renlelin.android.app.activity.WebActivity;
import com.renlelin.android.app.adapter.ArticleListAdapter;
import com.renlelin.android.app.bean.ArticleBean;
import com.renlelin.android.app.bean.DiseaseCategoryBean;
import com.renlelin.android.app.bean.ResponseBean;
import com.renlelin.android.app.utils.TaskGet;

import java.util.ArrayList;

public class HealthCarePagerFragment extends BaseFragment implements
		TaskGet.CallBack, AdapterView.OnItemClickListener {
	
	@ViewInject(R.id.mListView)
	private PullToRefreshListView mListView;

	private ArticleListAdapter mAdapter;
	private DiseaseCategoryBean diseaseCategoryBean;
	private String fromId = "0";
	private View emptyView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A view kept from an earlier creation is reused. It must first be detached from its old
		// parent, or adding it to the new container throws IllegalStateException.
		if (parentView != null) {  
            ViewGroup parent = (ViewGroup) parentView.getParent();  
            if (parent != null) {  
                   parent.removeView(parentView);  
             }  
        }else{  
        	parentView = inflater.inflate(R.layout.fragment_health_care_pager, container, false); 
        }  
		ViewUtils.inject(this, parentView);
		return parentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		try {
			diseaseCategoryBean = (DiseaseCategoryBean) getArguments()
					.getSerializable("bean");
			mAdapter = new ArticleListAdapter(getActivity());
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(this);
			loadData();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onActivityCreated(savedInstanceState);

	}

	private void loadData() {
		// A call made while the indicator is VISIBLE does nothing, so a second load cannot start
		// until the first response has been handled.
		if (mProgressBar.getVisibility() == View.GONE) {
			mProgressBar.setVisibility(View.VISIBLE);
			String url = String.format(
					"http://api.clinic-service.example:8080/mtp/queryArticleList.htm?categoryId=0&diseaseId=%s&permissions=0&fromId=%s&size=100",
					diseaseCategoryBean.id, fromId);
			new TaskGet(url, this).execute();
		}
	}

	@Override
	public void getMessage(String url, String content) {
		try {
			Gson gson = new Gson();
			ResponseBean.ArticleListResponse response = gson.fromJson(content,
						ResponseBean.ArticleListResponse.class);
			// The emptyView null check builds the empty view only on the first empty response;
			// later empty responses keep that same view.
			if (response.data.size() == 0 && emptyView == null) {
				emptyView = getActivity().getLayoutInflater().inflate(
						R.layout.layout_empty_view, null);
				emptyView.setBackgroundColor(getResources().getColor(
						R.color.bg_gray));
				TextView empty_text = (TextView) emptyView
						.findViewById(R.id.empty_text);
				empty_text.setText("没有此类型的文章");
				mListView.setEmptyView(emptyView);
			}

			ArrayList<ArticleBean> articleBeans = response.data;
			// fromId is never changed in this class, so each response replaces the list.
			if (TextUtils.equals("0", fromId)) {
				mAdapter.setList(articleBeans);
			} else {
				mAdapter.getList().addAll(articleBeans);
			}
			mAdapter.notifyDataSetChanged();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The indicator is hidden even after a parse failure, which lets loadData run again.
		mProgressBar.setVisibility(View.GONE);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		try {
			// Offset by one for the pull-to-refresh header at row 0.
			ArticleBean articleBean = mAdapter.getList().get(position - 1);
			Intent intent = new Intent(getActivity(), WebActivity.class);
			intent.putExtra("url", articleBean.url);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
