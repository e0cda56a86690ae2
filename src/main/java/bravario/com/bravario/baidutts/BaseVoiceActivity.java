/*
 * Base for screens that read text aloud with the platform TextToSpeech engine. speak cuts the text
 * at sentence ends into parts of at most 500 characters and queues them from partIndex. The engine
 * is created on the first read, and reading starts once its init succeeds if the user has switched
 * reading on. The progress listener keeps partIndex on the part being read, so onPause stops the
 * engine and onResume queues again from that part. A finished reading, an engine error or a failed
 * init resets to the first part and calls update, which subclasses override to reset their read
 * button.
 */
package bravario.com.bravario.baidutts;

import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import bravario.com.bravario.activity.TitleBarActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * 语音朗读的基类：用系统的TextToSpeech朗读文字，分段朗读，
 * 暂停时记住读到的段落，继续时从该段重读；全部读完时调用update()
 */
public class BaseVoiceActivity extends TitleBarActivity implements Observer {

    /** 每段最多的字数 */
    private static final int MAX_PART_LENGTH = 500;

    private TextToSpeech textToSpeech;
    private boolean ttsReady = false;
    private final List<String> parts = new ArrayList<>();
    private int partIndex = 0;
    /** 引擎正在朗读 */
    private boolean speaking = false;
    /** 用户打开了朗读 */
    private boolean readingOn = false;
    /** 正在朗读的文档 */
    private String readKey = "";

    /**
     * 内容加载出来之前显示加载动画
     */
    protected void initTitleBar() {
        showContentLoading();
    }

    /**
     * 设置要朗读的资讯或法规，换了文档时停止并清除之前的朗读
     */
    protected void loadReadState(int id, int newsType) {
        // The key joins type and id, e.g. newsType 2 with id 15 gives "2:15"; calling again with
        // the same pair keeps the current parts and position.
        changeDocument(newsType + ":" + id);
    }

    /**
     * 设置要朗读的课程，换了文档时停止并清除之前的朗读
     */
    public void setCourseInfo(int courseId, int type) {
        changeDocument(type + ":" + courseId);
    }

    private void changeDocument(String key) {
        // Only a different document resets, while the same key keeps the pause position for
        // onResume.
        if (!key.equals(readKey)) {
            readKey = key;
            stopSpeaking();
            parts.clear();
            partIndex = 0;
        }
    }

    /**
     * 记录用户是否打开了朗读（参数为朗读按钮的running）
     */
    protected void setPaused(boolean running) {
        // This only records the flag; the engine is started or stopped in speak, onResume and the
        // TTS init.
        readingOn = running;
    }

    public void setReadingState(boolean running) {
        setPaused(running);
    }

    /**
     * 从头朗读一段文字
     */
    protected void speak(String text) {
        stopSpeaking();
        parts.clear();
        parts.addAll(splitText(text));
        partIndex = 0;
        speakFromCurrent();
    }

    public void startSpeaking(String text) {
        speak(text);
    }

    private static List<String> splitText(String text) {
        List<String> result = new ArrayList<>();
        StringBuilder part = new StringBuilder();
        // The lookbehind split keeps each delimiter at the end of its sentence, e.g. "a。b！"
        // becomes "a。" and "b！".
        for (String sentence : text.split("(?<=[。！？；!?;\\n])")) {
            // Sentences are packed into the current part until the next one would take it past 500
            // characters; the part is then closed.
            if (part.length() > 0 && part.length() + sentence.length() > MAX_PART_LENGTH) {
                result.add(part.toString());
                part.setLength(0);
            }
            // A sentence longer than 500 characters is cut into 500-character pieces, e.g. 1200
            // characters give two pieces of 500, and the remaining 200 start the next part.
            while (sentence.length() > MAX_PART_LENGTH) {
                result.add(sentence.substring(0, MAX_PART_LENGTH));
                sentence = sentence.substring(MAX_PART_LENGTH);
            }
            part.append(sentence);
        }
        // A part holding only whitespace is dropped, so empty text yields no parts and
        // speakFromCurrent returns without reading.
        if (part.toString().trim().length() > 0) {
            result.add(part.toString());
        }
        return result;
    }

    private void speakFromCurrent() {
        if (parts.isEmpty()) {
            return;
        }
        if (textToSpeech == null) {
            // 引擎初始化完成后再开始
            textToSpeech = new TextToSpeech(getApplicationContext(), this::onTtsInit);
            return;
        }
        if (!ttsReady) {
            return;
        }
        for (int i = partIndex; i < parts.size(); i++) {
            // The first part flushes whatever the engine was saying and the rest are queued after
            // it; each utterance id is the part's index, which the listener parses back.
            textToSpeech.speak(parts.get(i), i == partIndex ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD,
                    null, String.valueOf(i));
        }
        speaking = true;
    }

    private void stopSpeaking() {
        if (textToSpeech != null && speaking) {
            textToSpeech.stop();
        }
        speaking = false;
    }

    private void onTtsInit(int status) {
        if (status != TextToSpeech.SUCCESS) {
            showToast("语音朗读初始化失败");
            finishReading();
            return;
        }
        textToSpeech.setLanguage(Locale.CHINA);
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                // partIndex follows the part that has started, so after a pause reading resumes by
                // reading that part again from its start.
                runOnUiThread(() -> partIndex = Integer.parseInt(utteranceId));
            }

            @Override
            public void onDone(String utteranceId) {
                // Only the completion of the last part ends the reading.
                if (Integer.parseInt(utteranceId) == parts.size() - 1) {
                    runOnUiThread(() -> finishReading());
                }
            }

            @Override
            public void onError(String utteranceId) {
                runOnUiThread(() -> finishReading());
            }
        });
        ttsReady = true;
        // The first speak only created the engine, so reading begins here if the user has switched
        // it on in the meantime.
        if (readingOn) {
            speakFromCurrent();
        }
    }

    private void finishReading() {
        stopSpeaking();
        partIndex = 0;
        update(null, readKey);
    }

    /**
     * 朗读结束时调用，子类在这里复位朗读按钮
     */
    @Override
    public void update(Observable observable, Object data) {
    }

    /**
     * 暂停朗读
     */
    @Override
    protected void onPause() {
        super.onPause();
        // The engine stops, but parts and partIndex are kept so reading can restart from the same
        // part.
        stopSpeaking();
    }

    /**
     * 打开了朗读时从暂停的段落继续
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (readingOn && !speaking) {
            speakFromCurrent();
        }
    }

    @Override
    protected void onDestroy() {
        if (textToSpeech != null) {
            // The engine exists only once reading has been asked for, hence the null check.
            textToSpeech.shutdown();
        }
        super.onDestroy();
    }
}
