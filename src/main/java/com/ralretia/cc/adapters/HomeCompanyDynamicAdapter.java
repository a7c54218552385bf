/*
 * Binds a list of company feed statuses into rows of three kinds (general, purchase and sales
 * posts), chosen by each status's type, and lets the user like or unlike each one. getItemViewType
 * and getViewTypeCount make the list recycle rows by kind, so getView can reuse a tagged
 * ViewHolder that matches the inflated layout. The like checkbox sends a POST or DELETE to the
 * user's likes path through RequestManager. On success the registered IAdapterClick gets
 * onRefresh, so its owner can reload the list. The user id for those requests is read from CEApp
 * on a bind where it is still unset, then kept in user_id.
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
import com.google.gson.JsonElement;

import java.util.List;

import mivanex.com.phonephotos.views.ShowPhotoItemContainer;

public class HomeCompanyDynamicAdapter extends CEBaseAdapter {

	private LayoutInflater mInflater;
	private Context context;

	/**
	 * Values of Statuses.getType; the same value picks both the layout inflated for a new row and
	 * the binding branch below.
	 */
	public static final int COMMON = 1;
	public static final int PROCUR = 2;
	public static final int SALE = 3;

	private IAdapterClick iAdapterClick;
	/**
	 * -1 means the current user's id has not been read yet; it stays -1 while CEApp has no current
	 * user, so the read is retried on later binds.
	 */
	private long user_id = -1;

	public HomeCompanyDynamicAdapter(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Without a registered listener the like checkbox handlers do nothing at all, not even the
	 * login check.
	 */
	public void onIAdapterClick(IAdapterClick iAdapterClick) {
		this.iAdapterClick = iAdapterClick;
	}

	@Override
	public List<?> getData() {
		return null;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Statuses beans = (Statuses) listDatas.get(position);
		User releasePeople = beans.getUser();
		Company userComany = null;
		// A user_id of 0 marks a status posted as the company itself, so the company comes from
		// the status; otherwise it comes from the posting user, who must then be non-null.
		if (beans.getUser_id() == 0) {
			userComany = beans.getCompany();
		} else {
			userComany = releasePeople.getCompany();
		}
		if (user_id == -1) {
			User user = CEApp.getInstance().getCurrentUser();
			if (user != null) {
				user_id = user.getId();
			}
		}
		int type = beans.getType();
		ViewHolder holder = null;
		// A new row gets a fresh ViewHolder stored as its tag, so later binds can skip the
		// findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			switch (type) {
			case COMMON:
				convertView = mInflater.inflate(
						R.layout.define_common_company_dynamic_common_item,
						null);
				holder.company_logo = (ImageView) convertView
						.findViewById(R.id.company_logo);
				holder.status_release_people = (TextView) convertView
						.findViewById(R.id.status_release_people);
				holder.company_name = (TextView) convertView
						.findViewById(R.id.company_name);
				holder.dynamic_time = (TextView) convertView
						.findViewById(R.id.dynamic_time);
				holder.collect_btn = (CheckBox) convertView
						.findViewById(R.id.collect_btn);
				holder.dynamic_content = (DefineColorTextView) convertView
						.findViewById(R.id.dynamic_content);
				holder.photo_container = (ShowPhotoItemContainer) convertView
						.findViewById(R.id.photo_container);
				convertView.setTag(holder);
				break;
			case PROCUR:
				convertView = mInflater.inflate(
						R.layout.define_common_company_dynamic_buy_item, null);
				holder.company_logo = (ImageView) convertView
						.findViewById(R.id.company_logo);
				holder.company_name = (TextView) convertView
						.findViewById(R.id.company_name);
				// Purchase and sales rows use the buy layout, where the poster's name view has the
				// id dynamic_persion rather than status_release_people.
				holder.status_release_people = (TextView) convertView
						.findViewById(R.id.dynamic_persion);
				holder.dynamic_time = (TextView) convertView
						.findViewById(R.id.dynamic_time);
				holder.collect_btn = (CheckBox) convertView
						.findViewById(R.id.collect_btn);
				holder.dynamic_content = (DefineColorTextView) convertView
						.findViewById(R.id.dynamic_content);
				holder.photo_container = (ShowPhotoItemContainer) convertView
						.findViewById(R.id.photo_container);
				convertView.setTag(holder);
				break;
			case SALE:
				convertView = mInflater.inflate(
						R.layout.define_common_company_dynamic_buy_item, null);
				holder.company_logo = (ImageView) convertView
						.findViewById(R.id.company_logo);
				holder.company_name = (TextView) convertView
						.findViewById(R.id.company_name);
				holder.status_release_people = (TextView) convertView
						.findViewById(R.id.dynamic_persion);
				holder.dynamic_time = (TextView) convertView
						.findViewById(R.id.dynamic_time);
				holder.collect_btn = (CheckBox) convertView
						.findViewById(R.id.collect_btn);
				holder.dynamic_content = (DefineColorTextView) convertView
						.findViewById(R.id.dynamic_content);
				holder.photo_container = (ShowPhotoItemContainer) convertView
						.findViewById(R.id.photo_container);
				convertView.setTag(holder);
			}
		} else {
			// Reusing the tag is only valid because getItemViewType hands back rows of the same
			// type, so the holder matches this layout.
			holder = (ViewHolder) convertView.getTag();
		}
		switch (type) {
		case COMMON:
			holder.company_name.setText(userComany.getName());
			holder.dynamic_time.setText(Utils.getHandleTime(beans
					.getCreated_at()));
			// The title is wrapped in '#' marks ahead of the content; title "News" and content
			// "Hi" give "#News#Hi".
			holder.dynamic_content.setTextColor("#" + beans.getTitle() + "#"
					+ beans.getContent());
			holder.photo_container.setPathStrings(beans.getImages());
			// For a status posted by a person, the name line shows the name alone, or the name and
			// department through RELEASE_PEOPLE when a department is set.
			if (beans.getUser_id() != 0) {
				if (TextUtils.isEmpty(releasePeople.getDepartment())) {
					holder.status_release_people.setText(releasePeople
							.getName());
				} else {
					holder.status_release_people.setText(String.format(
							CEConstant.RELEASE_PEOPLE, releasePeople.getName(),
							releasePeople.getDepartment()));
				}
				if (!TextUtils.isEmpty(releasePeople.getAvatar())) {
					Glide.with(context).load(releasePeople.getAvatar())
							.placeholder(R.mipmap.company_default_icon)
							.into(holder.company_logo);
				} else {
					holder.company_logo
							.setImageResource(R.mipmap.company_default_icon);
				}
			} else {
				// Company-posted statuses show only the bare poster label and the default logo,
				// overwriting what a recycled row held.
				holder.status_release_people.setText("发布人：");
				holder.company_logo.setImageResource(R.mipmap.company_default_icon);
			}
			// The box is checked exactly when the status already carries a like id.
			holder.collect_btn.setChecked(beans.getLike_id() == 0 ? false : true);
			// The listener is replaced on every bind so it captures this row's position and status
			// rather than a recycled row's.
			holder.collect_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (iAdapterClick != null) {
						// A CheckBox toggles itself before onClick runs, so a logged-out user's
						// tap is undone here and reported to the listener with code 0.
						if (!CEConstant.isLogin) {
							((CheckBox)v).setChecked(false);
							iAdapterClick.onClick(position, 0);
						} else {
							if (beans.getLike_id() == 0) {
								// Like type 5 is sent for general statuses, with the status id as
								// the target.
								usersIdLikesPost(user_id, 5, beans.getId());
							} else {
								usersIdLikesLikeIdDelete(user_id,
										beans.getLike_id());
							}
						}
					}
				}
			});
			break;
		case PROCUR:
			Purchase procur = beans.getPurchase();
			holder.company_name.setText(userComany.getName());
			holder.dynamic_time.setText(Utils.getHandleTime(beans
					.getCreated_at()));
			// Html.fromHtml(...).toString() strips any markup from the purchase text, leaving
			// plain text after the "#label#" prefix.
			holder.dynamic_content.setTextColor(Html
					.fromHtml("#" + "采购" + "#" + procur.toString()).toString());
			holder.photo_container.setPathStrings(procur.getImages());
			if (beans.getUser_id() != 0) {
				if (TextUtils.isEmpty(releasePeople.getDepartment())) {
					holder.status_release_people.setText(releasePeople
							.getName());
				} else {
					holder.status_release_people.setText(String.format(
							CEConstant.RELEASE_PEOPLE, releasePeople.getName(),
							releasePeople.getDepartment()));
				}
				if (!TextUtils.isEmpty(releasePeople.getAvatar())) {
					Glide.with(context).load(releasePeople.getAvatar())
							.placeholder(R.mipmap.company_default_icon)
							.into(holder.company_logo);
				} else {
					holder.company_logo
							.setImageResource(R.mipmap.company_default_icon);
				}
			} else {
				holder.status_release_people.setText("发布人：");
				holder.company_logo.setImageResource(R.mipmap.company_default_icon);
			}
			holder.collect_btn.setChecked(beans.getLike_id() == 0 ? false : true);
			holder.collect_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (iAdapterClick != null) {
						if (!CEConstant.isLogin) {
							((CheckBox)v).setChecked(false);
							iAdapterClick.onClick(position, 0);
						} else {
							if (beans.getLike_id() == 0) {
								// Like type 3 is sent for purchase statuses.
								usersIdLikesPost(user_id, 3, beans.getId());
							} else {
								usersIdLikesLikeIdDelete(user_id,
										beans.getLike_id());
							}
						}
					}
				}
			});
			break;
		case SALE:
			Sales sales = beans.getSales();
			holder.company_name.setText(userComany.getName());
			holder.dynamic_time.setText(Utils.getHandleTime(beans
					.getCreated_at()));
			holder.dynamic_content.setTextColor(Html
					.fromHtml("#" + "销售" + "#" + sales.toString()).toString());
			holder.photo_container.setPathStrings(sales.getImages());
			if (beans.getUser_id() != 0) {
				if (TextUtils.isEmpty(releasePeople.getDepartment())) {
					holder.status_release_people.setText(releasePeople
							.getName());
				} else {
					holder.status_release_people.setText(String.format(
							CEConstant.RELEASE_PEOPLE, releasePeople.getName(),
							releasePeople.getDepartment()));
				}
				if (!TextUtils.isEmpty(releasePeople.getAvatar())) {
					Glide.with(context).load(releasePeople.getAvatar())
							.placeholder(R.mipmap.company_default_icon)
							.into(holder.company_logo);
				} else {
					holder.company_logo
							.setImageResource(R.mipmap.company_default_icon);
				}
			} else {
				holder.status_release_people.setText("发布人：");
				holder.company_logo.setImageResource(R.mipmap.company_default_icon);
			}
			holder.collect_btn.setChecked(beans.getLike_id() == 0 ? false : true);
			holder.collect_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (iAdapterClick != null) {
						if (!CEConstant.isLogin) {
							((CheckBox)v).setChecked(false);
							iAdapterClick.onClick(position, 0);
						} else {
							if (beans.getLike_id() == 0) {
								// Like type 4 is sent for sales statuses.
								usersIdLikesPost(user_id, 4, beans.getId());
							} else {
								usersIdLikesLikeIdDelete(user_id,
										beans.getLike_id());
							}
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
		// Returns the status type (1 to 3) so the list recycles rows only between statuses of the
		// same kind.
		return ((Statuses) listDatas.get(position)).getType();
	}

	@Override
	public int getViewTypeCount() {
		// Must exceed the largest type value returned above, since the list indexes view types
		// from 0.
		return 4;
	}

	/**
	 * Maps a type to a like type: 2 gives 3 and 3 gives 4, matching the purchase and sales
	 * handlers; 4 gives 1, and any other value gives 5.
	 */
	public int getCollectType(int type) {
		int current = 5;
		switch (type) {
		case 2:
			current = 3;
			break;
		case 3:
			current = 4;
			break;
		case 4:
			current = 1;
			break;
		}
		return current;
	}

	public void usersIdLikesLikeIdDelete(long id, long like_id) {
		// For id 7 and like_id 42 the path is "/users/7/likes/42".
		StringBuffer sb = new StringBuffer("/users/");
		sb.append(id).append("/likes/").append(like_id);
		AppLog.e(sb.toString());
		RequestManager.deleteParseClass(sb.toString(),
				"likes", new ResponseClassListener() {
					@Override
					public void onResult(JsonElement dataBean) {
						super.onResult(dataBean);
						Utils.showToast(context, "删除成功");
						if (iAdapterClick != null) {
							// The checkbox state is not changed here; the listener's refresh with
							// code 88 is what brings fresh like ids into the list.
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

	public void usersIdLikesPost(long id, int type, long target_id) {
		StringBuffer sb = new StringBuffer("/users/");
		// For id 7 this posts to "/users/7/likes" with the like type and target id as parameters;
		// the new like id only reaches the row after the refresh.
		sb.append(id).append("/likes");
		RequestParams params = new RequestParams();
		params.put("type", type);
		params.put("target_id", target_id);
		RequestManager.postParseClass(sb.toString(),
				"likes", params,
				new ResponseClassListener() {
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
	 * Caches one row's child views; the fields are filled from whichever layout the row's type
	 * inflated.
	 */
	class ViewHolder {
		ImageView company_logo;
		TextView status_release_people;
		TextView company_name;
		TextView dynamic_time;
		CheckBox collect_btn;
		DefineColorTextView dynamic_content;
		ShowPhotoItemContainer photo_container;
	}
}
