/*
 * Hosts a strip of selected photos whose item taps lead either to an album picker or to a
 * full-size viewer. The bar's click listener saves the tapped slot and the limit in fields, then
 * starts the matching activity. The picker's result comes back through onActivityResult, which
 * hands the returned paths to afterPhotoTook together with the saved slot. A click must therefore
 * happen before a result arrives, so that mCurrentPosition points at the right slot.
 */
package mivanex.com.phonephotos;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import mivanex.com.phonephotos.activities.SelectPhotoAlbumActivity;
import mivanex.com.phonephotos.activities.ShowPhotoActivity;
import mivanex.com.phonephotos.utils.AppLog;
import mivanex.com.phonephotos.utils.PhotoUtils;
import mivanex.com.phonephotos.views.ShowPhotoItemContainer;

public class JiePhotoMain extends Activity {

    private ShowPhotoItemContainer selectedShowBar;
    /**
     * Copied from the latest item click and sent to the picker as its selection limit.
     */
    private int mSelectMaxCount;
    /**
     * Slot of the most recent tap; returned photos are placed from here, so each result lands at
     * the last-tapped slot.
     */
    private int mCurrentPosition;

    private List<String> listTestDatas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jie_photo_main);
        selectedShowBar = (ShowPhotoItemContainer) findViewById(R
                .id.selectedShowBar);
        // Must follow findViewById, because initTestData dereferences selectedShowBar.
        initTestData();
    }

    /**
     * 屏幕方向变化时记录当前方向
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the orientation from the current resources rather than from newConfig; Android
        // only delivers this callback when the activity declares that it handles configuration
        // changes.
        if(getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE){
            AppLog.e("横屏");
        }else if(getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT){
            AppLog.e("竖屏");
        }
    }

    private void initTestData(){
        listTestDatas = new ArrayList<>();
        selectedShowBar.setShow(false);

        selectedShowBar.setOnItemClickListener(new ShowPhotoItemContainer.OnItemClickListener() {
            @Override
            public void onItemClick(int maxCount, View itemView, int position, boolean isAdd) {
                mSelectMaxCount = maxCount;
                mCurrentPosition = position;
                if(isAdd){
                    //跳转至选取图片
                    Intent mIntent = new Intent(JiePhotoMain.this,
                            SelectPhotoAlbumActivity.class);
                    mIntent.putExtra("maxCount",mSelectMaxCount);
                    startActivityForResult(mIntent, PhotoUtils.LOCAL_PICTURE);

                }else{
                    //  跳转到查看图片的详情
                    Intent mIntent = new Intent();
                    mIntent.setClass(JiePhotoMain.this, ShowPhotoActivity.class);
                    // The viewer gets the whole list plus the tapped index, so a tap at position 2
                    // opens the third photo.
                    mIntent.putStringArrayListExtra("photoUrls",selectedShowBar.getPhotos());
                    //  图片在数组中的位置
                    mIntent.putExtra("position", position);
                    startActivity(mIntent);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, and a null intent or null extras also return early,
        // leaving the bar unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PhotoUtils.LOCAL_PICTURE://相册返回
                    if (data == null) return;
                    Bundle extras = data.getExtras();
                    if (extras == null) return;
                    // The key is the lowercase "photourls", unlike the "photoUrls" key used to
                    // open the viewer, so the picker must return its list under this exact
                    // spelling.
                    ArrayList<String> mSelectedPhotos = extras.getStringArrayList(
                            "photourls");
                    if (mSelectedPhotos != null) {
                        afterPhotoTook(mSelectedPhotos);
                    }
                    break;
            }
        }
    }

    public void afterPhotoTook(String path){
        selectedShowBar.setPhotoItem(mCurrentPosition,path);
    }

    /**
     * Hands the whole list to the bar, starting at the slot saved from the last click.
     */
    public void afterPhotoTook(ArrayList<String> photoList){
        selectedShowBar.setPhotoItems(mCurrentPosition,photoList);
    }
}
