package com.ralretia.cc.uis.me;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;

import com.baidu.android.pushservice.PushManager;
import com.ralretia.cc.R;
import com.ralretia.cc.uis.home.ChongErActivity;
import com.ralretia.cc.utils.CEConstant;
import com.ralretia.cc.utils.SharePreferenceKeeper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Notification settings: the stored values are applied quietly; the switches preview, are kept and rule the reminders. */
@RunWith(RobolectricTestRunner.class)
public class NewMsgRemindTest {

    static void tap(NewMsgRemindActivity screen, int id) {
        screen.findViewById(id).findViewById(R.id.definte_textview_switch).performClick();
    }

    /** The device's default notification sound, as the settings screen and the push receiver open it; returns the players made. */
    static List<MediaPlayer> defaultSound(Context context) {
        Uri sound = Uri.parse("content://media/internal/audio/media/17");
        Settings.System.putString(context.getContentResolver(), Settings.System.NOTIFICATION_SOUND, sound.toString());
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(800, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, sound), info);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Settings.System.DEFAULT_NOTIFICATION_URI), info);
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        return players;
    }

    @Test
    public void openingIsQuietAndTheSwitchesAreKept() {
        Context context = RuntimeEnvironment.getApplication();
        List<MediaPlayer> players = defaultSound(context);
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        NewMsgRemindActivity screen = Robolectric.setupActivity(NewMsgRemindActivity.class);
        assertFalse(players.get(0).isPlaying());
        assertTrue(CEConstant.prompt_bell);
        tap(screen, R.id.prompt_vibration);
        assertTrue(shadowOf(vibrator).isVibrating());
        tap(screen, R.id.prompt_bell);
        tap(screen, R.id.prompt_bell);
        assertTrue(players.get(0).isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        screen.finish();

        // opened again with bell and vibration on: nothing sounds
        screen = Robolectric.setupActivity(NewMsgRemindActivity.class);
        assertFalse(players.get(1).isPlaying());
        assertFalse(shadowOf(vibrator).isVibrating());
        tap(screen, R.id.new_msg_remind);
        assertFalse(CEConstant.new_msg_remind);
        assertFalse(CEConstant.prompt_vibration);
        assertFalse(SharePreferenceKeeper.getBooleanValue(context, "new_msg_remind"));
        assertFalse(SharePreferenceKeeper.getBooleanValue(context, "prompt_bell"));
    }

    @Test
    public void opensAndSwitchesTheBellWithNoDefaultSoundSet() {
        NewMsgRemindActivity screen = Robolectric.setupActivity(NewMsgRemindActivity.class);
        tap(screen, R.id.prompt_bell);
        tap(screen, R.id.prompt_bell);
        assertTrue(CEConstant.prompt_bell);
    }

    @Test
    public void pushedMessageRemindsAsTheSwitchesSay() {
        Context context = RuntimeEnvironment.getApplication();
        List<MediaPlayer> players = defaultSound(context);
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NewMsgRemindActivity screen = Robolectric.setupActivity(NewMsgRemindActivity.class); // reminder and bell on
        tap(screen, R.id.prompt_vibration);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the preview is over

        PushManager.pushMessage(screen, "在吗");
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("在吗", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(context.getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(ChongErActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(shadowOf(vibrator).isVibrating());
        assertArrayEquals(new long[]{100, 400, 100, 400}, shadowOf(vibrator).getPattern());
        assertTrue(players.get(players.size() - 1).isPlaying());

        notifications.cancelAll();
        tap(screen, R.id.new_msg_remind); // master switch off
        int made = players.size();
        PushManager.pushMessage(screen, "还在吗");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertEquals(made, players.size());
    }
}
