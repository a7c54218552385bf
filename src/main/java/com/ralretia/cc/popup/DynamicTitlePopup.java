/*
 * Drop-down menu opened from the company dynamic fragment, with four entries: release a dynamic,
 * my collections, set my focus, and my released dynamics. initPopView inflates the layout,
 * measures it to size the window, wires one shared click listener and shows the window downward.
 * The listener reads the current user at click time and shows a toast when login or company
 * membership is missing. Otherwise it opens the matching screen through the fragment, and it
 * closes the popup in every case.
 */
package com.ralretia.cc.popup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralretia.cc.R;
import com.ralretia.cc.bases.CEApp;
import com.ralretia.cc.bases.CEBasePopup;
import com.ralretia.cc.beans.User;
import com.ralretia.cc.uis.company_dynamic.ReleaseDynamicActivity;
import com.ralretia.cc.uis.company_dynamic.SettingMyFocusActivity;
import com.ralretia.cc.uis.home.CompanyDynamicFragment;
import com.ralretia.cc.uis.me.MyCollectActivity;
import com.ralretia.cc.uis.me.MyCompanyDynamicActivity;
import com.ralretia.cc.utils.CEConstant;
import com.ralretia.cc.utils.Utils;

public class DynamicTitlePopup extends CEBasePopup{

    private CompanyDynamicFragment fragment;
    private boolean hasMeasured;
    private TextView home_release_dynamic;
    private TextView company_dynamic_my_collect;
    private TextView company_dynamic_set_my_focus;
    private TextView company_dynamic_me_release_dynamic;

    public DynamicTitlePopup(CompanyDynamicFragment fragment){
        this.fragment = fragment;
        // The context is the fragment's host activity, so the fragment must already be attached
        // when this popup is constructed.
        this.context = fragment.getActivity();
    }

    @Override
    public void initPopView(View parentView) {
        super.initPopView(parentView);
        view = LayoutInflater.from(context).inflate(R.layout.popup_dynamic_title_setting_item, null);
        // measure(0, 0) passes unspecified size specs, so the measured width and height are the
        // content's natural size, which then sizes the window.
        view.measure(0, 0);
        home_release_dynamic = (TextView) view.findViewById(R.id.home_release_dynamic);
        company_dynamic_my_collect = (TextView) view.findViewById(R.id.company_dynamic_my_collect);
        company_dynamic_set_my_focus = (TextView) view.findViewById(R.id.company_dynamic_set_my_focus);
        company_dynamic_me_release_dynamic = (TextView) view.findViewById(R.id.company_dynamic_me_release_dynamic);
        company_dynamic_my_collect.setOnClickListener(onClickListener);
        company_dynamic_set_my_focus.setOnClickListener(onClickListener);
        company_dynamic_me_release_dynamic.setOnClickListener(onClickListener);
        home_release_dynamic.setOnClickListener(onClickListener);

        initPopWindow(view.getMeasuredWidth(), view.getMeasuredHeight(), -1);
        // Shown right away, so each initPopView call both builds and opens the menu.
        startPopDown();

    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int id = v.getId();
            // The user is looked up on every click, so the menu sees any login change made after
            // it was built.
            User user = CEApp.getInstance().getCurrentUser();
            Bundle bundle = new Bundle();
            switch (id){
                case R.id.home_release_dynamic:
                    // Releasing needs both a logged-in user and a company; a user without a
                    // company gets the join-company toast instead.
                    if (user == null){
                        Utils.showToast(context,R.string.warning_login);
                    } else if (user != null && user.getCompany() == null){
                        Utils.showToast(context,R.string.warning_join_company);
                    } else {
                        // The company id goes under "company_id".
                        bundle.putLong("company_id",user.getCompany().getId());
                        fragment.startActivity(ReleaseDynamicActivity.class,bundle);
                    }
                    break;
                case R.id.company_dynamic_my_collect:
                    if (user == null){
                        Utils.showToast(context,R.string.warning_login);
                    } else {
                        // The collections screen gets the current user's own id under "id".
                        bundle.putLong("id",user.getId());
                        fragment.startActivity(MyCollectActivity.class,bundle);
                    }
                break;
                case R.id.company_dynamic_set_my_focus:
                    if (user == null){
                        Utils.showToast(context,R.string.warning_login);
                    } else {
                        // Started for a result with the SETTING_MY_FOCUS request code, so the
                        // outcome returns to the fragment's result handling.
                        fragment.startActivityForResult(CEConstant.SETTING_MY_FOCUS,SettingMyFocusActivity.class);
                    }
                    break;
                case R.id.company_dynamic_me_release_dynamic:
                    if (user == null){
                        Utils.showToast(context,R.string.warning_login);
                    } else {
                        // The dynamics list screen receives a display name together with the user
                        // id, so here it shows the current user's own posts.
                        bundle.putString("name","我");
                        bundle.putLong("id",user.getId());
                        fragment.startActivity(MyCompanyDynamicActivity.class,bundle);
                    }
                    break;
            }

            // Runs after every click, including clicks that only showed a toast.
            mPopupWindow.dismiss();
        }
    };
}
