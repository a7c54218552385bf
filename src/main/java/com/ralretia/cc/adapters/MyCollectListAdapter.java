/*
 * Builds the rows of a list of collected entries, each a Likes whose type picks a company card, a
 * person row, or a status row whose own status type then picks a general post, a purchase, a sale
 * or a company card. getItemViewType maps each entry to a view type so that the list only hands
 * getView a recycled view inflated for the same layout. getView either inflates a layout and
 * caches its widgets in a ViewHolder or reuses the tagged holder, then binds fields in a second
 * switch on the same types. Every row's checkbox is shown checked, and taps are forwarded to the
 * IAdapterClick set through onIAdapterClick.
 */
package com.ralretia.cc.adapters;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralretia.cc.R;
import com.ralretia.cc.bases.CEBaseAdapter;
import com.ralretia.cc.beans.Company;
import com.ralretia.cc.beans.Likes;
import com.ralretia.cc.beans.Purchase;
import com.ralretia.cc.beans.Sales;
import com.ralretia.cc.beans.Statuses;
import com.ralretia.cc.beans.User;
import com.ralretia.cc.interfaces.IAdapterClick;
import com.ralretia.cc.utils.AppLog;
import com.ralretia.cc.utils.Utils;
import com.ralretia.cc.views.widgets.DefineColorTextView;
import com.ralretia.cc.views.widgets.DefineTextView;

import java.util.List;

import mivanex.com.phonephotos.views.ShowPhotoItemContainer;

/**
 * Lists collected entries, each a Likes whose type picks the row: 1 shows a Company, 2 a User, and
 * 3, 4 or 5 a Statuses. Rows are built by view type, so getView and getItemViewType must agree on
 * which layout each entry uses.
 */
public class MyCollectListAdapter extends CEBaseAdapter {

    /**
     * Created once in the constructor from the given context and reused for every inflation in
     * getView.
     */
    private LayoutInflater mInflater;
    /**
     * Used for the Glide image loads during binding; it is the same context the inflater was built
     * from.
     */
    private Context context;
    /**
     * Registers the receiver of checkbox taps. The listeners read the field when a tap happens,
     * not when a row is bound, so a receiver set after rows are drawn still gets later taps.
     * Passing null makes taps do nothing.
     */
    public void onIAdapterClick(IAdapterClick iAdapterClick) {
        this.iAdapterClick = iAdapterClick;
    }

    /**
     * Stays null until onIAdapterClick is called; each click listener checks for null before
     * forwarding.
     */
    private IAdapterClick iAdapterClick;
    public MyCollectListAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Always returns null; the rows are read from the inherited listDatas directly by getView and
     * getItemViewType.
     */
    @Override
    public List<?> getData() {
        return null;
    }

