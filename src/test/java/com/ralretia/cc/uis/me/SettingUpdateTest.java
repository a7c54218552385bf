package com.ralretia.cc.uis.me;

import android.app.AlertDialog;

import com.ralretia.cc.R;
import com.ralretia.cc.TestHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Checking for an update from the settings, through the update stand-in's setting. */
@RunWith(RobolectricTestRunner.class)
public class SettingUpdateTest {

    @After
    public void clear() {
        System.clearProperty("umeng.update.latest");
    }

    @Test
    public void upToDateWithoutANewerVersionElseTheUpdateDialog() throws Exception {
        TestHost.port();
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        settings.findViewById(R.id.setting_soft_update).performClick();
        TestHost.waitFor(() -> "当前是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        System.setProperty("umeng.update.latest", "2");
        settings.findViewById(R.id.setting_soft_update).performClick();
        TestHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
    }
}
