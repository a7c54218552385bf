/*
 * Shows one order's delivery progress and sends each edit of it to the server. updateNet stores
 * the Order from the arguments, and initData and initListener both read that order. initData fills
 * the views from it. initListener then either locks every field, for statuses 0, 3 and 4, or
 * attaches listeners that post a field when it loses focus or when a date is picked. Picked photos
 * go through a chain: getUploadToken, then uploadPhoto to Qiniu, then uploadOrderImg. That chain
 * shares uploadToken, photoList, the three key lists and images.
 */
package com.ralretia.cc.uis.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.ralretia.cc.R;
import com.ralretia.cc.bases.BaseFragment;
import com.ralretia.cc.bases.CEApp;
import com.ralretia.cc.bases.CEBaseAdapter;
import com.ralretia.cc.beans.Order;
import com.ralretia.cc.beans.OrderRemarks;
import com.ralretia.cc.beans.Statuses;
import com.ralretia.cc.beans.UploadToken;
import com.ralretia.cc.beans.User;
import com.ralretia.cc.dialogs.DateTimeDialog;
import com.ralretia.cc.net.RequestManager;
import com.ralretia.cc.net.http.RequestParams;
import com.ralretia.cc.net.http.listener.ResponseClassListener;
import com.ralretia.cc.uis.company_dynamic.CompanyInfoActivity;
import com.ralretia.cc.utils.AppLog;
import com.ralretia.cc.utils.Utils;
import com.ralretia.cc.views.widgets.DefineImageText;
import com.ralretia.cc.views.widgets.DefineTextEditView;
import com.ralretia.cc.views.widgets.DefineTextView;
import com.ralretia.cc.views.widgets.ListViewForScrollView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.util.ArrayList;
import java.util.List;

import mivanex.com.phonephotos.activities.SelectPhotoAlbumActivity;
import mivanex.com.phonephotos.activities.ShowPhotoActivity;
import mivanex.com.phonephotos.views.ShowPhotoItemContainer;

import org.json.JSONObject;

public class PurchaseProgressFragment extends BaseFragment
{
	@ViewInject(R.id.end_date)
	private DefineTextView end_date;

	@ViewInject(R.id.first_party_evaluate)
	private DefineTextEditView first_party_evaluate;

	@ViewInject(R.id.second_party_evaluate)
	private DefineTextEditView second_party_evaluate;

	@ViewInject(R.id.order_num)
	private DefineTextEditView order_num;

	@ViewInject(R.id.order_description_list)
	private ListViewForScrollView order_description_list;

	@ViewInject(R.id.purchase_company)
	private DefineTextView purchase_company;

	@ViewInject(R.id.progress_value)
	private ProgressBar progress_value;

	@ViewInject(R.id.progress_setting)
	private DefineTextEditView progress_setting;

	@ViewInject(R.id.order_description_setting)
	private DefineTextEditView order_description_setting;

	@ViewInject(R.id.photo_container)
	private ShowPhotoItemContainer photo_container;

	@ViewInject(R.id.first_part)
	private DefineImageText first_part;

	@ViewInject(R.id.second_part)
	private DefineImageText second_part;

	/**
	 * Inner EditText of progress_setting, cached in initView so the text watcher and focus
	 * listener in initListener can be attached to it.
	 */
	private EditText progressEditText;

	/**
	 * Only the value 2 makes updateNet load the order; other values leave order unset.
	 */
	private int source_type;

	private Order order;

	private OrderListAdapter orderListAdapter;
	/**
	 * Created on the first click of end_date and reused on every later click, so the selection
	 * callback is registered only once.
	 */
	private DateTimeDialog dialog;

	/**
	 * Last target date saved for this order; selectDateTime compares the picked date against it to
	 * skip unchanged posts, and setTargetDate overwrites it with the display text on success.
	 */
	private String time;

	private List<String> listTestDatas;

