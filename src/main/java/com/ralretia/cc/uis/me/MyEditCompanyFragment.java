/*
 * Edits the current user's company profile in a form and saves it, uploading company photos first
 * when there are any. initData loads the user's company, and setCompanyInfo fills the form and
 * decides who may edit it; pickers started from onClick and initListener return their values
 * through onActivityResult. Saving runs getUploadToken, then uploadPhoto, then the handler chain,
 * which uploads one photo per message and finally calls createCompanyInfo or updateCompanyInfo.
 * The fields company, keyList, uploadToken, images, province and city are shared across these
 * steps, so the save request sees whatever the last picker result or upload left in them.
 */
package com.ralretia.cc.uis.me;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralretia.cc.R;
import com.ralretia.cc.bases.BaseFragment;
import com.ralretia.cc.bases.CEApp;
import com.ralretia.cc.beans.Company;
import com.ralretia.cc.beans.UploadToken;
import com.ralretia.cc.beans.User;
import com.ralretia.cc.net.RequestManager;
import com.ralretia.cc.net.http.RequestParams;
import com.ralretia.cc.net.http.listener.ResponseClassListener;
import com.ralretia.cc.utils.AppLog;
import com.ralretia.cc.utils.CEConstant;
import com.ralretia.cc.utils.Utils;
import com.ralretia.cc.views.widgets.DefineTextEditView;
import com.ralretia.cc.views.widgets.DefineTextView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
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

/**
 * Photos that are already remote URLs are kept as they are, and photos that are local paths are
 * uploaded under generated keys; both end up in one comma-joined images string on the company
 * request.
 */
public class MyEditCompanyFragment extends BaseFragment {

    @ViewInject(R.id.company_photos)
    private ShowPhotoItemContainer company_photos;
    @ViewInject(R.id.as_the_company_flag)
    private DefineTextEditView as_the_company_flag;
    @ViewInject(R.id.disctrict)
    private DefineTextView disctrict;
    @ViewInject(R.id.person_address)
    private DefineTextEditView person_address;
    @ViewInject(R.id.opr_mode)
    private DefineTextView opr_mode;
    @ViewInject(R.id.manufactures)
    private DefineTextView manufactures;
    @ViewInject(R.id.headcount)
    private DefineTextView headcount;
    @ViewInject(R.id.product_type)
    private DefineTextView product_type;
    @ViewInject(R.id.industry)
    private DefineTextView industry;
    @ViewInject(R.id.advantage)
    private DefineTextView advantage;
    @ViewInject(R.id.person_phone)
    private DefineTextEditView person_phone;
    @ViewInject(R.id.company_products)
    private DefineTextEditView company_products;
    @ViewInject(R.id.company_product_applications)
    private DefineTextEditView company_product_applications;
    @ViewInject(R.id.company_raw_material_demand)
    private DefineTextEditView company_raw_material_demand;
    @ViewInject(R.id.company_description)
    private DefineTextEditView company_description;
    @ViewInject(R.id.myEditSaveBtn)
    private TextView myEditSaveBtn;
    @ViewInject(R.id.company_remark)
    private DefineTextEditView company_remark;
    /**
     * The company being edited: null means the next save creates a company, and non-null means it
     * updates or joins this one. The join-company picker, initData and a successful create all
     * reassign it.
     */
    private Company company;
    /**
     * Token and URL prefix from /files/token. getUploadString reads getUrl_prefix from it to turn
     * uploaded keys into full image URLs, so it must be set before any non-http key is joined.
     */
    private UploadToken uploadToken;

    /**
     * Id of the signed-in user, compared with the company's creator id to decide edit rights and
     * sent as user_id when joining.
     */
    private long user_id;
    /**
     * Passed to the photo viewer as its isDelete extra and required by the album result case. No
     * code in this class reassigns it, so it is always true here.
     */
    private boolean isDelete = true;
    /**
     * Comma-joined image URLs sent as the images parameter. getUploadString leaves it unchanged
     * when keyList is empty, which is why the no-photo save path resets it to "" first.
     */
    private String images = "";
    /**
     * Sent as set_to_creator on every create request; this class never changes it.
     */
    private boolean set_to_creator = true;
    /**
     * True when the user had no company at load time. updateCompanyInfo uses it to join a company
     * the user picked but did not create, instead of only refusing the edit.
     */
    private boolean isNew = true;
    /**
     * Province and city sent on save. They come from the district picker or the loaded company,
     * and are emptied for the nationwide choice or after switching to a new company.
     */
    private String province = "";
    private String city = "";