    /**
     * Works in two passes keyed on the Likes type and, for types 3 to 5, on the status type. The
     * first pass runs only when no recycled view is given: it inflates the layout and fills a
     * ViewHolder. The second pass binds data. Because recycling follows getItemViewType, a
     * recycled convertView has the same layout, so its tagged holder has the widgets the second
     * pass expects. Entries must be Likes; any other object in listDatas makes the cast throw
     * ClassCastException.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // statuses may be null for types 1 and 2, since it is dereferenced only in the branches
        // for types 3 to 5.
        final Likes bean = (Likes) listDatas.get(position);
        final Statuses statuses = bean.getStatuses();
        final int type = bean.getType();

        AppLog.e("type: " + type);

        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
                case 1:
                    // The company card layout; the same layout is inflated for status type 4
                    // below, and both branches fill the same five DefineTextView detail fields.
                    convertView = mInflater.inflate(R.layout.define_common_company_info_item, null);
                    holder.company_name = (TextView) convertView.findViewById(R.id.company_name);
                    holder.collect_btn = (CheckBox) convertView.findViewById(R.id.collect_btn);
                    holder.company_logo = (ImageView) convertView.findViewById(R.id.company_logo);
                    holder.company_products = (DefineTextView) convertView.findViewById(R.id.company_products);
                    holder.company_oprs = (DefineTextView) convertView.findViewById(R.id.company_oprs);
                    holder.company_headcount = (DefineTextView) convertView.findViewById(R.id.company_headcount);
                    holder.company_address = (DefineTextView) convertView.findViewById(R.id.company_address);
                    holder.company_advantages = (DefineTextView) convertView.findViewById(R.id.company_advantages);
                    convertView.setTag(holder);
                    break;
                case 2:
                    convertView = mInflater.inflate(R.layout.adapter_message_list_item, null);
                    holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                    holder.persion_name = (TextView) convertView.findViewById(R.id.persion_name);
                    holder.collect_btn = (CheckBox) convertView.findViewById(R.id.collect_btn);
                    // The checkbox is made visible only when the view is inflated; a recycled
                    // person row keeps the visibility it got then.
                    holder.collect_btn.setVisibility(View.VISIBLE);
                    // holder.company_name points at the layout's department view and
                    // holder.department at its recently_message view. Binding therefore puts the
                    // user's company name in the first view and the user's department in the
                    // second.
                    holder.company_name = (TextView) convertView.findViewById(R.id.department);
                    holder.department = (TextView) convertView.findViewById(R.id.recently_message);
                    convertView.setTag(holder);
                    break;
                case 3: // a purchase or a sale collected from its detail screen
                case 4:
                case 5:
                    // The status type picks the layout: 0 and 1 share the general post layout, 2
                    // and 3 share the purchase and sale layout, and 4 uses the company card.
                    // getItemViewType gives each status type its own view type, so rows with
                    // status types 0 and 1 never share recycled views even though their layouts
                    // match.
                    switch (statuses.getType()) {
                        case 0:
                        case 1:
                            convertView = mInflater.inflate(R.layout.define_common_company_dynamic_common_item, null);
                            holder.company_logo = (ImageView) convertView.findViewById(R.id.company_logo);
                            holder.status_release_people = (TextView) convertView.findViewById(R.id.status_release_people);
                            holder.company_name = (TextView) convertView.findViewById(R.id.company_name);
                            holder.dynamic_time = (TextView) convertView.findViewById(R.id.dynamic_time);
                            holder.collect_btn = (CheckBox) convertView.findViewById(R.id.collect_btn);
                            holder.dynamic_content = (DefineColorTextView) convertView.findViewById(R.id.dynamic_content);
                            holder.photo_container = (ShowPhotoItemContainer) convertView.findViewById(R.id.photo_container);
                            convertView.setTag(holder);
                            break;
                        case 2:
                        case 3:
                            convertView = mInflater.inflate(R.layout.define_common_company_dynamic_sale_item, null);
                            holder.company_logo = (ImageView) convertView.findViewById(R.id.company_logo);
                            holder.company_name = (TextView) convertView.findViewById(R.id.company_name);
                            holder.dynamic_time = (TextView) convertView.findViewById(R.id.dynamic_time);
                            // The purchase and sale layout has dynamic_persion where the general
                            // post layout has status_release_people, which is why the bind pass
                            // writes the publisher line to a different field per status type.
                            holder.dynamic_persion = (TextView) convertView.findViewById(R.id.dynamic_persion);
                            holder.collect_btn = (CheckBox) convertView.findViewById(R.id.collect_btn);
                            holder.dynamic_content = (DefineColorTextView) convertView.findViewById(R.id.dynamic_content);
                            holder.photo_container = (ShowPhotoItemContainer) convertView.findViewById(R.id.photo_container);
                            convertView.setTag(holder);
                            break;
                        case 4:
                            convertView = mInflater.inflate(R.layout.define_common_company_info_item, null);
                            holder.company_name = (TextView) convertView.findViewById(R.id.company_name);
                            holder.collect_btn = (CheckBox) convertView.findViewById(R.id.collect_btn);
                            holder.company_logo = (ImageView) convertView.findViewById(R.id.company_logo);
                            holder.company_products = (DefineTextView) convertView.findViewById(R.id.company_products);
                            holder.company_oprs = (DefineTextView) convertView.findViewById(R.id.company_oprs);
                            holder.company_headcount = (DefineTextView) convertView.findViewById(R.id.company_headcount);
                            holder.company_address = (DefineTextView) convertView.findViewById(R.id.company_address);
                            holder.company_advantages = (DefineTextView) convertView.findViewById(R.id.company_advantages);
                            convertView.setTag(holder);
                            break;
                    }
                    break;
            }
        } else {
            // Reached only for a view this adapter inflated earlier for the same view type, so the
            // tag is a ViewHolder holding that layout's widgets.
            holder = (ViewHolder) convertView.getTag();
        }
        // Binds on the same types as the inflation pass. Each case here must touch only the holder
        // fields that its layout's branch above assigned, because the other fields are null.
        switch (type) {
            case 1:
                final Company company = bean.getCompany();
                holder.company_name.setText(company.getName());
                holder.company_products.setContent(company.getProducts());
                holder.company_oprs.setContent(company.getOprs());
                holder.company_headcount.setContent(company.getHeadcount());
                holder.company_address.setContent(company.getAddress());
                holder.company_advantages.setContent(company.getAdvantages());
                // The first comma-separated entry of the images string becomes the logo, so
                // "a.jpg,b.jpg" loads a.jpg. A string made only of commas, such as ",", splits to
                // an empty array and falls through to the default image. Glide's error image
                // covers a URL that fails to load.
                if (!TextUtils.isEmpty(company.getImages())) {
                    String[] image = company.getImages().split(",");
                    if (image.length > 0) {
                        Glide.with(context).load(image[0]).error(R.mipmap.image_default).into(holder.company_logo);
                    } else {
                        holder.company_logo.setImageResource(R.mipmap.image_default);
                    }
                } else {
                    holder.company_logo.setImageResource(R.mipmap.image_default);
                }
                // Every row in this list renders as collected. The click reports the row position
                // and the Likes type (1 to 5) to iAdapterClick. It never reports the view type
                // or the status type.
                holder.collect_btn.setChecked(true);
                // A new listener is set on every bind, so a recycled view reports this row's
                // position and not the position it was first bound to.
                holder.collect_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (iAdapterClick != null)
                            iAdapterClick.onClick(position, type);
                    }
                });
                break;
            case 2:
                final User user = bean.getUser();
                // A type 2 entry must carry a non-null user, because its name and department are
                // read without a check.
                holder.persion_name.setText(user.getName());
                holder.department.setText(user.getDepartment());
                // A user with no company clears the field, so a recycled row never shows the
                // previous user's company.
                if (user.getCompany() != null) {
                    holder.company_name.setText(user.getCompany().getName());
                } else {
                    holder.company_name.setText("");
                }
                // TextUtils.isEmpty treats null and "" alike, so either value shows the
                // empty-person placeholder.
                if (!TextUtils.isEmpty(user.getAvatar())) {
                    Glide.with(context).load(user.getAvatar()).into(holder.avatar);
                } else {
                    holder.avatar.setImageResource(R.mipmap.empty_people_img);
                }
                holder.collect_btn.setChecked(true);
                holder.collect_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (iAdapterClick != null)
                            iAdapterClick.onClick(position, type);
                    }
                });
                break;
            case 3: // a purchase or a sale collected from its detail screen
            case 4:
            case 5:
                // The publisher and company are read once for all status variants; either may be
                // null, and each variant checks them before use.
                final User releaseUser = statuses.getUser();
                final Company releaseCompany = statuses.getCompany();
                switch (statuses.getType()) {
                    case 1:
                    case 0:
                        // The publisher line joins name and department with a bar: name A and
                        // department B give 发布人：A|B. An empty department drops the bar and gives
                        // 发布人：A. Without a publisher, only the 发布人： label is shown.
                        if (releaseUser != null) {
                            StringBuilder stringBuilder = new StringBuilder("发布人：");
                            stringBuilder.append(releaseUser.getName());
                            if (!TextUtils.isEmpty(releaseUser.getDepartment())) {
                                stringBuilder.append("|").append(releaseUser.getDepartment());
                            }
                            holder.status_release_people.setText(stringBuilder.toString());

                            // Logo precedence: the publisher's avatar comes first, the company
                            // logo is loaded only when there is no publisher, and the default icon
                            // appears when neither gives an image.
                            if (!TextUtils.isEmpty(releaseUser.getAvatar())) {
                                Glide.with(context).load(releaseUser.getAvatar()).into(holder.company_logo);
                            } else {
                                holder.company_logo.setImageResource(R.mipmap.company_default_icon);
                            }
                        } else {
                            holder.status_release_people.setText("发布人：");
                            // With neither a publisher nor a company, the default icon is set
                            // here, because the company branch below does not run.
                            if (releaseCompany == null) {
                                holder.company_logo.setImageResource(R.mipmap.company_default_icon);
                            }
                        }
                        if (releaseCompany != null) {
                            holder.company_name.setText(releaseCompany.getName());
                            if (releaseUser == null) {
                                if (!TextUtils.isEmpty(releaseCompany.getLogo())) {
                                    Glide.with(context).load(releaseCompany.getLogo()).into(holder.company_logo);
                                } else {
                                    holder.company_logo.setImageResource(R.mipmap.company_default_icon);
                                }
                            }
                        }
                        holder.collect_btn.setChecked(true);
                        holder.dynamic_time.setText(Utils.getHandleTime(statuses.getCreated_at()));
                        // The content is sent as one string of the form #title#content, so title T
                        // and content C give "#T#C".
                        holder.dynamic_content.setTextColor("#" + statuses.getTitle() + "#" + statuses.getContent());
                        holder.collect_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (iAdapterClick != null)
                                    iAdapterClick.onClick(position, type);
                            }
                        });
                        break;
                    case 2:
                        // Follows the same publisher and logo rules as the general post, but
                        // writes the publisher line to dynamic_persion, the publisher view of the
                        // purchase and sale layout.
                        if (releaseUser != null) {
                            StringBuilder stringBuilder = new StringBuilder("发布人：");
                            stringBuilder.append(releaseUser.getName());
                            if (!TextUtils.isEmpty(releaseUser.getDepartment())) {
                                stringBuilder.append("|").append(releaseUser.getDepartment());
                            }
                            holder.dynamic_persion.setText(stringBuilder.toString());

                            if (!TextUtils.isEmpty(releaseUser.getAvatar())) {
                                Glide.with(context).load(releaseUser.getAvatar()).into(holder.company_logo);
                            } else {
                                holder.company_logo.setImageResource(R.mipmap.company_default_icon);
                            }
                        }
                        if (releaseCompany != null) {
                            holder.company_name.setText(releaseCompany.getName());
                            if (releaseUser == null) {
                                if (!TextUtils.isEmpty(releaseCompany.getLogo())) {
                                    Glide.with(context).load(releaseCompany.getLogo()).into(holder.company_logo);
                                } else {
                                    holder.company_logo.setImageResource(R.mipmap.company_default_icon);
                                }
                            }
                        }
                        holder.collect_btn.setChecked(true);
                        // For status type 2, statuses.getPurchase must be non-null. The purchase's
                        // toString supplies the body, which is prefixed with #采购#, passed through
                        // Html.fromHtml and turned back into plain text. This drops any HTML tags
                        // before DefineColorTextView receives it.
                        Purchase purchase = statuses.getPurchase();
                        holder.dynamic_time.setText(Utils.getHandleTime(statuses.getCreated_at()));
                        holder.dynamic_content.setTextColor(Html.fromHtml("#采购#" + purchase.toString()).toString());
                        holder.collect_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (iAdapterClick != null)
                                    iAdapterClick.onClick(position, type);
                            }
                        });
                        break;
                    case 3:
                        if (releaseUser != null) {
                            StringBuilder stringBuilder = new StringBuilder("发布人：");
                            stringBuilder.append(releaseUser.getName());
                            if (!TextUtils.isEmpty(releaseUser.getDepartment())) {
                                stringBuilder.append("|").append(releaseUser.getDepartment());
                            }
                            holder.dynamic_persion.setText(stringBuilder.toString());

                            if (!TextUtils.isEmpty(releaseUser.getAvatar())) {
                                Glide.with(context).load(releaseUser.getAvatar()).into(holder.company_logo);
                            } else {
                                holder.company_logo.setImageResource(R.mipmap.company_default_icon);
                            }
                        }
                        if (releaseCompany != null) {
                            holder.company_name.setText(releaseCompany.getName());
                            if (releaseUser == null) {
                                if (!TextUtils.isEmpty(releaseCompany.getLogo())) {
                                    Glide.with(context).load(releaseCompany.getLogo()).into(holder.company_logo);
                                } else {
                                    holder.company_logo.setImageResource(R.mipmap.company_default_icon);
                                }
                            }
                        }
                        holder.collect_btn.setChecked(true);
                        // Works as for purchases, but the body comes from Sales.toString and is
                        // prefixed with #销售#; status type 3 needs a non-null Sales.
                        Sales sales = statuses.getSales();
                        holder.dynamic_time.setText(Utils.getHandleTime(statuses.getCreated_at()));
                        holder.dynamic_content.setTextColor(Html.fromHtml("#销售#" + sales.toString()).toString());
                        holder.collect_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (iAdapterClick != null)
                                    iAdapterClick.onClick(position, type);
                            }
                        });
                        break;
                    // Status type 4 binds the status's own company into the company card layout,
                    // with the same first-image rule as a type 1 entry. The publisher read above
                    // is not used here.
                    case 4:
                        holder.collect_btn.setChecked(true);
                        Company companyStatus = statuses.getCompany();
                        holder.company_name.setText(companyStatus.getName());
                        holder.company_products.setContent(companyStatus.getProducts());
                        holder.company_oprs.setContent(companyStatus.getOprs());
                        holder.company_headcount.setContent(companyStatus.getHeadcount());
                        holder.company_address.setContent(companyStatus.getAddress());
                        holder.company_advantages.setContent(companyStatus.getAdvantages());
                        if (!TextUtils.isEmpty(companyStatus.getImages())) {
                            String[] image = companyStatus.getImages().split(",");
                            if (image.length > 0) {
                                Glide.with(context).load(image[0]).error(R.mipmap.image_default).into(holder.company_logo);
                            } else {
                                holder.company_logo.setImageResource(R.mipmap.image_default);
                            }
                        } else {
                            holder.company_logo.setImageResource(R.mipmap.image_default);
                        }
                        holder.collect_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (iAdapterClick != null)
                                    iAdapterClick.onClick(position, type);
                            }
                        });
                        break;
                }
                break;
        }

        return convertView;
    }

    /**
     * One holder class serves all four layouts. Only the fields the inflation pass assigned for a
     * row's layout are set; the rest stay null.
     */
    class ViewHolder {
        ImageView avatar;
        TextView persion_name;
        CheckBox collect_btn;
        TextView company_name;
        TextView department;

