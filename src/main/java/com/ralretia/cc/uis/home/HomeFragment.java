/*
 * Drives the home screen: a list of status posts fetched page by page from "/statuses/home",
 * topped by a header with shortcut buttons and a news carousel that advances every five seconds.
 * getHomeList keeps a paging cursor in lastId, where -1 means start over and clear statusesList,
 * and shares statusesList with HomeCompanyAdapter. updateNet, returns from detail screens and the
 * adapter's refresh callback reset the cursor and reload. recommendNewsGet fills listAdvertBeans,
 * and initAds then builds one ImageView and one dot per item for AdsAdapter. A task scheduled in
 * onStart and stopped in onStop moves currentItem forward and hands it to a Handler, which turns
 * the pager; taps on posts, buttons and scanned QR codes open detail screens or switch fragments
 * through the host activity's IFragmentChange.
 */
package com.ralretia.cc.uis.home;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.ralretia.cc.R;
import com.ralretia.cc.adapters.HomeCompanyAdapter;
import com.ralretia.cc.bases.BaseFragment;
import com.ralretia.cc.bases.CEApp;
import com.ralretia.cc.beans.Company;
import com.ralretia.cc.beans.News;
import com.ralretia.cc.beans.Statuses;
import com.ralretia.cc.beans.User;
import com.ralretia.cc.interfaces.IAdapterClick;
import com.ralretia.cc.interfaces.IFragmentChange;
import com.ralretia.cc.net.RequestManager;
import com.ralretia.cc.net.http.listener.ResponseClassListener;
import com.ralretia.cc.uis.AnyOrientationCaptureActivity;
import com.ralretia.cc.uis.company_dynamic.CompanyDynamicDetailActivity;
import com.ralretia.cc.uis.company_dynamic.CompanyInfoActivity;
import com.ralretia.cc.uis.company_dynamic.ReleaseDynamicActivity;
import com.ralretia.cc.uis.company_dynamic.TransFailedDetailActivity;
import com.ralretia.cc.uis.me.MyCompanyDynamicActivity;
import com.ralretia.cc.uis.me.MyDynamicDetailActivity;
import com.ralretia.cc.uis.me.MyTransActivity;
import com.ralretia.cc.uis.message.ContactDetailsActivity;
import com.ralretia.cc.utils.CEConstant;
import com.ralretia.cc.utils.Utils;
import com.ralretia.cc.views.widgets.DefineTitleNavi;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class HomeFragment extends BaseFragment implements DefineTitleNavi.NavigateListener {
    /**
     * Single shared instance handed out by getInstance; created on the first call and reused for
     * every later call.
     */
    private static HomeFragment instance;
    private TextView home_search_supplier;
    private TextView home_release_dynamic;
    private TextView home_my_company;
    private TextView home_my_trans;
    private ListView listView;
    private LinearLayout home_list_header;
    private PullToRefreshListView pullToRefreshListView;
    @ViewInject(R.id.titleNavi)
    private DefineTitleNavi titleNavi;

    private ViewPager viewPager;
    /**
     * The same list object is passed to homeCompanyAdapter.setData, so clears and appends made
     * here change what the adapter holds.
     */
    private List<Statuses> statusesList = new ArrayList<Statuses>();
    private HomeCompanyAdapter homeCompanyAdapter;
    /**
     * Paging cursor: -1 means the next request starts from the top and its reply replaces
     * statusesList; otherwise it holds the id of the last loaded status and is sent as last_id.
     */
    private long lastId = -1;
    /**
     * Page size for the next request only; getHomeList resets it to 10 right after building the
     * URL, so a larger value set by the adapter refresh callback applies to one reload.
     */
    private int pagesize = 10;
    private List<News> listAdvertBeans;
    private AdsAdapter adsAdapter;
    private List<ImageView> imageViews;
    private TextView tv_title;
    private List<View> dots;
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * Carousel page index, written by ScrollTask on the executor thread and by
     * MyPageChangeListener on page selection, then read by handler to move the pager.
     */
    private int currentItem = 0;
    /**
     * Lets the first onPageSelected call skip setting tv_title.
     */
    private boolean isFirst = true;
    /**
     * Signed-in user cached at updateNet; compared with a post's user_id to decide whether the
     * viewer owns a tapped post.
     */
    private User user;
    private IFragmentChange mFragmentChange;//切换

    public static HomeFragment getInstance() {
        if (instance == null)
            instance = new HomeFragment();
        return instance;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The hosting activity must implement IFragmentChange; otherwise this cast throws
        // ClassCastException.
        mFragmentChange = (IFragmentChange) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment keeps no reference to the activity; fragment switches
        // through mFragmentChange need the fragment attached.
        mFragmentChange = null;
    }

    @Override
    public void updateNet() {
        super.updateNet();
        // Resetting the cursor makes getHomeList load the first page and replace the current list;
        // user is re-read so ownership checks on taps use the current login.
        lastId = -1;
        user = CEApp.getInstance().getCurrentUser();
        getHomeList();
    }

    @Override
    public void updateNet(Bundle savedInstanceState) {
        super.updateNet(savedInstanceState);
        // Same reload as updateNet() for the variant that receives saved state.
        lastId = -1;
        user = CEApp.getInstance().getCurrentUser();
        getHomeList();
    }

    @Override
    public void onStart() {
        //每间隔5秒发送一次图片切换
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // First tick after five seconds, then every five seconds; a fresh executor is made on each
        // start because onStop shuts the previous one down and a shut-down executor takes no new
        // tasks.
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 5, 5, TimeUnit.SECONDS);
        super.onStart();
    }

    @Override
    public void onStop() {
        //当Activity不可见的时候停止切换
        scheduledExecutorService.shutdown();
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home, container, false);
        // Binds @ViewInject fields such as titleNavi from the inflated view.
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    protected void initView() {
        super.initView();
        // The header is inflated without a parent so it can be added to the list as a header row;
        // its buttons and title are looked up inside it rather than in the fragment's view.
        home_list_header = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.include_home_list_header, null);
        home_search_supplier = (TextView) home_list_header.findViewById(R.id.home_search_supplier);
        home_release_dynamic = (TextView) home_list_header.findViewById(R.id.home_release_dynamic);
        tv_title = (TextView) home_list_header.findViewById(R.id.tv_title);
        home_my_company = (TextView) home_list_header.findViewById(R.id.home_my_dynamic);
        home_my_trans = (TextView) home_list_header.findViewById(R.id.home_my_trade);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.home_list);
        // Only pulling from the bottom triggers onRefresh, so the gesture loads the page after
        // lastId instead of reloading from the top.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // The header is added here, before initData sets the adapter on listView.
        pullToRefreshListView.getRefreshableView().addHeaderView(home_list_header);
        listView = pullToRefreshListView.getRefreshableView();
    }

    @Override
    protected void initListener() {
        super.initListener();
        // The adapter is created here and attached in initData, so initListener has to run before
        // initData.
        homeCompanyAdapter = new HomeCompanyAdapter(activity);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Keeps the current lastId, so this appends the page after the last loaded status.
                getHomeList();
            }
        });
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Subtracts two from the list position to skip the rows above the first status,
                // one of which is home_list_header; e.g. position 2 maps to statusesList index 0.
                Statuses bean = statusesList.get(position - 2);
                Bundle bundle = new Bundle();
                // Type 1 opens the company post detail for result; types 2 and 3 open trade detail
                // with type 0 or 1, going to the owner's screen only when the post's user_id
                // equals the signed-in user's id; type 4 opens the company info; any other type
                // does nothing.
                switch (bean.getType()) {
                    case 1:
                        bundle.putSerializable("statuses", bean);
                        // A RESULT_OK return under this request code makes onActivityResult reload
                        // the list from the top.
                        startActivityForResult(CEConstant.STATUSES_DELETE, CompanyDynamicDetailActivity.class, bundle);
                        break;
                    case 2:
                        bundle.putInt("type", 0);
                        bundle.putInt("source_type", 1);
                        bundle.putSerializable("statuses", bean);
                        // With no signed-in user, every post is treated as someone else's.
                        if (user == null || bean.getUser_id() != user.getId()) {
                            startActivity(TransFailedDetailActivity.class, bundle);
                        } else {
                            startActivityForResult(CEConstant.STATUSES_DELETE, MyDynamicDetailActivity.class, bundle);
                        }
                        break;
                    case 3:
                        bundle.putInt("type", 1);
                        bundle.putInt("source_type", 1);
                        bundle.putSerializable("statuses", bean);

                        if (user == null || bean.getUser_id() != user.getId()) {
                            startActivity(TransFailedDetailActivity.class, bundle);
                        } else {
                            startActivityForResult(CEConstant.STATUSES_DELETE, MyDynamicDetailActivity.class, bundle);
                        }
                        break;
                    case 4:
                        bundle.putSerializable("company", bean.getCompany());
                        // 6688 is matched in onActivityResult, where a RESULT_OK return reloads
                        // the list from the top.
                        startActivityForResult(6688, CompanyInfoActivity.class, bundle);
                        break;
                }
            }
        });
        home_search_supplier.setOnClickListener(clickListener);
        home_release_dynamic.setOnClickListener(clickListener);
        home_my_company.setOnClickListener(clickListener);
        home_my_trans.setOnClickListener(clickListener);
        // The title bar's left button, search field and right button call navigateLeft,
        // navigateEdittext and navigateRight.
        titleNavi.setNavigateListener(this);
        titleNavi.setReadOnly();//搜索框设置只读
        titleNavi.setEditTextClick();
        homeCompanyAdapter.onIAdapterClick(new IAdapterClick() {
            @Override
            public void onRefresh(int type) {
                // Type 88 reloads from the top with pagesize set to the number of posts already
                // loaded, so the list keeps its depth; e.g. 30 loaded posts give
                // "/statuses/home?pagesize=30", and later pages go back to 10. Other types are
                // ignored.
                if (type == 88) {
                    lastId = -1;
                    pagesize = statusesList.size();
                    getHomeList();
                }
            }

            @Override
            public void onClick(int position, int statuses_id) {
                //收藏
                switch (statuses_id) {
                    // Code 0 is a favourite attempt without login: the toast asks the user to log
                    // in first and the screen switches to MeFragment.
                    case 0: //收藏
                        Utils.showToast(activity, "请先登录，才能收藏！");
                        mFragmentChange.setId(MeFragment.class.getName());
                        break;
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // Needs listView from initView and homeCompanyAdapter from initListener.
        listView.setAdapter(homeCompanyAdapter);
        homeCompanyAdapter.setData(statusesList);
        // The carousel is built only after the news request returns; until then ScrollTask finds
        // no viewPager and does nothing.
        recommendNewsGet();
    }

    @Override
    public void navigateLeft(View v) {
        mFragmentChange.setId(SearchFragment.class.getName());
    }

    @Override
    public void navigateEdittext(View v) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFocus", true);
        // Same switch as navigateLeft, but with an isFocus flag in the bundle for SearchFragment.
        mFragmentChange.setId(SearchFragment.class.getName(), bundle);
    }

    @Override
    public void navigateRight(View v) {
        // forSupportFragment routes the scanner's result back to this fragment's onActivityResult
        // under IntentIntegrator.REQUEST_CODE.
        IntentIntegrator integrator = IntentIntegrator.forSupportFragment(this);
        integrator.setCaptureActivity(AnyOrientationCaptureActivity.class);//设置自定义实现以设置默认横竖屏的方式作为继承ZX扫描识别
        integrator.setOrientationLocked(false);
        integrator.setBeepEnabled(true);
        integrator.initiateScan();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed returns are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CEConstant.STATUSES_DELETE:
                    lastId = -1;
                    getHomeList();
                    break;
                case 6688:
                    lastId = -1;
                    getHomeList();
                    break;
                case IntentIntegrator.REQUEST_CODE://扫描二维码回调
                    IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                    if (result != null) {
                        Bundle bundle = new Bundle();
                        String content = result.getContents();
                        if (content.contains("/m/user.html?id=")) {//个人名片类型
                            // The id is the link's id parameter. For example,
                            // ".../m/user.html?id=42&from=qr" gives 42.
                            bundle.putLong("user_id", Long.parseLong(Uri.parse(content).getQueryParameter("id")));
                            startActivity(ContactDetailsActivity.class, bundle);
                        } else if (content.contains("/m/statuses.html?id=")) {
                            // The post is fetched first; getStatuses then picks the detail screen
                            // from its type.
                            long statuses_id = Long.parseLong(Uri.parse(content).getQueryParameter("id"));
                            getStatuses(statuses_id);
                        } else if (content.contains("/m/company.html?id=")) {
                        } else if (content.startsWith("http://")) {//网址类型的
                            bundle.putString("title", "标题");
                            bundle.putString("url", content);
                            startActivity(WebViewActivity.class, bundle);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 推荐资讯新闻
     */
    private void recommendNewsGet() {
        // Asks the "news" endpoint for ten items; the parsed list supplies both the carousel
        // images and their titles.
        RequestManager.getParseClass("/news?pagesize=10", "news", new ResponseClassListener() {
            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                listAdvertBeans = new Gson().fromJson(dataBean.toString(), new TypeToken<List<News>>() {
                }.getType());
                // initAds runs only on success; on error the carousel stays empty and only a toast
                // is shown.
                initAds();
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                Utils.showToast(activity, errorMsg);
            }
        });
    }

    /**
     * 轮播广告及页标初始化
     */
    private void initAds() {
        imageViews = new ArrayList<ImageView>();
        dots = new ArrayList<>();
        LinearLayout dotParent = (LinearLayout) findViewById(R.id.bulk_dot);
        View firstDot = home_list_header.findViewById(R.id.v_dot0);
        // The dot already in the layout stands for the first page, and the loop adds one dot for
        // each page after it, so dots and imageViews end up the same size; e.g. three news items
        // give v_dot0 plus two new dots.
        dots.add(firstDot);
        int count = listAdvertBeans.size();
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(activity);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Every image uses BulkImgClick, which finds its page by comparing the clicked view
            // against imageViews.
            imageView.setOnClickListener(new BulkImgClick());
            Glide.with(activity)
                    .load(listAdvertBeans.get(i).getCover())
                    .placeholder(R.mipmap.home_switch_pholder_img)
                    .into(imageView);
            imageViews.add(imageView);//加入容器
            //底部页标显示数量
            if (i < count - 1) {
                View dotsView = new View(activity);
                dotsView.setBackgroundResource(R.mipmap.page_indicator_unfocused);
                // New dots copy the first dot's layout params so size and spacing match.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) firstDot.getLayoutParams();
                dotParent.addView(dotsView, params);
                dots.add(dotsView);
            }
        }
        viewPager = (ViewPager) home_list_header.findViewById(R.id.vp);
        adsAdapter = new AdsAdapter();
        // imageViews is complete before the adapter is set, since instantiateItem reads it by
        // position.
        viewPager.setAdapter(adsAdapter);//数据适配器
        viewPager.setOnPageChangeListener(new MyPageChangeListener());
    }

    /**
     * 获取首页动态列表
     */
    private void getHomeList() {
        final StringBuilder builder = new StringBuilder();
        builder.append("/statuses/home");
        // The URL takes the current pagesize and, unless lastId is -1, the cursor; e.g. pagesize
        // 10 and lastId 57 give "/statuses/home?pagesize=10&last_id=57".
        builder.append("?pagesize=").append(pagesize);
        if (lastId != -1) {
            builder.append("&last_id=").append(lastId);
        }
        // Reset right after use so a one-time larger page from the adapter refresh does not carry
        // over to the next request.
        pagesize = 10;
        showDialog("加载推荐列表中...");
        RequestManager.getParseClass(builder.toString(), "home", new ResponseClassListener() {
            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                dismissDialog();
                // lastId is checked when the reply arrives; -1 means a fresh load, so the old list
                // is dropped first.
                if (lastId == -1) {
                    statusesList.clear();
                }
                List<Statuses> temp = new Gson().fromJson(dataBean.toString(), new TypeToken<List<Statuses>>() {
                }.getType());
                // An empty page leaves lastId unchanged; on a fresh load the adapter is still
                // updated so it shows the now-empty list.
                if (temp.isEmpty()) {
                    Utils.showToast(activity, R.string.list_empty);
                    if (lastId == -1 && homeCompanyAdapter != null) {
                        homeCompanyAdapter.setData(statusesList);
                    }
                } else {
                    statusesList.addAll(temp);
                    // The cursor moves to the id of the last post in the list, which the next
                    // bottom pull sends as last_id.
                    lastId = statusesList.get(statusesList.size() - 1).getId();
                    if (homeCompanyAdapter != null) {
                        homeCompanyAdapter.setData(statusesList);
                    }
                }

                // Ends the pull-to-refresh spinner on success, error and network failure alike, so
                // the list can be pulled again.
                if (pullToRefreshListView != null) {
                    pullToRefreshListView.onRefreshComplete();
                }
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                dismissDialog();
                if (pullToRefreshListView != null) {
                    pullToRefreshListView.onRefreshComplete();
                }
                Utils.showToast(activity, errorMsg);
            }

            @Override
            public void onFailure(VolleyError e) {
                super.onFailure(e);
                dismissDialog();
                if (pullToRefreshListView != null) {
                    pullToRefreshListView.onRefreshComplete();
                }
                Utils.showToast(activity, R.string.warning_server_error);
            }
        });
    }

    //点击事件
    View.OnClickListener clickListener = new View.OnClickListener() {//监听事件的注册
        @Override
        public void onClick(View v) {
            // Reads the current user at tap time rather than the cached field.
            User user = CEApp.getInstance().getCurrentUser();
            Bundle bundle = new Bundle();
            switch (v.getId()) {
                // Posting needs both a signed-in user and a company; the company id goes to
                // ReleaseDynamicActivity.
                case R.id.home_release_dynamic://发布动态    请先加入一个公司
                    if (user == null) {
                        Utils.showToast(activity, R.string.warning_login);
                        return;
                    }
                    Company company = user.getCompany();
                    if (company == null) {
                        Utils.showToast(activity, R.string.warning_join_company);
                        return;
                    }
                    bundle.putLong("company_id", company.getId());
                    startActivity(ReleaseDynamicActivity.class, bundle);
                    break;
                case R.id.home_my_dynamic://我的动态
                    if (user == null) {
                        Utils.showToast(activity, R.string.warning_login);
                        return;
                    }
                    // Opens the post list for the signed-in user's id with "我" as the displayed
                    // name.
                    bundle.putString("name", "我");
                    bundle.putLong("id", user.getId());
                    startActivity(MyCompanyDynamicActivity.class, bundle);
                    break;
                case R.id.home_search_supplier:
                    mFragmentChange.setId(SearchFragment.class.getName());
                    break;
                case R.id.home_my_trade://我的交易
                    if (user == null) {
                        Utils.showToast(activity, R.string.warning_login);
                        return;
                    }
                    startActivity(MyTransActivity.class);
                    break;
            }
        }
    };

    /**
     * 头广告Adapter
     */
    private class AdsAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Page count follows listAdvertBeans, which matches imageViews once initAds has built
            // one view per item.
            return listAdvertBeans == null ? 0 : listAdvertBeans.size();
        }

        //创建Item
        @Override
        public Object instantiateItem(View view, int position) {
            ((ViewPager) view).addView(imageViews.get(position));//添加Item
            // Returns the view itself as the page key, which isViewFromObject compares by
            // identity.
            return imageViews.get(position);
        }

        /**
         * Only detaches the page view; it stays in imageViews and is re-added when the page comes
         * back.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, and restoreState ignores what it receives.
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }

        @Override
        public void finishUpdate(View container) {

        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }
    }

    /**
     * 当ViewPager中页面的状态发生改变时调用
     */
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Page whose dot is currently focused, so the next selection can reset it.
         */
        private int oldPosition = 0;

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Syncing currentItem makes the auto-scroll continue from a page the user swiped to.
            currentItem = position;
            dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
            dots.get(position).setBackgroundResource(R.drawable.dot_focused);
            // The first selection only clears isFirst; each later one shows the selected news
            // subject in tv_title.
            if (!isFirst) {
                tv_title.setText(listAdvertBeans.get(position).getSubject());
            } else {
                isFirst = false;
            }
            oldPosition = position;
        }
    }

    //图片监听
    class BulkImgClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Matches the clicked view by identity; the same index in listAdvertBeans gives the
            // subject and url for the web view.
            int count = imageViews.size();
            for (int i = 0; i < count; i++) {
                if (v == imageViews.get(i)) {
                    News bean = listAdvertBeans.get(i);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", bean.getSubject());
                    bundle.putString("url", bean.getUrl());
                    startActivity(WebViewActivity.class, bundle, false);
                    break;
                }
            }
        }
    }

    /**
     * 轮播图切换
     */
    private class ScrollTask implements Runnable {
        @Override
        public void run() {
            // No carousel until the news has come.
            if (viewPager == null || imageViews.isEmpty()) {
                return;
            }
            synchronized (viewPager) {
                // Advances one page and wraps to the first; e.g. with four images, page 3 goes to
                // 0.
                currentItem = (currentItem + 1) % imageViews.size();
                // The pager is changed on the handler's thread, so the task only posts message 0.
                handler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Created with no Looper argument, so handleMessage runs on the thread that constructed the
     * fragment.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Moves the pager to the index ScrollTask computed; the resulting
                    // onPageSelected updates dots and title.
                    viewPager.setCurrentItem(currentItem);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 获取动态详情
     */
    private void getStatuses(long statuses_id) {
        // Fetches one post by id for a scanned post link.
        showDialog("获取动态中...");
        RequestManager.getParseClass("/statuses/d/" + statuses_id, "statuses", new ResponseClassListener() {
            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                dismissDialog();
                Statuses statuses = new Gson().fromJson(dataBean.toString(), Statuses.class);
                Bundle bundle = new Bundle();
                // Types 2 and 3 are routed as in the list tap handler, including the owner check;
                // any other type opens nothing once the dialog is dismissed.
                if (statuses.getType() == 2) {
                    bundle.putInt("type", 0);
                    bundle.putInt("source_type", 1);
                    bundle.putSerializable("statuses", statuses);
                    if (user == null || statuses.getUser_id() != user.getId()) {
                        startActivity(TransFailedDetailActivity.class, bundle);
                    } else {
                        startActivityForResult(CEConstant.STATUSES_DELETE, MyDynamicDetailActivity.class, bundle);
                    }
                } else if (statuses.getType() == 3) {
                    bundle.putInt("type", 1);
                    bundle.putInt("source_type", 1);
                    bundle.putSerializable("statuses", statuses);

                    if (user == null || statuses.getUser_id() != user.getId()) {
                        startActivity(TransFailedDetailActivity.class, bundle);
                    } else {
                        startActivityForResult(CEConstant.STATUSES_DELETE, MyDynamicDetailActivity.class, bundle);
                    }
                }
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                dismissDialog();
                Utils.showToast(activity, errorMsg);
            }

            @Override
            public void onFailure(VolleyError e) {
                super.onFailure(e);
                dismissDialog();
                Utils.showToast(activity, R.string.warning_server_error);
            }
        });
    }

}
