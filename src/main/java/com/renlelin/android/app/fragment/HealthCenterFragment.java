/*
 * Shows a paged, pull-to-refresh list of client tips for the current user and opens a tip's detail
 * screen on tap. onActivityCreated wires up the list and asks for the first page. TaskGet calls
 * back into getMessage, which either replaces the adapter's list or extends it, depending on
 * fromId. The progress bar doubles as an in-flight flag: loadData sends nothing while it is
 * visible, and getMessage hides it again.
 */
package com.renlelin.android.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.renlelin.android.app.MyApplication;
import com.renlelin.android.app.R;
import com.renlelin.android.app.activity.ClientTipDetailActivity;
import com.renlelin.android.app.adapter.ClientTipListAdapter;
import com.renlelin.android.app.bean.ClientTipBean;
import com.renlelin.android.app.bean.ResponseBean;
import com.renlelin.android.app.utils.TaskGet;

public class HealthCenterFragment extends BaseFragment implements TaskGet.CallBack,
        PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

    @ViewInject(R.id.mListView)
    private PullToRefreshListView mListView;

    private ClientTipListAdapter mAdapter;
    /**
     * Paging cursor. "0" asks for the first page and tells getMessage to replace the list. Any
     * other value is the id of the last loaded tip and makes getMessage append.
     */
    private String fromId = "0";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_health_center, container, false);
        ViewUtils.inject(this, parentView);
        ((TextView) parentView.findViewById(R.id.middle_title)).setText("健康中心");
        return parentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try {
            mAdapter = new ClientTipListAdapter(getActivity());
            mListView.setAdapter(mAdapter);
            // BOTH enables pull-down, which reloads from the start, and pull-up, which fetches the
            // next page.
            mListView.setMode(PullToRefreshBase.Mode.BOTH);
            mListView.setOnRefreshListener(this);
            mListView.setOnItemClickListener(this);
            loadData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onActivityCreated(savedInstanceState);
    }

    private void loadData() {
        // Skips the request while one is already outstanding, so overlapping pulls don't send
        // duplicate requests.
        if (mProgressBar.getVisibility() == View.GONE) {
            mProgressBar.setVisibility(View.VISIBLE);
            // Requests up to 20 tips for the current user, starting after fromId.
            new TaskGet(String.format("http://www.clinic-service.example:8080/mtp/queryClientTipList.htm?type=1&userId=%s&fromId=%s&size=%s", MyApplication.getCurrentUserId(), fromId, "20"),
                    this)
                    .execute();
        }
    }

    @Override
    public void getMessage(String url, String content) {
        try {
            Gson gson = new Gson();
            ResponseBean.ClientTipBeanListResponse response = gson.fromJson(content, ResponseBean.ClientTipBeanListResponse.class);
            if (TextUtils.equals( "0", fromId)) {
                mAdapter.setList(response.data);
            } else {
                mAdapter.getList().addAll(response.data);
            }
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when parsing fails, so the pull indicator and spinner are always released and
        // loadData can fire again.
        mListView.onRefreshComplete();
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        fromId = "0";
        loadData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        try {
            // The next page starts after the last loaded tip; e.g. with 20 tips loaded, the id at
            // index 19 becomes fromId. An empty list makes get(-1) throw, which lands in the catch
            // and ends the refresh without a request.
            fromId = mAdapter.getList().get(mAdapter.getCount() - 1).id;
            loadData();
        } catch (Exception e) {
            e.printStackTrace();
            mListView.onRefreshComplete();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Subtracts one because the pull-to-refresh list puts its own header row before the
            // first tip.
            ClientTipBean clientTipBean = mAdapter.getList().get(position - 1);
            Intent intent = new Intent(getActivity(), ClientTipDetailActivity.class);
            intent.putExtra("bean", clientTipBean);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
