/*
 * Fills the first detail page with one status. For a status with a non-zero user_id it shows the
 * poster's avatar, name, phone, department and company; otherwise it shows only the company name.
 * Either way it also shows the time, the title with the content, and the images. The status
 * arrives through updateNet(Bundle) from the activity's pager adapter, or from the fragment
 * arguments when that call never reached this instance. Tapping the poster row opens that user's
 * contact details, passing the same bundle with the user id and a flag keyed by this fragment's
 * class name.
 */
package com.ralretia.cc.uis.company_dynamic;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralretia.cc.R;
import com.ralretia.cc.bases.BaseFragment;
import com.ralretia.cc.beans.Statuses;
import com.ralretia.cc.beans.User;
import com.ralretia.cc.uis.message.ContactDetailsActivity;
import com.ralretia.cc.utils.Utils;
import com.ralretia.cc.views.widgets.DefineColorTextView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import mivanex.com.phonephotos.views.ShowPhotoItemContainer;

/**
 * @Description: 动态详情
 */
public class CompanyDynamicDetailFragment extends BaseFragment {
    @ViewInject(R.id.company_name)
    private TextView company_name;
    @ViewInject(R.id.department)
    private TextView department;
    @ViewInject(R.id.status_release_people)
    private TextView status_release_people;
    @ViewInject(R.id.dynamic_time)
    private TextView dynamic_time;
    @ViewInject(R.id.status_desc)
    private DefineColorTextView status_desc;
    @ViewInject(R.id.photo_container)
    private ShowPhotoItemContainer photo_container;
    @ViewInject(R.id.avatar)
    private ImageView avatar;
    /**
     * Set by updateNet, or else by initData from the arguments. All other members read it without
     * a null check.
     */
    private Statuses statuses;
    private Bundle bundle;
    @ViewInject(R.id.msg_relase_person_layout)
    private RelativeLayout msg_relase_person_layout;
    @ViewInject(R.id.layout_parent)
    private ScrollView layout_parent;


    /**
     * Called by the activity's pager adapter. initData reads statuses, so this must run before it.
     * The bundle is also kept as the arguments, which a page restored by the pager gets back
     * without this call.
     */
    @Override
    public void updateNet(Bundle bundle) {
        super.updateNet(bundle);
        this.bundle = bundle;
        setArguments(bundle);
        statuses = (Statuses) bundle.getSerializable("statuses");
    }

    @Override
    public void updateNet() {
        super.updateNet();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_company_dynamic_detail, container, false);
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    protected void initListener() {
        super.initListener();
        msg_relase_person_layout.setOnClickListener(onClickListener);
    }

    /**
     * Shared click handler; only the poster row is registered, and other ids fall through to do
     * nothing.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.msg_relase_person_layout:
                    // A status the company keeps (user_id 0) has no poster to open.
                    if (statuses.getUser() == null) break;
                    // Writes into the bundle shared with the activity, so user_id and the flag
                    // remain in it afterward.
                    bundle.putLong("user_id", statuses.getUser().getId());
                    bundle.putBoolean(CompanyDynamicDetailFragment.class.getName(), true);
                    startActivity(ContactDetailsActivity.class, bundle);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void initData() {
        super.initData();
        // A null bundle means updateNet was not called on this instance, so the status is read
        // back from the arguments that call saved earlier.
        if (bundle == null) {
            bundle = getArguments();
            statuses = (Statuses) bundle.getSerializable("statuses");
        }
        // For a staff member's post, the user's avatar, company and contact fields fill the
        // header. Otherwise only the company name is set, and the poster fields keep whatever the
        // layout gives them.
        if (statuses.getUser_id() != 0) {
            // user:企业员工
            // company ： 企业维护者
            User user = statuses.getUser();
            if (TextUtils.isEmpty(user.getAvatar())) {
                avatar.setImageResource(R.mipmap.empty_people_img);
            } else {
                Glide.with(activity).load(user.getAvatar()).into(avatar);
            }
            company_name.setText(user.getCompany().getName());
            // Without a phone number only the name shows. With one, name "A" and phone "100"
            // appear as "A|100".
            if (TextUtils.isEmpty(user.getPhonenumber())) {
                status_release_people.setText(user.getName());
            } else {
                status_release_people.setText(user.getName() + "|" + user.getPhonenumber());
            }
            department.setText("来自" + user.getDepartment());
        } else {
            company_name.setText(statuses.getCompany().getName());
        }
        dynamic_time.setText(Utils.getHandleTime(statuses.getCreated_at()));
        // Title and content are joined for DefineColorTextView. For example, title "News" and
        // content "Hi" give "#News#Hi".
        status_desc.setTextColor("#" + statuses.getTitle() + "#" + statuses.getContent());
        photo_container.setPathStrings(statuses.getImages());
        // 滚动到顶部
        layout_parent.smoothScrollTo(0, 0);
    }

}
