/*
 * Synchronizes surveys with the conference API over OkHttp and mirrors them into the local
 * ConferenceDatabase. fetchSurveys builds a URL from the stored survey, question and answer
 * versions. On a 200 response, saveSurveys applies the body: records are saved or deleted by
 * status, the highest version of each kind goes to storeVersion, and the list of filled surveys is
 * replaced. parseSurvey, parseQuestion and parseAnswer map JSON objects to model objects while
 * raising a shared SyncVersions maximum. submitAnswers posts a filled survey and deletes the local
 * survey on success. Network outcomes flow through the ApiClient helpers deliverSuccess,
 * handleResponse and notifyFailure.
 */
package app.conference;

import android.content.Context;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.Answer;
import app.model.Question;
import app.model.Survey;
import app.model.SyncVersions;
import app.network.auth.ResultCallback;
import app.utils.AppUtils;
import pl.elnobex.mkonferencja.MKApp;

public class SurveySync extends ApiClient {

    public SurveySync(Context context) {
        super(context);
    }

    /**
     * The stored survey, question and answer versions, read with getConfigInt, become path
     * segments; for example, versions 4, 7 and 2 give apiUrl/4/7/2/surveys.json followed by the
     * language query. These are the same key names that saveSurveys passes to storeVersion. The
     * request is enqueued asynchronously, and the returned Call can be used to cancel it.
     */
    public okhttp3.Call fetchSurveys(final ResultCallback<JSONObject> callback){
        String getSurveysRequestUrl = MKApp.getInstance().getConfig().apiUrl + "/" + getConfigInt("SURVEY_VERSION") + "/" + getConfigInt("QUESTION_VERSION") + "/" + getConfigInt("ANSWER_VERSION") + "/surveys.json?lang=" + MKApp.getInstance().getConfig().language;

        okhttp3.Call call = get(getSurveysRequestUrl);

        okhttp3.Callback responseCallback = new okhttp3.Callback() {
            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                // The body is parsed before the status check, so the failure branch can also hand
                // it to handleResponse.
                JSONObject result = readJson(response);
                if (response.isSuccessful()){
                    // The body is saved only when response.code() is 200. Any other value on this
                    // branch hands null to the callback instead of the body.
                    if (response.code() == 200) {
                        saveSurveys(result);
                    } else {
                        result = null;
                    }
                    deliverSuccess(callback, result);
                } else {
                    // Unsuccessful statuses go to handleResponse with a FetchSurveysRetryCallback
                    // that holds this SurveySync and the same callback.
                    handleResponse(response, result, callback,
                            new FetchSurveysRetryCallback(SurveySync.this, callback));
                }
            }

            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                notifyFailure(callback);
            }
        };
        call.enqueue(responseCallback);
        return call;
    }

    /**
     * Fetches the computed results of the surveys; the body goes to the callback unsaved.
     */
    public okhttp3.Call fetchSurveyResults(final ResultCallback<JSONObject> callback){
        // Unlike fetchSurveys, this URL carries no version segments, only the language.
        String url = MKApp.getInstance().getConfig().apiUrl + "/survey-results.json?lang=" + MKApp.getInstance().getConfig().language;
        okhttp3.Call call = get(url);
        call.enqueue(new SurveyFetchCallback(this, callback));
        return call;
    }

    /**
     * Records locally that the user has filled in the survey.
     */
    public void markSurveyAnswered(int surveyId){
        MKApp.getInstance().getDatabase().markSurveyFilled(surveyId);
    }

    public void saveSurveys(JSONObject result){
        JSONArray mySurveys = result.optJSONArray("mySurveys");
        JSONArray surveys = result.optJSONArray("surveys");
        JSONArray questions = result.optJSONArray("questions");
        JSONArray answers = result.optJSONArray("answers");
        ConferenceDatabase db = MKApp.getInstance().getDatabase();

        // When the response carries only the list of filled survey ids, the SurveyFilled table is
        // replaced with exactly those ids; for example, [3, 8] leaves rows for 3 and 8 only. An
        // empty mySurveys array clears the table.
        if (AppUtils.isEmpty(surveys) && AppUtils.isEmpty(questions) && AppUtils.isEmpty(answers) && mySurveys != null){
            //filled surveys only
            db.getWritableDatabase().beginTransaction();
            // Any exception ends the transaction without setTransactionSuccessful, so SQLite rolls
            // it back and the previous filled rows survive.
            try{
                db.getWritableDatabase().delete("SurveyFilled", null, null);
                for (int i = 0; i < mySurveys.length(); ++i){
                    db.markSurveyFilled(mySurveys.optInt(i));
                }
                db.getWritableDatabase().setTransactionSuccessful();
            } catch (Exception e){

            } finally {
                db.getWritableDatabase().endTransaction();
            }
        } else {
            // Surveys, questions, answers and the filled list are applied in one transaction. A
            // failure anywhere is printed and rolls back all of them together.
            db.getWritableDatabase().beginTransaction();
            try{
                if (!AppUtils.isEmpty(surveys)){
                    SyncVersions syncVersions = new SyncVersions();
                    for (int i = 0; i < surveys.length(); ++i){
                        Survey survey = parseSurvey(surveys.optJSONObject(i), syncVersions);
                        // A status of "d" removes the row with that id, and any other status saves
                        // the record.
                        if (survey.status.compareTo("d") == 0){
                            db.deleteSurvey(survey.id);
                        } else {
                            db.saveSurvey(survey);
                        }
                    }
                    // storeVersion receives the highest version seen in this array under the
                    // SURVEY_VERSION key, the same key fetchSurveys reads with getConfigInt for
                    // the next request.
                    storeVersion(syncVersions);
                }

                if (!AppUtils.isEmpty(questions)){
                    // Questions, and then answers, follow the same pattern, each with a fresh
                    // SyncVersions, so every kind keeps its own maximum under its own key.
                    SyncVersions syncVersions = new SyncVersions();
                    for (int i = 0; i < questions.length(); ++i){
                        Question question = parseQuestion(questions.optJSONObject(i), syncVersions);
                        if (question.status.compareTo("d") == 0){
                            db.deleteQuestion(question.id);
                        } else {
                            db.saveQuestion(question);
                        }
                    }
                    storeVersion(syncVersions);
                }

                if (!AppUtils.isEmpty(answers)){
                    SyncVersions syncVersions = new SyncVersions();
                    for (int i = 0; i < answers.length(); ++i){
                        Answer answer = parseAnswer(answers.optJSONObject(i), syncVersions);
                        if (answer.status.compareTo("d") == 0){
                            db.deleteAnswer(answer.id);
                        } else {
                            db.saveAnswer(answer);
                        }
                    }
                    storeVersion(syncVersions);
                }

                // Filled-survey ids are replaced only when mySurveys is present. A response
                // without that array keeps the existing rows.
                if (mySurveys != null){
                    db.getWritableDatabase().delete("SurveyFilled", null, null);
                    for (int i = 0; i < mySurveys.length(); ++i){
                        db.markSurveyFilled(mySurveys.optInt(i));
                    }
                }
                db.getWritableDatabase().setTransactionSuccessful();
            } catch (Exception e){
                e.printStackTrace();
            } finally {
                db.getWritableDatabase().endTransaction();
            }
        }
    }

    /**
     * optInt reads a missing key as 0 without throwing, so a sparse object still yields an Answer
     * with zero ids and position.
     */
    public final Answer parseAnswer(JSONObject optJSONObject, SyncVersions syncVersions) {
        Answer answer = new Answer();

        answer.id = optJSONObject.optInt("id");
        answer.questionId = optJSONObject.optInt("question_id");
        answer.answer = AppUtils.optString(optJSONObject, "answer");
        answer.position = optJSONObject.optInt("position");

        answer.status = AppUtils.optString(optJSONObject, "status");

        // Keeps a running maximum across the array; for example, versions 4, 9 and 7 leave
        // maxVersion at 9.
        int version = optJSONObject.optInt("version");
        if (syncVersions.maxVersion < version) syncVersions.maxVersion = version;

        // Set on every call to the same constant, so after the loop it names the key under which
        // storeVersion records the maximum.
        syncVersions.versionKey = "ANSWER_VERSION";

        return answer;
    }

    public final Question parseQuestion(JSONObject optJSONObject, SyncVersions syncVersions) {
        Question question = new Question();

        question.id = optJSONObject.optInt("id");
        question.surveyId = optJSONObject.optInt("survey_id");
        question.question = AppUtils.optString(optJSONObject, "question");
        question.questionType = optJSONObject.optInt("question_type");
        question.position = optJSONObject.optInt("position");
        question.scaleFrom = optJSONObject.optInt("scale_from");
        question.scaleTo = optJSONObject.optInt("scale_to");
        question.scaleStep = optJSONObject.optInt("scale_step");
        question.isRequired = optJSONObject.optBoolean("isRequired");
        question.minAnswers = optJSONObject.optInt("minAnswers");
        question.maxAnswers = optJSONObject.optInt("maxAnswers");

        // A missing or zero scale_step, which optInt returns as 0, becomes 1. A scale from 1 to 5
        // therefore steps by 1.
        if (question.scaleStep == 0){
            question.scaleStep = 1;
        }

        question.status = AppUtils.optString(optJSONObject, "status");

        int version = optJSONObject.optInt("version");
        if (syncVersions.maxVersion < version) syncVersions.maxVersion = version;

        syncVersions.versionKey = "QUESTION_VERSION";

        return question;
    }

    public final Survey parseSurvey(JSONObject optJSONObject, SyncVersions syncVersions) {
        Survey survey = new Survey();

        survey.id = optJSONObject.optInt("id");
        survey.name = AppUtils.optString(optJSONObject, "name");
        survey.startDate = optJSONObject.optInt("start_ts");
        survey.endDate = optJSONObject.optInt("end_ts");
        survey.description = AppUtils.optString(optJSONObject, "description");
        survey.position = optJSONObject.optInt("position");
        // Booleans are stored as 1 or 0 ints, and a missing flag reads as false, giving 0.
        survey.inList = (optJSONObject.optBoolean("in_list")?1:0);
        survey.isQuiz = (optJSONObject.optBoolean("isQuiz")?1:0);
        survey.published = (optJSONObject.optBoolean("published")?1:0);
        survey.shuffleQuestions = (optJSONObject.optBoolean("shuffleQuestions")?1:0);
        survey.shuffleAnswers = (optJSONObject.optBoolean("shuffleAnswers")?1:0);
        survey.status = AppUtils.optString(optJSONObject, "status");
        survey.tag = AppUtils.optString(optJSONObject, "tag");
        // A missing agenda_item_id reads as 0.
        survey.agendaItemId = optJSONObject.optInt("agenda_item_id");

        int version = optJSONObject.optInt("version");
        if (syncVersions.maxVersion < version) syncVersions.maxVersion = version;
        syncVersions.versionKey = "SURVEY_VERSION";
        return survey;
    }

    public void submitAnswers(final int surveyId, final int duration, final String answers, final ResultCallback<JSONObject> callback){
        String url = MKApp.getInstance().getConfig().apiUrl + "/" + surveyId + "/survey.json?lang=" + MKApp.getInstance().getConfig().language;

        // The answers string is sent as a single string value in the JSON body, alongside the
        // device type, app version and duration.
        JSONObject params = new JSONObject();
        try {
            params.put("answers", answers);
            params.put("device_type", "android");
            params.put("app_version", "1.23.16");
            params.put("duration", duration);
        } catch (JSONException e) {
        }
        okhttp3.Call call = postJson(url, params);

        okhttp3.Callback responseCallback = new okhttp3.Callback() {
            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                JSONObject result = readJson(response);
                if (response.isSuccessful()){
                    // On success, the local survey row is removed before the callback runs.
                    MKApp.getInstance().getDatabase().deleteSurvey(surveyId);
                    deliverSuccess(callback, result);
                } else {
                    // an error containing code 1042 removes the local survey as well
                    if (result.toString().contains("1042")){
                        MKApp.getInstance().getDatabase().deleteSurvey(surveyId);
                    }
                    // After the possible deletion, the error still goes to handleResponse, with a
                    // SubmitAnswersRetryCallback holding the survey id, duration, answers and
                    // callback.
                    handleResponse(response, result, callback,
                            new SubmitAnswersRetryCallback(SurveySync.this, surveyId, duration, answers, callback));
                }
            }

            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                notifyFailure(callback);
            }
        };
        call.enqueue(responseCallback);
    }
}
