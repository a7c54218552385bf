package com.ralretia.cc.uis.company_dynamic;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Gallery;
import android.widget.GridView;

import com.ralretia.cc.R;
import com.ralretia.cc.TestHost;
import com.ralretia.cc.bases.CEApp;
import com.ralretia.cc.beans.User;
import com.ralretia.cc.uis.home.ChongErActivity;
import com.ralretia.cc.utils.CEConstant;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import mivanex.com.phonephotos.activities.SelectPhotoActivity;
import mivanex.com.phonephotos.activities.SelectPhotoAlbumActivity;
import mivanex.com.phonephotos.activities.ShowPhotoActivity;
import mivanex.com.phonephotos.views.ShowPhotoItemContainer;

import static com.ralretia.cc.TestHost.api;
import static com.ralretia.cc.TestHost.clickItem;
import static com.ralretia.cc.TestHost.galleryPhoto;
import static mivanex.com.phonephotos.PhotoModuleTest.albums;
import static mivanex.com.phonephotos.PhotoModuleTest.confirm;
import static mivanex.com.phonephotos.PhotoModuleTest.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The photo module from a caller: the sale form gets the picked photos back, and its viewer deletes one. */
@RunWith(RobolectricTestRunner.class)
public class ReleasePhotosTest {
    @Rule
    public final TestHost.StandIn standIn = new TestHost.StandIn();

    @Test
    public void pickedPhotosReachTheSaleFormAndTheViewerDeletesOne() throws Exception {
        String sea = galleryPhoto("DCIM", "sea", 3000);
        String dog = galleryPhoto("DCIM", "dog", 2000);
        User me = TestHost.registerInApp(standIn.server, "13900090001", "secret");
        api("POST", "/company/", me.getToken(), "name", "海天贸易", "advantages", "价格低");
        // the app starts again and logs in with the kept phone and password: its user now has the company
        CEApp.getInstance().setUser(null);
        CEConstant.isLogin = false;
        ChongErActivity home = Robolectric.setupActivity(ChongErActivity.class);
        TestHost.waitFor(() -> CEApp.getInstance().getCurrentUser().getCompany() != null);
        TestHost.click(home, R.id.home_release_dynamic);
        Intent toForm = shadowOf(home).getNextStartedActivity();
        ReleaseDynamicActivity form = Robolectric.buildActivity(ReleaseDynamicActivity.class, toForm).setup().get();
        ShowPhotoItemContainer strip = form.findViewById(R.id.saleDynamicPhoto);

        clickItem(strip.gridViewScoll, 0);
        ShadowActivity.IntentForResult toAlbums = shadowOf(form).getNextStartedActivityForResult();
        SelectPhotoAlbumActivity albums = albums(toAlbums);
        SelectPhotoActivity grid = open(albums, "DCIM(2)");
        GridView cells = grid.findViewById(mivanex.com.phonephotos.R.id.photo_gridview);
        clickItem(cells, 0);
        clickItem(cells, 1);
        confirm(grid, albums, form, toAlbums);
        assertEquals(Arrays.asList(sea, dog), shadowOf(albums).getResultIntent().getStringArrayListExtra("photourls"));
        TestHost.waitFor(() -> strip.getPhotos().size() == 2);

        clickItem(strip.gridViewScoll, 0);
        ShadowActivity.IntentForResult toViewer = shadowOf(form).getNextStartedActivityForResult();
        ShowPhotoActivity viewer = Robolectric.buildActivity(ShowPhotoActivity.class, toViewer.intent).setup().get();
        Gallery gallery = viewer.findViewById(mivanex.com.phonephotos.R.id.gallery1);
        assertEquals(2, gallery.getCount());
        viewer.findViewById(mivanex.com.phonephotos.R.id.view_img_delete).performClick();
        assertEquals(1, gallery.getCount());
        viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(form).receiveResult(toViewer.intent, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        assertEquals(1, strip.getPhotos().size());
    }
}
