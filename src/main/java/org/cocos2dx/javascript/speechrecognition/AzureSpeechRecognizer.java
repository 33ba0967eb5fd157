/*
 * Streams microphone audio into the Azure Speech SDK continuous recognizer and forwards interim
 * text, finished sentences, a final result and optional pronunciation-assessment JSON to the
 * JavaScript layer through JSCallback. Each start rebuilds the recognizer in setupRecognizer,
 * which recreates the pronunciation and service settings from the static JSON configs, opens a
 * fresh MicSpeechRecorderStream and attaches the SDK session and recognition listeners. A
 * main-looper timer is rearmed on every recognizing or recognized event and calls stopListening
 * once listeningDuration seconds pass with no new speech. The SDK callbacks, the timer and the
 * start and stop calls share isListening, status, sentence_idx and the per-session result fields,
 * and init must run after setCredential and before any start.
 */
package org.cocos2dx.javascript.speechrecognition;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.microsoft.cognitiveservices.speech.CancellationReason;
import com.microsoft.cognitiveservices.speech.OutputFormat;
import com.microsoft.cognitiveservices.speech.PronunciationAssessmentConfig;
import com.microsoft.cognitiveservices.speech.PronunciationAssessmentGradingSystem;
import com.microsoft.cognitiveservices.speech.PronunciationAssessmentGranularity;
import com.microsoft.cognitiveservices.speech.PropertyId;
import com.microsoft.cognitiveservices.speech.RecognitionResult;
import com.microsoft.cognitiveservices.speech.ResultReason;
import com.microsoft.cognitiveservices.speech.ServicePropertyChannel;
import com.microsoft.cognitiveservices.speech.SpeechConfig;
import com.microsoft.cognitiveservices.speech.SpeechRecognizer;
import com.microsoft.cognitiveservices.speech.audio.AudioConfig;

import java.util.ArrayList;
import java.util.Optional;