    /**
     * Caps the photo container at 50 items and reads the current user's company. The company's
     * fields are loaded into the form only when the user already has one.
     */
    @Override
    protected void initData() {
        super.initData();
        company_photos.setMaxPhoto(50);
        company_photos.setShow(false);
        User user = CEApp.getInstance().getCurrentUser();
        company = user.getCompany();
        user_id = user.getId();
        if (company != null) {
            isNew = false;
            setCompanyInfo();
        } else {
            isNew = true;
        }

    }

    /**
     * Photo paths or URLs to save. The save button sets it from the container, and the viewer
     * result refills it in place.
     */
    private List<String> photoList = new ArrayList<>();
    /**
     * One entry per photoList item in the same order: http entries are copied unchanged, and local
     * paths are replaced by a file name from Utils.getPhotoName. uploadIndex indexes both lists in
     * parallel.
     */
    private List<String> keyList = new ArrayList<>();
    /**
     * Keys confirmed as saved, whether uploaded now or already remote. The chain finishes only
     * when its size equals keyList's size.
     */
    private List<String> successkeyList = new ArrayList<>();
    /**
     * Keys whose upload failed. The chain stops at the first failure, so it holds at most one key
     * per save attempt.
     */
    private List<String> failkeyList = new ArrayList<>();
    UploadManager uploadManager = null;
    /**
     * Position in keyList of the next photo to handle. uploadPhoto resets it to 0, and it advances
     * only after a photo succeeds.
     */
    private int uploadIndex = 0;


