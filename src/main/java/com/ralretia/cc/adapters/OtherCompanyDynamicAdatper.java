/*
 * Binds a list of Statuses to rows for a company's activity feed, each row picking one of three
 * layouts from the status type: a free-text post with photos (type 1), a purchase or sale with a
 * trade-progress bar (types 2 and 3), or a company card (type 4). getItemViewType and
 * getViewTypeCount let the list recycle rows only within the same type, so a recycled row's tagged
 * ViewHolder always fits the layout that the bind code expects. Each row's collect checkbox either
 * asks the registered IAdapterClick to handle a logged-out user or calls usersIdLikesPost or
 * usersIdLikesLikeIdDelete, whose callbacks toast the result and call onRefresh on that same
 * listener.
 */
package com.ralretia.cc.adapters;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralretia.cc.R;
import com.ralretia.cc.bases.CEApp;
import com.ralretia.cc.bases.CEBaseAdapter;
import com.ralretia.cc.beans.Company;
import com.ralretia.cc.beans.Order;
import com.ralretia.cc.beans.Purchase;
import com.ralretia.cc.beans.Sales;
import com.ralretia.cc.beans.Statuses;
import com.ralretia.cc.beans.User;
import com.ralretia.cc.interfaces.IAdapterClick;
import com.ralretia.cc.net.RequestManager;
import com.ralretia.cc.net.http.RequestParams;
import com.ralretia.cc.net.http.listener.ResponseClassListener;
import com.ralretia.cc.utils.AppLog;
import com.ralretia.cc.utils.CEConstant;
import com.ralretia.cc.utils.Utils;
import com.ralretia.cc.views.widgets.DefineTextView;
import com.google.gson.JsonElement;

import java.util.List;

import mivanex.com.phonephotos.views.ShowPhotoItemContainer;

public class OtherCompanyDynamicAdatper extends CEBaseAdapter {
    private LayoutInflater mInflater;
    private String peopleNameFormat = "发布人：%s";
    /**
     * Format for the company line on purchase rows (type 2); saleNameFormat below is its
     * counterpart for sale rows (type 3).
     */
    private String purchaserNameFormat = "采购商：%s";
    private String saleNameFormat = "销售商：%s";
    /**
     * Kept for resource colors, Glide loads and the toasts shown from the network callbacks.
     */
    private Context context;

    public OtherCompanyDynamicAdatper(Context context) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Optional host callback; while it is null, clicks on a collect checkbox send nothing and
     * report nothing.
     */
    private IAdapterClick iAdapterClick;

    public void onIAdapterClick(IAdapterClick iAdapterClick) {
        this.iAdapterClick = iAdapterClick;
    }

    @Override
    public List<?> getData() {
        return null;
    }

    /**
     * Only the views of the layout inflated for the row's type are filled in; the rest stay null,
     * so each bind branch must touch only its own type's fields.
     */
    class ViewHolder {
        TextView company_name;
        CheckBox collect_btn;
        ImageView company_logo;
        DefineTextView company_products;
        DefineTextView company_oprs;
        DefineTextView company_headcount;
        DefineTextView company_address;
        DefineTextView company_advantages;

        TextView dynamic_content;
        ShowPhotoItemContainer photo_container;

        /**
         * For types 2 and 3, status_purchaser shows the purchaser or seller company line,
         * depending on the type.
         */
        TextView status_desc, status_time, status_release_people, status_trade_status, status_purchaser;
        ProgressBar busiProgress;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // listDatas must hold Statuses; a different element type fails here with a
        // ClassCastException.
        final Statuses statusBean = (Statuses) listDatas.get(position);
        final User user = statusBean.getUser();
        Company userComany;
        // A user_id of 0 means the status has no posting user, so the company comes from the
        // status itself; otherwise the user's company is used.
        if (statusBean.getUser_id() == 0l) {
            userComany = statusBean.getCompany();
        } else {
            userComany = user.getCompany();
        }

