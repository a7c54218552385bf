/*
 * A bar of three tappable sections that opens one shared search popup, telling it which section
 * was tapped as type 0 (industry), 1 (national) or 2 (more). The popup is built on the first tap
 * and reused afterwards. Selections made in the popup come back through an adapter that hands them
 * to the single listener registered on this widget. setNational lets callers change the text of
 * the national section's label.
 */
package com.ralretia.cc.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralretia.cc.R;
import com.ralretia.cc.interfaces.ILayoutInit;
import com.ralretia.cc.popup.SearchSelectPopup;

import java.util.HashMap;

public class SearchSelectComponent extends RelativeLayout implements ILayoutInit {
    private Context context;
    private View view;

    private LinearLayout search_select_component_industry;
    private LinearLayout search_select_component_national;
    private LinearLayout search_select_component_more;

    /**
     * Null until the first showPop call, then kept and reused for every later tap.
     */
    SearchSelectPopup searchSelectPopup;

    private TextView national;

    private SearchSelectInterface searchSelectInterface;

    public void setOnSearchSelectInterface(SearchSelectInterface searchSelectInterface) {
        this.searchSelectInterface = searchSelectInterface;
    }

    /**
     * Maps each section's view id to its type code; a view with any other id does nothing.
     */
    OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.search_select_component_industry:
                    showPop(0);
                    break;
                case R.id.search_select_component_national:
                    showPop(1);
                    break;
                case R.id.search_select_component_more:
                    showPop(2);
                    break;

            }
        }
    };

    public SearchSelectComponent(Context context) {
        this(context, null);
    }

    public SearchSelectComponent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchSelectComponent(Context context, AttributeSet attrs,
                                 int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initLayout();
        initAttr(context, attrs);
    }

    @Override
    public void initLayout() {
        // A null parent discards the root's layout_* attributes, hence the explicit params passed
        // to addView below.
        view = LayoutInflater.from(context).inflate(R.layout.define_search_select_component, null);
        national = (TextView) view.findViewById(R.id.national);
        search_select_component_industry = (LinearLayout) view.findViewById(R.id.search_select_component_industry);
        search_select_component_national = (LinearLayout) view.findViewById(R.id.search_select_component_national);
        search_select_component_more = (LinearLayout) view.findViewById(R.id.search_select_component_more);
        // All three sections share one listener that tells them apart by view id.
        search_select_component_industry.setOnClickListener(onClickListener);
        search_select_component_national.setOnClickListener(onClickListener);
        search_select_component_more.setOnClickListener(onClickListener);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(view, params);
    }

    @Override
    public void initAttr(Context context, AttributeSet attributeSet) {

    }

    /**
     * On the first call this builds the popup, initializes it with the inflated view and wires the
     * adapter; every call, first or later, then passes the type on, so tapping national runs
     * setType(1). What the popup does with the type is up to SearchSelectPopup.
     */
    public void showPop(int type) {
        if (searchSelectPopup == null) {
            searchSelectPopup = new SearchSelectPopup(context);
            searchSelectPopup.initPopView(context, view);
            // Reads searchSelectInterface only when a result arrives, so a listener set after the
            // popup exists still receives selections; with none set, results are dropped.
            searchSelectPopup.setOnSearchSelectInterface(new com.ralretia.cc.popup.SearchSelectPopup.SearchSelectInterface() {

                @Override
                public void onSelect(int type, HashMap<String, String> select) {
                    if (searchSelectInterface != null) {
                        searchSelectInterface.onSelect(type, select);
                    }

                }
            });
        }
        searchSelectPopup.setType(type);
    }

    public void setNational(String text) {
        national.setText(text);
    }

    /**
     * type and select arrive exactly as the popup reported them.
     */
    public interface SearchSelectInterface {
        public void onSelect(int type, HashMap<String, String> select);
    }
}
