/*
 * Binds home-feed status entries from listDatas to list rows in four shapes chosen by the status
 * type: common post, purchase, sale and company profile. getItemViewType returns the status type
 * itself, so purchase and sale share one layout but stay separate view types. As a result, a
 * recycled row always carries the holder fields its type fills. Each row's collect checkbox either
 * passes a logged-out tap to the registered IAdapterClick or sends a like create or delete request
 * through RequestManager. Request results are reported with a toast and an onRefresh(88) call to
 * that same listener.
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
import com.ralretia.cc.bases.CEApp;
import com.ralretia.cc.bases.CEBaseAdapter;
import com.ralretia.cc.beans.Company;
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
import com.ralretia.cc.views.widgets.DefineColorTextView;
import com.ralretia.cc.views.widgets.DefineTextView;
import com.google.gson.JsonElement;

import java.util.List;

import mivanex.com.phonephotos.views.ShowPhotoItemContainer;

public class HomeCompanyAdapter extends CEBaseAdapter {

    /*
    常规动态 - 1
    采购动态 - 2
    销售动态 - 3
    企业信息 - 4
     */
    public static final int COMMON = 1;
    /**
     * These values are the status type read from each Statuses. They serve both as the case labels
     * in getView and as the view type ids, so they must stay below getViewTypeCount.
     */
    public static final int PROCUR = 2;
    public static final int SALE = 3;
    public static final int COMPANY_INFO = 4;

    private Context context;
    private LayoutInflater mInflater;
    /**
     * Receives login prompts and refresh calls. While it is null, collect taps do nothing.
     */
    private IAdapterClick iAdapterClick;

    public void onIAdapterClick(IAdapterClick iAdapterClick) { this.iAdapterClick = iAdapterClick; }

    /**
     * The inflater is built once from the context, which is also used for Glide loads and toasts.
     */
    public HomeCompanyAdapter(Context context) {
        this.context = context;
        this.mInflater = LayoutInflater.from(this.context);
    }

    /**
     * Returns null; the rows come from the inherited listDatas.
     */
    @Override
    public List<?> getData() {
        return null;
    }

    /**
     * Binds one status in four steps. It picks the company to show, inflates the layout for the
     * type when no row is recycled, fills the holder fields for that type, and then replaces the
     * collect checkbox listener.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Statuses beans = (Statuses) listDatas.get(position);
        final User releasePeople = beans.getUser();
        final Company userComany;
        // A user_id of 0 means there is no posting user, so the company comes straight from the
        // status; otherwise it is the poster's company. For example, user_id 0 with company A
        // shows A, while user_id 7 shows user 7's company.
        if (beans.getUser_id() == 0) {
            userComany = beans.getCompany();
        } else {
            userComany = releasePeople.getCompany();
        }

        int type = beans.getType();
        ViewHolder holder;
        // Only types 1 to 4 inflate a layout. Holder fields that a layout lacks stay null, so each
        // type may bind only the fields its own layout holds.
        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
                case COMMON:
                    convertView = mInflater.inflate(R.layout.define_home_common_company_dynamic_common_item, null);
                    holder.company_logo = (ImageView) convertView.findViewById(R.id.company_logo);
                    holder.status_release_people = (TextView)convertView.findViewById(R.id.status_release_people);
                    holder.company_name = (TextView) convertView.findViewById(R.id.company_name);
                    holder.dynamic_time = (TextView) convertView.findViewById(R.id.dynamic_time);
                    holder.collect_btn = (CheckBox) convertView.findViewById(R.id.collect_btn);
                    holder.dynamic_content = (DefineColorTextView) convertView.findViewById(R.id.dynamic_content);
                    holder.photo_container = (ShowPhotoItemContainer) convertView.findViewById(R.id.photo_container);
                    convertView.setTag(holder);
                    break;

                // Purchase and sale rows share one layout, since both show the same fields.
                case PROCUR:
                case SALE:
                    convertView = mInflater.inflate(R.layout.define_home_common_company_dynamic_buyandsale_item, null);
                    holder.company_name = (TextView) convertView.findViewById(R.id.company_name);
                    holder.company_logo = (ImageView) convertView.findViewById(R.id.company_logo);
                    holder.status_release_people = (TextView)convertView.findViewById(R.id.status_release_people);
                    holder.dynamic_time = (TextView) convertView.findViewById(R.id.dynamic_time);
                    holder.collect_btn = (CheckBox) convertView.findViewById(R.id.collect_btn);
                    holder.dynamic_content = (DefineColorTextView) convertView.findViewById(R.id.dynamic_content);
                    holder.photo_container = (ShowPhotoItemContainer) convertView.findViewById(R.id.photo_container);
                    convertView.setTag(holder);
                    break;

                case COMPANY_INFO:
                    convertView = mInflater.inflate(R.layout.define_home_common_company_info_item, null);
                    holder.company_name = (TextView) convertView.findViewById(R.id.company_name);
                    holder.product_name = (DefineTextView) convertView.findViewById(R.id.product_name);
                    holder.status_release_people = (TextView)convertView.findViewById(R.id.status_release_people);
                    holder.collect_btn = (CheckBox) convertView.findViewById(R.id.collect_btn);
                    holder.company_logo = (ImageView) convertView.findViewById(R.id.company_logo);
                    holder.product_manufactures = (DefineTextView) convertView.findViewById(R.id.product_manufactures);
                    holder.company_headcount = (DefineTextView) convertView.findViewById(R.id.company_headcount);
                    holder.company_address = (DefineTextView) convertView.findViewById(R.id.company_address);
                    holder.company_advantages = (DefineTextView) convertView.findViewById(R.id.company_advantages);
                    convertView.setTag(holder);
                    break;
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The binding switch has the same cases as the inflate switch, so every field a case
        // touches was filled for that type.
        switch (type) {
            // The content passed to setTextColor is "#" + title + "#" + content, so title T and
            // content C give "#T#C".
            case COMMON:  //动态
                //公司信息
                holder.company_name.setText(userComany.getName());
                //时间
                holder.dynamic_time.setText(Utils.getHandleTime(beans.getCreated_at()));
                //动态内容
                holder.dynamic_content.setTextColor("#" + beans.getTitle() + "#" + beans.getContent());
                //画块
                holder.photo_container.setPathStrings(beans.getImages());
                //发布人信息
                if (beans.getUser_id() != 0) {
                    // With a posting user, the label is the name alone when the department is
                    // empty. Otherwise it is CEConstant.RELEASE_PEOPLE formatted with the name,
                    // then the department.
                    if (TextUtils.isEmpty(releasePeople.getDepartment())) {
                        holder.status_release_people.setText(releasePeople.getName());
                    } else {
                        holder.status_release_people.setText(String.format(CEConstant.RELEASE_PEOPLE, releasePeople.getName(), releasePeople.getDepartment()));
                    }
                    // The poster's avatar fills the logo view. The company icon serves as the
                    // Glide placeholder, and it is also set directly when there is no avatar.
                    if (!TextUtils.isEmpty(releasePeople.getAvatar())) {
                        Glide.with(context)
                                .load(releasePeople.getAvatar())
                                .placeholder(R.mipmap.company_default_icon)
                                .into(holder.company_logo);
                    } else {
                        holder.company_logo.setImageResource(R.mipmap.company_default_icon);
                    }
                } else {
                    // Without a posting user, the label gets only its fixed prefix and the logo
                    // gets the default icon, so a recycled row keeps nothing from an earlier
                    // status.
                    holder.status_release_people.setText("发布人：");
                    holder.company_logo.setImageResource(R.mipmap.company_default_icon);
                }
                // The check state comes from like_id, where 0 means not yet liked. It is set on
                // every bind because rows are recycled.
                holder.collect_btn.setChecked(beans.getLike_id() != 0);
                // A new listener is set on every bind, so the position and status it captures
                // always belong to the row now shown.
                holder.collect_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no listener registered, a tap sends no like request and does not
                        // alert anyone.
                        if (iAdapterClick != null) {
                            // A logged-out tap undoes the toggle the checkbox just made and passes
                            // the position with code 0 to the listener. A logged-in tap creates a
                            // like when like_id is 0 and deletes the existing like otherwise. The
                            // other three row types handle taps the same way. The checkbox is not
                            // reset here; its state comes from like_id again on the next bind.
                            if (!CEConstant.isLogin) {
                                ((CheckBox) v).setChecked(false);
                                iAdapterClick.onClick(position, 0);
                            } else {
                                if (beans.getLike_id() == 0) {
                                    // Like type 5 (a status); purchases send 3 and sales 4.
                                    usersIdLikesPost(CEApp.getInstance().getCurrentUser().getId(), 5, beans.getId());
                                } else {
                                    usersIdLikesLikeIdDelete(CEApp.getInstance().getCurrentUser().getId(), beans.getLike_id());
                                }
                            }
                        }
                    }
                });

                break;

            // Purchase rows show the purchase's own text and images rather than the status title
            // and images.
            case PROCUR:  //采购

                // Html.fromHtml parses purchase.toString() as HTML, and toString() on the result
                // keeps only its plain text, so no markup reaches setTextColor.
                Purchase purchase = beans.getPurchase();
                //公司信息
                holder.company_name.setText(userComany.getName());
                //时间
                holder.dynamic_time.setText(Utils.getHandleTime(beans.getCreated_at()));
                //动态内容
                holder.dynamic_content.setTextColor(Html.fromHtml("#采购#" + purchase.toString()).toString());
                //画块
                holder.photo_container.setPathStrings(purchase.getImages());
                //发布人信息
                if (beans.getUser_id() != 0) {
                    if (TextUtils.isEmpty(releasePeople.getDepartment())) {
                        holder.status_release_people.setText(releasePeople.getName());
                    } else {
                        holder.status_release_people.setText(String.format(CEConstant.RELEASE_PEOPLE, releasePeople.getName(), releasePeople.getDepartment()));
                    }
                    if (!TextUtils.isEmpty(releasePeople.getAvatar())) {
                        Glide.with(context)
                                .load(releasePeople.getAvatar())
                                .placeholder(R.mipmap.company_default_icon)
                                .into(holder.company_logo);
                    } else {
                        holder.company_logo.setImageResource(R.mipmap.company_default_icon);
                    }
                } else {
                    holder.status_release_people.setText("发布人：");
                    holder.company_logo.setImageResource(R.mipmap.company_default_icon);
                }
                holder.collect_btn.setChecked(beans.getLike_id() != 0);
                holder.collect_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (iAdapterClick != null) {
                            if (!CEConstant.isLogin) {
                                ((CheckBox) v).setChecked(false);
                                iAdapterClick.onClick(position, 0);
                            } else {
                                if (beans.getLike_id() == 0) {
                                    // Purchase likes are sent with like type 3, the value
                                    // getCollectType gives for status type 2.
                                    usersIdLikesPost(CEApp.getInstance().getCurrentUser().getId(), 3, beans.getId());
                                } else {
                                    usersIdLikesLikeIdDelete(CEApp.getInstance().getCurrentUser().getId(), beans.getLike_id());
                                }
                            }
                        }
                    }
                });
                break;

            case SALE:  //销售
                // Sale rows mirror purchase rows but read the Sales object and its images, again
                // taking plain text from Html.fromHtml.
                Sales sales = beans.getSales();
                //公司信息
                holder.company_name.setText(userComany.getName());
                //时间
                holder.dynamic_time.setText(Utils.getHandleTime(beans.getCreated_at()));
                //动态内容
                holder.dynamic_content.setTextColor(Html.fromHtml("#销售#" + sales.toString()).toString());
                //画块
                holder.photo_container.setPathStrings(sales.getImages());
                //发布人信息
                if (beans.getUser_id() != 0) {
                    if (TextUtils.isEmpty(releasePeople.getDepartment())) {
                        holder.status_release_people.setText(releasePeople.getName());
                    } else {
                        holder.status_release_people.setText(String.format(CEConstant.RELEASE_PEOPLE, releasePeople.getName(), releasePeople.getDepartment()));
                    }
                    if (!TextUtils.isEmpty(releasePeople.getAvatar())) {
                        Glide.with(context)
                                .load(releasePeople.getAvatar())
                                .placeholder(R.mipmap.company_default_icon)
                                .into(holder.company_logo);
                    } else {
                        holder.company_logo.setImageResource(R.mipmap.company_default_icon);
                    }
                } else {
                    holder.status_release_people.setText("发布人：");
                    holder.company_logo.setImageResource(R.mipmap.company_default_icon);
                }
                holder.collect_btn.setChecked(beans.getLike_id() != 0);
                holder.collect_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (iAdapterClick != null) {
                            if (!CEConstant.isLogin) {
                                ((CheckBox) v).setChecked(false);
                                iAdapterClick.onClick(position, 0);
                            } else {
                                if (beans.getLike_id() == 0) {
                                    // Sale likes use type 4, which matches getCollectType for
                                    // status type 3.
                                    usersIdLikesPost(CEApp.getInstance().getCurrentUser().getId(), 4, beans.getId());
                                } else {
                                    usersIdLikesLikeIdDelete(CEApp.getInstance().getCurrentUser().getId(), beans.getLike_id());
                                }
                            }
                        }
                    }
                });
                break;
            case COMPANY_INFO:  //公司信息
                // Profile rows read the status's own company, not the poster's. They bind no time,
                // content or photos, because their layout has none of those views.
                Company company = beans.getCompany();
                holder.company_name.setText(company.getName());
                holder.product_name.setContent(company.getProducts());
                // Province, city and address are joined with no separator.
                holder.company_address.setContent(company.getProvince() + company.getCity() + company.getAddress());
                // Comma-separated advantages are shown with bars, so "a,b" becomes "a | b".
                holder.company_advantages.setContent(company.getAdvantages().replace(",", " | "));
                holder.company_headcount.setContent(company.getHeadcount());
                holder.product_manufactures.setContent(company.getManufactures());
                // Images is a comma-separated list, and only its first entry is loaded. A value
                // made only of commas, such as ",", splits into an empty array because split drops
                // trailing empty strings, so the length check sends that case to the default
                // image.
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
                holder.collect_btn.setChecked(beans.getLike_id() != 0);
                holder.collect_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (iAdapterClick != null) {
                            if (!CEConstant.isLogin) {
                                ((CheckBox) v).setChecked(false);
                                iAdapterClick.onClick(position, 0);
                            } else {
                                if (beans.getLike_id() == 0) {
                                    // Profile likes are sent with type 5, the same as common
                                    // posts.
                                    usersIdLikesPost(CEApp.getInstance().getCurrentUser().getId(), 5, beans.getId());
                                } else {
                                    usersIdLikesLikeIdDelete(CEApp.getInstance().getCurrentUser().getId(), beans.getLike_id());
                                }
                            }
                        }
                    }
                });
                break;
        }
        return convertView;
    }

    /**
     * Returns the status type unchanged, so it must lie from 0 to 5 to fit getViewTypeCount; the
     * type constants use 1 to 4.
     */
    @Override
    public int getItemViewType(int position) {
        Statuses statuses = (Statuses) listDatas.get(position);
        return statuses.getType();
    }

    @Override
    public int getViewTypeCount() {
        return 6;
    }

    /**
     * One holder class serves all three layouts. Common, purchase and sale rows fill the first
     * seven fields. Profile rows fill name, logo, poster, checkbox and the five DefineTextView
     * fields.
     */
    class ViewHolder {
        ImageView company_logo;     //公司logo
        TextView status_release_people;    //发布人
        TextView company_name;      //公司名称
        TextView dynamic_time;      //动态时间
        CheckBox collect_btn;       //收藏按钮
        DefineColorTextView dynamic_content;    //动态内容
        ShowPhotoItemContainer photo_container;

        DefineTextView product_name;
        DefineTextView product_manufactures;
        DefineTextView company_headcount;
        DefineTextView company_address;
        DefineTextView company_advantages;
    }

    //取消收藏,传收藏的id
    public void usersIdLikesLikeIdDelete(long id, long like_id) {
        // Builds /users/{id}/likes/{like_id} and sends it as a delete through RequestManager; user
        // 7 and like 12, for example, give /users/7/likes/12. On success it shows a toast and
        // calls onRefresh(88) if a listener is set. On failure it shows the error message as a
        // toast.
        StringBuffer url = new StringBuffer("/users/");
        url.append(id).append("/likes/");
        url.append(like_id);
        AppLog.e(url.toString());
        RequestManager.deleteParseClass(url.toString(), "likes", new ResponseClassListener() {
            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                Utils.showToast(context, "删除成功");
                if (iAdapterClick != null) {
                    iAdapterClick.onRefresh(88);
                }
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                Utils.showToast(context, errorMsg);
            }
        });
    }

    //收藏
    public void usersIdLikesPost(final long id, final int type, final long targetId) {
        // Posts to /users/{id}/likes, for example /users/7/likes, with the like type and the
        // target id as parameters. Success and failure are handled as in the delete call.
        StringBuffer url = new StringBuffer("/users/");
        url.append(id).append("/likes");
        RequestParams params = new RequestParams();
        params.put("type", type);   //收藏-商品用 5
        params.put("target_id", targetId);
        AppLog.e("target_id: " + targetId);
        RequestManager.postParseClass(url.toString(), "likes", params, new ResponseClassListener() {
            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                Utils.showToast(context, "收藏成功");
                if (iAdapterClick != null) {
                    iAdapterClick.onRefresh(88);
                }
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                Utils.showToast(context, errorMsg);
            }
        });
    }

    /**
     * Maps a status type to a like type: 4 gives 1, 2 gives 3, 3 gives 4, and any other value,
     * including 1, gives 5. For example, a purchase status of type 2 maps to 3, the value the
     * purchase row's tap sends.
     */
    public int getCollectType(int type) {
        int likeNumberType;
        switch (type) {
            case 4:
                likeNumberType = 1;
                break;

            case 2:
                likeNumberType = 3;
                break;

            case 3:
                likeNumberType = 4;
                break;

            default:
                likeNumberType = 5;
                break;
        }
        return likeNumberType;
    }
}
