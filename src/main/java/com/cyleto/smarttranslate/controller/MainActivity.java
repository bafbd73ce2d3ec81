/*
 * Runs a speech-to-speech translation screen: a media-key or voice-control event over EventBus
 * starts iFlytek recognition, and the recognized segments are joined and sent to TranslateUtil
 * with the selected language codes. Each successful JSON reply becomes a TransMode card that is
 * appended to the RecyclerView and can be played back with the iFlytek synthesizer. The
 * recognizer, synthesizer, dataList and speakerPosition are shared by the recording, translation,
 * playback and card-editing paths, and speakerPosition lets previous/next events move through the
 * speakable cards. A speaker switch picks the audio mode for playback, and a Bluetooth broadcast
 * receiver keeps that switch in step with the headset state. The language indices are restored in
 * onStart and saved in onStop.
 */
package com.cyleto.smarttranslate.controller;

import android.animation.ObjectAnimator;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Environment;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gyf.barlibrary.ImmersionBar;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.cyleto.smarttranslate.R;
import com.cyleto.smarttranslate.adapter.CommonAdapter;
import com.cyleto.smarttranslate.adapter.ViewHolder;
import com.cyleto.smarttranslate.base.AppContent;
import com.cyleto.smarttranslate.base.BaseActivity;
import com.cyleto.smarttranslate.base.HeadSetUtil;
import com.cyleto.smarttranslate.mode.MessageEvent;
import com.cyleto.smarttranslate.mode.TransMode;
import com.cyleto.smarttranslate.util.HeadSetStatusUtil;
import com.cyleto.smarttranslate.util.JsonParser;
import com.cyleto.smarttranslate.util.TranslateUtil;
import com.cyleto.smarttranslate.view.SelectorDialog;
import com.cyleto.smarttranslate.view.SpeakerDialog;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

/**
 * Owns the card list, the speech engines and the audio routing state; every UI callback here
 * touches dataList and speakerPosition on the main thread.
 */
public class MainActivity extends BaseActivity {


    private static final String TAG = "TAG";
    private ImmersionBar immersionBar;
    private ConstraintLayout titleLayout;
    private TextView titleTvOrigin;
    private TextView titleTvTarget;
    private ImageView ivTrans;
    private RecyclerView contentList;
    private RecyclerView.LayoutManager layoutManager;
    private CommonAdapter<TransMode> adapter;
    /**
     * Target row recorded by smoothMoveToPosition, together with mShouldScroll, when that row lies
     * below the last visible child.
     */
    private int mToPosition;

    private LinearLayout bgLayout;
    private boolean mShouldScroll;

    /**
     * Created in initVoice; setIatParam clears and rewrites its parameters before each recording.
     */
    private SpeechRecognizer mIat;
    private RecognizerDialog mIatDialog;
    private InitListener mInitListener;
    private String mEngineType = SpeechConstant.TYPE_CLOUD;
    /**
     * Keyed by the sn field of each partial result; insertion order is kept so joined segments
     * come out in arrival order.
     */
    private HashMap<String, String> mIatResults = new LinkedHashMap<>();

    /**
     * Display names and language codes are parallel arrays filled by fillData and indexed by
     * originSelected (target arrays by targetSelected).
     */
    private String[] originArrays;
    private String[] origin_values;
    private String[] targetArrays;
    private String[] target_values;

    private FrameLayout mainBg;
    private List<TransMode> dataList = new ArrayList<>();

