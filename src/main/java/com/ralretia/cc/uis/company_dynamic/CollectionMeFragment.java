/*
 * Shows a paged list of the current user's fans entries fetched from the server, growing as the
 * user pulls up at the end of the list. initData attaches the adapter and loads the first page,
 * and each later pull requests the page after last_id, the id of the last entry held. Every page
 * is appended to collectMeList, and that same list is handed to the adapter again after each
 * reply. Tapping a row opens the contact details of that entry's creator.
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
import com.ralretia.cc.adapters.RecentlyCollectAdapter;
import com.ralretia.cc.bases.BaseFragment;
import com.ralretia.cc.bases.CEApp;
import com.ralretia.cc.beans.Likes;
import com.ralretia.cc.net.RequestManager;
import com.ralretia.cc.net.http.listener.ResponseClassListener;
import com.ralretia.cc.uis.message.ContactDetailsActivity;
import com.ralretia.cc.utils.AppLog;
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

/**
 * @Description: 收藏我的
 */
public class CollectionMeFragment extends BaseFragment {

    @ViewInject(R.id.collection_me_list)
    private PullToRefreshListView collection_me_list;
    /**
     * All entries fetched so far, in server order; rows map onto it, and its last element supplies
     * last_id.
     */
    private List<Likes> collectMeList = new ArrayList<>();
    /**
     * -1 means no page has loaded yet. The request then omits last_id, and a reply replaces the
     * list instead of extending it.
     */
    private long last_id = -1;
    private int pagesize = 10;
    private RecentlyCollectAdapter recentlyCollectAdapter;
    /**
     * Counts empty replies. The first empty reply is passed over silently, and later ones show the
     * list-empty toast.
     */
    private int time = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_collection_me, container, false);
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    protected void initListener() {
        super.initListener();
        // Only a pull at the bottom triggers a refresh, and it loads the next page rather than
        // reloading from the start.
        collection_me_list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // Set a listener to be invoked when the list should be refreshed.
        collection_me_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getCollectionMeList();
            }
        });
        collection_me_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // Click positions run one ahead of collectMeList indexes, so position 1 opens the
                // creator of the first entry.
                bundle.putLong("user_id", collectMeList.get(position - 1).getCreator().getId());
                startActivity(ContactDetailsActivity.class, bundle);
            }
        });
    }

    @Override
    protected void initData() {
        AppLog.e("initData");
        super.initData();
        recentlyCollectAdapter = new RecentlyCollectAdapter(activity);
        collection_me_list.setAdapter(recentlyCollectAdapter);
        getCollectionMeList();

    }

    /**
     * Builds /users/{currentUserId}/fans?pagesize=10, adding &last_id=N once a page has loaded,
     * and parses the reply as a list of Likes. The current user is dereferenced directly, so a
     * user must be logged in.
     */
    private void getCollectionMeList() {
        StringBuffer buffer = new StringBuffer("/users/");
        buffer.append(CEApp.getInstance().getCurrentUser().getId());
        // 收藏我的
        buffer.append("/fans");
        buffer.append("?pagesize=").append(pagesize);
        if (last_id != -1) {
            buffer.append("&last_id=").append(last_id);
        }
        RequestManager.getParseClass(buffer.toString(), "visitors", new ResponseClassListener() {
            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                List<Likes> temp = new Gson().fromJson(dataBean.toString(), new TypeToken<List<Likes>>
                        () {
                }.getType());
                // 刷新
                if (last_id == -1) {
                    collectMeList.clear();
                }
                // On the first empty reply only time changes to 1. On later empty replies the
                // toast shows and the adapter is set again with the unchanged list.
                if (temp.isEmpty()) {
                    if (time == 0) {
                        time = 1;
                    } else {
                        Utils.showToast(activity, R.string.list_empty);
                        recentlyCollectAdapter.setData(collectMeList);
                    }
                    // On the very first load, an empty reply still sets the adapter, so an empty
                    // list appears.
                    if (last_id == -1) {
                        recentlyCollectAdapter.setData(collectMeList);
                    }
                } else {
                    collectMeList.addAll(temp);
                    // Cursor for the next page: if ten entries arrive and the last has id 57, the
                    // next pull sends &last_id=57.
                    last_id = collectMeList.get(collectMeList.size() - 1).getId();
                    recentlyCollectAdapter.setData(collectMeList);
                }
                // Every reply path ends the pull animation, success here and error or failure
                // below, so the list does not stay in its loading state.
                collection_me_list.onRefreshComplete();
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                collection_me_list.onRefreshComplete();
                Utils.showToast(activity, errorMsg);
            }

            @Override
            public void onFailure(VolleyError e) {
                super.onFailure(e);
                collection_me_list.onRefreshComplete();
                Utils.showToast(activity, R.string.warning_server_error);
            }
        });
    }

}