        int type = statusBean.getType();
        final ViewHolder holder;
        // A new row is inflated only when there is no view to recycle, and the holder is filled
        // once here and stored as the view's tag.
        if (convertView == null) {
            AppLog.e(position + "动态：type: " + type);
            holder = new ViewHolder();
            switch (type) {
                case 1:
                    convertView = mInflater.inflate(R.layout.other_company_dynamic_status_realease, null);
                    holder.collect_btn = (CheckBox) convertView.findViewById(R.id.collect_btn);
                    holder.dynamic_content = (TextView) convertView.findViewById(R.id.dynamic_content);
                    holder.photo_container = (ShowPhotoItemContainer) convertView.findViewById(R.id.photo_container);
                    convertView.setTag(holder);
                    break;
                case 2:
                case 3:
                    convertView = mInflater.inflate(R.layout.other_company_dynamic_status_runing, null);
                    holder.busiProgress = (ProgressBar) convertView.findViewById(R.id.busiProgress);
                    holder.collect_btn = (CheckBox) convertView.findViewById(R.id.collect_btn);
                    holder.status_desc = (TextView) convertView.findViewById(R.id.status_desc);
                    holder.status_time = (TextView) convertView.findViewById(R.id.status_time);
                    holder.status_release_people = (TextView) convertView.findViewById(R.id.status_release_people);
                    holder.status_trade_status = (TextView) convertView.findViewById(R.id.status_trade_status);
                    holder.status_purchaser = (TextView) convertView.findViewById(R.id.status_purchaser);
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
        } else {
            // Because getItemViewType returns the same type used for the switch below, the
            // recycled view's tag is a holder built for this same layout.
            holder = (ViewHolder) convertView.getTag();
        }
        switch (type) {
            case 1:
                // Builds "#title#content"; for example, title "News" and content "Hi" give
                // "#News#Hi".
                StringBuilder sb = new StringBuilder("#");
                sb.append(statusBean.getTitle()).append("#");
                sb.append(statusBean.getContent());
                // The search starts at index 1 to skip the opening '#'; for "#News#Hi" it returns
                // 5. If the title itself contains '#', such as "A#B", the first '#' inside the
                // title is found instead (index 2).
                int end = sb.toString().indexOf("#", 1);
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(sb.toString());
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.green));
                // end + 1 makes the green span include the closing '#', so for "#News#Hi"
                // characters 0 to 5 ("#News#") are colored.
                spannableStringBuilder.setSpan(foregroundColorSpan, 0, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.dynamic_content.setText(spannableStringBuilder);
                // reset() clears photos that a recycled row may still show from an earlier status
                // with images.
                if (!TextUtils.isEmpty(statusBean.getImages())) {
                    holder.photo_container.setPathStrings(statusBean.getImages());
                } else {
                    holder.photo_container.reset();
                }
                // A nonzero like_id means the current user has already collected this status.
                holder.collect_btn.setChecked(statusBean.getLike_id() == 0 ? false : true);
                // The listener is replaced on every bind, so position and statusBean always refer
                // to the row now shown and not to the status the recycled view showed earlier.
                holder.collect_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (iAdapterClick != null) {
                            // When logged out, the checkbox is unchecked again after its own
                            // toggle, and the host is told with this position and code 0.
                            if (!CEConstant.isLogin) {
                                ((CheckBox) v).setChecked(false);
                                iAdapterClick.onClick(position, 0);
                                return;
                            }
                            // The bound like_id, not the checkbox's new state, decides whether to
                            // add a like or delete the existing one.
                            if (statusBean.getLike_id() == 0) {
                                usersIdLikesPost(CEApp.getInstance().getCurrentUser().getId(), 5, statusBean.getId());
                            } else {
                                usersIdLikesLikeIdDelete(CEApp.getInstance().getCurrentUser().getId(),
                                        statusBean.getLike_id());
                            }
                        }
                    }
                });
                break;
            case 2:
                // Purchase rows read the description from the Purchase; the company line uses
                // userComany, which was chosen from user_id above.
                final Purchase purchase = statusBean.getPurchase();
                holder.status_desc.setText(purchase.getDescription());
                holder.status_purchaser.setText(String.format(purchaserNameFormat, userComany.getName()));
                holder.status_time.setText(Utils.getHandleTime(statusBean.getUpdated_at()));
                // With a posting user, the release line shows the user's name alone, or
                // RELEASE_PEOPLE formatted with name and department when a department is set;
                // without a user, only the bare label is shown.
                if (statusBean.getUser_id() != 0l) {
                    if (TextUtils.isEmpty(user.getDepartment())) {
                        holder.status_release_people.setText(user.getName());
                    } else {
                        holder.status_release_people.setText(String.format(CEConstant.RELEASE_PEOPLE, user.getName(), user.getDepartment()));
                    }
                } else {
                    holder.status_release_people.setText("发布人：");
                }
                holder.collect_btn.setChecked(statusBean.getLike_id() == 0 ? false : true);
                holder.collect_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (iAdapterClick != null) {
                            if (!CEConstant.isLogin) {
                                ((CheckBox) v).setChecked(false);
                                iAdapterClick.onClick(position, 0);
                                return;
                            }
                            if (statusBean.getLike_id() == 0) {
                                usersIdLikesPost(CEApp.getInstance().getCurrentUser().getId(), 3, statusBean.getId());
                            } else {
                                usersIdLikesLikeIdDelete(CEApp.getInstance().getCurrentUser().getId(),
                                        statusBean.getLike_id());
                            }
                        }
                    }
                });
                // Every branch sets the text, progress, colors and visibility, because a recycled
                // row keeps whatever an earlier status left there; a status outside 0 to 3 leaves
                // those values untouched.
                switch (statusBean.getStatus()) {
                    case 0:
                        // Status 0 shows as cancelled and status 1 as not traded; both hide the
                        // company line but keep its space (INVISIBLE), so the layout does not
                        // shift.
                        holder.status_trade_status.setText("已取消");
                        holder.busiProgress.setProgress(0);
                        holder.status_time.setTextColor(context.getResources().getColor(R.color.green));
                        holder.status_trade_status.
                                setTextColor(context.getResources().getColor(R.color.light_gray_text));
                        holder.status_purchaser.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        holder.status_trade_status.setText("未成交");
                        holder.busiProgress.setProgress(0);
                        holder.status_time.setTextColor(context.getResources().getColor(R.color.green));
                        holder.status_trade_status.
                                setTextColor(context.getResources().getColor(R.color.light_gray_text));
                        holder.status_purchaser.setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                        final Order purcharOrder = statusBean.getOrder();
                        // While in progress, the bar follows the order's progress value, or 0 when
                        // the status has no order.
                        holder.busiProgress.setProgress(purcharOrder != null ? purcharOrder.getProgress() : 0);
                        holder.status_time.setTextColor(context.getResources().getColor(R.color.red));
                        holder.status_trade_status.
                                setTextColor(context.getResources().getColor(R.color.red));
                        holder.status_trade_status.setText("进行中");
                        holder.status_purchaser.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        // A completed trade fills the bar to 100 and switches the time and status
                        // text to white.
                        holder.busiProgress.setProgress(100);
                        holder.status_time.setTextColor(context.getResources().getColor(android.R.color.white));
                        holder.status_trade_status.
                                setTextColor(context.getResources().getColor(android.R.color.white));
                        holder.status_trade_status.setText("已完成");
                        holder.status_purchaser.setVisibility(View.VISIBLE);
                        break;
                }
                break;
            case 3:
                // Sale rows mirror purchase rows, except that the Sales description, the seller
                // label and like type 4 are used.
                final Sales sales = statusBean.getSales();
                holder.status_desc.setText(sales.getDescription());
                holder.status_purchaser.setText(String.format(saleNameFormat, userComany.getName()));
                holder.status_time.setText(Utils.getHandleTime(statusBean.getUpdated_at()));
                if (statusBean.getUser_id() != 0l) {
                    if (TextUtils.isEmpty(user.getDepartment())) {
                        holder.status_release_people.setText(user.getName());
                    } else {
                        holder.status_release_people.setText(String.format(CEConstant.RELEASE_PEOPLE, user.getName(), user.getDepartment()));
                    }
                } else {
                    holder.status_release_people.setText("发布人：");
                }
                holder.collect_btn.setChecked(statusBean.getLike_id() == 0 ? false : true);
                holder.collect_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (iAdapterClick != null) {
                            if (!CEConstant.isLogin) {
                                ((CheckBox) v).setChecked(false);
                                iAdapterClick.onClick(position, 0);
                                return;
                            }
                            if (statusBean.getLike_id() == 0) {
                                // The like is posted with type 4 for a sale, against the status
                                // id.
                                usersIdLikesPost(CEApp.getInstance().getCurrentUser().getId(), 4, statusBean.getId());
                            } else {
                                usersIdLikesLikeIdDelete(CEApp.getInstance().getCurrentUser().getId(),
                                        statusBean.getLike_id());
                            }
                        }
                    }
                });
                // Same status-to-appearance mapping as for purchases: 0 cancelled, 1 not traded, 2
                // in progress with order progress, 3 completed at 100.
                switch (statusBean.getStatus()) {
                    case 0:
                        holder.status_trade_status.setText("已取消");
                        holder.busiProgress.setProgress(0);
                        holder.status_time.setTextColor(context.getResources().getColor(R.color.green));
                        holder.status_trade_status.
                                setTextColor(context.getResources().getColor(R.color.light_gray_text));
                        holder.status_purchaser.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        holder.status_trade_status.setText("未成交");
                        holder.busiProgress.setProgress(0);
                        holder.status_time.setTextColor(context.getResources().getColor(R.color.green));
                        holder.status_trade_status.
                                setTextColor(context.getResources().getColor(R.color.light_gray_text));
                        holder.status_purchaser.setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                        Order saleOrder = statusBean.getOrder();
                        holder.busiProgress.setProgress(saleOrder != null ? saleOrder.getProgress() : 0);
                        holder.status_time.setTextColor(context.getResources().getColor(R.color.red));
                        holder.status_trade_status.
                                setTextColor(context.getResources().getColor(R.color.red));
                        holder.status_trade_status.setText("进行中");
                        holder.status_purchaser.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        holder.busiProgress.setProgress(100);
                        holder.status_time.setTextColor(context.getResources().getColor(android.R.color.white));
                        holder.status_trade_status.
                                setTextColor(context.getResources().getColor(android.R.color.white));
                        holder.status_trade_status.setText("已完成");
                        holder.status_purchaser.setVisibility(View.VISIBLE);
                        break;
                }
                break;
            case 4:
                // The company card uses the status's own company, not userComany, even when a
                // posting user exists.
                Company company = statusBean.getCompany();
                holder.company_name.setText(company.getName());
                holder.company_products.setContent(company.getProducts());
                holder.company_oprs.setContent(company.getOprs());
                holder.company_headcount.setContent(company.getHeadcount());
                holder.company_address.setContent(company.getAddress());
                holder.company_advantages.setContent(company.getAdvantages());

                if (!TextUtils.isEmpty(company.getImages())) {
                    // Only the first URL of the comma-separated list is shown; for "a.jpg,b.jpg"
                    // the logo loads "a.jpg", and the default image is used if loading fails.
                    String[] image = company.getImages().split(",");
                    // A string made only of commas, such as ",,", splits into an empty array,
                    // because trailing empty strings are dropped, and so it falls back to the
                    // default image.
                    if (image.length > 0) {
                        Glide.with(context).load(image[0])
                                .error(R.mipmap.image_default).into(holder.company_logo);
                    } else {
                        holder.company_logo.setImageResource(R.mipmap.image_default);
                    }
                } else {
                    // Setting the default here also replaces a logo left in a recycled row.
                    holder.company_logo.setImageResource(R.mipmap.image_default);
                }
                holder.collect_btn.setChecked(statusBean.getLike_id() == 0 ? false : true);
                holder.collect_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (iAdapterClick != null) {
                            if (!CEConstant.isLogin) {
                                ((CheckBox) v).setChecked(false);
                                iAdapterClick.onClick(position, 0);
                                return;
                            }
                            // Company cards post likes with type 5, the same as type-1 posts, with
                            // the status id as the target.
                            if (statusBean.getLike_id() == 0) {
                                usersIdLikesPost(CEApp.getInstance().getCurrentUser().getId(), 5, statusBean.getId());
                            } else {
                                usersIdLikesLikeIdDelete(CEApp.getInstance().getCurrentUser().getId(),
                                        statusBean.getLike_id());
                            }
                        }
                    }
                });
                break;
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the status type as the view type; each type must be below getViewTypeCount's 5,
        // so types 0 to 4 are accepted.
        return ((Statuses) listDatas.get(position)).getType();
    }

    @Override
    public int getViewTypeCount() {
        // Five slots cover view types 0 to 4, of which getView inflates layouts for 1 to 4.
        return 5;
    }

    /**
     * Deletes one like; for userId 7 and likeId 42 the path is "/users/7/likes/42".
     */
    public void usersIdLikesLikeIdDelete(long userId, long likeId) {
        StringBuffer sb = new StringBuffer("/users/");
        sb.append(userId).append("/likes/");
        sb.append(likeId);
        AppLog.e(sb.toString());
        // The response is handled on the listener's callbacks, so this method returns before the
        // deletion has finished.
        RequestManager.deleteParseClass(sb.toString(), "likes", new
                ResponseClassListener() {
                    @Override
                    public void onResult(JsonElement classDatas) {
                        super.onResult(classDatas);
                        // On success the user sees a toast and the host gets onRefresh(88),
                        // because this adapter does not clear like_id itself and the row keeps its
                        // old like state until the data is replaced.
                        Utils.showToast(context, "删除成功");
                        if (iAdapterClick != null) {
                            iAdapterClick.onRefresh(88);
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        // On failure only the error message is toasted, and the checkbox keeps the
                        // state the user toggled it to.
                        Utils.showToast(context, msg);
                    }
                });
    }


    /**
     * Adds a like by posting type and target_id to "/users/{userId}/likes", for example
     * "/users/7/likes" for user 7.
     */
    public void usersIdLikesPost(long userId, int type, long targetId) {
        StringBuffer sb = new StringBuffer("/users/");
        sb.append(userId).append("/likes");
        RequestParams params = new RequestParams();
        // Type 3 for a purchase, 4 for a sale, otherwise 5, with the status id as the target.
        params.put("type", type);
        params.put("target_id", targetId);
        AppLog.e("target_id: " + targetId);
        RequestManager.postParseClass(sb.toString(), "likes", params, new
                ResponseClassListener() {
                    @Override
                    public void onResult(JsonElement classDatas) {
                        super.onResult(classDatas);
                        // As with deletion, success shows a toast and calls onRefresh(88), since
                        // the bound status's like_id stays 0 until the host supplies new data.
                        Utils.showToast(context, "收藏成功");
                        if (iAdapterClick != null) {
                            iAdapterClick.onRefresh(88);
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        // Errors only show the message; nothing is rolled back on the checkbox.
                        Utils.showToast(context, msg);
                    }
                });
    }
}
