/*
 * Lets the user pick values from a list and returns them to the caller as the "content" string
 * extra. The caller's extras choose the source. When url is "district", a bundled JSON file of
 * regions is read, and a first-level tap shows a second list of cities. Any other url fetches a
 * list from the server. maxLen sets the mode: 1 returns on a single tap, while other values turn
 * on multiple choice, where leaving by the title back button or the system back key returns the
 * checked names joined together. Both adapters read the shared listDatas and twoDatas fields, so
 * those must be set before the adapters are notified.
 */
package com.ralretia.cc.uis.me;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralretia.cc.R;
import com.ralretia.cc.bases.BaseActivity;
import com.ralretia.cc.beans.Dictionary;
import com.ralretia.cc.net.RequestManager;
import com.ralretia.cc.net.http.listener.ResponseClassListener;
import com.ralretia.cc.utils.Utils;
import com.ralretia.cc.views.widgets.DefineTitleNaviCheckbox;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 数据字典选择界面
 * 
 */
@ContentView(R.layout.activity_dictionary)
public class DictionaryActivity extends BaseActivity {
	@ViewInject(R.id.titleNavi)
	private DefineTitleNaviCheckbox titleNavi;
	@ViewInject(R.id.dictionary_list)
	private ListView dictionary_list;
	/**2级列表*/
	@ViewInject(R.id.two_dictionary_list)
	private ListView two_dictionary_list;
	/**显示2级列表分割线*/
	@ViewInject(R.id.view_middle)
	private View view_middle;
	private DictionaryAdapter dictionaryAdapter;
	/**2级列表*/
	private TwoDictionaryAdapter twoDictionaryAdapter;
	private List<Dictionary> listDatas;
	/**2级列表*/
	private List<Dictionary> twoDatas;
	private Bundle bundle;
	private String url;
	/**
	 * Maximum number of selections. 1 means single choice, -1 means multiple choice with no limit,
	 * and any other value is an upper bound checked on each tap.
	 */
	private int maxLen = 1;
	/**
	 * Format pattern filled with maxLen for the over-limit toast.
	 */
	private String WARING_MAX_SELECT = "最多选择%d项";
	private List<Dictionary> districtList;
	/**
	 * Name of the first-level row tapped in district mode, put in front of the chosen city in the
	 * result.
	 */
	private String firstSelect;
	/**
	 * When 0, a "不限" entry is put at the top of the fetched list. The value comes from the
	 * "source_type" extra.
	 */
	private int source_type = 0;
	private Dictionary defaultDic;

	@Override
	protected void initData() {
		super.initData();
		bundle = getIntent().getExtras();
		// Without extras there is no url or title, so the screen closes at once with a toast.
		if (bundle == null) {
			Utils.showToast(getApplicationContext(), "数据初始化错误，请稍后重试!");
			finish();
			return;
		}
		String title = bundle.getString("title");
		titleNavi.setTitle(title);

		url = bundle.getString("url");
		maxLen = bundle.getInt("maxLen", 1);// 最多选择数
		source_type = bundle.getInt("source_type", 0);

		dictionaryAdapter = new DictionaryAdapter();
		dictionary_list.setAdapter(dictionaryAdapter);
		// 二级
		if ("district".equals(url)) {

			// The second-level adapter exists only in district mode, and it is only used by the
			// district branch of the first-level click handler.
			two_dictionary_list.setAdapter(twoDictionaryAdapter = new TwoDictionaryAdapter());

			// The asset is parsed only while districtList is null, so repeated calls reuse the first
			// result.
			getDisct();
			// The first-level adapter reads listDatas directly, so this assignment is what fills
			// the region list.
			listDatas = districtList;
			// twoDatas is still null here, so the second list has zero rows until a region is
			// tapped.
			twoDictionaryAdapter.notifyDataSetChanged();
			// 一级
		} else {

			if (source_type == 0) {
				defaultDic = new Dictionary();
				defaultDic.setName("不限");
			}

			// Multiple choice is turned on for every maxLen other than 1, including -1. The
			// single-choice path returns on the first tap instead.
			if (maxLen != 1) {
				dictionary_list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			}
			getDictionary();
		}
	}

	/**
	 * 从本地资源读取全国城市
	 */
	public void getDisct() {
		if (districtList == null) {
			String disct = Utils.getAsset(this, "dist/district.txt");
			Gson gson = new Gson();
			// The file is parsed as a JSON array of Dictionary. Each region's getCities supplies
			// the second level.
			districtList = gson.fromJson(disct, new TypeToken<List<Dictionary>>() {
			}.getType());
		}
	}