    /**
     * These indices point into the arrays above; onStart overwrites the zero defaults with stored
     * or locale-based values.
     */
    private int originSelected = 0;
    private int targetSelected = 0;
    // 使用SpeechSynthesizer 进行语音合成.
    private SpeechSynthesizer mTts;
    /**
     * Shown while recording; its visibility also blocks previous/next playback in foreachSpeaker.
     */
    private SpeakerDialog speakerDialog;
    /**
     * Checked means loudspeaker playback, which puts AudioManager into communication mode in
     * playTransVoice and delays speech in onSpeakBegin.
     */
    private CheckBox speakerSw;
    private ImageView titleBluetooth;
    /**
     * Animation and icon of the card currently playing, so the next click or onCompleted can stop
     * it and reset the icon.
     */
    private AnimationDrawable drawable;
    private ImageView imageview;
    private AudioManager audioManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isOpenKeyListener = true;
        isOpenOneBackBtn = false;
        immersionBar = ImmersionBar.with(this);
        immersionBar.init();
        setContentView(R.layout.activity_main);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // fillData loads the arrays that onStart indexes, and initView must run before the switch
        // checks below because it assigns speakerSw.
        fillData();
        initView();
        initVoice();
        // Up to 5 simultaneous streams on the music stream; the loaded cue is played when a
        // voice-control event starts recording.
        mPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 5);
        soundId = mPool.load(this, R.raw.voice_tips_4, 1);
        // Paired with unregister in onDestroy so eventMessage stops receiving after the activity
        // is gone.
        EventBus.getDefault().register(this);
        // The speaker switch starts off when the headset status helper reports connected, and on
        // for any other state. The Bluetooth receiver keeps it current afterwards.
        if (HeadSetStatusUtil.getBtHeadsetStatsus(this) == BluetoothProfile.STATE_CONNECTED) {
            speakerSw.setChecked(false);
        } else {
            speakerSw.setChecked(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Defaults follow the device locale: a Chinese locale gives origin 0 and target 1, any
        // other gives origin 1 and target 0, so both arrays need at least two entries.
        originSelected = AppContent.getInstance().getInt("originSelected", isZh() ? 0 : 1);
        targetSelected = AppContent.getInstance().getInt("targetSelected", isZh() ? 1 : 0);
        titleTvOrigin.setText(originArrays[originSelected]);
        titleTvTarget.setText(targetArrays[targetSelected]);
        // Released by the close call in onDestroy.
        HeadSetUtil.getInstance().open(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        // Registered here and unregistered in onStop, so the receiver is active only while the
        // activity is started.
        registerReceiver(headsetPlugReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saved on every stop so the next onStart restores the picker choices.
        AppContent.getInstance().saveData("originSelected", originSelected);
        AppContent.getInstance().saveData("targetSelected", targetSelected);
        unregisterReceiver(headsetPlugReceiver);
    }

    @Override
    protected void onDestroy() {
        // Releases the speech engines, sound pool, headset helper and EventBus registration
        // created in onCreate.
        super.onDestroy();
        if (immersionBar != null)
            immersionBar.destroy();
        if (null != mTts) {
            mTts.destroy();
        }
        if (null != mIat) {
            // 退出时释放连接
            mIat.destroy();
        }
        if (null != mIatDialog) {
            // 退出时释放连接
            mIatDialog.destroy();
        }
        if (null != mPool) {
            mPool.release();
        }
        HeadSetUtil.getInstance().close(this);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so views and the recognizer can be used directly in every
     * case.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventMessage(MessageEvent msg) {
        switch (msg.getAction()) {
            case "KEYCODE_MEDIA_PREVIOUS":
                Log.e(TAG, "上一曲");
                // Steps backwards through the speakable cards; KEYCODE_MEDIA_NEXT below steps
                // forwards.
                foreachSpeaker(false);
                break;
            case "KEYCODE_MEDIA_PLAY_PAUSE":
                break;
            case "KEYCODE_MEDIA_NEXT":
                Log.e(TAG, "下一曲");
                foreachSpeaker(true);
                break;
            case "VOICE_CONTROL":
                // Plays the cue once at half volume on both channels with normal rate, before any
                // recording is started.
                mPool.play(soundId, 0.5f, 0.5f, 0, 0, 1);
                Log.e(TAG, "开启语音！！++++");
                // An unfinished recording and any playing speech are stopped first so the new
                // recording starts from a clean state.
                if (speakerDialog.isShowing()) {
                    speakerDialog.dismiss();
                    mIat.stopListening();
                }

                if (mTts.isSpeaking()) {
                    mTts.stopSpeaking();
                }
                // Starts recording 300 ms later on the main thread, after the cancellation above.
                // SCO is requested before listening starts. setIatParam is reapplied so the
                // current origin language is used, and the last recording's segments are dropped.
                Observable.timer(300, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        startSco();
                        setIatParam();
                        mIatResults.clear();
                        mIat.startListening(mRecognizerListener);
                        speakerDialog.show();
                    }
                });
                break;
            case "HAND_SHANK_OK":
                // Switches playback to headset mode by clearing the speaker switch.
                speakerSw.setChecked(false);
                break;
            default:
                break;
        }
    }

    /**
     * Index of the card last played, or -1 when there is none; deletion shifts it and clear-all
     * resets it, and foreachSpeaker does nothing while it is negative.
     */
    private int speakerPosition = -1;

    /**
     * Searches circularly from speakerPosition for the next (or previous) speakable card, checking
     * every card once and ending on the start card itself. Example with 4 cards and
     * speakerPosition 2 going forward: 3, then 4-4=0, then 1, then 2; backward: 1, 0, -1+4=3, then
     * 2.
     */
    private void foreachSpeaker(boolean isPlus) {
        if (speakerPosition >= 0) {
            // Ignored while the recording dialog is showing so playback never overlaps a
            // recording.
            if (!speakerDialog.isShowing()) {
                int index = -1;
                if (isPlus) {
                    for (int i = 1; i <= dataList.size(); i++) {
                        int temp = speakerPosition + i;
                        if (temp >= dataList.size()) {
                            temp = temp - dataList.size();
                        }
                        TransMode mode = dataList.get(temp);
                        if (mode.isCanSpeaker()) {
                            index = temp;
                            break;
                        }
                    }
                } else {
                    for (int i = 1; i <= dataList.size(); i++) {
                        int temp = speakerPosition - i;
                        if (temp < 0) {
                            temp = temp + dataList.size();
                        }
                        TransMode mode = dataList.get(temp);
                        if (mode.isCanSpeaker()) {
                            index = temp;
                            break;
                        }
                    }
                }
                if (index >= 0) {
                    // Scrolls first and waits 100 ms so the row may be laid out; if its icon is
                    // found, clicking it starts the icon animation along with playback, otherwise
                    // the text is spoken without animation.
                    smoothMoveToPosition(contentList, index);
                    int t = index;
                    Observable.timer(100, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            View item = layoutManager.findViewByPosition(t);
                            View view = item != null ? item.findViewById(R.id.iv_voice) : null;
                            if (view != null) {
                                view.callOnClick();
                            } else {
                                playTransVoice(dataList.get(t));
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Speakerphone is always turned on, and the switch only chooses between communication and
     * normal mode; non-speakable cards change the routing but produce no speech.
     */
    private void playTransVoice(TransMode transMode) {
        audioManager.setSpeakerphoneOn(true);
        if (speakerSw.isChecked()) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
        if (transMode.isCanSpeaker()) {
            if (mTts.isSpeaking()) {
                mTts.stopSpeaking();
            }
            // indexOf finds the first card equal to this one, or -1, and that becomes the starting
            // point for the next previous/next step.
            speakerPosition = dataList.indexOf(transMode);
            // Voice parameters must be applied before startSpeaking, since they depend on the
            // card's target language.
            setSpeechParamentr(transMode.getTargetLanguage());
            mTts.startSpeaking(transMode.getTargetContext(), synthesizerListener);
        }
    }

    /**
     * Opens the Bluetooth SCO link before a recording; stopSco undoes it when onResult's final
     * result or onError ends the recording.
     */
    private void startSco() {
        Log.e(TAG, "startSco: " + audioManager.getMode());
        audioManager.startBluetoothSco();
        audioManager.setBluetoothScoOn(true);
    }

    private void stopSco() {
        audioManager.stopBluetoothSco();
        audioManager.setBluetoothScoOn(false);
    }

    /**
     * Routes audio to the Bluetooth headset: communication mode, SCO on and loudspeaker off;
     * stopToHeadset applies the opposite settings.
     */
    public void changeToHeadset() {
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.startBluetoothSco();
        audioManager.setBluetoothScoOn(true);
        audioManager.setSpeakerphoneOn(false);
    }

    public void stopToHeadset() {
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.stopBluetoothSco();
        audioManager.setBluetoothScoOn(false);
        audioManager.setSpeakerphoneOn(true);
    }

    /**
     * Checks the configured locale's language code; for example "zh" gives true and "en" gives
     * false.
     */
    private boolean isZh() {
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("zh"))
            return true;
        else
            return false;
    }

    private SoundPool mPool;
    private int soundId;

    /**
     * Builds the card adapter over dataList, wires the title bar controls and creates the
     * recording dialog.
     */
    private void initView() {
        contentList = findViewById(R.id.content_list);
        layoutManager = new LinearLayoutManager(MainActivity.this);
        contentList.setLayoutManager(layoutManager);
        adapter = new CommonAdapter<TransMode>(MainActivity.this, R.layout.card_item, dataList) {
            @Override
            public void convert(ViewHolder holder, TransMode transMode, int position) {
                holder.setText(R.id.tv_origin, transMode.getOriginContext());
                holder.setText(R.id.tv_target, transMode.getTargetContext());
                // INVISIBLE rather than GONE keeps the row layout the same whether or not the card
                // can be played.
                if (!transMode.isCanSpeaker()) {
                    holder.setViewVisibility(R.id.iv_voice, View.INVISIBLE);
                } else {
                    holder.setViewVisibility(R.id.iv_voice, View.VISIBLE);
                }
                holder.setOnClickListener(R.id.iv_voice, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If another icon is still animating, it is stopped and given a newly
                        // loaded voice_animation background before tracking moves to the clicked
                        // icon.
                        if (drawable != null) {
                            if (drawable.isRunning()) {
                                AnimationDrawable ad = (AnimationDrawable) getResources().getDrawable(R.drawable.voice_animation);
                                drawable.stop();
                                imageview.setBackground(ad);
                            }
                        }
                        imageview = (ImageView) v;
                        drawable = (AnimationDrawable) imageview.getBackground();
                        // Looping animation keeps running until synthesizerListener.onCompleted or
                        // the next click stops it.
                        drawable.setOneShot(false);
                        drawable.start();
                        playTransVoice(transMode);
                    }
                });
                // Long press offers four actions whose indices match the order of the list below.
                holder.setOnLongClickListener(R.id.card_item, new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        List<String> list = new ArrayList<>();
                        list.add(getString(R.string.copy_origin));
                        list.add(getString(R.string.copy_traget));
                        list.add(getString(R.string.copy_delete_current));
                        list.add(getString(R.string.copy_delete_all));
                        SelectorDialog dialog = new SelectorDialog(MainActivity.this, list, new SelectorDialog.OnSelectorCallback() {
                            @Override
                            public void selectorItem(SelectorDialog selectorDialog, int index, String value) {
                                ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                switch (index) {
                                    case 0:
                                        cm.setPrimaryClip(ClipData.newPlainText("text/plain", transMode.getOriginContext()));
                                        AppContent.getInstance().showToast(getString(R.string.copy_clipdata_tips));
                                        break;
                                    case 1:
                                        cm.setPrimaryClip(ClipData.newPlainText("text/plain", transMode.getTargetContext()));
                                        AppContent.getInstance().showToast(getString(R.string.copy_clipdata_tips));
                                        break;
                                    case 2:
                                        // Removes this row, then rebinds every later row so each
                                        // listener captures its new position. Example: deleting
                                        // position 1 of 4 notifies removal at 1 and rebinds 2 rows
                                        // starting at 1.
                                        dataList.remove(position);
                                        adapter.notifyItemRemoved(position);
                                        adapter.notifyItemRangeChanged(position, dataList.size() - position);
                                        // Keeps speakerPosition on the same card after a removal
                                        // above it; e.g. 3 becomes 2 when position 1 is deleted,
                                        // and deleting card 0 while it is the spoken one gives -1,
                                        // which stops previous/next playback.
                                        if (position <= speakerPosition) {
                                            speakerPosition--;
                                        }
                                        refreshBg();
                                        break;
                                    case 3:
                                        // The size is taken before clear() because the removal
                                        // notice needs the old count.
                                        int count = dataList.size();
                                        dataList.clear();
                                        adapter.notifyItemRangeRemoved(0, count);
                                        refreshBg();
                                        speakerPosition = -1;
                                        break;
                                    default:
                                }
                                selectorDialog.cancel();
                            }

                            @Override
                            public void cancel(SelectorDialog selectorDialog) {
                                Log.e(TAG, "cancel: ");
                                selectorDialog.cancel();
                            }
                        });
                        dialog.show();
                        // Returns false, so the long press is not reported as consumed.
                        return false;
                    }
                });
            }
        };
        contentList.setAdapter(adapter);

        titleTvOrigin = findViewById(R.id.title_tv_origin);
        titleTvOrigin.setOnClickListener(popupClickListener);
        titleTvTarget = findViewById(R.id.title_tv_target);
        titleTvTarget.setOnClickListener(popupClickListener);
        titleLayout = findViewById(R.id.title_layout);
        speakerSw = findViewById(R.id.speaker_sw);
        speakerSw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click has already toggled the switch, so the toast describes the new
                // playback mode.
                if (speakerSw.isChecked()) {
                    AppContent.getInstance().showToast(getString(R.string.tips_speaker_play));
                } else {
                    AppContent.getInstance().showToast(getString(R.string.tips_headphone_play));
                }
            }
        });
        titleBluetooth = findViewById(R.id.title_bluetooth);
        titleBluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ScanActivity.class);
                startActivity(intent);
            }
        });

        ivTrans = findViewById(R.id.iv_trans);
        ivTrans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        bgLayout = findViewById(R.id.bg_layout);
        mainBg = findViewById(R.id.main_bg);
        // With the list still empty, this shows the empty-list background at start.
        refreshList();
        speakerDialog = new SpeakerDialog(this, new SpeakerDialog.OnSelectorCallback() {

            @Override
            public void onShow() {
            }

            @Override
            public void dismiss() {

            }
        });
    }

    /**
     * Copies the four language arrays into plain strings and recycles them. Each loop runs over
     * the display array's length, so each value array must be at least that long; e.g. 3 names
     * need 3 codes.
     */
    private void fillData() {
        TypedArray languageArrOrigin = getResources().obtainTypedArray(R.array.language_arr_origin);
        TypedArray languageArrTarget = getResources().obtainTypedArray(R.array.language_arr_target);
        TypedArray languageArrOriginValue = getResources().obtainTypedArray(R.array.language_arr_origin_value);
        TypedArray languageArrTargetValue = getResources().obtainTypedArray(R.array.language_arr_target_value);
        originArrays = new String[languageArrOrigin.length()];
        origin_values = new String[languageArrOriginValue.length()];
        int i;
        for (i = 0; i < languageArrOrigin.length(); i++) {
            originArrays[i] = languageArrOrigin.getString(i);
            origin_values[i] = languageArrOriginValue.getString(i);
        }
        targetArrays = new String[languageArrTarget.length()];
        target_values = new String[languageArrTargetValue.length()];
        for (i = 0; i < languageArrTarget.length(); i++) {
            targetArrays[i] = languageArrTarget.getString(i);
            target_values[i] = languageArrTargetValue.getString(i);
        }
        languageArrOrigin.recycle();
        languageArrTarget.recycle();
        languageArrOriginValue.recycle();
        languageArrTargetValue.recycle();
    }

    private long timeStamp = 0;
    // 顶部语言栏的点击事件
    private View.OnClickListener popupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LinearLayout layout = (LinearLayout) MainActivity.this.getLayoutInflater().inflate(R.layout.language_dialog, null);
            PopupWindow popupWindow = new PopupWindow(layout, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            BitmapDrawable dw = new BitmapDrawable();
            popupWindow.setBackgroundDrawable(dw);
            // Dims the main background to half opacity over 500 ms while the popup is open; the
            // dismiss listener fades it back.
            ObjectAnimator.ofFloat(mainBg, "alpha", 1f, 0.5f).setDuration(500).start();
            popupWindow.setAnimationStyle(R.style.Popupwindow);
            popupWindow.showAsDropDown(titleLayout);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    ObjectAnimator.ofFloat(mainBg, "alpha", 0.5f, 1f).setDuration(500).start();
                }
            });

            NumberPickerView pickerOrigin = layout.findViewById(R.id.pickerSelectorOrigin);
            pickerOrigin.setPickedIndexRelativeToRaw(originSelected);
            pickerOrigin.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                    // The recognizer language depends on originSelected, so its parameters are
                    // reapplied as soon as the origin changes.
                    originSelected = newVal;
                    setIatParam();
                    titleTvOrigin.setText(picker.getDisplayedValues()[newVal]);
                }
            });
            NumberPickerView pickerTarget = layout.findViewById(R.id.pickerSelectorTarget);
            pickerTarget.setPickedIndexRelativeToRaw(targetSelected);
            pickerTarget.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                    targetSelected = newVal;
                    // Only the stored index and label change here; the target code is read from
                    // target_values when the next translation is requested.
                    titleTvTarget.setText(picker.getDisplayedValues()[newVal]);
                }
            });
        }
    };

    /**
     * Called after a card is appended: announces the new last row, scrolls to it and updates the
     * empty-list background.
     */
    private void refreshList() {
        // Announces only the last row, so it is correct only after exactly one card has been
        // appended.
        if (!dataList.isEmpty()) {
            adapter.notifyItemInserted(dataList.size() - 1);
        }
        smoothMoveToPosition(contentList, dataList.size() - 1);
        refreshBg();
    }

    /**
     * The placeholder layout is visible only while there are no cards.
     */
    private void refreshBg() {
        if (dataList.isEmpty())
            bgLayout.setVisibility(View.VISIBLE);
        else
            bgLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Scrolls by one of three paths depending on where the target lies relative to the visible
     * children. Example with rows 3 to 7 visible: target 1 uses smoothScrollToPosition; target 5
     * is child 5-3=2, and scrolling by that child's top brings it to the top; target 10 uses
     * smoothScrollToPosition and records the target.
     */
    private void smoothMoveToPosition(RecyclerView mRecyclerView, final int position) {
        // 第一个可见位置
        int firstItem =
                mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0));
        // 最后一个可见位置
        int lastItem =
                mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1));
        if (position < firstItem) {
            // 第一种可能:跳转位置在第一个可见位置之前
            mRecyclerView.smoothScrollToPosition(position);
        } else if (position <= lastItem) {
            // 第二种可能:跳转位置在第一个可见位置之后
            int movePosition = position - firstItem;
            // Guards the child lookup so only an attached child is read.
            if (movePosition >= 0 && movePosition < mRecyclerView.getChildCount()) {
                int top = mRecyclerView.getChildAt(movePosition).getTop();
                mRecyclerView.smoothScrollBy(0, top);
            }
        } else {
            // 第三种可能:跳转位置在最后可见项之后
            mRecyclerView.smoothScrollToPosition(position);
            mToPosition = position;
            mShouldScroll = true;
        }
    }

    /***********************
     *  语音识别相关
     ***************************/

    private void initVoice() {
        // 初始化语音识别对象
        mInitListener = new InitListener() {
            @Override
            public void onInit(int code) {
                if (code != ErrorCode.SUCCESS) {
                    Log.e(TAG, "SpeechRecognizer error = " + code);
                }
            }
        };
        // 初始化识别无UI识别对象
        mIat = SpeechRecognizer.createRecognizer(this, mInitListener);

        // 设置参数
        setIatParam();

        // 初始化识别Dialog
        mIatDialog = new RecognizerDialog(this, mInitListener);
        mIatDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        // 初始化合成对象
        mTts = SpeechSynthesizer.createSynthesizer(this, mInitListener);

    }


    /**
     * 听写监听器。
     */
    private RecognizerListener mRecognizerListener = new RecognizerListener() {

        @Override
        public void onBeginOfSpeech() {
            // 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
        }

        @Override
        public void onEndOfSpeech() {
            // 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
        }

        // Every partial result is stored through printResult, but translation is requested only
        // after the final one.
        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            // Calling printResult here and again below stores the same sn and text twice, so the
            // joined string is unchanged.
            Log.e(TAG, printResult(results));
            if (isLast) {
                // 最后的结果
                if (speakerDialog.isShowing()) {
                    speakerDialog.dismiss();
                }
                // The recording is finished, so the SCO link opened by startSco is closed.
                stopSco();
                String text = printResult(results);
                Log.e(TAG, text + "   ----------------- Last");
                // A blank or whitespace-only recognition only shows a toast; nothing is sent for
                // translation.
                if (text.trim().equals("")) {
                    AppContent.getInstance().showToast(getString(R.string.no_speak));
                } else {
                    // The request runs on a new thread and the reply is handled on the main
                    // thread, using the language codes at the selected indices.
                    TranslateUtil.getTranslate(text, origin_values[originSelected], target_values[targetSelected]).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(String value) {
                            // A reply with an error_code key is only logged; otherwise the first
                            // entry of trans_result supplies the source and translated texts, and
                            // from/to give the languages.
                            JSONObject jsonObject = JSON.parseObject(value);
                            if (!jsonObject.containsKey("error_code")) {
                                TransMode mode = new TransMode();
                                mode.setOriginLanguage(jsonObject.getString("from"));
                                mode.setTargetLanguage(jsonObject.getString("to"));
                                JSONObject res = jsonObject.getJSONArray("trans_result").getJSONObject(0);
                                mode.setOriginContext(res.getString("src"));
                                mode.setTargetContext(res.getString("dst"));
                                dataList.add(mode);
                                // The first card enables previous/next playback by making
                                // speakerPosition non-negative.
                                if (speakerPosition < 0) {
                                    speakerPosition = 0;
                                }
                                refreshList();
                                if (mode.isCanSpeaker()) {
                                    // Plays the new card 100 ms after the scroll, by clicking its
                                    // icon when the last row is laid out or by speaking directly
                                    // otherwise; if the row exists but has no icon, nothing plays.
                                    Observable.timer(100, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                                        @Override
                                        public void accept(Long aLong) throws Exception {
                                            View view = layoutManager.findViewByPosition(dataList.size() - 1);
                                            if (view != null) {
                                                View iv = view.findViewById(R.id.iv_voice);
                                                if (iv != null) {
                                                    iv.callOnClick();
                                                }
                                            } else {
                                                playTransVoice(mode);
                                            }
                                        }
                                    });
                                }
                            } else {
                                Log.e(TAG, "BaiduError: " + value);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(TAG, "BaiduError: " + e.getMessage());
                            e.printStackTrace();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                }
            }
        }

        @Override
        public void onError(SpeechError error) {
            // Ends the SCO link and hides the dialog on any error; only code 10118 shows a toast,
            // the others are only logged.
            stopSco();
            // 错误码：10118(您没有说话)
            Log.e(TAG, "onError: " + error.getErrorCode());
            if (speakerDialog.isShowing()) {
                speakerDialog.dismiss();
            }
            if (error.getErrorCode() == 10118) {
                AppContent.getInstance().showToast(getString(R.string.no_speak));
            }

        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }

        @Override
        public void onVolumeChanged(int i, byte[] bytes) {

        }

    };

    /**
     * 识别回调。
     */
    private RecognizerDialogListener mRecognizerDialogListener = new RecognizerDialogListener() {

        public void onResult(RecognizerResult results, boolean isLast) {

        }

        /**
         * 识别回调错误.
         */
        public void onError(SpeechError error) {

        }

    };

    private Disposable disposableTime;

    /**
     * Stores this segment under its sn and returns every segment stored since the recording
     * started (VOICE_CONTROL clears them) joined in insertion order.
     * A repeated sn replaces its earlier text. If the JSON cannot be read, sn stays null, which
     * LinkedHashMap accepts as a key.
     */
    private String printResult(RecognizerResult results) {
        // The text and the sn are both read from the same result string.
        String text = JsonParser.parseIatResult(results.getResultString());
        String sn = null;
        // 读取json结果中的sn字段
        try {
            org.json.JSONObject resultJson = new org.json.JSONObject(results.getResultString());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mIatResults.put(sn, text);

        StringBuffer resultBuffer = new StringBuffer();
        // Example: segments with sn 1 "Hello" and sn 2 " world" join to "Hello world".
        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }
        return resultBuffer.toString();
    }

    /**
     * 参数设置
     */
    public void setIatParam() {
        // Clears every recognizer parameter and sets them again, so values from an earlier call
        // never carry over.
        if (mIat == null)
            Log.e(TAG, "mIat为Null");
        else {

            // 清空参数
            mIat.setParameter(SpeechConstant.PARAMS, null);

            // 设置听写引擎
            mIat.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType);
            // 设置返回结果格式
            mIat.setParameter(SpeechConstant.RESULT_TYPE, "json");
            // The accent is set and then cleared two lines later, so the recognizer ends up with
            // no accent parameter.
            mIat.setParameter(SpeechConstant.ACCENT, "mandarin");
            // Only origin index 0 selects Chinese; every other index selects English.
            mIat.setParameter(SpeechConstant.LANGUAGE, originSelected == 0 ? "zh_cn" : "en_us");
            mIat.setParameter(SpeechConstant.ACCENT, null);
            // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
            mIat.setParameter(SpeechConstant.VAD_BOS, "7000");

            // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
            mIat.setParameter(SpeechConstant.VAD_EOS, "1000");

            // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
            mIat.setParameter(SpeechConstant.ASR_PTT, "1");

            // 设置音频保存路径，保存音频格式支持pcm、wav，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
            mIat.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
            // Each recording overwrites the same wav file under the external storage directory.
            mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH, Environment.getExternalStorageDirectory() + "/msc/iat.wav");
        }
    }

    // 合成语音监听器
    private SynthesizerListener synthesizerListener = new SynthesizerListener() {
        // When the speaker switch is on, speech is paused as it begins and resumed 1500 ms later
        // by an RxJava timer on its default scheduler.
        @Override
        public void onSpeakBegin() {
            if (speakerSw.isChecked()) {
                mTts.pauseSpeaking();
                Observable.timer(1500, TimeUnit.MILLISECONDS).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        mTts.resumeSpeaking();
                    }
                });
            }
        }

        @Override
        public void onSpeakPaused() {
            // Calls pauseSpeaking again whenever the engine reports a pause.
            mTts.pauseSpeaking();
        }

        @Override
        public void onSpeakResumed() {
        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
            // 合成进度
        }

        @Override
        public void onCompleted(SpeechError error) {
            // Returns audio to normal mode after every utterance and stops the playing icon,
            // resetting its background to a newly loaded animation.
            audioManager.setMode(AudioManager.MODE_NORMAL);
            if (drawable != null && drawable.isRunning()) {
                AnimationDrawable ad = (AnimationDrawable) getResources().getDrawable(R.drawable.voice_animation);
                drawable.stop();
                imageview.setBackground(ad);

            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
            // 合成进度
        }
    };

    // 合成参数设置
    private void setSpeechParamentr(String language) {
        // 清空参数
        mTts.setParameter(SpeechConstant.PARAMS, null);

        mTts.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
        // A target language of exactly "zh" selects the vixy voice; any other code selects vimary.
        mTts.setParameter(SpeechConstant.VOICE_NAME, language.equals("zh") ? "vixy" : "vimary");
        // Speed, pitch and volume are fixed values passed as strings.
        mTts.setParameter(SpeechConstant.SPEED, "60");
        //设置合成音调
        mTts.setParameter(SpeechConstant.PITCH, "50");
        mTts.setParameter(SpeechConstant.VOLUME, "50");

        //设置播放器音频流类型
        mTts.setParameter(SpeechConstant.STREAM_TYPE, "3");
        // 设置播放合成音频打断音乐播放
        mTts.setParameter(SpeechConstant.KEY_REQUEST_FOCUS, "true");
    }

    // 蓝牙耳机监听器
    private BroadcastReceiver headsetPlugReceiver = new BroadcastReceiver() {
        // Only the Bluetooth connection-state action changes anything; other actions in the filter
        // fall through without effect.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                // A missing state extra gives -1, which matches no case. Disconnected turns
                // loudspeaker mode on, connected turns it off, and the transitional states are
                // only logged.
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                switch (state) {
                    case BluetoothProfile.STATE_DISCONNECTED:
                        Log.e(TAG, "BluetoothProfile.STATE_DISCONNECTED");
                        speakerSw.setChecked(true);
                        break;
                    case BluetoothProfile.STATE_CONNECTING:
                        Log.e(TAG, "BluetoothProfile.STATE_CONNECTING");
                        break;
                    case BluetoothProfile.STATE_CONNECTED:
                        Log.e(TAG, "BluetoothProfile.STATE_CONNECTED");
                        speakerSw.setChecked(false);
                        break;
                    case BluetoothProfile.STATE_DISCONNECTING:
                        Log.e(TAG, "BluetoothProfile.STATE_DISCONNECTING");
                        break;

                }
            }
        }
    };
}
