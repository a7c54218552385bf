package com.ralretia.cc.dialogs;

import android.app.Activity;
import android.widget.DatePicker;

import com.ralretia.cc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The delivery-date picker of the release forms and the order pages. */
@RunWith(RobolectricTestRunner.class)
public class DateTimeDialogTest {

    @Test
    public void opensOnTheDateAlreadySetAndGivesItBack() {
        Activity screen = Robolectric.setupActivity(Activity.class);
        DateTimeDialog dialog = new DateTimeDialog(screen);
        String[] chosen = new String[1];
        dialog.setSelectDateTimeInterface(time -> chosen[0] = time);
        dialog.init("2030-3-5");
        DatePicker picker = (DatePicker) dialog.findViewById(R.id.date_picker);
        assertEquals(2030, picker.getYear());
        assertEquals(2, picker.getMonth());
        assertEquals(5, picker.getDayOfMonth());
        dialog.findViewById(R.id.datetime_btn_ok).performClick();
        assertEquals("2030-3-5", chosen[0]);
    }
}