import org.cocos2dx.lib.JSCallback;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AzureSpeechRecognizer extends AbstractSpeechRecognizer {

    private final String TAG = "AzureSpeechRecognizer";

    /**
     * Static so setCredential can store the key before any engine exists; init reads it to build
     * the SpeechConfig.
     */
    private static String AZURE_SPEECH_KEY;

    /**
     * Shared by all instances and replaced by setConfigs; init reads the region from it, and
     * initRecognizerConfigs reads it again on every start, so changes take effect at the next
     * start.
     */
    private static JSONObject recognitionConfig = new JSONObject();
    private static JSONObject pronAssessConfig = new JSONObject();

    private PronunciationAssessmentConfig pronunciationConfig;
    private SpeechConfig speechConfig;
    private SpeechRecognizer recognizer;
    private MicSpeechRecorderStream micSpeechRecorderStream;
    private Runnable durationRunnable;
    private Handler durationHandler;

    /**
     * Set true only inside the posted main-looper task once continuous recognition has started,
     * and set false only after a stop completes, so checks elsewhere see the change with a delay.
     */
    private boolean isListening = false;
    /**
     * Holds the most recent interim or finished transcription; sessionStopped resends it as the
     * final result.
     */
    private JSONArray lastTranscriptions = new JSONArray();
    private boolean usePronAssessment = false ;
    private boolean useReferenceText = true;
    /**
     * One SDK JSON result per finished sentence, collected only while usePronAssessment is true
     * and sent once when the session stops.
     */
    private ArrayList<String> pronAssessmentResults = new ArrayList<>();

    /**
     * Sets Azure API Keys
     */
    public static void setCredential(String azureKey){
        AZURE_SPEECH_KEY = azureKey;
    }

    /**
     * Configure the SpeechRecognizer
     */
    private void setupRecognizer(){
        // Closing the previous recognizer first keeps one live recognizer per engine;
        // createMicrophoneStream likewise closes the old stream, so calling this during a session
        // ends that session's recording.
        try {
            if (recognizer != null) {
                recognizer.close();
            }
            // Rebuilding here gives each start a fresh PronunciationAssessmentConfig with empty
            // reference text, which startListening then fills in.
            initRecognizerConfigs();

            AudioConfig audioInput = AudioConfig.fromStreamInput(
                    createMicrophoneStream());
            // The recognizer takes the language when it is built.
            speechConfig.setSpeechRecognitionLanguage(locale);
            recognizer = new SpeechRecognizer(speechConfig, audioInput);

            // Finished a sentence
            recognizer.recognized.addEventListener((s, e) -> {
                // Only final speech results with text count; other reasons and empty text are
                // ignored, so they neither reset the timer nor advance the sentence index.
                if (e.getResult().getReason() == ResultReason.RecognizedSpeech && !e.getResult().getText().isEmpty()) {
                    RecognitionResult result = e.getResult();

                    // Status 1 marks that the last event was a finished sentence;
                    // sendRecognitionResult appends the sentence index only in that state.
                    status = 1;
                    Log.i(TAG, "[recognized]"+result.getText());
                    resetListeningTimer(true);

                    // The full SDK JSON goes into the transcription detail whatever the assessment
                    // flag says; only its collection into pronAssessmentResults depends on the
                    // flag.
                    String jsonResult = result.getProperties().getProperty(PropertyId.SpeechServiceResponse_JsonResult);
                    if (usePronAssessment){
                        pronAssessmentResults.add(jsonResult);
                    }

                    lastTranscriptions = createTranscriptionArray(
                           result.getText(), jsonResult
                    );
                    // Incremented before sending, and sessionStarted resets it to 0, so the first
                    // finished sentence is reported as 1 and the second as 2.
                    sentence_idx++;
                    sendRecognitionResult(false, lastTranscriptions, true);
                }
            });

            // Listening a sentence
            recognizer.recognizing.addEventListener((s, e) -> {
                // Status 2 means an interim hypothesis is pending; if the session stops in this
                // state, the final result carries no sentence index.
                status = 2;
                Log.i(TAG, "[recognizing]"+e.getResult().getText());
                resetListeningTimer(true);
                // Interim results pass an empty detail, so their single entry holds only the
                // "string" key.
                lastTranscriptions = createTranscriptionArray(e.getResult().getText(), "");
                sendRecognitionResult(false, lastTranscriptions, false);
            });

            // Stop listening when cancelled by an error
            recognizer.canceled.addEventListener((s, e) -> {
                Log.i(TAG, "Session canceled");
                // Other cancellation reasons are only logged here.
                if(e.getReason() == CancellationReason.Error){
                    handleError(e.getReason() + " details: " + e.getErrorDetails());
                    if (isListening){
                        stopListening();
                    }
                }
            });

            // Clears the per-session state so indices and results from an earlier session do not
            // carry into this one.
            recognizer.sessionStarted.addEventListener((s, e) -> {
                Log.i(TAG, "Session started");
                status = 0;
                sentence_idx = 0;
                lastTranscriptions = new JSONArray();
                pronAssessmentResults = new ArrayList<>();
            });

            recognizer.sessionStopped.addEventListener((s,e) ->{
                Log.i(TAG, "Session stopped");
                resetListeningTimer(false);

                // Sent before releaseMicrophoneStream because both senders read the file key from
                // the stream, and releasing it sets the field to null.
                sendRecognitionResult(
                        true,
                        lastTranscriptions,
                        true);
                if (!pronAssessmentResults.isEmpty()){
                    sendPronAssessmentResult(pronAssessmentResults);
                }
                releaseMicrophoneStream();
            });

        } catch(Exception e) {
            handleError("Failed to setup recognizer: "+e.getMessage());
        }
    }

    /**
     * Needs speechConfig from init. With an empty JSON object the defaults apply: granularity 1,
     * miscue on, three best phonemes, prosody on and detailed output on.
     */
    private void initRecognizerConfigs(){
        try {
            // reference text will be set when startListening()
            PronunciationAssessmentGranularity granularity = AzureEnumUtil.fromInt(
                    PronunciationAssessmentGranularity.class,
                    pronAssessConfig.optInt("granularity", 1));
            boolean enableMiscue = pronAssessConfig.optBoolean("enableMiscue", true);
            pronunciationConfig = new PronunciationAssessmentConfig(
                    "", PronunciationAssessmentGradingSystem.HundredMark, granularity, enableMiscue);

            pronunciationConfig.setNBestPhonemeCount(pronAssessConfig.optInt("nBestPhonemeCount", 3));

            if(pronAssessConfig.optBoolean("enableProsodyAssessment", true)){
                pronunciationConfig.enableProsodyAssessment();
            }

            if (recognitionConfig.optBoolean("detailedOutputFormat", true)){
                speechConfig.setOutputFormat(OutputFormat.Detailed);
            }

            // optJSONArray returns null for an absent key, so the Optional falls back to an empty
            // array and the loop does nothing. Each entry looks like {"id": int, "value": string};
            // a missing key throws JSONException, which the catch below reports, and the remaining
            // entries and the punctuation setting are skipped.
            JSONArray propertiesArray = Optional.ofNullable(
                    recognitionConfig.optJSONArray("properties")).orElse(new JSONArray());
            for (int i = 0; i < propertiesArray.length(); i++) {
                JSONObject propertyMap = propertiesArray.getJSONObject(i);
                PropertyId id = AzureEnumUtil.fromInt(PropertyId.class, propertyMap.getInt("id"));
                String value = propertyMap.getString("value");
                speechConfig.setProperty(id, value);
            }

            // Each entry looks like {"channel": int, "name": string, "value": string}, and the
            // channel number is resolved to a ServicePropertyChannel through AzureEnumUtil.
            JSONArray servicePropertiesArray = Optional.ofNullable(
                    recognitionConfig.optJSONArray("serviceProperties")).orElse(new JSONArray());
            for (int i = 0; i < servicePropertiesArray.length(); i++) {
                JSONObject propertyMap = servicePropertiesArray.getJSONObject(i);
                ServicePropertyChannel channel = AzureEnumUtil.fromInt(
                        ServicePropertyChannel.class,
                        propertyMap.getInt("channel")
                );
                String name = propertyMap.getString("name");
                String value = propertyMap.getString("value");
                speechConfig.setServiceProperty(name, value, channel);
            }

            if (!usePunctuation){
                speechConfig.setServiceProperty(
                        "punctuation",
                        "explicit",
                        ServicePropertyChannel.UriQueryParameter);
            }

        } catch (Exception e){
            handleError("Failed to setup recognizer configs: "+e.getMessage());
        }
    }

    /**
     * create MicrophoneStream to record a sentence from the microphone input
     */
    private MicSpeechRecorderStream createMicrophoneStream(){
        // The earlier stream is closed first so its AudioRecord and file recording stop before a
        // new one begins.
        releaseMicrophoneStream();
        micSpeechRecorderStream = new MicSpeechRecorderStream();
        return micSpeechRecorderStream;
    }

    /**
     * release the resources of micSpeechRecorderStream
     */
    private void releaseMicrophoneStream(){
        if (micSpeechRecorderStream != null){
            micSpeechRecorderStream.close();
            micSpeechRecorderStream = null;
        }
    }

    /**
     * Always returns a one-element array; for example ("hello", "") gives [{"string":"hello"}],
     * and a non-empty second argument is added under "detail" as a plain string.
     */
    private JSONArray createTranscriptionArray(String transcription, String pronAssessResult) {
        JSONArray transcriptionArray = new JSONArray();
        JSONObject transcriptionObj = new JSONObject();

        try {
            transcriptionObj.put("string", transcription);
            if (!pronAssessResult.isEmpty()){
                transcriptionObj.put("detail", pronAssessResult);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error creating JSON object: " + e.getMessage());
        }

        transcriptionArray.put(transcriptionObj);
        return transcriptionArray;
    }

    /**
     * init duration timer when starting to listen, reset timer after listening for a sentence.
     * @param reset true: reset the timer 、 false: turn off the timer
     */
    private void resetListeningTimer(boolean reset) {
        // Created lazily on the main looper, so a timer-driven stopListening runs on the same
        // thread as the posted start and stop tasks.
        if (durationHandler == null){durationHandler = new Handler(myActivity.getMainLooper()); }

        //remove previous timer
        if (durationRunnable != null) {
            durationHandler.removeCallbacks(durationRunnable);
            durationRunnable = null;
        }

        // Rearms only while listening; for example a listeningDuration of 2 gives a 2000 ms delay,
        // and each new event pushes the deadline out again. Passing false only cancels the timer.
        if (reset && isListening) {
             durationRunnable = this::stopListening;
            durationHandler.postDelayed(durationRunnable, (long) (listeningDuration * 1000));
        }
    }

    @Override
    public void init(Activity activity) {
        myActivity = activity;
        Log.d(TAG, "Activity: "+myActivity);

        try {
            // An empty key raises an exception that the catch below reports through handleError,
            // so no SpeechConfig is built.
            if (AZURE_SPEECH_KEY.isEmpty()){
                throw new RuntimeException("set Azure credential before init");
            }
            // The service region comes from recognitionConfig and falls back to "koreacentral".
            String region = recognitionConfig.optString("azureSpeechRegion", "koreacentral");
            speechConfig = SpeechConfig.fromSubscription(AZURE_SPEECH_KEY, region);
            initRecognizerConfigs();
        }
         catch (Exception e){
            Log.i(TAG, "Fail to init Azure Recognizer");
            handleError(e.getMessage());
        }
    }

    @Override
    public boolean startListening(String referenceText) {
        // Returns false with no side effects while a session is running; isListening only becomes
        // true once the posted task runs.
        if (isListening) return false;

        try {
            setupRecognizer();
            if (useReferenceText){
                Log.d(TAG, "SET reference Text"+referenceText);
                pronunciationConfig.setReferenceText(referenceText);
            }
            else {
                Log.d(TAG, "without reference Text");
                pronunciationConfig.setReferenceText("");
            }
            // applyTo must follow setupRecognizer, because that call builds the recognizer this
            // config attaches to.
            pronunciationConfig.applyTo(recognizer);

            // The start is posted to the main looper and this method returns true before
            // recognition begins; a failure there is reported through handleError and clears
            // isListening.
            Handler mainHandler = new Handler(myActivity.getMainLooper());
            mainHandler.post(() -> {
                try {
                    isListening = true;
                    status = 0;
                    speechConfig.setSpeechRecognitionLanguage(locale);
                    // get() blocks the main looper until the SDK confirms the start.
                    recognizer.startContinuousRecognitionAsync().get();
                } catch (Exception e) {
                    handleError("Failed to start listening: " + e.getMessage());
                    isListening = false;
                }
            });
            return true;
        } catch (Exception e) {
            handleError("Failed to start listening: " + e.getMessage());
            return false;
        }
    }

    @Override
    public boolean startListening() {
        if (isListening) return false;

        // Unlike the reference-text overload, this overload applies no pronunciation config to the
        // recognizer.
        setupRecognizer();

        Handler mainHandler = new Handler(myActivity.getMainLooper());
        mainHandler.post(() -> {
            try {
                isListening = true;
                status = 0;
                speechConfig.setSpeechRecognitionLanguage(locale);
                recognizer.startContinuousRecognitionAsync().get();
                Log.i(TAG, "Started listening");
            } catch (Exception e) {
                handleError("Failed to start listening: " + e.getMessage());
                isListening = false;
            }
        });

        return true;
    }

    @Override
    public void stopListening() {
        if (!isListening) return;
        // The timer is cancelled first so it cannot request a second stop while this one is
        // pending.
        resetListeningTimer(false);

        Handler mainHandler = new Handler(myActivity.getMainLooper());
        mainHandler.post(() -> {
            try {
                recognizer.stopContinuousRecognitionAsync().get();
                // isListening clears only after the SDK confirms the stop; sessionStopped then
                // sends the final result and releases the microphone stream.
                isListening = false;
                Log.i(TAG, "listening Stopped");
            } catch (Exception e) {
                handleError("Failed to stop listening: " + e.getMessage());
            }
        });
    }

    @Override
    public void release(){
        // Nothing needs freeing before the first start, because setupRecognizer creates both the
        // recognizer and the stream.
        if (recognizer == null){
            return;
        }
        recognizer.close();
        resetListeningTimer(false);
        releaseMicrophoneStream();
    }

    @Override
    public void setLocale(String locale) {
        super.setLocale(locale);
        // speechConfig exists only after init; the locale is also reapplied on every start, so a
        // call made before init is not lost.
        if(speechConfig != null){
            speechConfig.setSpeechRecognitionLanguage(locale);
        }
    }

    @Override
    public void setUsePronAssessment(boolean usePronAssessment) {
        this.usePronAssessment = usePronAssessment;
    }

    @Override
    public void setUseReferenceText(boolean useReferenceText) {
        this.useReferenceText = useReferenceText;
    }

    public void setConfigs(JSONObject recognitionConfig, JSONObject pronAssessConfig){
        // Writes the shared static fields, so every instance sees the new JSON at its next init or
        // start.
        AzureSpeechRecognizer.recognitionConfig = recognitionConfig;
        AzureSpeechRecognizer.pronAssessConfig = pronAssessConfig;
    }

    /**
     * send recognition result; the sentence index is added for a finished sentence
     */
    @Override
    protected void sendRecognitionResult(boolean isFinal, JSONArray transcriptions, boolean sentenceCompleted) {
        // Params are [isFinal, file key, transcriptions JSON], plus the sentence index for a
        // finished sentence; for example the second finished sentence gives ["false", key,
        // "[{\"string\":...}]", "2"]. Reading the file key needs a live microphone stream; an
        // exception here is reported through handleError.
        try {
            ArrayList<String> params = new ArrayList<>();
            params.add(Boolean.toString(isFinal));
            params.add(micSpeechRecorderStream.getFileKey());
            params.add(transcriptions.toString());
            if (sentenceCompleted && status == 1) {
                params.add("" + sentence_idx);
            }
            JSCallback.invokeMethod("SpeechRecognition.onResult", params);
        }
        catch (Exception e){
            handleError("Failed to send recognition result: " + e.getMessage());
        }
    }

    /**
     * send result of pronunciation assessment ( only called once after session stopped )
     * @param pronResultList  pronAssessment result of sentences which were recognized
     */
    private void sendPronAssessmentResult(ArrayList<String> pronResultList){
        try {
            ArrayList<String> params = new ArrayList<>();
            // ArrayList.toString joins the elements as "[a, b]", and because each element is a
            // JSON object string the result parses as a JSON array.
            params.add(pronResultList.toString());
            params.add(Boolean.toString(useReferenceText));
            params.add(micSpeechRecorderStream.getFileKey());
            JSCallback.invokeMethod("SpeechRecognition.onPronAssessResult", params);
        }
        catch (Exception e){
            Log.i(TAG, "fail to send PronAssessmentResult");
        }
    }

}