	@Override
	protected void initListener() {
		super.initListener();

		dictionary_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				//2级市区
				if ("district".equals(url)) {
					// In district mode this tap only fills and shows the second list. The result
					// comes from a tap there.
					firstSelect = listDatas.get(position).getName();

					twoDatas = listDatas.get(position).getCities();
					twoDictionaryAdapter.notifyDataSetChanged();

					view_middle.setVisibility(View.VISIBLE);
					two_dictionary_list.setVisibility(View.VISIBLE);
				} else {
					//单选
					if (maxLen == 1) {
						Intent intent = new Intent();
						intent.putExtra("content", listDatas.get(position).getName());
						setResult(RESULT_OK, intent);
						finish();
						//多选
					} else if (maxLen == -1) {
						// Unlimited mode: the list has already toggled the row, so only a redraw
						// is needed to recolor it.
						dictionaryAdapter.notifyDataSetChanged();
					} else {
						//多选
						long[] selectItem = dictionary_list.getCheckItemIds();
						if (selectItem.length > maxLen) {
							Utils.showToast(getApplicationContext(),
									String.format(WARING_MAX_SELECT, maxLen));
							dictionary_list.setItemChecked(position, false);
						}
						dictionaryAdapter.notifyDataSetChanged();
					}
				}
			}
		});
		two_dictionary_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The result is the region name, a space, then the city name, for example "A B".
				intent.putExtra("content", firstSelect + " "
						+ twoDatas.get(position).getName());
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		titleNavi
				.setNavigateListener(new DefineTitleNaviCheckbox.NavigateListener() {
					@Override
					public void navigateLeft(View v) {
						// For maxLen 1, or any value below it except -1, the screen closes without
						// setting a result, since single choice already returned on tap. Otherwise
						// the checked names are returned.
						if (maxLen != -1 && maxLen <= 1) {

							finish();
						} else {
							SparseBooleanArray array = dictionary_list
									.getCheckedItemPositions();
							// Checked names are joined with commas and the trailing comma is
							// removed, e.g. "A,B". If nothing is checked the result is an empty
							// string. If the list is empty or not loaded, no result is set.
							int sum = listDatas == null ? 0 : listDatas.size();
							if (sum > 0) {
								StringBuilder builder = new StringBuilder();
								for (int i = 0; i < sum; i++) {
									if (array.get(i)) {
										builder.append(listDatas.get(i).getName());
										builder.append(",");
									}
								}
								int pos = builder.length();
								if (pos != 0) {
									builder.delete(pos - 1, pos);
								}

								Intent intent = new Intent();
								intent.putExtra("content", builder.toString());
								setResult(RESULT_OK, intent);
							}
							finish();
						}

					}

					@Override
					public void navigateEdittext(View v) {
					}

					@Override
					public void navigateRight(View v) {

					}
				});
	}

	@Override
	public void onBackPressed() {
		// Mirrors the title-bar back handler so the system back key also returns the
		// multiple-choice result. Checked positions line up with listDatas, including the "不限" row
		// at index 0.
		if (maxLen != -1 && maxLen <= 1) {
			finish();
		} else {
			SparseBooleanArray array = dictionary_list
					.getCheckedItemPositions();
			int sum = listDatas == null ? 0 : listDatas.size();
			if (sum > 0) {
				StringBuilder builder = new StringBuilder();
				for (int i = 0; i < sum; i++) {
					if (array.get(i)) {
						builder.append(listDatas.get(i).getName());
						builder.append(",");
					}
				}
				// Drops the trailing comma, so "A,B," becomes "A,B".
				int pos = builder.length();
				if (pos != 0) {
					builder.delete(pos - 1, pos);
				}

				Intent intent = new Intent();
				intent.putExtra("content", builder.toString());
				setResult(RESULT_OK, intent);
			}
			finish();
		}
	}

	/**
	 * 获取数据字典（网络数据）
	 */
	private void getDictionary() {
		// On success the parsed list replaces listDatas and the list is redrawn. On error only a
		// toast is shown, so the list stays as it was.
		RequestManager.getParseClass(url, "dictornay", new ResponseClassListener() {

			@Override
			public void onResult(JsonElement dataBean) {
				super.onResult(dataBean);
				Gson gson = new Gson();
				listDatas = gson.fromJson(dataBean.toString(),
						new TypeToken<List<Dictionary>>() {
						}.getType());
				if (source_type == 0) {
					// defaultDic is created only when source_type is 0, the same condition as
					// here, so this inserts the "不限" entry rather than a null.
					listDatas.add(0, defaultDic);
				}
				dictionaryAdapter.notifyDataSetChanged();
			}

			@Override
			public void onError(String errorMsg) {
				super.onError(errorMsg);
				Utils.showToast(getApplicationContext(), errorMsg);
			}
		});
	}

	/**
	 * First-level adapter over listDatas. Each row's id is its position.
	 */
	public class DictionaryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listDatas == null ? 0 : listDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return listDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView = null;
			// Rows are plain TextViews built in code with 10dp padding. A recycled view is reused
			// as is, and only its text and color are updated.
			if (convertView == null) {
				textView = new TextView(getApplicationContext());
				int padding = Utils.dip2px(getApplicationContext(), 10);
				textView.setPadding(padding, padding, padding, padding);
				textView.setTextColor(getResources().getColor(
						R.color.dark_gray_text));

				convertView = textView;
			} else {
				textView = (TextView) convertView;
			}

			Dictionary dic = (Dictionary) getItem(position);
			textView.setText(dic.getName());

			// Checked rows are drawn green and others black, which replaces the dark gray set at
			// creation. This is why the click handlers call notifyDataSetChanged after each
			// toggle.
			if (dictionary_list.isItemChecked(position)) {
				textView.setTextColor(getResources().getColor(R.color.green));
			} else {
				textView.setTextColor(getResources().getColor(R.color.black));
			}

			return convertView;
		}
	}

	/**2级列表*/
	public class TwoDictionaryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return twoDatas == null ? 0 : twoDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return twoDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView = null;
			if (convertView == null) {
				textView = new TextView(getApplicationContext());
				int padding = Utils.dip2px(getApplicationContext(), 10);
				textView.setPadding(padding, padding, padding, padding);

				textView.setTextColor(getResources().getColor(
						R.color.dark_gray_text));
				convertView = textView;
			} else {
				textView = (TextView) convertView;
			}
			// Second-level rows keep the dark gray color and have no checked state, because a tap
			// there returns at once.
			Dictionary dic = (Dictionary) getItem(position);
			textView.setText(dic.getName());

			return convertView;
		}
	}
}
