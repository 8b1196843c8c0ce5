/*
 * Runs a spoken-digit hearing check. It loads ten digit sounds and a prompt into a SoundPool, and
 * once the prompt has loaded it plays the prompt and then four random digits one second apart,
 * while an animation runs on the voice button. The user types what they heard and submits; the
 * input is compared position by position with the generated digits, and a full match sets
 * RESULT_OK and finishes. startPlayback and playRunnable share the digits, playIndex and playing
 * fields through the handler, and onDestroy releases the pool and drops any queued runnable.
 */
package com.brilaza.twohour.mvvm.ui.activity;

import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import logging.LogUtils;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import v2.LayoutIds;
import v2.RawSoundIds;
import v2.ViewIds;

public class VoiceCheckActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Taken from the voice button's background in initView; started by startPlayback and stopped
     * by playRunnable after the last digit.
     */
    private AnimationDrawable voiceAnimation;

    /**
     * Regenerated on every playback; it stays null until the first playback, so a submit before
     * then fails the check.
     */
    private int[] digits;

    private SoundPool soundPool;

    /**
     * Keys 0 to 9 map each digit to its sample ID, and key 10 maps to the prompt; set to null in
     * onDestroy.
     */
    private Map<Integer, Integer> soundMap = new HashMap<>();

    /**
     * True from startPlayback until the last digit plays; while it is set, taps on the voice
     * button are ignored.
     */
    private boolean playing;

    private EditText inputEdit;

    private Handler handler = new Handler();

    /**
     * Index of the next digit for playRunnable; startPlayback resets it to 0.
     */
    private int playIndex;

    /**
     * Plays one digit per run and reposts itself every 1000 ms. With four digits and a first post
     * at 2500 ms, runs happen at 2.5, 3.5, 4.5 and 5.5 s after the prompt; the fourth run leaves
     * playIndex at 4 and ends the chain.
     */
    private Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.log("count->%d", playIndex);
            // The post-increment means the length check below compares against the number of
            // digits already played.
            soundPool.play(soundMap.get(digits[playIndex++]), 1.0f, 1.0f, 0, 0, 1.0f);
            if (playIndex == digits.length) {
                voiceAnimation.stop();
                playing = false;
                handler.removeCallbacks(playRunnable);
            } else {
                handler.postDelayed(playRunnable, 1000);
            }
        }
    };

    static {
        // Runs once when the class loads, so it is in effect before any layout is inflated with
        // vector resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Each entry is a uniform digit 0 to 9. The log line reads the first four entries, so length
     * must be at least 4.
     */
    private int[] generateDigits(int length) {
        int[] result = new int[length];
        Random random = new Random();
        for (int i = 0; i < length; i++) {
            result[i] = random.nextInt(10);
        }
        LogUtils.log("arr->[%d, %d, %d, %d]", result[0], result[1], result[2], result[3]);
        return result;
    }

    private void initSoundPool() {
        // Allows up to 20 simultaneous streams on the system audio stream; load returns sample IDs
        // at once but decodes them asynchronously.
        soundPool = new SoundPool(20, AudioManager.STREAM_SYSTEM, 5);
        soundMap.put(0, soundPool.load(this, RawSoundIds.digit0, 1));
        soundMap.put(1, soundPool.load(this, RawSoundIds.digit1, 1));
        soundMap.put(2, soundPool.load(this, RawSoundIds.digit2, 1));
        soundMap.put(3, soundPool.load(this, RawSoundIds.digit3, 1));
        soundMap.put(4, soundPool.load(this, RawSoundIds.digit4, 1));
        soundMap.put(5, soundPool.load(this, RawSoundIds.digit5, 1));
        soundMap.put(6, soundPool.load(this, RawSoundIds.digit6, 1));
        soundMap.put(7, soundPool.load(this, RawSoundIds.digit7, 1));
        soundMap.put(8, soundPool.load(this, RawSoundIds.digit8, 1));
        soundMap.put(9, soundPool.load(this, RawSoundIds.digit9, 1));
        soundMap.put(10, soundPool.load(this, RawSoundIds.prompt, 1));
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                LogUtils.log("soundPool->%s\tsampleId->%d\tsatus->%d\tsoundMap%s", soundPool, sampleId, status, soundMap);
                // Key 10 is the prompt sound, loaded last; playback starts once it is ready
                if (sampleId == soundMap.get(10)) {
                    startPlayback();
                }
            }
        });
    }

    private void onNavigationClick(View navigationButton) {
        finish();
    }

    /**
     * Order matters: digits and playIndex are set before the first playRunnable can run, and the
     * prompt gets 2500 ms before digit one.
     */
    private void startPlayback() {
        playIndex = 0;
        digits = generateDigits(4);
        playing = true;
        voiceAnimation.start();
        soundPool.play(soundMap.get(10), 1.0f, 1.0f, 0, 0, 1.0f);
        handler.postDelayed(playRunnable, 2500);
    }

    /**
     * Anchored on the input field, so the snackbar finds its parent layout through that view.
     */
    private void showMessage(String message) {
        Snackbar.make(inputEdit, message, Snackbar.LENGTH_SHORT).show();
    }

    private void initView() {
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        View              voiceButton   = findViewById(ViewIds.voiceButton);
        Button            submitButton  = findViewById(ViewIds.submitButton);
        inputEdit = findViewById(ViewIds.inputEdit);
        // The voice button's background must be an AnimationDrawable, or this cast throws.
        voiceAnimation = (AnimationDrawable) voiceButton.getBackground();
        voiceButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        toolbar.setNavigationOnClickListener(view -> onNavigationClick(view));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.voiceButton) {
            // Guards against a second chain that would overwrite digits and playIndex
            // mid-playback.
            if (!playing)
                startPlayback();
        } else if (id == ViewIds.submitButton) {
            String inputs = inputEdit.getText().toString().trim();
            if (TextUtils.isEmpty(inputs)) {
                showMessage("请输入您听到的语音数字");
                return;
            }
            // The split yields one string per character; the empty-string filter below drops any
            // empty element. For example, "1234" gives four parts, but "12 34" keeps the space as
            // a part, giving five, so it fails the size check.
            String[]   parts  = inputs.split("");
            List<String> result = new ArrayList<>();
            for (String part : parts) {
                if (!TextUtils.isEmpty(part)) {
                    result.add(part);
                }
            }
            // Requires that playback has run and that exactly four characters were entered.
            if (digits == null || result.size() != 4) {
                showMessage("语音数字错误，检测失败");
                return;
            }
            // With digits {3,0,7,1}, only "3071" passes; the first mismatching position stops the
            // check.
            for (int i = 0; i < result.size(); i++) {
                if (!String.valueOf(digits[i]).equals(result.get(i))) {
                    showMessage("语音数字错误，检测失败");
                    return;
                }
            }

            showMessage("语音检测成功！");
            // Reports success to whichever activity started this one for a result.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityVoiceCheck);
        initView();
        initSoundPool();
    }

    @Override
    protected void onDestroy() {
        // Both this method and playRunnable run on the main thread, so removing the callbacks here
        // means no queued run touches the released pool.
        playing = false;
        soundPool.release();
        soundPool = null;
        soundMap = null;
        handler.removeCallbacks(playRunnable);
        super.onDestroy();
    }
}
