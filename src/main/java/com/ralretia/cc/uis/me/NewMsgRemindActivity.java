/*
 * Settings screen for message notifications: a master switch plus bell and vibration switches.
 * Each setting lives in a static field of CEConstant and is mirrored to shared preferences under
 * the same name, and every switch change writes both. The first visit stores defaults; later
 * visits load the stored values into the statics and onto the switches. Turning the bell or
 * vibration on plays a short preview, the default notification sound or a vibration pattern,
 * except for the first on-event after a state that was restored as on.
 */
package com.ralretia.cc.uis.me;

import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.view.View;

import com.ralretia.cc.R;
import com.ralretia.cc.bases.BaseActivity;
import com.ralretia.cc.utils.AppLog;
import com.ralretia.cc.utils.CEConstant;
import com.ralretia.cc.utils.SharePreferenceKeeper;
import com.ralretia.cc.views.widgets.DefineTextviewSwitch;
import com.ralretia.cc.views.widgets.DefineTitleNaviCheckbox;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;

/**
 * @类描述 消息通知设置
 */
@ContentView(R.layout.activity_new_msg_remind)
public class NewMsgRemindActivity extends BaseActivity implements DefineTitleNaviCheckbox.NavigateListener {

    @ViewInject(R.id.titleNavi)
    private DefineTitleNaviCheckbox titleNavi;

    @ViewInject(R.id.new_msg_remind)
    private DefineTextviewSwitch new_msg_remind;

    @ViewInject(R.id.prompt_bell)
    private DefineTextviewSwitch prompt_bell;

    @ViewInject(R.id.prompt_vibration)
    private DefineTextviewSwitch prompt_vibration;

    /**
     * The vibrator is used only for the vibration preview.
     */
    private Vibrator vibrator;
    /**
     * True when initData restored the bell as on; the next on-event clears it instead of playing,
     * and only later on-events play the sound.
     */
    private boolean prompt_bell_status = false;
    /**
     * The same one-time skip, for the vibration preview.
     */
    private boolean prompt_vibration_status = false;
    private MediaPlayer mMediaPlayer;

    @Override
    protected void initData() {
        super.initData();

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        //设置提示播放的声音
        Uri sound = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION);
        mMediaPlayer = sound == null ? null : MediaPlayer.create(this, sound);
        // The player uses the device's default notification sound and plays it once per start.
        // Exceptions from prepare are only logged, and setup continues. With no default sound set
        // (or one that cannot be opened) there is no player, and the bell switch plays nothing.
        if (mMediaPlayer != null) {
            mMediaPlayer.setLooping(false);
            try {
                mMediaPlayer.prepare();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        // This marker tells a first visit from a later one: while it reads false, defaults are
        // written and the marker is then stored as true.
        boolean isFirst = SharePreferenceKeeper.getBooleanValue(getApplicationContext(),
                "new_msg_remind_first");
        if (!isFirst) {
            // Defaults: notifications on, bell on, vibration off.
            CEConstant.new_msg_remind = true;
            CEConstant.prompt_bell = true;
            CEConstant.prompt_vibration = false;
            SharePreferenceKeeper.keepBooleanValue(getApplicationContext(),
                    "new_msg_remind", CEConstant.new_msg_remind);
            SharePreferenceKeeper.keepBooleanValue(getApplicationContext(),
                    "prompt_bell", CEConstant.prompt_bell);
            SharePreferenceKeeper.keepBooleanValue(getApplicationContext(),
                    "new_msg_remind_first", true);
            SharePreferenceKeeper.keepBooleanValue(getApplicationContext(),
                    "prompt_vibration", CEConstant.prompt_vibration);
        } else {
            // Later visits copy the stored values into the shared statics.
            CEConstant.new_msg_remind = SharePreferenceKeeper.getBooleanValue(getApplicationContext(),
                    "new_msg_remind");
            CEConstant.prompt_bell = SharePreferenceKeeper.getBooleanValue(getApplicationContext(),
                    "prompt_bell");
            CEConstant.prompt_vibration = SharePreferenceKeeper.getBooleanValue(getApplicationContext(),
                    "prompt_vibration");

        }

        // With notifications off, the bell and vibration switches are not set here and both skip
        // flags stay false.
        if (!CEConstant.new_msg_remind) {
            new_msg_remind.setStatus(false);
        } else {
            new_msg_remind.setStatus(true);
            // A switch turned on here is not previewed.
            prompt_vibration_status = CEConstant.prompt_vibration;
            prompt_bell_status = CEConstant.prompt_bell;
            prompt_vibration.setStatus(CEConstant.prompt_vibration);
            prompt_bell.setStatus( CEConstant.prompt_bell);
        }
    }

    /**
     * true starts playback; false pauses, but only when something is playing. Without a player
     * nothing happens.
     */
    public void playMedia(boolean opt) {
        if (mMediaPlayer == null) {
            return;
        }
        if (opt) {
            // Starting again after a pause resumes from the paused position, not from the
            // beginning.
            mMediaPlayer.start();
        } else {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            }
        }
    }

