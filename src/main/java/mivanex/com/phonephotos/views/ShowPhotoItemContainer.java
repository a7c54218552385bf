/*
 * Shows a list of photo paths as a grid of ShowPhotoItem cells and keeps that list in pathList,
 * which the inner adapter reads one entry per cell. Each entry is a real path, an empty string for
 * a cleared slot, or the addDefaultImg sentinel that draws an add button. With isShow true, a tap
 * opens ShowPhotoActivity on the real photos; with it false (edit mode), a tap goes to the
 * OnItemClickListener. Each public method here that edits pathList then calls
 * notifyDataSetChanged, so the grid is redrawn from the list.
 */
package mivanex.com.phonephotos.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mivanex.com.phonephotos.R;
import mivanex.com.phonephotos.utils.AppLog;
import mivanex.com.phonephotos.activities.ShowPhotoActivity;

public class ShowPhotoItemContainer extends RelativeLayout {
    private String titleFormat = "第%d页";
    public ShowGridViewScoll gridViewScoll;
    private PhotoItemContainerAdapter mGridAdapter;
    private OnItemClickListener mOnItemClickListener;
    private boolean isShow = true;
    private int defaultNum = 4;
    private int defaultType = 0;
    /**
     * Upper bound on photos; an add slot is appended only while the list is shorter than this.
     */
    private int maxCount = 9;
    /**
     * Read only in initLayout, so a change after construction does not reach the grid.
     */
    private int colums = 4;
    public String typeName = "ralretia";
    /**
     * Sentinel path for the add slot, compared by equals here and in ShowPhotoItem; it is static,
     * so every container shares it.
     */
    public static String addDefaultImg = "R.drawable.icon_addpic_unfocused";
    /**
     * One entry per grid cell, so a cell's position is its index in this list.
     */
    public List<String> pathList = new ArrayList<>();

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        /**
         * 点击事件
         *
         * @param remainPhotoCount 剩余可以添加的图片个数
         */
        void onItemClick(int remainPhotoCount, View view, int position, boolean add);
    }

    public ShowPhotoItemContainer(Context context) {
        super(context);
        this.defaultType = 0;
        initLayout(context);
        initData();
    }

    public ShowPhotoItemContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.defaultType = 0;
        initLayout(context);
        initData();
    }

    public ShowPhotoItemContainer(Context context, AttributeSet attrs, int defaultNum, int defaultType) {
        super(context, attrs);
        this.defaultNum = defaultNum;
        initLayout(context);
        initData();
    }

    public ShowPhotoItemContainer(Context context, int defaultNum, int defaultType) {
        this(context, null, defaultNum, defaultType);
    }

    private void initLayout(Context context) {
        // Inflated with no parent, so the layout params are given explicitly when it is added.
        View view = LayoutInflater.from(context).inflate(R.layout.show_photo_item_container, null);
        gridViewScoll = (ShowGridViewScoll) view.findViewById(R.id.photoContainerImgs);
        // A transparent selector hides the default press highlight on cells.
        gridViewScoll.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridViewScoll.setNumColumns(colums);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(view, params);
        gridViewScoll.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // In edit mode, an empty or sentinel slot reports add=true. The remaining count
                // is maxCount less the photos held, e.g. maxCount 9 and 3 photos give 6.
                if (!isShow) {
                    if (TextUtils.isEmpty(pathList.get(i)) || addDefaultImg.equals(pathList.get(i))) {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(maxCount - getPhotos().size(), view, i, true);
                        }
                    } else {
                        if (mOnItemClickListener != null) {
                            // Here the remaining count comes from the tapped position, e.g.
                            // maxCount 9 and position 2 give 7.
                            mOnItemClickListener.onItemClick(maxCount - i, view, i, false);
                        }
                    }
                } else {
                    // The viewer gets only the real photos from getPhotos(), so position is the
                    // grid index less the empty slots before it.
                    Intent intent = new Intent();
                    intent.setClass(context, ShowPhotoActivity.class);
                    intent.putStringArrayListExtra("photoUrls", getPhotos());
                    // E.g. pathList ["", a, "", b] with i = 3 has two blanks before it, giving 1,
                    // which is b's index in [a, b].
                    intent.putExtra("position", i - Collections.frequency(pathList.subList(0, i), ""));
                    intent.putExtra("isDelete", false);
                    context.startActivity(intent);
                }
            }
        });
    }

    public void setData(List<String> list) {
        int len = list.size();
        // Pads the list with sentinels up to len entries, e.g. 6 items on an empty list adds 6,
        // so that set has a slot for each item. The grid is then refreshed.
        int size = pathList.size();
        if (len > size) {
            for (int i = 0; i < len - size; i++) {
                pathList.add(addDefaultImg);
            }
        }
        // Entries past len keep their old values; e.g. 5 entries and a list of 3 leave indices 3
        // and 4 as they were. A null list throws at size().
        for (int i = 0; i < len; i++) {
            pathList.set(i, list.get(i));
        }
        mGridAdapter.notifyDataSetChanged();
    }

    private void initData() {
        if (!isShow) {
            pathList.add(addDefaultImg);
        }
        mGridAdapter = new PhotoItemContainerAdapter();
        gridViewScoll.setAdapter(mGridAdapter);
    }

    /**
     * Turning edit mode on drops all photos and leaves only the add slot; turning it off keeps
     * pathList as it is, sentinel included.
     */
    public void setShow(boolean isShow) {
        this.isShow = isShow;
        if (!isShow) {
            pathList.clear();
            pathList.add(addDefaultImg);
            setVisibility(VISIBLE);
        }
        mGridAdapter.notifyDataSetChanged();
    }

    /**
     * Builds a new list each call, in grid order, skipping blanks and the sentinel.
     */
    public ArrayList<String> getPhotos() {
        ArrayList<String> lists = new ArrayList<>();
        for (String path : pathList
                ) {
            if (!TextUtils.isEmpty(path) && !addDefaultImg.equals(path)) {
                lists.add(path);
            }
        }
        return lists;
    }

    /**
     * Position must already exist in pathList, because set replaces an entry and never grows the
     * list.
     */
    public void setPhotoItem(int position, String selectImg) {
        pathList.set(position, selectImg);
        mGridAdapter.notifyDataSetChanged();
    }

    /**
     * Clears everything; in edit mode the single add slot is put back so the grid still offers
     * adding.
     */
    public void reset() {
        this.pathList.clear();
        if (!isShow) {
            pathList.add(addDefaultImg);
        }
        mGridAdapter.notifyDataSetChanged();
    }

    /**
     * Appends the add slot whenever there are fewer than maxCount photos, in either mode; e.g. 3
     * photos with a limit of 9 give 4 cells.
     */
    public void resetPhotoItems(List<String> imgs) {
        this.pathList.clear();
        this.pathList.addAll(imgs);
        int count = this.pathList.size();
        if (count < this.maxCount) {
            pathList.add(addDefaultImg);
        }
        mGridAdapter.notifyDataSetChanged();
    }

    /**
     * 应用外部传过来的photo 图片
     *
     * @param image 以逗号分隔的图片路径
     */
    public void setPathStrings(String image) {
        // A null or empty string clears every photo; in edit mode the add slot stays.
        if (!TextUtils.isEmpty(image)) {
            pathList.clear();
            // String.split drops trailing empty parts, so "a,b," gives two photos, while "a,,b"
            // keeps a blank middle slot.
            String[] images = image.split(",");
            int size = images.length;
            for (int i = 0; i < size; i++) {
                pathList.add(images[i]);
            }
            if (!isShow) {
                int count = pathList.size();
                if (count < this.maxCount) {
                    pathList.add(addDefaultImg);
                }
            }
            mGridAdapter.notifyDataSetChanged();
        } else {
            reset();
        }
    }

    /**
     * Only stores the limit; pathList is not trimmed and no add slot is added or removed until a
     * later call checks the count.
     */
    public void setMaxPhoto(int max) {
        this.maxCount = max;
    }

    public void setPhotoItems(int pos, List<String> imgs) {
        // A null or empty list leaves the grid unchanged.
        if (imgs != null && !imgs.isEmpty()) {
            int size = imgs.size();
            // currSize is fixed before the loop, so items appended here are never overwritten, and
            // slots that hold photos are stepped over. For example, [a, +] with pos 1 and [b, c]
            // becomes [a, b, c], and [, a, +] with pos 0 and [b, c] becomes [b, a, c].
            int currSize = pathList.size();
            for (int i = 0; i < size; i++) {
                while (pos < currSize && !TextUtils.isEmpty(pathList.get(pos)) && !addDefaultImg.equals(pathList.get(pos))) {
                    pos++;
                }
                if (pos < currSize) {
                    // Logs each path placed into an existing slot, at error level.
                    AppLog.e(imgs.get(i));
                    pathList.set(pos, imgs.get(i));
                } else {
                    pathList.add(imgs.get(i));
                }
                pos++;
            }
            // The list is never empty here, so count - 1 is a valid index; e.g. [a, b, c] under a
            // limit of 9 ends with no sentinel, so one is appended.
            int count = pathList.size();
            if (count < this.maxCount && !addDefaultImg.equals(pathList.get(count - 1))) {
                pathList.add(addDefaultImg);
            }
            mGridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 从gridview 中删除指定照片
     *
     * @param position 照片位置
     */
    public void deletePhotoItem(int position) {
        // Blanks the slot instead of removing it, so later photos keep their positions; the blank
        // draws the default background, and in edit mode a tap on it counts as an add.
        pathList.set(position, "");
        mGridAdapter.notifyDataSetChanged();
    }

    /**
     * Serves pathList to the grid, one ShowPhotoItem per entry.
     */
    class PhotoItemContainerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return pathList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ShowPhotoItem photoItem = null;
            // Only ShowPhotoItem views are returned below, so a recycled view can be cast back to
            // one and rebound to a new path.
            if (convertView == null) {
                photoItem = new ShowPhotoItem(getContext());
                convertView = photoItem;
            } else {
                photoItem = (ShowPhotoItem) convertView;
            }
            photoItem.setSelect_img(pathList.get(i));
            return convertView;
        }
    }
}
