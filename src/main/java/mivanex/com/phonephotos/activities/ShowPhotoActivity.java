/*
 * Shows the image paths passed in the "photoUrls" extra full-screen in a swipeable Gallery,
 * starting at the "position" extra and loading each image with Glide. The Gallery's selection
 * callback tracks the current index; when the "isDelete" extra is true, a delete icon removes the
 * photo at that index. Pressing Back returns the possibly shortened list under "photourls" with
 * RESULT_OK, so the caller receives the deletions.
 */
package mivanex.com.phonephotos.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import mivanex.com.phonephotos.R;

/**
 * 可以滑动显示已经选择的图片
 */
public class ShowPhotoActivity extends Activity {
    
    private Gallery gallery1;
    
    private ImageAdapter imageAdapter;
    
    Gallery.LayoutParams params;
    /**
     * Current Gallery index, first taken from the extra and then updated by onItemSelected; the
     * delete handler removes the entry at this index.
     */
    private int position=0;
    /**
     * 已经选择的图片
     */
    private ArrayList<String> listPhotos;
    
    private ImageView view_img_delete,view_img_save;

    private boolean isDelete = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_show_photo);
	
	Bundle bundle = getIntent().getExtras();
	listPhotos = bundle.getStringArrayList("photoUrls");
	position=bundle.getInt("position", 0);
    // false when absent, which hides the delete icon.
    isDelete = bundle.getBoolean("isDelete");
	
	params = new Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
    view_img_delete = (ImageView) findViewById(R.id.view_img_delete);
    if(isDelete){
        view_img_delete.setVisibility(View.VISIBLE);
    }else{
        view_img_delete.setVisibility(View.GONE);
    }
	view_img_save = (ImageView) findViewById(R.id.view_img_save);
	gallery1 = (Gallery)findViewById(R.id.gallery1);
	imageAdapter = new ImageAdapter();
	gallery1.setAdapter(imageAdapter);
	
	gallery1.setSelection(position);
	
	gallery1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	    @Override
	    public void onItemSelected(AdapterView<?> parent, View view,
		    int position, long id) {
		ShowPhotoActivity.this.position=position;
	    }

	    @Override
	    public void onNothingSelected(AdapterView<?> parent) {
	    }
	});
	view_img_delete.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// Removes only when the index is below the list size, so an empty list is left alone.
		if(position<listPhotos.size()){
		    listPhotos.remove(position);
		    // Later items shift down one index, and the notification rebuilds the Gallery from the
		    // shorter list.
		    imageAdapter.notifyDataSetChanged();
		}
	    }
	});
	view_img_save.setOnClickListener(new View.OnClickListener() {
	    
	    @Override
	    public void onClick(View v) {
	    }
	});
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Back ends the screen here with RESULT_OK instead of the default cancel, so the edited list
	// reaches the caller.
	if( keyCode == KeyEvent.KEYCODE_BACK ){
	    Intent intent=new Intent();
	    intent.putStringArrayListExtra("photourls", listPhotos);
	    setResult(RESULT_OK, intent);
	    finish();
	    return false;
	}
	return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Serves listPhotos directly to the Gallery; getCount reports 0 for a null list.
     */
    class ImageAdapter extends BaseAdapter{

	@Override
	public int getCount() {
	    return listPhotos==null?0:listPhotos.size();
	}

	@Override
	public Object getItem(int position) {
	    return listPhotos.get(position);
	}

	@Override
	public long getItemId(int position) {
	    return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    ImageView img = null;
	    // Recycled views are reused; only new ones get centred scaling and full-size Gallery
	    // layout params.
	    if(convertView==null){
		img = new ImageView(getApplicationContext());
		img.setScaleType(ImageView.ScaleType.CENTER);
		img.setLayoutParams(params);
		convertView=img;
	    }else{
		img=(ImageView) convertView;
	    }
	    
        // Glide loads the path into the view asynchronously and shows the default folder image if
        // loading fails.
        Glide.with(getApplicationContext()).load(listPhotos.get(position)).error(R.mipmap.folder_img_default).into(img);
	    return convertView;
	}
	
    }
    
}