    @Override
    protected void initListener() {
        super.initListener();
        titleNavi.setNavigateListener(this);

        new_msg_remind.setOnSwitchChangeListener(new DefineTextviewSwitch.OnSwitchChangeListener() {
            @Override
            public void onSwitchChanged(boolean open) {
                // Turning notifications back on only re-enables the two switches; their on or off
                // state is not restored.
                if (open) {
                    prompt_bell.setCheckEnable(true);
                    prompt_vibration.setCheckEnable(true);
                } else {
                    // Turning notifications off switches the bell and vibration off and disables
                    // them.
                    prompt_bell.setStatus(false);
                    prompt_vibration.setStatus(false);
                    prompt_bell.setCheckEnable(false);
                    prompt_vibration.setCheckEnable(false);
                }
                // The static and the preference are updated together, so the next visit loads the
                // same value.
                CEConstant.new_msg_remind = open;
                SharePreferenceKeeper.keepBooleanValue(getApplicationContext(),
                        "new_msg_remind", open);
            }
        });
        prompt_bell.setOnSwitchChangeListener(new DefineTextviewSwitch.OnSwitchChangeListener() {
            @Override
            public void onSwitchChanged(boolean open) {
                AppLog.e("open : " + open + " status: " + prompt_bell_status);
                if (open) {
                    if (!prompt_bell_status) {
                        playMedia(true);
                    } else {
                        prompt_bell_status = false;
                    }
                } else {
                    // Turning the bell off pauses a preview that is still playing.
                    playMedia(false);
                }
                CEConstant.prompt_bell = open;
                SharePreferenceKeeper.keepBooleanValue(getApplicationContext(),
                        "prompt_bell", open);
            }
        });
        prompt_vibration.setOnSwitchChangeListener(new DefineTextviewSwitch.OnSwitchChangeListener() {
            @Override
            public void onSwitchChanged(boolean open) {
                if (open) {
                    if (!prompt_vibration_status) {
                        //开启震动
                        long[] pattern = {100, 400, 100, 400};   // 停止 开启 停止 开启
                        // With repeat -1 the pattern runs once: wait 100 ms, vibrate 400, pause
                        // 100, vibrate 400, one second in all.
                        vibrator.vibrate(pattern, -1);
                    } else {
                        prompt_vibration_status = false;
                    }
                }
                // Turning vibration off does not cancel a running pattern; only the setting is
                // stored.
                CEConstant.prompt_vibration = open;
                SharePreferenceKeeper.keepBooleanValue(getApplicationContext(),
                        "prompt_vibration", open);
            }
        });
    }


    @Override
    public void navigateLeft(View view) {
        // Closes without setting a result; the settings are already saved on each change.
        finish();
    }

    @Override
    public void navigateEdittext(View view) {

    }

    @Override
    public void navigateRight(View view) {

    }

    @OnClick(value = {R.id.new_msg_remind, R.id.prompt_vibration, R.id.prompt_bell})
    public void onClick(View view) {
        int id = view.getId();
        // Every id falls to the default branch and returns, so clicks on these switches do nothing
        // here; changes arrive through the switch listeners.
        switch (id) {
            default:
                return;
        }

    }
}
