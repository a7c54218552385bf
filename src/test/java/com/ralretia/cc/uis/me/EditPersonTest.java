package com.ralretia.cc.uis.me;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.ralretia.cc.R;
import com.ralretia.cc.TestHost;
import com.ralretia.cc.beans.User;
import com.ralretia.cc.bases.CEApp;
import com.ralretia.cc.uis.home.ChongErActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Editing my profile: load, department pick, avatar upload, save. */
@RunWith(RobolectricTestRunner.class)
public class EditPersonTest {
    @Rule
    public final TestHost.StandIn standIn = new TestHost.StandIn();

    /** The editor as the Me tab opens it. */
    static MyEditorActivity openEditor(ChongErActivity home) {
        MeTabTest.meTab(home).getView().findViewById(R.id.home_my_company_edit).performClick();
        return Robolectric.buildActivity(MyEditorActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** Leaves the editor as the user does; the Me tab gets its result. */
    static void leave(ChongErActivity home, MyEditorActivity editor) {
        editor.onBackPressed();
        shadowOf(home).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    static <T extends Fragment> T page(MyEditorActivity editor, Class<T> type) {
        for (Fragment f : editor.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    /** The text box inside one of the app's labelled edit rows. */
    static EditText edit(View page, int id) {
        return (EditText) page.findViewById(id).findViewById(R.id.text_info_content);
    }

    @Test
    public void departmentAvatarAndNameAreSaved() throws Exception {
        File photo = new File(TestHost.galleryPhoto("DCIM", "me", 1000));
        User user = TestHost.registerInApp(standIn.server, "13910130021", "secret");
        ChongErActivity home = Robolectric.setupActivity(ChongErActivity.class);
        MyEditorActivity editor = openEditor(home);
        View person = page(editor, MyEditPersonFragment.class).getView();
        TestHost.waitFor(() -> "13910130021".equals(edit(person, R.id.userName).getText().toString()));

        person.findViewById(R.id.officeDepartment).performClick();
        Intent toDepartments = shadowOf(editor).getNextStartedActivity();
        JobVategoryActivity departments = Robolectric.buildActivity(JobVategoryActivity.class, toDepartments).setup().get();
        departments.findViewById(R.id.sale_department).performClick();
        shadowOf(editor).receiveResult(toDepartments, shadowOf(departments).getResultCode(), shadowOf(departments).getResultIntent());

        person.findViewById(R.id.persion_icon).performClick();
        TestHost.pickPhotos(editor, 1);
        TestHost.toastIs("上传头像成功");

        edit(person, R.id.userName).setText("张三");
        person.findViewById(R.id.myEditSaveBtn).performClick();
        TestHost.toastIs("保存用户信息成功");
        JsonObject saved = TestHost.api("GET", "/users/" + user.getId(), CEApp.token).getAsJsonObject();
        assertEquals("张三", saved.get("name").getAsString());
        assertEquals("销售部", saved.get("department").getAsString());
        try (InputStream in = new URL(saved.get("avatar").getAsString()).openStream()) {
            assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
        }

        leave(home, editor);
        TestHost.waitFor(() -> "张三|销售部".equals(MeTabTest.text(MeTabTest.meTab(home).getView(), R.id.persion_name)));
    }
}