        ImageView company_logo;
        TextView dynamic_time;
        DefineColorTextView dynamic_content;
        TextView dynamic_persion;
        TextView status_release_people;

        DefineTextView company_products;
        DefineTextView company_oprs;
        DefineTextView company_headcount;
        DefineTextView company_address;
        DefineTextView company_advantages;

        ShowPhotoItemContainer photo_container;

    }

    /**
     * Types below 3 map to themselves, so type 1 gives 1 and type 2 gives 2. Types 3 and up use
     * the status type plus 5: a type 4 entry with status type 2 gives 7, and one with status type
     * 0 gives 5. For the Likes types 1 to 5 and status types 0 to 4 that getView handles, the
     * results are 1, 2 and 5 to 9. Entries of types 3, 4 and 5 with the same status type share a
     * view type, which is correct because getView gives them the same layout.
     */
    @Override
    public int getItemViewType(int position) {
        Likes likes = (Likes) listDatas.get(position);
        // status entries are offset by the status type so each status layout gets its own view type
        return likes.getType() >= 3 ? likes.getStatuses().getType() + 5 : likes.getType();
    }

    /**
     * Android requires every view type to lie between 0 and this count minus one. The results 1, 2
     * and 5 to 9 fit under 10, so adding a status type above 4 requires raising this count.
     */
    @Override
    public int getViewTypeCount() {
        return 10;
    }
}
