package mivanex.com.phonephotos;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mivanex.com.phonephotos.activities.SelectPhotoActivity;
import mivanex.com.phonephotos.activities.SelectPhotoAlbumActivity;
import mivanex.com.phonephotos.activities.ShowPhotoActivity;
import mivanex.com.phonephotos.beans.SelectPhotoItem;
import mivanex.com.phonephotos.views.ShowPhotoItemContainer;

import static com.ralretia.cc.TestHost.click;
import static com.ralretia.cc.TestHost.clickItem;
import static com.ralretia.cc.TestHost.galleryPhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Photos of the device's gallery picked through the photo module's screens, and viewed. */
@RunWith(RobolectricTestRunner.class)
public class PhotoModuleTest {

    /** The album list the caller asked for, from the caller's own request. */
    public static SelectPhotoAlbumActivity albums(ShadowActivity.IntentForResult toAlbums) {
        return Robolectric.buildActivity(SelectPhotoAlbumActivity.class, toAlbums.intent).setup().get();
    }

    /** The album whose row reads text, tapped: its grid of photos. */
    public static SelectPhotoActivity open(SelectPhotoAlbumActivity albums, String text) {
        ListView list = albums.findViewById(R.id.album_gridview);
        clickItem(list, rowWithText(list, text));
        Intent toGrid = shadowOf(albums).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(SelectPhotoActivity.class, toGrid).setup().get();
    }

    /** Confirms the grid's picks; the album list hands them on to the caller as its own result. */
    public static void confirm(SelectPhotoActivity grid, SelectPhotoAlbumActivity albums, Activity caller,
                               ShadowActivity.IntentForResult toAlbums) {
        click(grid, R.id.btn_sure);
        assertTrue(grid.isFinishing());
        shadowOf(albums).receiveResult(grid.getIntent(), shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        assertTrue(albums.isFinishing());
        shadowOf(caller).receiveResult(toAlbums.intent, shadowOf(albums).getResultCode(), shadowOf(albums).getResultIntent());
    }

    static int rowWithText(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text.equals(((TextView) list.getChildAt(i).findViewById(R.id.photoalbum_item_name)).getText().toString())) {
                return list.getFirstVisiblePosition() + i;
            }
        }
        throw new AssertionError("no album " + text);
    }

    @Test
    public void pickTwoPhotosOfAnAlbumIntoTheStripThenViewOne() throws Exception {
        String sea = galleryPhoto("DCIM", "sea", 3000);
        String dog = galleryPhoto("DCIM", "dog", 2000);
        galleryPhoto("Pictures", "scan", 1000);
        JiePhotoMain main = Robolectric.setupActivity(JiePhotoMain.class);
        ShowPhotoItemContainer strip = main.findViewById(R.id.selectedShowBar);
        clickItem(strip.gridViewScoll, 0);
        ShadowActivity.IntentForResult toAlbums = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(9, toAlbums.intent.getIntExtra("maxCount", 0));
        SelectPhotoAlbumActivity albums = albums(toAlbums);
        assertEquals(2, ((ListView) albums.findViewById(R.id.album_gridview)).getCount());
        SelectPhotoActivity grid = open(albums, "DCIM(2)");
        GridView cells = grid.findViewById(R.id.photo_gridview);
        clickItem(cells, 0);
        clickItem(cells, 1);
        assertEquals("确定(2)", ((Button) grid.findViewById(R.id.btn_sure)).getText().toString());
        confirm(grid, albums, main, toAlbums);
        assertEquals(Arrays.asList(sea, dog), strip.getPhotos());

        clickItem(strip.gridViewScoll, 1);
        Intent toViewer = shadowOf(main).getNextStartedActivity();
        ShowPhotoActivity viewer = Robolectric.buildActivity(ShowPhotoActivity.class, toViewer).setup().get();
        Gallery gallery = viewer.findViewById(R.id.gallery1);
        assertEquals(2, gallery.getCount());
        assertEquals(1, gallery.getSelectedItemPosition());
    }

    @Test
    public void aPickIntoADeletedSlotKeepsThePhotosAfterIt() throws Exception {
        List<String> photos = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            photos.add(galleryPhoto("DCIM", "q" + i, 100 - i));
        }
        JiePhotoMain main = Robolectric.setupActivity(JiePhotoMain.class);
        ShowPhotoItemContainer strip = main.findViewById(R.id.selectedShowBar);
        for (int[] pick : new int[][]{{0, 1, 2}, {3, 4}}) {
            clickItem(strip.gridViewScoll, 0); // the add slot, then the deleted photo's blank slot
            ShadowActivity.IntentForResult toAlbums = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(pick.length == 3 ? 9 : 7, toAlbums.intent.getIntExtra("maxCount", 0));
            SelectPhotoAlbumActivity albums = albums(toAlbums);
            SelectPhotoActivity grid = open(albums, "DCIM(5)");
            for (int cell : pick) {
                clickItem((GridView) grid.findViewById(R.id.photo_gridview), cell);
            }
            confirm(grid, albums, main, toAlbums);
            if (pick.length == 3) {
                strip.deletePhotoItem(0); // its slot stays, blank
            }
        }
        assertEquals(Arrays.asList(photos.get(3), photos.get(1), photos.get(2), photos.get(4)), strip.getPhotos());
    }

    @Test
    public void aGridSetFromAListOpensTheTappedPhotoPastADeletedSlot() {
        Activity screen = Robolectric.setupActivity(Activity.class);
        ShowPhotoItemContainer grid = new ShowPhotoItemContainer(screen);
        grid.setData(Arrays.asList("a.png", "b.png", "c.png"));
        grid.deletePhotoItem(0);
        grid.gridViewScoll.performItemClick(null, 2, 2);
        Intent toViewer = shadowOf(screen).getNextStartedActivity();
        assertEquals(Arrays.asList("b.png", "c.png"), toViewer.getStringArrayListExtra("photoUrls"));
        assertEquals(1, toViewer.getIntExtra("position", -1));
    }

    @Test
    public void aPickPastMaxCountIsRefused() throws Exception {
        List<String> photos = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            photos.add(galleryPhoto("DCIM", "p" + i, 100 - i));
        }
        JiePhotoMain main = Robolectric.setupActivity(JiePhotoMain.class);
        ShowPhotoItemContainer strip = main.findViewById(R.id.selectedShowBar);
        clickItem(strip.gridViewScoll, 0);
        ShadowActivity.IntentForResult toAlbums = shadowOf(main).getNextStartedActivityForResult();
        SelectPhotoAlbumActivity albums = albums(toAlbums);
        SelectPhotoActivity grid = open(albums, "DCIM(10)");
        GridView cells = grid.findViewById(R.id.photo_gridview);
        for (int i = 0; i < 10; i++) {
            clickItem(cells, i);
        }
        Button sure = grid.findViewById(R.id.btn_sure);
        assertEquals("确定(9)", sure.getText().toString());
        assertFalse(((SelectPhotoItem) cells.getItemAtPosition(9)).isSelect());
        clickItem(cells, 0);
        clickItem(cells, 9);
        assertEquals("确定(9)", sure.getText().toString());
        confirm(grid, albums, main, toAlbums);
        assertEquals(photos.subList(1, 10), strip.getPhotos());
        assertEquals(9, strip.gridViewScoll.getCount());
    }
}
