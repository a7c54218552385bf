/*
 * Lists the users of one company and opens a contact dialog for a tapped user. updateNet(Bundle)
 * reads the serialized Company from the bundle and requests /company/{id}/users. The Gson-parsed
 * list replaces userList and is handed to the adapter if the adapter exists. initData creates the
 * adapter and gives it the current userList, so users that arrived before the views were set up
 * are still shown. A tap on a row is acted on only for a logged-in user, and passes that user's
 * name and id to ContactPersonDialogActivity.
 */
package com.ralretia.cc.uis.company_dynamic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ralretia.cc.R;
import com.ralretia.cc.adapters.OnlieEmployeListAdapter;
import com.ralretia.cc.bases.BaseFragment;
import com.ralretia.cc.bases.CEApp;
import com.ralretia.cc.beans.Company;
import com.ralretia.cc.beans.User;
import com.ralretia.cc.net.RequestManager;
import com.ralretia.cc.net.http.listener.ResponseClassListener;
import com.ralretia.cc.uis.message.ContactPersonDialogActivity;
import com.ralretia.cc.utils.Utils;
import com.ralretia.cc.views.widgets.ListViewForScrollView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class CompanyInfoOnlieEmployFragment extends BaseFragment{
    private ListViewForScrollView onlineEmployeList;
    private OnlieEmployeListAdapter onlieEmployeListAdapter;
    private Company company;
    private long company_id = -1;
    /**
     * Replaced by each reply and read by row position in the click handler, so it has to match
     * what the adapter was last given.
     */
    private List<User> userList = new ArrayList<>();

    @Override
    public void updateNet(Bundle bundle) {
        super.updateNet(bundle);
        // Unlike the profile fragment, this reads only the Company object here, not a company_id
        // key.
        company = (Company) bundle.getSerializable("company");
        company_id= company.getId();
        getUsers(company_id);
    }

    @Override
    public void updateNet() {
        super.updateNet();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_company_info_onlie_employ, container, false);
        onlineEmployeList = (ListViewForScrollView) findViewById(R.id.onlineEmployeList);
        return view;
    }

    @Override
    protected void initListener() {
        super.initListener();
        onlineEmployeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Login is checked here by whether getCurrentUser() returns a user.
                if (CEApp.getInstance().getCurrentUser() != null) {
                    User user = userList.get(position);
                    Bundle bundle = new Bundle();
                    bundle.putString("name", user.getName());
                    bundle.putSerializable("frinds_id", user.getId());
                    startActivity(ContactPersonDialogActivity.class, bundle);
                } else {
                    Utils.showToast(activity, R.string.warning_login);
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        onlieEmployeListAdapter = new OnlieEmployeListAdapter(activity);
        onlineEmployeList.setAdapter(onlieEmployeListAdapter);
        // Covers a reply that arrived before the adapter existed, when getUsers could not hand the
        // list on.
        if (userList != null && onlieEmployeListAdapter !=null) onlieEmployeListAdapter.setData(userList);
    }

    private void getUsers(long company_id) {
        RequestManager.getParseClass("/company/" + company_id + "/users", "users", new ResponseClassListener() {
            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                userList = new Gson().fromJson(dataBean.toString(), new TypeToken<List<User>>() {}.getType());
                // Before initData the adapter is still null, and initData picks the list up
                // instead.
                if (onlieEmployeListAdapter !=null) onlieEmployeListAdapter.setData(userList);
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                Utils.showToast(activity,errorMsg);
            }
        });
    }
}
