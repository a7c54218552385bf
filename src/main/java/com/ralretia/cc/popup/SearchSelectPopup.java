/*
 * A two-level filter drop-down: setType fills the left list from one of three sources (built-in
 * category labels, districts parsed from a bundled asset, built-in "more" labels) and shows the
 * popup. Tapping a left row either clears some filters and closes, fills the right list from the
 * row's own cities, or fetches a dictionary list over the network into the right list. Tapping a
 * right row writes that item's name into the shared select map, passes the map to
 * SearchSelectInterface and dismisses. initPopView must run before setType, because it creates the
 * lists, adapters and label rows; firstDics and secondDics are shared by the click handlers,
 * response callbacks and adapters.
 */
package com.ralretia.cc.popup;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralretia.cc.R;
import com.ralretia.cc.bases.CEBasePopup;
import com.ralretia.cc.beans.Dictionary;
import com.ralretia.cc.net.RequestManager;
import com.ralretia.cc.net.http.listener.ResponseClassListener;
import com.ralretia.cc.utils.AppLog;
import com.ralretia.cc.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchSelectPopup extends CEBasePopup {

    private Activity activity;

    private ListView firstList;
    private ListView secondList;
    private View diviCenter;

    private List<Dictionary> firstDics = new ArrayList<>();
    private List<Dictionary> secondDics = new ArrayList<>();
    private FirstListAdapter firstListAdapter;
    private SecondListAdapter secondListAdapter;
    private Gson gson;

    /**
     * Resolved in initPopView; checkColor paints only the left row at firstSelect, normalColor
     * every other row.
     */
    private int normalColor,checkColor;

    //行业
    private List<Dictionary> listDisct;
    /**
     * Row order matters: firstListClick treats index 2 (the last label) as the "no limit" choice
     * rather than a list to fetch.
     */
    private List<Dictionary> industrySelect = new ArrayList<>();
    private String[] industrys = {"产品品类","产品行业","不限"};

    //更多
    private List<Dictionary> moreSelect = new ArrayList<>();
    /**
     * Index 4, the last label, is the "no limit" choice; indices 0 to 3 become secondType 4 to 7.
     */
    private String[] more = {"经营模式","加工方式","员工数量","企业优势","不限"};

    private SearchSelectInterface searchSelectInterface;
    /**
     * One map instance lives for the whole popup and is passed to every onSelect call, so earlier
     * picks stay in it; keys are only overwritten, or blanked by the "no limit" rows, never
     * removed.
     */
    private HashMap<String,String> select = new HashMap<>();

    public interface SearchSelectInterface {
        public void onSelect(int type,HashMap<String, String> select);
    }

    public void setOnSearchSelectInterface(SearchSelectInterface searchSelectInterface) {
        this.searchSelectInterface = searchSelectInterface;
    }

    /**
     * Only the context is stored here; views and label rows do not exist until initPopView runs.
     */
    public SearchSelectPopup(Context activity) {
        this.context = activity;
        gson = new Gson();
    }

    @Override
    public void initPopView(Context context, View view) {
        super.initPopView(context, view);
        // The layout is inflated here and replaces the view passed in, so the popup always shows
        // this layout.
        this.view = LayoutInflater.from(context).inflate(R.layout.popup_search_list_item, null);
        firstList = (ListView) this.view.findViewById(R.id.search_first_list);
        secondList = (ListView) this.view.findViewById(R.id.search_second_list);
        diviCenter = this.view.findViewById(R.id.diviCenter);
        firstList.setOnItemClickListener(firstListClick);
        secondList.setOnItemClickListener(secondListClick);
        firstListAdapter = new FirstListAdapter();
        secondListAdapter = new SecondListAdapter();
        firstList.setAdapter(firstListAdapter);
        secondList.setAdapter(secondListAdapter);
        checkColor = context.getResources().getColor(R.color.green);
        normalColor = context.getResources().getColor(R.color.dark_gray_text);

        initPopWindow(context.getResources().getDrawable(R.drawable.bg_white_shape_noround), WindowManager.LayoutParams.MATCH_PARENT, Utils.dip2px(context, 260), WindowManager.LayoutParams.MATCH_PARENT);

        // The label rows are appended to fields that persist, so calling initPopView a second time
        // would list every label twice.
        for(int i = 0;i < more.length;i++){
            Dictionary dictionary = new Dictionary();
            dictionary.setName(more[i]);
            moreSelect.add(dictionary);
        }

        for(int i = 0;i < industrys.length;i++){
            Dictionary dictionary = new Dictionary();
            dictionary.setName(industrys[i]);
            industrySelect.add(dictionary);
        }
    }


    /**
     * Parses the bundled district JSON on first use and caches it; each district's getCities()
     * list feeds the right list directly, without a request.
     */
    public List<Dictionary> getDisct(){
        if(listDisct == null){
            String disct = Utils.getAsset(context,"dist/district.txt");
            Gson gson = new Gson();
            listDisct = gson.fromJson(disct, new TypeToken<List<Dictionary>>(){}.getType());
        }
        return listDisct;
    }

    /**
     * Starting at -1 means the first setType call, whatever its value, always counts as a change.
     * secondType records which right-hand list is shown: 0 or 1 for category rows, 3 for
     * districts, 4 to 7 for the "more" rows, and 2 or 8 for the "no limit" rows.
     */
    private int type = -1;
    private int secondType = -1;
    private int subType = 0;
    private int firstSelect = -1;

    //第二页选择的值，默认为-1
    private int product_type = -1;
    private int product_industry = -1;
    /**
     * Must still hold the left index when a city is tapped, because secondListClick reads the
     * province name back through it.
     */
    private int product_province = -1;
    private int product_city = -1;
    private int product_oprs = -1;
    private int manufactures = -1;
    private int headcount = -1;
    private int advantages = -1;

    /**
     * Choosing the tab that is already active only re-shows a hidden popup, keeping the current
     * lists, highlight and right-hand selection. A value other than 0 to 2 still resets state but
     * leaves firstDics as it was.
     */
    public void setType(int type) {
        if(type == this.type){
            if(!mPopupWindow.isShowing()){
                //显示弹窗
                startPopDown();
            }
            return;
        }else {
            this.type = type;
        }

        // The old highlight index would point to an unrelated row in the new list, so it is reset,
        // and the old tab's pending request is cancelled.
        firstSelect = -1;
        RequestManager.cancelAll("searchSelectSecond");
        if(secondList.getVisibility() == View.VISIBLE){
            secondList.setVisibility(View.GONE);
            diviCenter.setVisibility(View.GONE);
        }

        if(type == 0){
            //产品品类、行业、不限
            firstDics = industrySelect;
            firstListAdapter.notifyDataSetChanged();
        }else if(type == 1){
            //地区
            firstDics = getDisct();
            firstListAdapter.notifyDataSetChanged();
        }else if(type == 2){
            //更多
            firstDics = moreSelect;
            firstListAdapter.notifyDataSetChanged();
        }

        if(!mPopupWindow.isShowing()){
            //显示弹窗
            startPopDown();
        }
    }

    //根据选择显示内容
    AdapterView.OnItemClickListener firstListClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The right list is hidden until the new request answers, and a request still pending
            // for the previous category is cancelled, so it never shows values that belong to the
            // previous category. The response callback shows it again.
            RequestManager.cancelAll("searchSelectSecond");
            if(secondList.getVisibility() == View.VISIBLE){
                secondList.setVisibility(View.GONE);
            }
            firstSelect = position;
            switch (type) {
                case 0:
                    //根据当前type显示内容
                    //产品品类、行业、不限
                    secondType = position;
                    // "No limit" blanks both category keys, reports secondType 2 with the map, and
                    // closes without a request.
                    if(position == 2){
                        select.put("product_type","");
                        select.put("industrys","");

                        searchSelectInterface.onSelect(secondType,select);
                        mPopupWindow.dismiss();
                    }else{
                        searchSelectSecond(getSecondUrl(secondType));
                    }
                    break;
                case 1:
                    //地区
                    secondType = 3;
                    product_province = position;
                    secondDics = firstDics.get(position).getCities();
                    // Refreshing the left adapter repaints the highlight for the new firstSelect.
                    firstListAdapter.notifyDataSetChanged();
                    secondListAdapter.notifyDataSetChanged();

                    if(secondList.getVisibility() == View.GONE){
                        secondList.setVisibility(View.VISIBLE);
                        diviCenter.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    //更多
                    secondType = position + 4;
                    // Row 4 gives secondType 8: all four "more" keys are blanked, reported, and
                    // the popup closes.
                    if(position == 4){
                        select.put("oprs","");
                        select.put("manufactures","");
                        select.put("headcount","");
                        select.put("advantages","");

                        searchSelectInterface.onSelect(secondType,select);
                        mPopupWindow.dismiss();
                    }else{
                        searchSelectSecond(getSecondUrl(secondType));
                    }
                    break;
            }
        }
    };

    /**
     * Maps secondType to a dictionary path. Values 2, 3 and 8 give an empty path, because
     * firstListClick never requests for them: 2 and 8 close the popup and 3 uses local cities. Any
     * unlisted value falls back to product types.
     */
    private String getSecondUrl(int type){
        String url = "/dict/product_types";
        switch (type){
            case 0:
                url = "/dict/product_types";
                break;
            case 1:
                url = "/dict/industry";
                break;
            case 2:
                url = "";
                break;
            case 3:
                url = "";
                break;
            case 4:
                url = "/dict/opr-mode";
                break;
            case 5:
                url = "/dict/manufacture";
                break;
            case 6:
                url = "/dict/headcount";
                break;
            case 7:
                url = "/dict/advantage";
                break;
            case 8:
                url = "";
                break;
        }
        return url;
    }

    /**
     * Replaces the left list with the parsed response; it uses the tag "searchSelect", so the
     * cancelAll("searchSelectSecond") calls do not stop it.
     */
    private void searchSelect(String url){
        RequestManager.getParseClass(url, "searchSelect", new ResponseClassListener() {
            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                firstDics = gson.fromJson(dataBean.toString(), new TypeToken<List<Dictionary>>(){}.getType());
                firstListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                Utils.showToast(context,errorMsg);
            }
        });
    }

    private void searchSelectSecond(String url){
        // The tag must match the one passed to cancelAll in setType and firstListClick, otherwise
        // a late response from the previous category could overwrite secondDics.
        RequestManager.getParseClass(url, "searchSelectSecond", new ResponseClassListener() {
            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                secondDics = gson.fromJson(dataBean.toString(), new TypeToken<List<Dictionary>>(){}.getType());
                secondListAdapter.notifyDataSetChanged();

                // The right list and divider become visible only once data has arrived; on error
                // the toast shows and both stay hidden.
                if(secondList.getVisibility() == View.GONE){
                    secondList.setVisibility(View.VISIBLE);
                    diviCenter.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                Utils.showToast(context,errorMsg);
            }
        });
    }

    //二级列表选择
    AdapterView.OnItemClickListener secondListClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Each case stores the tapped index, writes the item's name under the key for that
            // filter, and calls onSelect only if a listener is set. secondType 2 and 8 never reach
            // here, because those rows close the popup before the right list is filled.
            switch (secondType){
                case 0:
                    //产品品类
                    product_type = position;
                    if(searchSelectInterface != null){
                        select.put("product_type",secondDics.get(position).getName());
                        searchSelectInterface.onSelect(secondType,select);
                    }
                    break;
                case 1:
                    //产品行业
                    product_industry = position;
                    if(searchSelectInterface != null){
                        AppLog.e("industry: " + secondDics.get(position).getName());
                        select.put("industrys",secondDics.get(position).getName());
                        searchSelectInterface.onSelect(secondType,select);
                    }

                    break;
                case 3:
                    //地区
                    product_city = position;

                    if(searchSelectInterface != null){
                        // Combines two levels: the province name comes from the left list at the
                        // remembered index, the city name from the tapped right row.
                        select.put("province",firstDics.get(product_province).getName());
                        select.put("city",secondDics.get(position).getName());
                        searchSelectInterface.onSelect(secondType,select);
                    }
                    break;
                case 4:
                    //经营模式
                    product_oprs = position;
                    if(searchSelectInterface != null){
                        AppLog.e("oprs: " + secondDics.get(position).getName());
                        select.put("oprs",secondDics.get(position).getName());
                        searchSelectInterface.onSelect(secondType,select);
                    }
                    break;
                case 5:
                    //加工方式
                    manufactures = position;
                    if(searchSelectInterface != null){
                        AppLog.e("manufactures: " + secondDics.get(position).getName());
                        select.put("manufactures",secondDics.get(position).getName());
                        searchSelectInterface.onSelect(secondType,select);
                    }
                    break;
                case 6:
                    //员工数量
                    headcount = position;
                    if(searchSelectInterface != null){
                        AppLog.e("headcount: " + secondDics.get(position).getName());
                        select.put("headcount",secondDics.get(position).getName());
                        searchSelectInterface.onSelect(secondType,select);
                    }
                    break;
                case 7:
                    //企业优势
                    advantages = position;
                    if(searchSelectInterface != null){
                        AppLog.e("advantages: " + secondDics.get(position).getName());
                        select.put("advantages",secondDics.get(position).getName());
                        searchSelectInterface.onSelect(secondType,select);
                    }
                    break;
            }

            // Closes after every right-row tap, including when no listener is registered.
            mPopupWindow.dismiss();
        }
    };

    class FirstListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return firstDics.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            if(convertView == null){
                textView = new TextView(context);
                int padding = Utils.dip2px(context,10);
                textView.setPadding(padding,padding,padding,padding);
                convertView = textView;
            }else{
                textView = (TextView)convertView;
            }
            // Both branches set the colour because a recycled row may still carry the highlight
            // from the position it showed before.
            if(position == firstSelect){
                textView.setTextColor(checkColor);
            }else{
                textView.setTextColor(normalColor);
            }
            textView.setText(firstDics.get(position).getName());

            return convertView;
        }
    }

    class SecondListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return secondDics.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            if(convertView == null){
                textView = new TextView(context);
                int padding = Utils.dip2px(context,10);
                textView.setPadding(padding,padding,padding,padding);
                convertView = textView;
            }else{
                textView = (TextView)convertView;
            }
            // Right-hand rows carry no highlight; only the name is refreshed on reuse.
            textView.setText(secondDics.get(position).getName());

            return convertView;
        }
    }
}
