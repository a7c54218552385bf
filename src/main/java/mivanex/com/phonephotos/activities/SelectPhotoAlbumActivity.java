/*
 * Builds the album list by querying external MediaStore images newest first and grouping them by
 * bucket display name into SelectPhotoAibum objects. Tapping an album starts SelectPhotoActivity
 * for a result, passing the album and the "maxCount" extra this screen received. When that screen
 * returns RESULT_OK with data, the same intent, carrying "photourls", is passed back to this
 * activity's caller and this activity finishes, so both screens act as one picking step.
 */
package mivanex.com.phonephotos.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mivanex.com.phonephotos.R;
import mivanex.com.phonephotos.adapters.SelectPhotoAibumAdapter;
import mivanex.com.phonephotos.beans.SelectPhotoAibum;
import mivanex.com.phonephotos.beans.SelectPhotoItem;

/**
 * 显示哪些相册
 */
public class SelectPhotoAlbumActivity extends Activity{

    /**
     * Request code that onActivityResult matches to recognise the SelectPhotoActivity result.
     */
    public static final int REQUEST_SELECT_MOROE_PIC = 0x01;

    /**
     * Order matters: getPhotoAlbum reads columns by index, 1 for the path, 3 for the id, 4 for the
     * bucket id and 5 for the bucket name.
     */
    private static final String[] STORE_IMAGES = {
            MediaStore.Images.Media.DISPLAY_NAME,    // 显示的名称
            MediaStore.Images.Media.DATA,            // 图片的真是路径
            MediaStore.Images.Media.LONGITUDE,// 经度
            MediaStore.Images.Media._ID,             // 图片id
            MediaStore.Images.ImageColumns.BUCKET_ID,// 用于判断是否属于同一个相册
            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,// 相册名称
            MediaStore.Images.Media.DATE_TAKEN,// 创建时间
    };
    private ListView aibumGV;
    private List<SelectPhotoAibum> aibumList;
    private int mMaxCount;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_photo_album);
        // 0 when absent, which SelectPhotoActivity treats as no selection limit.
        mMaxCount = getIntent().getIntExtra("maxCount", 0);
        aibumGV=(ListView)findViewById(R.id.album_gridview);
        aibumList=getPhotoAlbum();
        aibumGV.setAdapter(new SelectPhotoAibumAdapter(aibumList,SelectPhotoAlbumActivity.this));
        aibumGV.setOnItemClickListener(aibumClickListener);
    }
    /**
     * 单击相册，进入相册的图片列表中
     */
    AdapterView.OnItemClickListener aibumClickListener=new AdapterView.OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            Intent intent=new Intent(SelectPhotoAlbumActivity.this,SelectPhotoActivity.class);
            // The album travels as an intent extra, so SelectPhotoAibum has to be Serializable or
            // Parcelable for this putExtra call.
            intent.putExtra("aibum",aibumList.get(position));
            intent.putExtra("maxCount",mMaxCount);
            startActivityForResult(intent,SelectPhotoAlbumActivity.REQUEST_SELECT_MOROE_PIC);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed selection is forwarded; leaving the child with Back gives
        // RESULT_CANCELED and keeps the album list open.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SelectPhotoAlbumActivity.REQUEST_SELECT_MOROE_PIC:
                    if (data != null) {
                        setResult(RESULT_OK,data);
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 图片列表
     */
    private List<SelectPhotoAibum> getPhotoAlbum() {
        // Albums are keyed by bucket display name, so two folders with the same name merge into
        // one album.
        List<SelectPhotoAibum> aibumList = new ArrayList<SelectPhotoAibum>();
        Map<String, SelectPhotoAibum> countMap = new HashMap<String, SelectPhotoAibum>();
        // A null selection takes all external images; sorting by DATE_TAKEN descending makes each
        // album's first row its newest photo, which becomes its cover through firstId and
        // firstPath.
        Cursor cursor = MediaStore.Images.Media.query(getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                STORE_IMAGES, null, MediaStore.Images.Media.DATE_TAKEN + " desc");
        while (cursor != null && cursor.moveToNext()) {
            String path = cursor.getString(1);  // 图片路径
            int id = cursor.getInt(3);  // 图片ID
            String albumId = cursor.getString(4); // 相册Id
            String albumName = cursor.getString(5);  // 相册名称
            // Rows without a file path are skipped before they can create an album or add to its
            // count.
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            if (!countMap.containsKey(albumName)) {  // 添加相册
                SelectPhotoAibum pa = new SelectPhotoAibum();
                pa.setName(albumName);
                pa.setFirstId(id);
                pa.setFirstPath(path);
                pa.setCount(1);
                pa.getBitList().add(new SelectPhotoItem(id, path));
                countMap.put(albumName, pa);
            } else {  // 更新图片列表
                SelectPhotoAibum pa = countMap.get(albumName);
                pa.setCount(pa.getCount() + 1);
                pa.getBitList().add(new SelectPhotoItem(id, path));
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        // 把相机相册放在第一位
        Iterator<String> iterator = countMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // The null check keeps contains() from throwing for a null bucket name, which HashMap
            // accepts as a key.
            if (key != null && key.contains("Camera")) {
                aibumList.add(0, countMap.get(key));
            } else {
                aibumList.add(countMap.get(key));
            }
        }
        return aibumList;
    }

}
