package com.ralretia.cc.uis.me;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;

import com.ralretia.cc.R;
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

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J45 notification settings: the stored values are applied quietly; the switches preview and are kept. */
@RunWith(RobolectricTestRunner.class)
public class NewMsgRemindTest {

    static void tap(NewMsgRemindActivity screen, int id) {
        screen.findViewById(id).findViewById(R.id.definte_textview_switch).performClick();
    }

    @Test
    public void openingIsQuietAndTheSwitchesAreKept() {
        // the device's default notification sound
        Context context = RuntimeEnvironment.getApplication();
        Uri sound = Uri.parse("content://media/internal/audio/media/17");
        Settings.System.putString(context.getContentResolver(), Settings.System.NOTIFICATION_SOUND, sound.toString());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, sound), new ShadowMediaPlayer.MediaInfo(800, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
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
}
