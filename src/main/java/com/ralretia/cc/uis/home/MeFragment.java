/*
 * Shows the signed-in user's profile screen: a login prompt when CEConstant.isLogin is false,
 * otherwise the user's name line, visitor, partner and status counts, company details, photo wall
 * and a list of past orders. checkLogin is the hub: initData, both updateNet overloads and the
 * login and settings results go through it. When logged in, it reads the current user from CEApp,
 * registers the push-channel receiver and calls updateInfo, which starts the order request.
 * getUserInfo fetches the user again after settings or the editor return, then redraws the same
 * way. Click handlers, share callbacks, order rows and the broadcast receiver all read the shared
 * user field, which is set only on a logged-in path.
 */
package com.ralretia.cc.uis.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.bumptech.glide.Glide;
import com.ralretia.cc.R;
import com.ralretia.cc.bases.BaseFragment;
import com.ralretia.cc.bases.CEApp;
import com.ralretia.cc.beans.Company;
import com.ralretia.cc.beans.Order;
import com.ralretia.cc.beans.User;
import com.ralretia.cc.interfaces.IFragmentChange;
import com.ralretia.cc.net.RequestManager;
import com.ralretia.cc.net.http.RequestParams;
import com.ralretia.cc.net.http.listener.ResponseClassListener;
import com.ralretia.cc.popup.PopupShareCustomBoard;
import com.ralretia.cc.uis.company_dynamic.PartnersActivity;
import com.ralretia.cc.uis.company_dynamic.RecentlyVisitorActivity;
import com.ralretia.cc.uis.login.LoginActivity;
import com.ralretia.cc.uis.me.MyCollectActivity;
import com.ralretia.cc.uis.me.MyCompanyDynamicActivity;
import com.ralretia.cc.uis.me.MyEditorActivity;
import com.ralretia.cc.uis.me.MyTransActivity;
import com.ralretia.cc.uis.me.SettingActivity;
import com.ralretia.cc.uis.message.BPushMessageReceiver;
import com.ralretia.cc.utils.AppLog;
import com.ralretia.cc.utils.BPushUtils;
import com.ralretia.cc.utils.CEConstant;
import com.ralretia.cc.utils.SharePreferenceKeeper;
import com.ralretia.cc.utils.Utils;
import com.ralretia.cc.views.widgets.CircleImageView;
import com.ralretia.cc.views.widgets.DefineOrder;
import com.ralretia.cc.views.widgets.DefineTextView;
import com.ralretia.cc.views.widgets.DefineTitleNavi;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.WriterException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;

import mivanex.com.phonephotos.views.ShowPhotoItemContainer;

/**
 * Implements the title bar's navigation callbacks; only the right-hand button does anything,
 * opening settings for a result.
 */
