/*
 * Lists the users who visited the current user's profile, loaded from the server one page at a
 * time. last_id is the paging cursor: at -1 the next request fetches the first page and replaces
 * the list, and after that it holds the id of the last visit loaded. Pulling up from the end of
 * the list loads the next page. Tapping a row opens that visitor's contact details. Without a
 * logged-in user, the fragment opens the login screen and finishes.
 */
package com.ralretia.cc.uis.company_dynamic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.ralretia.cc.R;
import com.ralretia.cc.adapters.RecentlyVistorAdapter;
import com.ralretia.cc.bases.BaseFragment;
import com.ralretia.cc.bases.CEApp;
import com.ralretia.cc.beans.User;
import com.ralretia.cc.beans.Visit;
import com.ralretia.cc.net.RequestManager;
import com.ralretia.cc.net.http.listener.ResponseClassListener;
import com.ralretia.cc.uis.login.LoginActivity;
import com.ralretia.cc.uis.message.ContactDetailsActivity;
import com.ralretia.cc.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class VisitMeFragment extends BaseFragment {

    @ViewInject(R.id.visitor_me_list)
    private PullToRefreshListView visitor_me_list;

    private RecentlyVistorAdapter recentlyVistorAdapter;
    /**
     * Backs the adapter; item clicks index into it, so it must match the rows shown.
     */
    private List<Visit> visitList = new ArrayList<>();
    /**
     * -1 means no page has been loaded yet; otherwise this is the id of the last Visit in
     * visitList.
     */
    private long last_id = -1;
    private int pagesize = 10;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_visit_me, container, false);
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    protected void initListener() {
        super.initListener();
        // Only the pull from the bottom is enabled, so each refresh asks for the page after
        // last_id.
        visitor_me_list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        visitor_me_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getVisitors();
            }
        });


        visitor_me_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are one ahead of visitList, so row position 1 maps to index 0.
                Visit visit = visitList.get(position - 1);
                Bundle bundle = new Bundle();
                bundle.putLong("user_id", visit.getVisitor_id());
                startActivity(ContactDetailsActivity.class, bundle);
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        recentlyVistorAdapter = new RecentlyVistorAdapter(activity);
        visitor_me_list.setAdapter(recentlyVistorAdapter);
        getVisitors();
    }

    private void getVisitors() {
        User user = CEApp.getInstance().getCurrentUser();
        if (user == null) {
            Utils.showToast(getContext(), R.string.warning_login_time_out);
            startActivity(LoginActivity.class);
            finish();
        } else {
            // For user 7 the first request is /users/7/visitors?pagesize=10; once a page ending
            // with visit id 93 has loaded, the next is /users/7/visitors?pagesize=10&last_id=93.
            StringBuffer str_url = new StringBuffer("/users/");
            str_url.append(user.getId());
            str_url.append("/visitors");
            str_url.append("?pagesize=").append(pagesize);
            if (last_id != -1) {
                str_url.append("&last_id=").append(last_id);
            }
            RequestManager.getParseClass(str_url.toString(), "visitors", new ResponseClassListener() {
                @Override
                public void onResult(JsonElement dataBean) {
                    super.onResult(dataBean);
                    List<Visit> temp = new Gson().fromJson(dataBean.toString(), new TypeToken<List<Visit>>() {
                    }.getType());
                    // A first-page result replaces any rows kept from before.
                    if (last_id == -1) {
                        visitList.clear();
                    }
                    // An empty page shows a toast. Only on the first page is the adapter reset, to
                    // the now cleared list; an empty later page leaves the rows and the cursor
                    // unchanged.
                    if (temp.isEmpty()) {
                        Utils.showToast(activity, R.string.list_empty);
                        if (last_id == -1)
                            recentlyVistorAdapter.setData(visitList);
                    } else {
                        visitList.addAll(temp);
                        // The cursor moves to the id of the last visit now held.
                        last_id = visitList.get(visitList.size() - 1).getId();
                        recentlyVistorAdapter.setData(visitList);
                    }
                    // Each of the three callbacks ends the refresh, so the pull indicator stops
                    // whatever the outcome.
                    visitor_me_list.onRefreshComplete();
                }

                @Override
                public void onError(String errorMsg) {
                    super.onError(errorMsg);
                    visitor_me_list.onRefreshComplete();
                    Utils.showToast(activity, errorMsg);
                }

                @Override
                public void onFailure(VolleyError e) {
                    super.onFailure(e);
                    visitor_me_list.onRefreshComplete();
                    Utils.showToast(activity, R.string.warning_server_error);
                }
            });
        }
    }
}