    /**
     * Uploads photos one at a time: each message handles keyList[uploadIndex], and the next
     * message is posted only after that item succeeds, so uploads never overlap. The message's
     * what value is not read.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AppLog.e("uploadIndex: " + uploadIndex);
            UploadOptions options = new UploadOptions(null, null, false, new UpProgressHandler() {
                @Override
                public void progress(String key, double percent) {
                    AppLog.e("key: " + key + " percent" + percent);
                }
            }, null);
            // Guards against messages arriving after the last index. With 3 keys, indexes 0 to 2
            // pass and index 3 does nothing.
            if (uploadIndex + 1 <= keyList.size()) {
                String key = keyList.get(uploadIndex);
                // An http entry is a photo the company already has online, so it counts as a
                // success without any upload.
                if (key.startsWith("http")) {
                    successkeyList.add(key);
                    uploadIndex++;
                    // Checks whether that skipped URL was the last item. For example, with keys
                    // [k0, httpX] at index 1, the index becomes 2, which is greater than size 2
                    // minus 1, so the chain ends here and the company request is sent.
                    if (uploadIndex + 1 > keyList.size()) {
                        if (successkeyList.size() == keyList.size()) {
                            dismissDialog();
                            //所有的图片的上传全部成功
                            if (company == null) {
                                //company 为空时进行创建公司
                                createCompanyInfo();
                            } else {
                                //更新公司信息
                                updateCompanyInfo();
                            }
                        }
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                } else {
                    // Uploads the local file at photoList[uploadIndex] under keyList[uploadIndex]
                    // with the fetched token. The progress handler in options only logs.
                    uploadManager.put(photoList.get(uploadIndex),
                            keyList.get(uploadIndex),
                            uploadToken.getToken(),
                            new UpCompletionHandler() {
                                @Override
                                public void complete(String key, ResponseInfo info, JSONObject response) {
                                    // On success, either finishes when every key has succeeded or
                                    // moves to the next index. The company request therefore goes
                                    // out once, after the last upload.
                                    if (info.isOK()) {
                                        successkeyList.add(key);
                                        if (successkeyList.size() == keyList.size()) {
                                            dismissDialog();
                                            //所有的图片的上传全部成功
                                            if (company == null) {
                                                //company 为空时进行创建公司
                                                createCompanyInfo();
                                            } else {
                                                //更新公司信息
                                                updateCompanyInfo();
                                            }
                                        } else {
                                            // The index moves only after a success, so a failed
                                            // photo is never skipped silently.
                                            uploadIndex++;
                                            handler.sendEmptyMessage(1);
                                        }
                                        AppLog.e(key + " result: " + response.toString());
                                    } else {
                                        // A failure ends the chain: the dialog is closed, a retry
                                        // toast is shown, and no company request is sent. Pressing
                                        // save again restarts from index 0 through getUploadToken.
                                        failkeyList.add(key);
                                        dismissDialog();
                                        Utils.showToast(activity, "上传图片失败，请重试");
                                        AppLog.e("上传图片失败  " + key);
                                    }
                                }
                            }, options);
                }
            }
        }
    };

    /**
     * Wires the two interactions that are not plain clicks: the company-name field's right action
     * and taps on photo items.
     */
    @Override
    protected void initListener() {
        super.initListener();
        // Opens the company picker with the typed name. Its result, JOIN_COMIPANY_REQUEST, either
        // adopts an existing company or switches the form to creating a new one.
        as_the_company_flag.setRightClick(new DefineTextEditView.RightClick() {
            @Override
            public void click(View v) {
                //查看公司信息
                Bundle bundle = new Bundle();
                bundle.putString("company_name", as_the_company_flag.getContent());
                startActivityForResult(CEConstant.JOIN_COMIPANY_REQUEST, JoinCompanyActivity.class, bundle);
            }
        });

        // Stores the tapped position and size limit for use by the later result handlers.
        // afterPhotoTook inserts new photos at mCurrentPosition.
        company_photos.setOnItemClickListener(new ShowPhotoItemContainer.OnItemClickListener() {
            @Override
            public void onItemClick(int maxLen, View view, int currentPosition, boolean isAdd) {
                mSelectMaxCount = maxLen;
                mCurrentPosition = currentPosition;
                // The add tile opens the album with request code 4, capped at maxLen. An existing
                // photo opens the viewer with code 2, which can return an edited list.
                if (isAdd) {
                    Intent albumIntent = new Intent(activity, SelectPhotoAlbumActivity.class);
                    albumIntent.putExtra("maxCount", mSelectMaxCount);
                    startActivityForResult(albumIntent, 4);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(activity, ShowPhotoActivity.class);
                    intent.putStringArrayListExtra("photoUrls", company_photos.getPhotos());
                    intent.putExtra("position", currentPosition);
                    intent.putExtra("isDelete", isDelete);
                    startActivityForResult(intent, 2);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my_edit_company, container, false);
        ViewUtils.inject(this, view);
        return view;
    }


    /**
     * Handles the save button and every field chosen from a list. Each picker opens
     * DictionaryActivity with a title, a data url and its own request code, which onActivityResult
     * uses to route the returned content.
     */
    @OnClick({R.id.disctrict, R.id.opr_mode, R.id.headcount, R.id.myEditSaveBtn,
            R.id.manufactures, R.id.product_type, R.id.advantage, R.id.industry})
    public void onClick(View v) {
        int id = v.getId();
        Bundle bundle = new Bundle();
        switch (id) {
            case R.id.myEditSaveBtn:
                // Takes the container's current photos at save time, so photos added or removed
                // before saving decide whether an upload happens.
                photoList = company_photos.getPhotos();
                // With photos present, saving waits for the token and every upload. Without
                // photos, the company request is sent at once.
                if (!photoList.isEmpty()) {
                    getUploadToken();
                } else {
                    // No photos left: the keys and images of an earlier upload are not sent again.
                    keyList.clear();
                    images = "";
                    if (company == null) {
                        //company 为空时进行创建公司
                        createCompanyInfo();
                    } else {
                        //更新公司信息
                        updateCompanyInfo();
                    }
                }
                break;
            // Most pickers pass maxLen -1. Only headcount and district omit maxLen, and advantage
            // caps it at 3.
            case R.id.opr_mode:
                bundle.putString("title", "经营模式");
                bundle.putString("url", "/dict/opr-mode");
                bundle.putInt("source_type", 1);
                bundle.putInt("maxLen", -1);
                startActivityForResult(CEConstant.OPR_MODE, DictionaryActivity.class, bundle);
                break;
            case R.id.manufactures:
                bundle.putString("title", "加工方式");
                bundle.putString("url", "/dict/manufacture");
                bundle.putInt("source_type", 1);
                bundle.putInt("maxLen", -1);
                startActivityForResult(CEConstant.MANUFACUTRES, DictionaryActivity.class, bundle);
                break;
            // Headcount sends no maxLen, unlike the other dictionary pickers.
            case R.id.headcount:
                bundle.putString("title", "员工数量");
                bundle.putString("url", "/dict/headcount");
                bundle.putInt("source_type", 1);
                startActivityForResult(CEConstant.HEADCOUNT, DictionaryActivity.class, bundle);
                break;
            case R.id.product_type:
                bundle.putString("title", "主营业产品品类");
                bundle.putString("url", "/dict/product_types");
                bundle.putInt("source_type", 1);
                bundle.putInt("maxLen", -1);
                startActivityForResult(CEConstant.PRODUCT_TYPE, DictionaryActivity.class, bundle);
                break;
            case R.id.industry:
                bundle.putString("title", "主营业产品行业");
                bundle.putString("url", "/dict/industry");
                bundle.putInt("source_type", 1);
                bundle.putInt("maxLen", -1);
                startActivityForResult(CEConstant.PRODUCT_INDUSTRY, DictionaryActivity.class, bundle);
                break;
            // Advantages are limited to 3 choices through maxLen.
            case R.id.advantage:
                bundle.putString("title", "企业优势");
                bundle.putString("url", "/dict/advantage");
                bundle.putInt("maxLen", 3);
                bundle.putInt("source_type", 1);
                startActivityForResult(CEConstant.PRODUCT_ADVANTAGE, DictionaryActivity.class, bundle);
                break;
            // District passes the plain string "district" as its url and no source_type. The
            // result must be "province city" separated by a space.
            case R.id.disctrict:
                bundle.putString("title", "所在地区");
                bundle.putString("url", "district");
                startActivityForResult(CEConstant.PRODUCT_DISCTRICT, DictionaryActivity.class, bundle);
                break;

            default:
                break;
        }
    }

    /**
     * Routes each picker's result into the form by request code. Codes 4 (album) and 2 (photo
     * viewer) handle photos, and the rest write the returned content into their field.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results leave every field unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CEConstant.OPR_MODE:
                    opr_mode.setContent(data.getStringExtra("content"));
                    break;
                case CEConstant.MANUFACUTRES:
                    manufactures.setContent(data.getStringExtra("content"));
                    break;
                case CEConstant.HEADCOUNT:
                    headcount.setContent(data.getStringExtra("content"));
                    break;
                case CEConstant.PRODUCT_TYPE:
                    product_type.setContent(data.getStringExtra("content"));
                    break;
                case CEConstant.PRODUCT_INDUSTRY:
                    industry.setContent(data.getStringExtra("content"));
                    break;
                case CEConstant.PRODUCT_ADVANTAGE:
                    advantage.setContent(data.getStringExtra("content"));
                    break;
                // The company picker returns isCreate=true for a new company. Clearing company
                // makes the next save call createCompanyInfo, and the fields a company loaded
                // into the form are emptied and editable again. Otherwise the picked company is
                // adopted and its fields are loaded into the form.
                case CEConstant.JOIN_COMIPANY_REQUEST:
                    // Missing isCreate defaults to false, which is read as adopting the returned
                    // company.
                    boolean isCreate = data.getBooleanExtra("isCreate", false);
                    if (!isCreate) {
                        //查看公司信息
                        company = (Company) data.getExtras().getSerializable("company");
                        setCompanyInfo();
                    } else {
                        // Clearing is needed only when a company had filled and possibly locked
                        // the form. When company is already null, the form is left as typed.
                        if (company != null) {
                            for (DefineTextView field : new DefineTextView[]{disctrict, opr_mode, manufactures,
                                    headcount, product_type, industry, advantage}) {
                                field.clear();
                                field.setEnabled(true);
                            }
                            for (DefineTextEditView field : new DefineTextEditView[]{person_address, person_phone,
                                    company_products, company_product_applications, company_raw_material_demand,
                                    company_description, company_remark}) {
                                field.clear();
                                field.setEnabled(true);
                            }
                            province = "";
                            city = "";
                            company_photos.setShow(false);
                        }
                        company = null;
                    }
                    break;
                // Parses the district picker's "province city" content into the province and city
                // that are sent on save.
                case CEConstant.PRODUCT_DISCTRICT:
                    String content = data.getStringExtra("content");
                    // Takes only the first two space-separated parts, so content without a space
                    // has no second part to read.
                    String[] discts = content.split(" ");
                    province = discts[0];
                    city = discts[1];
                    // The "全国" choice sends empty province and city. For example, content "全国 全国"
                    // shows 全国 and stores "" for both.
                    if ("全国".equals(province)) {
                        province = "";
                        city = "";
                        disctrict.setContent("全国");
                    } else if (province.equals(city)) {
                        city = "";
                        disctrict.setContent(province);
                    } else {
                        disctrict.setContent(province + " " + city);
                    }
                    break;
                // Album result: the chosen photos are compressed in the background, then inserted
                // at the tapped position. An empty or missing list does nothing.
                case 4:
                    if (data != null) {
                        Bundle b = data.getExtras();
                        // isDelete is true throughout this class, so in practice this checks only
                        // that extras exist.
                        if (isDelete && b != null) {
                            ArrayList<String> photoArry = b.getStringArrayList("photourls");
                            if (photoArry != null && !photoArry.isEmpty()) {
                                CompressHandler compressHandler = new CompressHandler();
                                compressHandler.execute(photoArry);
                            }
                        }
                    }
                    break;
                // Viewer result: the returned list replaces both photoList and the container,
                // reflecting deletions made in the viewer.
                case 2:
                    if (data != null) {
                        Bundle b = data.getExtras();
                        if (b != null) {
                            ArrayList<String> photoArry = b.getStringArrayList("photourls");
                            if (photoArry != null) {
                                // Updates photoList in place, so the field keeps its current list
                                // object.
                                photoList.clear();
                                photoList.addAll(photoArry);
                                company_photos.resetPhotoItems(photoArry);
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
     * Loads company into the form and locks every field unless the current user created it. It is
     * called at load time and after picking an existing company; company must be non-null.
     */
    private void setCompanyInfo() {
        // 只有创建者可以编辑
        boolean isEdit;
        // Edit rights depend only on creator id. A user who merely belongs to the company gets a
        // read-only form, and saving leads to the non-creator branch of updateCompanyInfo.
        if (company.getCreator_id() == user_id) {
            isEdit = true;
        } else {
            isEdit = false;
        }
        AppLog.e("isEdit: " + isEdit);
        disctrict.setEnabled(isEdit);
        person_address.setEnabled(isEdit);
        opr_mode.setEnabled(isEdit);
        manufactures.setEnabled(isEdit);
        headcount.setEnabled(isEdit);
        product_type.setEnabled(isEdit);
        industry.setEnabled(isEdit);
        advantage.setEnabled(isEdit);
        person_phone.setEnabled(isEdit);
        company_products.setEnabled(isEdit);
        company_product_applications.setEnabled(isEdit);
        company_raw_material_demand.setEnabled(isEdit);
        company_description.setEnabled(isEdit);
        company_remark.setEnabled(isEdit);

        // Passes the opposite of the edit flag to setShow. initData and the new-company reset both
        // pass false, the value a creator gets here.
        company_photos.setShow(!isEdit);

        as_the_company_flag.setContext(company.getName());
        // Shows province and city joined by a space, without the nationwide or same-name handling
        // the district picker applies.
        disctrict.setContent(company.getProvince() + " " + company.getCity());
        province = company.getProvince();
        city = company.getCity();
        person_address.setContext(company.getAddress());
        opr_mode.setContent(company.getOprs());
        manufactures.setContent(company.getManufactures());
        headcount.setContent(company.getHeadcount());
        product_type.setContent(company.getProduct_types());
        industry.setContent(company.getIndustrys());
        advantage.setContent(company.getAdvantages());
        person_phone.setContext(company.getPhone());
        company_products.setContext(company.getProducts());
        company_product_applications.setContext(company.getProduct_field());
        company_raw_material_demand.setContext(company.getMaterial_req());
        company_description.setContext(company.getDescription());
        company_remark.setContext(company.getRemark());
        company_photos.setPathStrings(company.getImages());
    }


    /**
     * The limit and position from the last tapped photo item. The album request uses the limit,
     * and both afterPhotoTook methods use the position.
     */
    private int mSelectMaxCount;
    private int mCurrentPosition;

    /**
     * Compresses the picked photos off the main thread behind a non-cancelable dialog.
     * onPostExecute then closes the dialog and inserts the returned paths at mCurrentPosition.
     */
    class CompressHandler extends AsyncTask<List<String>, Void, ArrayList<String>> {

        @Override
        protected ArrayList<String> doInBackground(List<String>... params) {
            return Utils.compressPhoto(params[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog("图片处理中...", false);
        }

        @Override
        protected void onPostExecute(ArrayList<String> pathList) {
            super.onPostExecute(pathList);
            dismissDialog(true);
            afterPhotoTook(pathList);
        }
    }

    /**
     * Puts one image path at the last tapped position. The list overload is the one
     * CompressHandler calls.
     */
    public void afterPhotoTook(String imagePath) {
        company_photos.setPhotoItem(mCurrentPosition, imagePath);
    }

    public void afterPhotoTook(ArrayList<String> arrayList) {
        company_photos.setPhotoItems(mCurrentPosition, arrayList);
    }


    /**
     * Posts a new company to /company/ from the form, with set_to_creator and the joined image
     * URLs. It runs after all uploads succeed, or at once when there are no photos.
     */
    private void createCompanyInfo() {
        RequestParams params = new RequestParams();
        params.put("name", as_the_company_flag.getContent());
        params.put("description", company_description.getContent());
        params.put("phone", person_phone.getContent());
        params.put("province", province);
        params.put("city", city);
        params.put("address", person_address.getContent());
        params.put("oprs", opr_mode.getContent());
        params.put("industrys", industry.getContent());
        params.put("advantages", advantage.getContent());
        params.put("product_types", product_type.getContent());
        params.put("manufactures", manufactures.getContent());
        params.put("headcount", headcount.getContent());
        params.put("material_req", company_raw_material_demand.getContent());
        params.put("remark", company_remark.getContent());
        params.put("product_field", company_product_applications.getContent());
        params.put("products", company_products.getContent());
        // set_to_creator is always sent as true.
        params.put("set_to_creator", set_to_creator);
        // Builds images from keyList just before sending. After a no-photo save, keyList is empty
        // and images stays "".
        getUploadString();
        params.put("images", images);
        showDialog("创建公司信息中...");
        // Every outcome closes the dialog. Only success stores the returned company; errors show
        // the server message, and failures show a generic warning.
        RequestManager.postParseClass("/company/", "company", params, new ResponseClassListener() {
            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                dismissDialog();
                Utils.showToast(activity, "创建公司信息成功");
                // The next save updates the company just created.
                company = new Gson().fromJson(dataBean.toString(), Company.class);
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                dismissDialog();
                Utils.showToast(activity, errorMsg);
            }

            @Override
            public void onFailure(VolleyError error) {
                super.onFailure(error);
                dismissDialog();
                Utils.showToast(activity, R.string.warning_server_error);
            }
        });
    }

    /**
     * Adds the current user to a company's members by posting user_id. For id 7 the URL is
     * /company/7/users. No company field changes on success.
     */
    private void joinCompany(long id) {
        // Builds the path from the numeric id, giving /company/{id}/users.
        StringBuffer url = new StringBuffer("/company/");
        url.append(id).append("/users");
        RequestParams params = new RequestParams();
        params.put("user_id", user_id);
        showDialog("加入公司中...");
        RequestManager.postParseClass(url.toString(), "users", params, new ResponseClassListener() {
            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                dismissDialog();
                Utils.showToast(activity, "加入公司成功");
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                dismissDialog();
                Utils.showToast(activity, errorMsg);
            }

            @Override
            public void onFailure(VolleyError error) {
                super.onFailure(error);
                dismissDialog();
                Utils.showToast(activity, R.string.warning_server_error);
            }
        });
    }

    /**
     * Sends the form as a PUT to /company/{id} when the user created the company. Otherwise it
     * warns, and joins the company only if the user had no company at load.
     */
    private void updateCompanyInfo() {
        // 非创建者不能修改，新加入时改为加入该公司
        if (company.getCreator_id() != user_id) {
            Utils.showToast(activity, "只有创建人才有权限修改公司信息！");
            // Only a user who started with no company joins here. A user who already had a company
            // and picked another gets the warning alone.
            if (isNew) {
                joinCompany(company.getId());
            }

        } else {
            // Sends the same fields as createCompanyInfo except set_to_creator.
            RequestParams params = new RequestParams();
            params.put("name", as_the_company_flag.getContent());
            params.put("description", company_description.getContent());
            params.put("phone", person_phone.getContent());
            params.put("province", province);
            params.put("city", city);
            params.put("address", person_address.getContent());
            params.put("oprs", opr_mode.getContent());
            params.put("industrys", industry.getContent());
            params.put("advantages", advantage.getContent());
            params.put("product_types", product_type.getContent());
            params.put("manufactures", manufactures.getContent());
            params.put("headcount", headcount.getContent());
            params.put("material_req", company_raw_material_demand.getContent());
            params.put("remark", company_remark.getContent());
            params.put("product_field", company_product_applications.getContent());
            params.put("products", company_products.getContent());
            // Rebuilds images from the latest keyList, so the update replaces the company's image
            // list with exactly the photos saved now.
            getUploadString();
            params.put("images", images);
            showDialog("更新公司信息中...");
            RequestManager.putParseClass("/company/" + company.getId(), "company", params, new ResponseClassListener() {
                @Override
                public void onResult(JsonElement dataBean) {
                    super.onResult(dataBean);
                    dismissDialog();
                    Utils.showToast(activity, "更新公司信息成功");
                }

                @Override
                public void onError(String errorMsg) {
                    super.onError(errorMsg);
                    dismissDialog();
                    Utils.showToast(activity, errorMsg);
                }

                @Override
                public void onFailure(VolleyError error) {
                    super.onFailure(error);
                    dismissDialog();
                    Utils.showToast(activity, R.string.warning_server_error);
                }
            });
        }
    }

    /**
     * Joins keyList into a comma-separated list of full image URLs. Uploaded keys get the token's
     * prefix, and http entries are kept. For example, prefix P and keys [httpA, k1] give
     * "httpA,P/k1".
     */
    private void getUploadString() {
        StringBuilder builder = new StringBuilder();
        for (String key : keyList) {
            // Only keys uploaded in this save need the prefix, and only they require uploadToken
            // to be set.
            if (!key.startsWith("http")) {
                builder.append(uploadToken.getUrl_prefix()).append("/").append(key).append(",");
            } else {
                builder.append(key).append(",");
            }
        }
        // Drops the trailing comma. An empty keyList leaves images with its previous value instead
        // of producing an empty substring.
        if (!keyList.isEmpty()) {
            images = builder.substring(0, builder.length() - 1);
        }

    }

    /**
     * First step of a save with photos: shows the upload dialog and fetches a token. The upload
     * chain starts only once the token has arrived.
     */
    private void getUploadToken() {
        showDialog("上传图片中...");
        RequestManager.getParseClass("/files/token", "token", new ResponseClassListener() {
            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                Gson gson = new Gson();
                // The token is stored before uploading starts, because the handler and
                // getUploadString both read it later.
                uploadToken = gson.fromJson(dataBean.toString(), UploadToken.class);
                uploadPhoto();
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                dismissDialog();
                Utils.showToast(activity, errorMsg);
            }
        });
    }

    /**
     * Resets all upload state so a retry starts clean. It then maps each photo to a key and posts
     * the first message, which starts the handler chain at index 0.
     */
    private void uploadPhoto() {
        uploadManager = com.ralretia.cc.net.tools.CommonTools.newUploadManager();
        successkeyList.clear();
        failkeyList.clear();
        keyList.clear();
        uploadIndex = 0;
        // Keeps keyList aligned with photoList index for index, which the handler relies on when
        // it reads photoList.get(uploadIndex).
        for (String path : photoList) {
            if (path.startsWith("http")) {
                keyList.add(path);
            } else {
                String key = Utils.getPhotoName(path);
                keyList.add(key);
            }
        }
        // Starts the chain. If photoList were empty, no message would pass the size guard and
        // nothing would be sent; onClick only reaches this path with photos present.
        handler.sendEmptyMessage(1);
    }

}