public class MeFragment extends BaseFragment implements
		DefineTitleNavi.NavigateListener {
	@ViewInject(R.id.titleNavi)
	private DefineTitleNavi titleNavi;

	/**
	 * The host activity is cast in onAttach, so a host that does not implement IFragmentChange
	 * makes onAttach throw ClassCastException; onDetach clears it.
	 */
	private IFragmentChange mFragmentChange;

	/**
	 * Created on the first getInstance call and returned unchanged by every later call.
	 */
	private static MeFragment instance;

	@ViewInject(R.id.me_before_login_layout)
	private RelativeLayout beforeLoginLayout;
	@ViewInject(R.id.login_btn)
	private Button login_btn;

	@ViewInject(R.id.me_after_login_layout)
	private ScrollView afterLoginLayout;
	@ViewInject(R.id.login_layout)
	private LinearLayout login_layout;
	@ViewInject(R.id.me_guide_layout)
	private LinearLayout me_guide_layout;

	// after login
	@ViewInject(R.id.avatar)
	private CircleImageView avatar; // 头像
	@ViewInject(R.id.persion_name)
	private TextView persion_name; // 人名

	// user
	@ViewInject(R.id.moreContact)
	private TextView moreContact; // 更多联系方式
	@ViewInject(R.id.recentlyVisitor)
	private TextView recentlyVisitor; // 最近访问
	@ViewInject(R.id.company_info_partners)
	private TextView company_info_partners; // 合作伙伴
	@ViewInject(R.id.companyDynamic)
	private TextView companyDynamic; // 公司动态

	// company
	@ViewInject(R.id.company_bg)
	private ImageView company_bg;
	@ViewInject(R.id.company_name)
	private DefineTextView company_name;// 公司名
	@ViewInject(R.id.company_address)
	private DefineTextView company_address;
	@ViewInject(R.id.company_oprs)
	private DefineTextView company_oprs;// 所有制
	@ViewInject(R.id.company_phone)
	private DefineTextView company_phone;// 公司电话
	@ViewInject(R.id.company_industrys)
	private DefineTextView company_industrys;// 所属行业
	@ViewInject(R.id.company_headcount)
	private DefineTextView company_headcount; // 员工人数
	@ViewInject(R.id.company_manufactures)
	private DefineTextView company_manufactures; // 主要生产制造设备
	@ViewInject(R.id.company_products)
	private DefineTextView company_products; // 主营产品或服务
	@ViewInject(R.id.company_product_types)
	private DefineTextView company_product_types; // 主营产品型号、种类
	@ViewInject(R.id.company_product_applications)
	private DefineTextView company_product_applications; // 主营产品应用行业、领域
	@ViewInject(R.id.company_advantages)
	private DefineTextView company_advantages; // 主要优势
	@ViewInject(R.id.company_raw_material_demand)
	private DefineTextView company_raw_material_demand;// 原材料需求
	@ViewInject(R.id.company_description)
	private DefineTextView company_description;// 企业简介
	@ViewInject(R.id.company_remark)
	private DefineTextView company_remark;// 企业备注
	@ViewInject(R.id.photo_container)
	private ShowPhotoItemContainer photo_container;// 照片墙
	@ViewInject(R.id.order_layout)
	private LinearLayout order_layout; // 历史订单

	@ViewInject(R.id.adv_bottom_layout)
	private LinearLayout adv_bottom_layout; // 广告条

	@ViewInject(R.id.text_info_flag)
	private TextView text_info_flag;

	/**
	 * Null until a logged-in checkLogin copies CEApp's current user here; getUserInfo replaces it
	 * with the parsed server response.
	 */
	private User user;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	public static MeFragment getInstance() {
		if (instance == null) {
			instance = new MeFragment();
		}
		return instance;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mFragmentChange = (IFragmentChange) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mFragmentChange = null;
	}

	/**
	 * The injected views are null until onCreateView runs, so the null check skips the refresh
	 * when no view exists yet.
	 */
	@Override
	public void updateNet() {
		super.updateNet();
		// 加载网络数据

		if (beforeLoginLayout != null) {
			checkLogin();
		}
	}

	@Override
	public void updateNet(Bundle args) {
		super.updateNet(args);
		// Same guard as the no-argument overload; args go only to the superclass.
		if (beforeLoginLayout != null) {
			checkLogin();
		}
	}

	/**
	 * 检查是否登录
	 */
	private void checkLogin() {
		if (!CEConstant.isLogin) {// 未登录
			beforeLoginLayout.setVisibility(View.VISIBLE);
			afterLoginLayout.setVisibility(View.GONE);
			// Passes -1 where the logged-in branch passes a drawable id for the settings icon.
			titleNavi.setRightIcon(-1);
		} else {// 已经登录
			// Re-read on every logged-in check so a user replaced in CEApp is picked up;
			// bindBaiduPush and updateInfo both read this field, so it must be set before them.
			user = CEApp.getInstance().getCurrentUser();
			bindBaiduPush();

			beforeLoginLayout.setVisibility(View.GONE);
			afterLoginLayout.setVisibility(View.VISIBLE);
			titleNavi.setRightIcon(R.mipmap.more_setting);

			updateInfo();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Injection happens here, which is why every @ViewInject field stays null before this call
		// and the updateNet overloads check for that.
		view = inflater.inflate(R.layout.fragment_me, container, false);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	protected void initView() {
		super.initView();
		// The guide strip starts visible; the photo-wall share path hides it only while the
		// screenshot is saved.
		me_guide_layout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initListener() {
		super.initListener();
		titleNavi.setNavigateListener(this);
	}

	@Override
	protected void initData() {
		super.initData();
		checkLogin();
	}

	/**
	 * 更新数据
	 */
	private void updateInfo() {
		// 头像
		if (TextUtils.isEmpty(user.getAvatar())) {
			// An empty or null avatar URL falls back to a bundled icon; otherwise Glide loads the
			// image asynchronously into the circle view.
			avatar.setImageResource(R.mipmap.qq_icon);
		} else {
			Glide.with(activity).load(user.getAvatar()).into(avatar);
		}
		// 人名
		StringBuilder sb = new StringBuilder(user.getName());
		// Parts of the name line are joined with '|'. For example, name A, department B and a
		// shared phone C give A|B|C, and an empty department simply drops its segment.
		if (!TextUtils.isEmpty(user.getDepartment()))// department
		{
			sb.append("|").append(user.getDepartment());
		}
		// 共享手机联系方式
		if (user.isShare_contact() && !TextUtils.isEmpty(user.getPhonenumber())) {
			// The phone number is added only when the user allows sharing and the number is
			// non-empty.
			sb.append("|").append(user.getPhonenumber());
		}
		persion_name.setText(sb.toString());

		// 更多联系方式
		moreContact.setText(user.getContact());
		// 最近访问
		if (user.getVisitor_count() != 0) {
			// A zero count shows the bare label; any other count is appended after a space, so 3
			// gives the label followed by " 3". The partner and status labels follow the same
			// rule.
			recentlyVisitor.setText("最近来访 " + user.getVisitor_count());
		} else {
			recentlyVisitor.setText("最近来访");
		}
		// 合作伙伴
		if (user.getPartner_count() != 0) {
			company_info_partners.setText("合作伙伴 " + user.getPartner_count());
		} else {
			company_info_partners.setText("合作伙伴");
		}
		// 公司动态
		if (user.getStatus_count() != 0) {
			companyDynamic.setText("公司动态 " + user.getStatus_count());
		} else {
			companyDynamic.setText("公司动态");
		}

		// company
		company_description.setLines(100);
		// Every multi-line company field gets the same line count before content is set;
		// company_name, company_phone, company_industrys and company_headcount are not changed.
		company_remark.setLines(100);
		company_address.setLines(100);
		company_oprs.setLines(100);
		company_manufactures.setLines(100);
		company_products.setLines(100);
		company_product_types.setLines(100);
		company_product_applications.setLines(100);
		company_advantages.setLines(100);
		company_raw_material_demand.setLines(100);
		photo_container.setShow(true);

		Company company = user.getCompany();
		// With a company, the fields are filled from it and orders are requested. Without one,
		// every field is blanked and old order rows are removed, so a user without a company sees
		// no data left from before.
		if (company != null) {
			// 公司名
			company_name.setContent(company.getName());
			// The address is province, city and street joined with no separator.
			company_address.setContent(company.getProvince()
					+ company.getCity() + company.getAddress());
			company_phone.setContent(company.getPhone());
			company_oprs.setContent(company.getOprs());
			company_industrys.setContent(company.getIndustrys());
			company_headcount.setContent(company.getHeadcount());
			company_manufactures.setContent(company.getManufactures());
			company_products.setContent(company.getProducts());
			company_product_types.setContent(company.getProduct_types());
			company_product_applications.setContent(company.getProduct_field());
			company_advantages.setContent(company.getAdvantages());
			company_raw_material_demand.setContent(company.getMaterial_req());
			company_description.setContent(company.getDescription());
			company_remark.setContent(company.getRemark());

			// A non-empty, comma-separated image list feeds the photo wall; otherwise the wall is
			// reset.
			if (!TextUtils.isEmpty(company.getImages())) {
				photo_container.setPathStrings(company.getImages());
			} else {
				photo_container.reset();
			}

			if (!TextUtils.isEmpty(company.getImages())) {
				// The first entry becomes the header background. split drops trailing empty
				// strings, so a value made only of commas gives an empty array and falls back to
				// the placeholder.
				String[] image = company.getImages().split(",");
				if (image.length > 0) {
					Glide.with(activity).load(image[0]).into(company_bg);
				} else {
					company_bg
							.setImageResource(R.mipmap.home_switch_pholder_img);
				}
			} else {
				company_bg.setImageResource(R.mipmap.home_switch_pholder_img);
			}

			// Order rows load asynchronously after the fields are filled; getOrders clears the old
			// rows itself.
			getOrders(company.getId());
		} else {
			// 公司名
			company_name.setContent("");
			// 公司地址、联系方式，所有制，所属行业
			company_address.setContent("");
			company_phone.setContent("");
			company_oprs.setContent("");
			company_headcount.setContent("");
			company_industrys.setContent("");
			// 主要生产装备、主营产品、产品型号、应用行业
			company_manufactures.setContent("");
			company_products.setContent("");
			company_product_types.setContent("");
			company_product_applications.setContent("");
			// 主要优势、原材料需求
			company_advantages.setContent("");
			company_raw_material_demand.setContent("");
			// 企业简介
			company_description.setContent("");
			company_remark.setContent("");
			// 照片墙
			photo_container.reset();
			company_bg.setImageResource(R.mipmap.home_switch_pholder_img);

			order_layout.removeAllViews();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK results are handled, so a cancelled login or settings screen leaves the
		// current state as it is.
		if (resultCode == Activity.RESULT_OK) {
			AppLog.e("requestCode: " + requestCode);

			switch (requestCode) {
			case CEConstant.ME_LOGIN_REQUEST:
				// Re-reads the login flag and the current user, then redraws the screen for
				// whichever state results.
				checkLogin();
				break;
			case CEConstant.ME_SETTING_REQUEST:
				if (data != null) {
					// Settings reports its outcome in the "type" extra: 1 fetches the user again,
					// 2 logs out, and a missing extra defaults to 0, which does nothing.
					int type = data.getIntExtra("type", 0);
					if (type == 1) {
						getUserInfo();
					} else if (type == 2) {
						// 退出登录
						CEConstant.isLogin = false;
						CEApp.getInstance().setUser(null);
						SharePreferenceKeeper.keepStringValue(activity,
								"loginPwd", "");
						checkLogin();
					}
				}
				break;
			case CEConstant.EDIT_MY_INFO:
				// Coming back from the editor fetches the user again so the edits appear.
				getUserInfo();
				break;
			}
		}
	}

	@OnClick({ R.id.login_btn, R.id.home_my_trade, R.id.home_my_company_edit,
			R.id.home_my_share, R.id.home_my_collect, R.id.recentlyVisitor,
			R.id.companyDynamic, R.id.company_info_partners })
	public void onClick(View v) {
		int id = v.getId();
		// company stays null when nobody is logged in or the user has no company; the partner,
		// dynamic and trade entries then show a warning toast and return without navigating.
		Company company = null;
		if (user != null) {
			company = user.getCompany();
		}
		Bundle bundle = new Bundle();
		switch (id) {
		case R.id.recentlyVisitor:
			// Recent visitors opens with no extras and no company check.
			startActivity(RecentlyVisitorActivity.class);
			break;
		case R.id.company_info_partners:
			if (company == null) {
				Utils.showToast(activity, R.string.warning_join_company);
				return;
			}
			bundle.putLong("company_id", company.getId());
			bundle.putString("company_name", company.getName());
			startActivity(PartnersActivity.class, bundle);
			break;
		case R.id.companyDynamic:
			if (company == null) {
				Utils.showToast(activity, R.string.warning_join_company);
				return;
			}
			bundle.putString("name", company.getName());
			bundle.putLong("id", company.getId());
			bundle.putInt("source_type", 1);
			startActivity(MyCompanyDynamicActivity.class, bundle);
			break;
		case R.id.login_btn:
			// Opened for a result so onActivityResult can redraw the screen after login.
			startActivityForResult(CEConstant.ME_LOGIN_REQUEST, LoginActivity.class);
			break;
		case R.id.home_my_trade:
			if (company == null) {
				Utils.showToast(activity, R.string.warning_join_company);
				return;
			}
			startActivity(MyTransActivity.class);
			break;
		case R.id.home_my_share:
			// Copied to a final local so the anonymous callback can read it; it holds the company
			// as it was when the share button was tapped.
			final Company shareCompany = company;
			final PopupShareCustomBoard shareBoard = new PopupShareCustomBoard(
					getActivity());
			// The popup is anchored to the activity's decor view.
			shareBoard.initPopView(getActivity().getWindow().getDecorView());
			shareBoard.setShareInterface(new PopupShareCustomBoard.ShareInterface() {
				@Override
				public void onDismiss() {
				}

				@Override
				public void onShare(SHARE_MEDIA share_MEDIA) {
					if (share_MEDIA == SHARE_MEDIA.INSTAGRAM) {// 照片墙
						// The guide is hidden and the ad strip shown only while login_layout is
						// captured, then both are switched back, so the saved bitmap shows the ad
						// strip instead of the guide.
						me_guide_layout.setVisibility(View.GONE);
						adv_bottom_layout.setVisibility(View.VISIBLE);
						Utils.saveBitmap2(login_layout);
						Utils.showToast(activity, "图片已保存至/sdcard/ralretia");
						me_guide_layout.setVisibility(View.VISIBLE);
						adv_bottom_layout.setVisibility(View.GONE);
					} else if (share_MEDIA == SHARE_MEDIA.QQ
							|| share_MEDIA == SHARE_MEDIA.QZONE
							|| share_MEDIA == SHARE_MEDIA.WEIXIN
							|| share_MEDIA == SHARE_MEDIA.WEIXIN_CIRCLE) {
						// Sharing needs a company name and products; the first image, if any, goes
						// along. The link is built from the user id.
						if (shareCompany == null) {
							Utils.showToast(activity, "请先加入公司再分享！");
						} else {
							shareBoard.shareUtils.performShare(
									share_MEDIA,
									shareCompany.getName(),
									"主营产品或服务:" + shareCompany.getProducts(),
									"http://www.app.example/m/user.html?id="
											+ user.getId(), shareCompany.getImages() == null ? null
											: shareCompany.getImages().split(",")[0]);
						}
					} else if (share_MEDIA == SHARE_MEDIA.DOUBAN) {// 豆瓣：生成二维码
						if (shareCompany == null) {
							Utils.showToast(activity, "请先加入公司再分享！");
						} else {
							// The same profile link used for the social targets is turned into a
							// QR code; a WriterException is only printed, and no toast is shown.
							String url = "http://www.app.example/m/user.html?id="
									+ user.getId();
							try {
								Utils.createQRCode(url, 300);
								Utils.showToast(activity, "二维码已保存至/sdcard/ralretia");
							} catch (WriterException e) {
								e.printStackTrace();
							}
						}
					} else if (share_MEDIA == SHARE_MEDIA.TWITTER) {// Twitter：关注
						if (shareCompany == null) {
							Utils.showToast(activity, "请先加入公司再分享！");
						} else {
							// Takes the same arguments as the share path but calls performFollow.
							shareBoard.shareUtils.performFollow(share_MEDIA, shareCompany.getName(),
									"主营产品或服务:" + shareCompany.getProducts(),
									"http://www.app.example/m/user.html?id="
											+ user.getId(), shareCompany.getImages() == null ? null
											: shareCompany.getImages().split(",")[0]);
						}
					}
				}
			});
			break;
		case R.id.home_my_collect:
			// Passes the user's id under "id" to the collection screen.
			bundle.putLong("id", user.getId());
			startActivity(MyCollectActivity.class, bundle);
			break;
		case R.id.home_my_company_edit:
			// Opened for a result so EDIT_MY_INFO triggers a fresh fetch of the user.
			startActivityForResult(CEConstant.EDIT_MY_INFO, MyEditorActivity.class);
			break;
		}
	}

	/**
	 * 获取用户信息
	 */
	private void getUserInfo() {
		// Requests /users/{id}. On success it replaces the user both here and in CEApp, then
		// repeats checkLogin's logged-in view setup without binding push again.
		String url = "/users/" + user.getId();
		RequestManager.getParseClass(url, "users",
				new ResponseClassListener() {
					@Override
					public void onResult(JsonElement dataBean) {
						super.onResult(dataBean);
						user = new Gson().fromJson(dataBean.toString(),
								User.class);

						CEApp.getInstance().setUser(user);

						beforeLoginLayout.setVisibility(View.GONE);
						afterLoginLayout.setVisibility(View.VISIBLE);
						titleNavi.setRightIcon(R.mipmap.more_setting);

						updateInfo();
					}

					@Override
					public void onError(String errorMsg) {
						super.onError(errorMsg);
						// A failed fetch only shows the message and keeps the user that was
						// already shown.
						Utils.showToast(activity, errorMsg);
					}
				});
	}

	/**
	 * 历史订单
	 * 
	 * @param company_id
	 */
	private void getOrders(long company_id) {
		StringBuilder sb = new StringBuilder();
		sb.append("/orders");

		// For company 42, this builds /orders?company_id=42&status=2&pagesize=10.
		sb.append("?company_id=").append(company_id);

		sb.append("&status=2");
		sb.append("&pagesize=10");
		// Old rows are removed before the request, not in the callback, so the list is empty while
		// loading and stays empty if the request fails.
		order_layout.removeAllViews();
		RequestManager.getParseClass(sb.toString(), "orders",
				new ResponseClassListener() {
					@Override
					public void onResult(JsonElement dataBean) {
						super.onResult(dataBean);
						List<Order> orders = new Gson().fromJson(
								dataBean.toString(),
								new TypeToken<List<Order>>() {
								}.getType());
						// Each parsed order becomes a DefineOrder row, which also gets the current
						// user's id.
						for (Order order : orders) {
							DefineOrder defineOrder = new DefineOrder(activity);
							defineOrder.setOrder(order, user.getId());
							order_layout.addView(defineOrder);
						}
					}

					@Override
					public void onError(String errorMsg) {
						// Errors go only to the superclass, so a failed load shows no rows and no
						// message.
						super.onError(errorMsg);
					}
				});
	}

	@Override
	public void navigateLeft(View v) {

	}

	@Override
	public void navigateEdittext(View v) {

	}

	@Override
	public void navigateRight(View v) {
		// Settings is opened for a result; its "type" extra drives a fresh fetch or a logout in
		// onActivityResult.
		startActivityForResult(CEConstant.ME_SETTING_REQUEST, SettingActivity.class);
	}

	/**
	 * The receiver registered by bindBaiduPush, kept so it can be unregistered before a new one is
	 * registered and in onDestroy.
	 */
	AllIDReciver idReceiver;

	@Override
	public void onDestroy() {
		if (idReceiver != null) {
			// Unregistered before super.onDestroy, and the field is cleared so no later call
			// unregisters the same receiver twice.
			activity.unregisterReceiver(idReceiver);
			idReceiver = null;
		}
		super.onDestroy();
	}

	/**
	 * 绑定百度推送
	 */
	private void bindBaiduPush() {
		AppLog.e("bind: " + BPushUtils.isBind(activity, user.getId()));
		// checkLogin runs often: the receiver of an earlier run gives way to this one.
		if (idReceiver != null) {
			activity.unregisterReceiver(idReceiver);
		}
		idReceiver = new AllIDReciver();
		IntentFilter filter = new IntentFilter(BPushMessageReceiver.ACTION_BAIDUPUSH_ID);
		// On Android 13 and later the receiver is registered as not exported, so broadcasts from
		// other apps do not reach it; older versions use the two-argument call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			activity.registerReceiver(idReceiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			activity.registerReceiver(idReceiver, filter);
		}
		// Starts the push service with the api_key meta-data value read from the app's manifest.
		PushManager.startWork(activity, 0,
				Utils.getMetaValue(activity, "api_key"));
	}

	/**
	 * Posts the channelId extra to the user's channel endpoint using this fragment's user field;
	 * on success it records the binding through BPushUtils.bind.
	 */
	private class AllIDReciver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, Intent intent) {
			StringBuilder sb = new StringBuilder("/users/");
			String channelId = intent.getStringExtra("channelId");
			// For user 7, the path becomes /users/7/channel.
			sb.append(user.getId()).append("/channel");

			RequestParams params = new RequestParams();
			params.put("channel_id", channelId);

			AppLog.e(sb.toString());
			RequestManager.postParseClass(sb.toString(), "channel", params,
					new ResponseClassListener() {
						@Override
						public void onResult(JsonElement dataBean) {
							super.onResult(dataBean);
							// The binding uses CEApp's current user rather than the field, and the
							// context passed to onReceive, which is declared final so the callback
							// can use it.
							BPushUtils.bind(context, CEApp.getInstance()
									.getCurrentUser().getId());
						}

						@Override
						public void onError(String errorMsg) {
							super.onError(errorMsg);
							// A failed upload shows the message and records no binding.
							Utils.showToast(activity, errorMsg);
						}
					});
		}
	}
}
