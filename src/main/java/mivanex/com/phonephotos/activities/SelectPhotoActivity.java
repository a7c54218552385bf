/*
 * Shows the photos of one album, passed in as the "aibum" extra, in a grid and lets the user
 * toggle them, with the "maxCount" extra as the limit and 0 meaning no limit. Each click flips the
 * item's select flag, keeps paths and chooseNum in step, relabels the confirm button and refreshes
 * the adapter so the grid redraws its checks. The confirm button returns the collected paths under
 * "photourls" with RESULT_OK and closes.
 */
package mivanex.com.phonephotos.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;

import java.util.ArrayList;

import mivanex.com.phonephotos.R;
import mivanex.com.phonephotos.adapters.SelectPhotoAdappter;
import mivanex.com.phonephotos.beans.SelectPhotoAibum;
import mivanex.com.phonephotos.beans.SelectPhotoItem;

/**
 * 选择某相册下的图片
 */
public class SelectPhotoActivity extends Activity{
    private SelectPhotoAibum aibum;  //需要显示的图片列表
    private SelectPhotoAdappter adapter;
    private int mMaxCount;
    private Button btn_sure;
    /**
     * Kept equal to paths.size(), since both change together in the click listener; the limit
     * check reads this counter.
     */
    private int chooseNum =0;  //选中的张数
    private GridView gv;
    private ProgressBar selectedShowBar;
    /**
     * Paths in the order they were selected; remove by value drops the first equal entry.
     */
    private ArrayList<String> paths=new ArrayList<String>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_photo);
        btn_sure=(Button) findViewById(R.id.btn_sure);
        // getExtras() is used directly, so this needs the extras bundle that
        // SelectPhotoAlbumActivity supplies.
        aibum=(SelectPhotoAibum) getIntent().getExtras().get("aibum");
        mMaxCount = getIntent().getIntExtra("maxCount", 0);
        gv=(GridView)findViewById(R.id.photo_gridview);
        selectedShowBar = (ProgressBar) findViewById(R.id.selectedShowBar);
        adapter=new SelectPhotoAdappter(this,aibum);
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(gvItemClickListener);
        // 按下确定按钮结束activity
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedShowBar.setVisibility(View.VISIBLE);
                // Disabled so the button cannot be tapped again while the activity finishes.
                btn_sure.setEnabled(false);
                Intent intent=new Intent();
                intent.putStringArrayListExtra("photourls", paths);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
    /**
     * GridView中item的单击事件：切换图片的选中状态，有最大张数限制（0表示不限制）
     */
    private AdapterView.OnItemClickListener gvItemClickListener=new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            SelectPhotoItem item = aibum.getBitList().get(position);
            if (item.isSelect()) {
                item.setSelect(false);
                paths.remove(item.getPath());
                chooseNum--;
            } else {
                if (mMaxCount != 0) {
                    // With maxCount 3 and three already chosen, a fourth tap leaves the item
                    // unselected and only relabels the button.
                    if (chooseNum < mMaxCount) {
                        item.setSelect(true);
                        paths.add(item.getPath());
                        chooseNum++;
                    }
                } else {
                    item.setSelect(true);
                    paths.add(item.getPath());
                    chooseNum++;
               }

            }
            btn_sure.setText("确定(" + chooseNum + ")");
            // Redraws so SelectPhotoAdappter.getView re-reads isSelect for every visible cell.
            adapter.notifyDataSetChanged();
        }
    };
}
