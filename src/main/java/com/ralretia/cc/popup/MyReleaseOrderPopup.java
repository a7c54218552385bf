/*
 * Drop-down menu opened from the transactions screen with a single entry. The entry opens the
 * release-dynamic screen for the current user's company, or shows a toast when the user has no
 * company. The layout is measured to size the window, and the popup is shown as soon as
 * initPopView runs; it closes after the click in both cases.
 */
package com.ralretia.cc.popup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralretia.cc.R;
import com.ralretia.cc.bases.CEApp;
import com.ralretia.cc.bases.CEBasePopup;
import com.ralretia.cc.beans.Company;
import com.ralretia.cc.uis.company_dynamic.ReleaseDynamicActivity;
import com.ralretia.cc.uis.me.MyTransActivity;
import com.ralretia.cc.utils.Utils;

public class MyReleaseOrderPopup extends CEBasePopup{

    private MyTransActivity myTransActivity;
    private TextView home_release_dynamic;

    public MyReleaseOrderPopup(MyTransActivity myTransActivity) {
        // The activity serves both as the context for inflation and as the launcher for the next
        // screen.
        this.myTransActivity = myTransActivity;
        this.context = myTransActivity;
    }

    @Override
    public void initPopView(View parentView) {
        super.initPopView(parentView);
        view = LayoutInflater.from(context).inflate(R.layout.popup_myorder_setting_item, null);
        view.measure(0, 0);
        home_release_dynamic = (TextView) view.findViewById(R.id.home_release_dynamic);
        home_release_dynamic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Assumes a logged-in user: the result of getCurrentUser() is used without a null
                // check, and only the company may be absent.
                Company company = CEApp.getInstance().getCurrentUser().getCompany();
                // Without a company nothing is launched; the join-company toast is shown instead.
                if (company!=null){
                    Bundle bundle = new Bundle();
                    // The company id goes under "company_id", the same key DynamicTitlePopup uses
                    // for the same screen.
                    bundle.putLong("company_id",company.getId());
                    myTransActivity.startActivity(ReleaseDynamicActivity.class,bundle);
                } else {
                    Utils.showToast(myTransActivity,R.string.warning_join_company);
                }
                // Dismissed after both branches.
                mPopupWindow.dismiss();
            }
        });

        initPopWindow(view.getMeasuredWidth(), view.getMeasuredHeight(), -1);
        startPopDown();

    }
}