	/**
	 * Comma-joined image URLs built by getUploadString and posted by uploadOrderImg; it keeps its
	 * previous value when keyList is empty.
	 */
	private String images = "";
	/**
	 * 获取图片地址请求的返回实体
	 */
	private UploadToken uploadToken;
	/**
	 * 可选图片最大数
	 */
	private int mSelectMaxCount;
	/**
	 * 当前图片位置
	 */
	private int mCurrentPosition;
	/**
	 * 是否删除，配合查看大图片
	 */
	private boolean isDelete = false;
	/**
	 * 本地图片,用于上传
	 */
	private List<String> photoList = new ArrayList<>();
	/**
	 * 上传时所需的key
	 */
	private List<String> keyList = new ArrayList<>();
	/**
	 * 保存上传成功的key
	 */
	private List<String> successkeyList = new ArrayList<>();
	/**
	 * Keys whose Qiniu upload did not report OK; cleared at the start of every batch, left out of
	 * images, and checked by uploadOrderImg to pick its toast.
	 */
	private List<String> failkeyList = new ArrayList<>();

	@Override
	public void updateNet(Bundle bundle)
	{
		super.updateNet(bundle);
		// getInt yields 0 when the key is absent, which does not match 2.
		source_type = bundle.getInt("source_type");
		if (source_type == 2)
		{
			// Only this branch sets order, and initData and initListener dereference it.
			order = (Order) bundle.getSerializable("order");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.fragment_purchase_progress, container, false);
		// Binds every @ViewInject field to its view in the inflated layout; the fields are null
		// until this runs.
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	protected void initData()
	{
		super.initData();
		orderListAdapter = new OrderListAdapter();
		order_description_list.setAdapter(orderListAdapter);
		// The target date arrives in server format and is shown after DateTZ2Normal; an empty
		// value leaves the field untouched.
		time = order.getTarget_date();
		if (!TextUtils.isEmpty(time))
		{
			end_date.setContent(Utils.DateTZ2Normal(time));
		}
		// The label shows the other party's company. For example, with status type 2 and the
		// logged-in user as purchaser, the sales company is shown; for other types the choice
		// instead depends on whether the user is the seller.
		Statuses statuses = order.getStatuses();
		long loginId = CEApp.getInstance().getCurrentUser().getId();
		// 显示对方公司
		if (statuses.getType() == 2)
		{
			if (order.getPurchase_user_id() == loginId)
			{
				purchase_company.setFlag("销售商");
				purchase_company.setContent(order.getSales_company() != null ? order.getSales_company().getName() : "");
				AppLog.e("1111");
			}
			else
			{
				AppLog.e("2222");
				purchase_company.setFlag("采购商");
				purchase_company.setContent(order.getPurchase_company() != null ? order.getPurchase_company().getName() : "");
			}

		}
		else
		{
			if (order.getSales_user_id() == loginId)
			{
				AppLog.e("3333");
				purchase_company.setFlag("采购商");
				purchase_company.setContent(order.getPurchase_company() != null ? order.getPurchase_company().getName() : "");
			}
			else
			{
				AppLog.e("4444");
				purchase_company.setFlag("销售商");
				purchase_company.setContent(order.getSales_company() != null ? order.getSales_company().getName() : "");
			}
		}
		// Quantity and both evaluations are filled from the order, so the blur listeners later
		// compare or post against these values.
		order_num.setContext(order.getQty());
		first_party_evaluate.setContext(order.getPurchase_evalution());
		second_party_evaluate.setContext(order.getSales_evalution());
		if (order.getPurchase_user() != null)
		{
			first_part.setContent(order.getPurchase_user());
		}
		if (order.getSales_user() != null)
		{
			second_part.setContent(order.getSales_user());
		}
		// Existing image URLs and remarks are loaded straight from the order here, while later
		// remark changes come from getOrder.
		photo_container.setPathStrings(order.getImages());
		orderListAdapter.setData(order.getRemarks());
	}

	@Override
	protected void initView()
	{
		super.initView();
		progressEditText = progress_setting.getEditText();
		// Numeric input keeps the keyboard to digits, which the text watcher then parses with
		// Integer.parseInt.
		progressEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
		// setMaxEms limits the field's width to about three characters; it does not cap the value,
		// which the text watcher handles.
		progressEditText.setMaxEms(3);
		order_num.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
	}

	@Override
	protected void initListener()
	{
		super.initListener();
		// Statuses 0 and 4 lock every field and show a text label with a gray bar. No listeners
		// are attached in this branch or for status 3, so clicks and edits post nothing.
		if (order.getStatus() == 0 || order.getStatus() == 4)
		{
			order_num.setEnabled(false);
			second_party_evaluate.setEnabled(false);
			first_party_evaluate.setEnabled(false);
			order_description_setting.setEnabled(false);
			progress_setting.setContext("交易已取消");
			progress_setting.setEnabled(false);
			photo_container.setShow(true);
			progress_value.setProgressDrawable(activity.getResources().getDrawable(R.drawable.progress_horizontal_light_gray));
		}
		else
		{
			// Status 3 gets the same locked layout with progress shown as 100, which is also what
			// finishOrder applies after success.
			if (order.getStatus() == 3)
			{
				order_num.setEnabled(false);
				second_party_evaluate.setEnabled(false);
				first_party_evaluate.setEnabled(false);
				order_description_setting.setEnabled(false);
				progress_setting.setContext("100");
				progress_setting.setEnabled(false);
				photo_container.setShow(true);
			}
			else
			{
				photo_container.setShow(false);
				// Opens CompanyInfoActivity for the other party's company, chosen by the same rule
				// initData uses for the label.
				purchase_company.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						Bundle bundle = new Bundle();
						Statuses statuses = order.getStatuses();
						long loginId = CEApp.getInstance().getCurrentUser().getId();
						// 打开对方公司的信息
						if (statuses.getType() == 2)
						{
							if (order.getPurchase_user_id() == loginId)
							{
								bundle.putSerializable("company", order.getSales_company());
							}
							else
							{
								bundle.putSerializable("company", order.getPurchase_company());
							}

						}
						else
						{
							if (order.getSales_user_id() == loginId)
							{
								bundle.putSerializable("company", order.getPurchase_company());
							}
							else
							{
								bundle.putSerializable("company", order.getSales_company());
							}
						}
						startActivity(CompanyInfoActivity.class, bundle);
					}
				});
				end_date.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						if (dialog == null)
						{
							dialog = new DateTimeDialog(activity);
							dialog.setSelectDateTimeInterface(new DateTimeDialog.SelectDateTimeInterface()
							{

								/*
								 * 选择好交货日期
								 */
								@Override
								public void selectDateTime(String dateTime)
								{
									end_date.setContent(dateTime);

									// Posts only when the picked date differs from time, which
									// setTargetDate updates only after the server accepts the
									// date.
									if (!TextUtils.equals(time, end_date.getContent()))
									{
										setTargetDate();
									}
								}
							});
						}
						dialog.setTitle("选择预计交货时间");
						dialog.init("");
					}
				});
				photo_container.setOnItemClickListener(new ShowPhotoItemContainer.OnItemClickListener()
				{
					@Override
					public void onItemClick(int count, View view, int position, boolean isAdd)
					{
						// count is passed as the album's maximum selection, and position is where
						// afterPhotoTook inserts the picked photos.
						mSelectMaxCount = count;
						mCurrentPosition = position;
						if (isAdd)
						{
							Intent intent = new Intent(activity, SelectPhotoAlbumActivity.class);
							intent.putExtra("maxCount", mSelectMaxCount);
							// Request code 4 is handled as an album result in onActivityResult,
							// and code 2 as a viewer result.
							startActivityForResult(intent, 4);
						}
						else
						{
							Intent intent = new Intent();
							intent.setClass(activity, ShowPhotoActivity.class);
							intent.putStringArrayListExtra("photoUrls", photo_container.getPhotos());
							intent.putExtra("position", position);
							intent.putExtra("isDelete", isDelete);
							startActivityForResult(intent, 2);
						}
					}
				});
				progressEditText.addTextChangedListener(new TextWatcher()
				{
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after)
					{

					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count)
					{

					}

					@Override
					public void afterTextChanged(Editable s)
					{
						// An empty field moves the bar to 0 without changing the order's progress;
						// that happens only on blur.
						if (TextUtils.isEmpty(s.toString()))
						{
							progress_value.setProgress(0);
						}
						else
						{
							// Values over 100 are cut to their first two characters, for example
							// "150" becomes "15". The replace call fires this watcher again, which
							// then sets the bar to 15.
							if (Integer.parseInt(s.toString()) > 100)
							{
								s.replace(2, s.length(), "");
								Utils.showToast(activity, "最大值为100");
							}
							else
							{
								progress_value.setProgress(Integer.parseInt(s.toString()));
							}
						}
					}
				});
				// Setting the text after the watcher is attached syncs the bar to the saved
				// progress; no focus change happens, so nothing is posted.
				progressEditText.setText(String.valueOf(order.getProgress()));
				progressEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
				{
					@Override
					public void onFocusChange(View v, boolean hasFocus)
					{
						if (!hasFocus)
						{
							// On blur an empty field is turned into "0", and a request is sent
							// only when the text differs from the order's saved progress.
							String text = progressEditText.getText().toString();
							if (TextUtils.isEmpty(text))
							{
								progressEditText.setText("0");
								text = "0";
							}
							final String progress = text;
							// The check compares strings, so "05" against a saved 5 differs and
							// posts "05"; setProgress then stores parseInt("05"), which is 5.
							if (!String.valueOf(order.getProgress()).equals(progress))
							{
								// Reaching 100 needs confirmation. Confirm sends the progress and
								// the done request without waiting between them; cancel restores
								// the saved progress text.
								if ("100".equals(progress))
								{
									new AlertDialog.Builder(activity).setTitle("完成订单").setMessage("确定要完成订单吗？")
											.setPositiveButton("确认", new DialogInterface.OnClickListener()
											{
												@Override
												public void onClick(DialogInterface dialog, int which)
												{
													setProgress(progress, 1);
													finishOrder(order.getId());
												}
											}).setNegativeButton("取消", new DialogInterface.OnClickListener()
											{
												@Override
												public void onClick(DialogInterface dialog, int which)
												{
													progressEditText.setText(String.valueOf(order.getProgress()));
												}
											}).create().show();
								}
								else
								{
									setProgress(progress, 1);
								}
							}
						}
					}
				});
				// A non-empty remark is posted on blur; on success the field is cleared and
				// getOrder reloads the remark list.
				order_description_setting.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener()
				{
					@Override
					public void onFocusChange(View v, boolean hasFocus)
					{
						if (!hasFocus)
						{
							if (!TextUtils.isEmpty(order_description_setting.getContent()))
							{
								setRemark();
							}
						}
					}
				});
				// Type 1 posts the purchase-side evaluation and type 2 the sales-side one; both
				// skip empty text.
				first_party_evaluate.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener()
				{
					@Override
					public void onFocusChange(View v, boolean hasFocus)
					{
						if (!hasFocus)
						{
							if (!TextUtils.isEmpty(first_party_evaluate.getContent()))
							{
								setEvalution(1);
							}
						}
					}
				});
				second_party_evaluate.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener()
				{
					@Override
					public void onFocusChange(View v, boolean hasFocus)
					{
						if (!hasFocus)
						{
							if (!TextUtils.isEmpty(second_party_evaluate.getContent()))
							{
								setEvalution(2);
							}
						}
					}
				});
				// The quantity is posted as typed, and only when non-empty.
				order_num.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener()
				{
					@Override
					public void onFocusChange(View v, boolean hasFocus)
					{
						if (!hasFocus)
						{
							if (!TextUtils.isEmpty(order_num.getContent()))
							{
								setOrderQty();
							}
						}
					}
				});
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so the photo container keeps its current items.
		if (resultCode == Activity.RESULT_OK)
		{
			switch (requestCode)
			{
			case 2: // 查看大图返回
				// The viewer result replaces the photo list only when isDelete is set and the
				// extras carry a photourls list.
				if (isDelete && data != null)
				{
					Bundle bundle = data.getExtras();
					if (bundle != null)
					{
						ArrayList<String> photoArry = bundle.getStringArrayList("photourls");
						if (photoArry != null)
						{
							photo_container.resetPhotoItems(photoArry);
						}
					}
				}
				break;
			case 4: // 相册选择返回
				if (data != null)
				{
					Bundle bundle = data.getExtras();
					if (bundle != null)
					{
						ArrayList<String> photoArry = bundle.getStringArrayList("photourls");
						if (photoArry != null)
						{
							// photoList is replaced by the new selection, so uploadPhoto uploads
							// only the latest picks and not photos already shown.
							photoList.clear();
							photoList.addAll(photoArry);
							afterPhotoTook(photoArry);
						}
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Both overloads place the new photo or photos at mCurrentPosition and then start the upload
	 * chain with getUploadToken.
	 */
	public void afterPhotoTook(String path)
	{
		photo_container.setPhotoItem(mCurrentPosition, path);
		getUploadToken();
	}

	public void afterPhotoTook(ArrayList<String> photoList)
	{
		photo_container.setPhotoItems(mCurrentPosition, photoList);
		getUploadToken();
	}

	/**
	 * Caches the row's views in the row's tag so reused rows skip findViewById.
	 */
	class ViewHolder
	{
		TextView persion_name;
		TextView status_time;
		TextView description;
		ImageView orderDescIcon;
	}

	/**
	 * Lists the order's remarks, with each row showing the author's name, avatar, relative time
	 * and text; rows come from listDatas, which setData fills.
	 */
	class OrderListAdapter extends CEBaseAdapter
	{
		@Override
		public List<?> getData()
		{
			return null;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder = null;
			// A null convertView means a new row must be inflated; otherwise the holder stored in
			// its tag is reused.
			if (convertView == null)
			{
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_my_order_desc_layout, null);
				viewHolder.persion_name = (TextView) convertView.findViewById(R.id.persion_name);
				viewHolder.status_time = (TextView) convertView.findViewById(R.id.status_time);
				viewHolder.description = (TextView) convertView.findViewById(R.id.description);
				viewHolder.orderDescIcon = (ImageView) convertView.findViewById(R.id.orderDescIcon);
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Each list entry is cast to OrderRemarks, so setData must be given remarks only.
			OrderRemarks orderRemarks = (OrderRemarks) listDatas.get(position);
			User creator = orderRemarks.getCreator();
			viewHolder.persion_name.setText(creator.getName());
			viewHolder.description.setText(orderRemarks.getRemark());
			viewHolder.status_time.setText(Utils.getHandleTime(orderRemarks.getCreated_at()));
			// An empty avatar shows the default picture directly; otherwise Glide loads the URL
			// and shows the same picture until it arrives.
			if (TextUtils.isEmpty(creator.getAvatar()))
			{
				viewHolder.orderDescIcon.setImageResource(R.mipmap.empty_people_img);
			}
			else
			{
				Glide.with(getContext()).load(creator.getAvatar()).placeholder(R.mipmap.empty_people_img).into(viewHolder.orderDescIcon);
			}
			return convertView;
		}
	}

	/**
	 * 重新获取订单
	 */
	private void getOrder()
	{
		// Fetches the order again only to refresh the remark list; the local Order shadows the
		// field, so the fragment's order is not replaced.
		RequestManager.getParseClass("/orders/" + order.getId(), "orders", new ResponseClassListener()
		{
			@Override
			public void onResult(JsonElement dataBean)
			{
				super.onResult(dataBean);
				Gson gson = new Gson();
				Order order = gson.fromJson(dataBean.toString(), Order.class);
				orderListAdapter.setData(order.getRemarks());
			}

			@Override
			public void onError(String errorMsg)
			{
				super.onError(errorMsg);
				Utils.showToast(activity, errorMsg);
			}

			@Override
			public void onFailure(VolleyError e)
			{
				super.onFailure(e);
				Utils.showToast(activity, R.string.warning_server_error);
			}
		});
	}

	/**
	 * 设置交易进度--添加评论
	 */
	private void setRemark()
	{
		RequestParams params = new RequestParams();
		params.put("remark", order_description_setting.getContent());
		StringBuilder sBuilder = new StringBuilder("/orders/");
		sBuilder.append(order.getId()).append("/remark");
		// The wait dialog opens before the request, and each of the three callbacks dismisses it.
		showDialog("设置进度描述中...");
		RequestManager.postParseClass(sBuilder.toString(), "remark", params, new ResponseClassListener()
		{
			@Override
			public void onResult(JsonElement dataBean)
			{
				super.onResult(dataBean);
				dismissDialog();
				order_description_setting.clear();
				getOrder();
			}

			@Override
			public void onError(String errorMsg)
			{
				super.onError(errorMsg);
				dismissDialog();
				Utils.showToast(activity, errorMsg);
			}

			@Override
			public void onFailure(VolleyError e)
			{
				super.onFailure(e);
				dismissDialog();
				Utils.showToast(activity, R.string.warning_server_error);
			}
		});
	}

	/**
	 * 完成订单
	 * 
	 * @param id
	 */
	private void finishOrder(long id)
	{
		// No wait dialog is shown here. On success the views are locked like status 3, but order's
		// status field is not changed.
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("/orders/").append(id).append("/done");
		RequestParams params = new RequestParams();
		params.put("remark", "");// 评论
		RequestManager.postParseClass(sBuilder.toString(), "done", params, new ResponseClassListener()
		{
			@Override
			public void onResult(JsonElement dataBean)
			{
				super.onResult(dataBean);
				order_num.setEnabled(false);
				second_party_evaluate.setEnabled(false);
				first_party_evaluate.setEnabled(false);
				order_description_setting.setEnabled(false);
				progress_setting.setContext("100");
				progress_setting.setEnabled(false);
				photo_container.setShow(true);
			}

			@Override
			public void onError(String errorMsg)
			{
				super.onError(errorMsg);
				Utils.showToast(activity, errorMsg);
			}

			@Override
			public void onFailure(VolleyError e)
			{
				super.onFailure(e);
				Utils.showToast(activity, R.string.warning_server_error);
			}
		});
	}

	/**
	 * 设置交易进度
	 * 
	 * @param progress
	 *            --进度
	 * @param type
	 *            1，设置进度 2，评论
	 */
	private void setProgress(final String progress, int type)
	{
		// type only selects the dialog message, and both callers pass 1; the remark is always sent
		// empty.
		RequestParams params = new RequestParams();
		params.put("progress", progress);
		params.put("remark", "");// 评论
		StringBuilder sBuilder = new StringBuilder("/orders/");
		sBuilder.append(order.getId()).append("/progress");
		showDialog(type == 1 ? "设置订单进度中..." : "设置订单进度描述中...");
		RequestManager.postParseClass(sBuilder.toString(), "progress", params, new ResponseClassListener()
		{
			@Override
			public void onResult(JsonElement dataBean)
			{
				super.onResult(dataBean);
				dismissDialog();
				// The local progress is updated only on success, so after a failure the next blur
				// finds a difference and posts again.
				order.setProgress(Integer.parseInt(progress));
			}

			@Override
			public void onError(String errorMsg)
			{
				super.onError(errorMsg);
				dismissDialog();
				Utils.showToast(activity, errorMsg);
			}

			@Override
			public void onFailure(VolleyError e)
			{
				super.onFailure(e);
				dismissDialog();
				Utils.showToast(activity, R.string.warning_server_error);
			}
		});
	}

	private void setTargetDate()
	{
		long id = order.getId();
		RequestParams params = new RequestParams();
		// The displayed date is converted back to server format with DateNormal2TZ before sending.
		params.put("target_date", Utils.DateNormal2TZ(end_date.getContent()));
		showDialog("设置订单预计完成日期...");
		RequestManager.postParseClass("/orders/" + id + "/target_date", "date", params, new ResponseClassListener()
		{
			@Override
			public void onResult(JsonElement dataBean)
			{
				super.onResult(dataBean);
				dismissDialog();
				Utils.showToast(activity, "设置成功");
				// time now holds the display format, which is what later selections are compared
				// against.
				time = end_date.getContent();
			}

			@Override
			public void onError(String errorMsg)
			{
				super.onError(errorMsg);
				dismissDialog();
				Utils.showToast(activity, errorMsg);
			}

			@Override
			public void onFailure(VolleyError e)
			{
				super.onFailure(e);
				dismissDialog();
				Utils.showToast(activity, R.string.warning_server_error);
			}
		});
	}

	private void setOrderQty()
	{
		long id = order.getId();
		RequestParams params = new RequestParams();
		// The quantity text is sent as typed; the field's input type keeps it to digits.
		params.put("qty", order_num.getContent());
		showDialog("设置订单规模中...");
		RequestManager.postParseClass("/orders/" + id + "/qty", "qty", params, new ResponseClassListener()
		{
			@Override
			public void onResult(JsonElement dataBean)
			{
				super.onResult(dataBean);
				dismissDialog();
				Utils.showToast(activity, "设置成功");
			}

			@Override
			public void onError(String errorMsg)
			{
				super.onError(errorMsg);
				dismissDialog();
				Utils.showToast(activity, errorMsg);
			}

			@Override
			public void onFailure(VolleyError e)
			{
				super.onFailure(e);
				dismissDialog();
				Utils.showToast(activity, R.string.warning_server_error);
			}
		});
	}

	/**
	 * 二方交易评价
	 * 
	 * @param type
	 *            1 采购商 2 销售商
	 */
	private void setEvalution(final int type)
	{
		// type picks both the endpoint and the field whose text is sent, with 1 for the purchase
		// side and anything else for the sales side.
		StringBuilder sBuilder = new StringBuilder("/orders/");
		sBuilder.append(order.getId());
		if (type == 1)
		{
			sBuilder.append("/purchase/evalution");
		}
		else
		{
			sBuilder.append("/sales/evalution");
		}
		RequestParams params = new RequestParams();
		if (type == 1)
		{
			params.put("evalution", first_party_evaluate.getContent());
		}
		else
		{
			params.put("evalution", second_party_evaluate.getContent());
		}
		showDialog("提交评价中,请稍后...");
		RequestManager.postParseClass(sBuilder.toString(), "evalution", params, new ResponseClassListener()
		{
			@Override
			public void onResult(JsonElement dataBean)
			{
				super.onResult(dataBean);
				dismissDialog();
				Utils.showToast(activity, "评价成功");
				// The order's copy of the evaluation is updated only after the server accepts it.
				if (type == 1)
				{
					order.setPurchase_evalution(first_party_evaluate.getContent());
				}
				else
				{
					order.setSales_evalution(second_party_evaluate.getContent());
				}
			}

			@Override
			public void onError(String errorMsg)
			{
				super.onError(errorMsg);
				dismissDialog();
				Utils.showToast(activity, errorMsg);
			}

			@Override
			public void onFailure(VolleyError e)
			{
				super.onFailure(e);
				dismissDialog();
				Utils.showToast(activity, R.string.warning_server_error);
			}
		});
	}

	/**
	 * 提交订单图片地址
	 */
	private void uploadOrderImg()
	{
		// getUploadString must run first so that images holds this batch's URLs before the request
		// is built.
		getUploadString();
		StringBuilder sBuilder = new StringBuilder("/orders/");
		sBuilder.append(order.getId()).append("/images");
		RequestParams params = new RequestParams();
		params.put("images", images);
		AppLog.e("url : " + sBuilder.toString() + " images: " + images);
		RequestManager.postParseClass(sBuilder.toString(), "images", params, new ResponseClassListener()
		{
			@Override
			public void onResult(JsonElement dataBean)
			{
				super.onResult(dataBean);
				dismissDialog();
				// The wait dialog opened in getUploadToken stays up through the uploads and closes
				// here. Any failed key switches the toast to the partial-failure warning.
				Utils.showToast(activity, failkeyList.isEmpty() ? "上传图片成功" : activity.getString(R.string.warning_upload_photo_error));
			}

			@Override
			public void onError(String errorMsg)
			{
				super.onError(errorMsg);
				dismissDialog();
				Utils.showToast(activity, errorMsg);
			}

			@Override
			public void onFailure(VolleyError e)
			{
				super.onFailure(e);
				dismissDialog();
				Utils.showToast(activity, R.string.warning_server_error);
			}
		});
	}

	/**
	 * 处理上传图片的地址字符
	 */
	private void getUploadString()
	{
		StringBuilder sb = new StringBuilder();
		// Builds a comma-separated list from the queued keys whose upload succeeded, in photo
		// order. For example, prefix "p" with keys "a" and "b" gives "p/a,p/b". With no keys,
		// images keeps its previous value.
		for (String key : keyList)
		{
			if (!failkeyList.contains(key))
			{
				sb.append(uploadToken.getUrl_prefix()).append("/").append(key).append(",");
			}
		}
		if (!keyList.isEmpty())
		{
			// The substring drops the trailing comma. uploadPhoto calls uploadOrderImg only after
			// at least one key succeeded, so sb holds at least one entry here.
			images = sb.substring(0, sb.length() - 1);
		}
	}

	/**
	 * 获取上传token
	 */
	private void getUploadToken()
	{
		// One dialog covers the token fetch, the uploads and the image post; each failure path
		// dismisses it.
		showDialog("上传图片中...");
		RequestManager.getParseClass("/files/token", "token", new ResponseClassListener()
		{
			@Override
			public void onResult(JsonElement dataBean)
			{
				super.onResult(dataBean);
				Gson gson = new Gson();
				// The parsed token supplies the upload token for Qiniu and the URL prefix used by
				// getUploadString.
				uploadToken = gson.fromJson(dataBean.toString(), UploadToken.class);
				uploadPhoto();
			}

			@Override
			public void onError(String errorMsg)
			{
				super.onError(errorMsg);
				dismissDialog();
				Utils.showToast(activity, errorMsg);
			}

			@Override
			public void onFailure(VolleyError e)
			{
				super.onFailure(e);
				dismissDialog();
				Utils.showToast(activity, R.string.warning_server_error);
			}
		});
	}

	/**
	 * 上传图片
	 */
	private void uploadPhoto()
	{
		// Only the progress handler is set, and it just logs each key's percentage.
		UploadOptions uploadOptions = new UploadOptions(null, null, false, new UpProgressHandler()
		{
			@Override
			public void progress(String key, double percent)
			{
				AppLog.e("key: " + key + " percent" + percent);
			}
		}, null);
		final UploadManager uploadManager = com.ralretia.cc.net.tools.CommonTools.newUploadManager();
		// All three lists are cleared per batch because completion is detected by comparing their
		// sizes against keyList.
		successkeyList.clear();
		failkeyList.clear();
		keyList.clear();
		for (String path : photoList)
		{
			// Each local path gets a new key from createNewPhotoName. The key is queued in keyList
			// before its upload starts, so getUploadString keeps photo order.
			String uploadKey = Utils.createNewPhotoName(path);
			keyList.add(uploadKey);
			uploadManager.put(path, uploadKey, uploadToken.getToken(), new UpCompletionHandler()
			{
				@Override
				public void complete(String key, ResponseInfo responseInfo, JSONObject jsonObject)
				{
					if (responseInfo.isOK())
					{
						successkeyList.add(key);
						// The batch ends only when successes plus failures reach the number of
						// queued keys. The callback that reaches that count posts the photos that
						// uploaded, or shows the error toast when none did.
						if ((successkeyList.size() + failkeyList.size()) == keyList.size())
						{
							uploadOrderImg();
						}
						AppLog.e(key + " result: " + jsonObject.toString());
					}
					else
					{
						failkeyList.add(key);
						if ((successkeyList.size() + failkeyList.size()) == keyList.size())
						{
							// When every upload failed, nothing is posted; the dialog closes and
							// the upload error toast is shown.
							if (!successkeyList.isEmpty())
							{
								uploadOrderImg();
							}
							else
							{
								dismissDialog();
								Utils.showToast(activity, R.string.warning_upload_photo_error);
							}
						}
					}
				}
			}, uploadOptions);
		}
	}
}
