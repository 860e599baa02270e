/*
 * Models a poll that load fills from a server map and data() turns into string form fields. Dates
 * use the same yyyy-MM-dd pattern in both directions, so a loaded date is written back in the same
 * form. Booleans are written as "1" or "0". Answers are rebuilt on each load as small maps with a
 * "gid" and a "name", and data() never writes them.
 */
package ru.privalix.app.models;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import ru.privalix.app.helpers.utils.Convert;
import ru.privalix.app.helpers.utils.Utils;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.MapsKt;
import kotlin.Pair;

public final class Poll {
    private Integer id;
    private String pollType;
    private String answerType;
    private String question;
    private Integer languageId;
    private Boolean useComments;
    private Integer sorter;
    private Boolean showResults;
    private Boolean useExpiration;
    private Date ended;
    private Date started;
    private Integer status;
    private ArrayList<HashMap<String, String>> answers;

    /**
     * Skips every null field, so a fresh Poll gives an empty map. The map keys differ from some
     * field names: languageId is sent as "language" and started as "date_start".
     */
    public final HashMap<String, String> data() {
        HashMap<String, String> pollData = new HashMap<>();
        if (id != null) pollData.put("id", String.valueOf(id));
        if (pollType != null) pollData.put("poll_type", pollType);
        if (answerType != null) pollData.put("answer_type", answerType);
        if (question != null) pollData.put("question", question);
        if (languageId != null) pollData.put("language", String.valueOf(languageId));
        if (useComments != null) pollData.put("use_comments", useComments ? "1" : "0");
        if (sorter != null) pollData.put("sorter", String.valueOf(sorter));
        if (showResults != null) pollData.put("show_results", showResults ? "1" : "0");
        if (useExpiration != null) pollData.put("use_expiration", useExpiration ? "1" : "0");
        if (started != null) {
            pollData.put("date_start", Utils.formatDate(started, "yyyy-MM-dd"));
        }
        if (ended != null) {
            pollData.put("date_end", Utils.formatDate(ended, "yyyy-MM-dd"));
        }
        if (status != null) pollData.put("status", String.valueOf(status));

        return pollData;
    }

    /**
     * Reassigns every field from the map, apart from question and answers, which have their own
     * rules. answers is replaced with a new list, so earlier answers are dropped.
     */
    public final Poll load(Map<String, ?> data) {
        Intrinsics.checkNotNullParameter(data, "data");

        Utils utils = Utils.INSTANCE;
        Map<String, Object> mapQuestion = utils.getMapItem(data, "question");
        // The question defaults to "" and is taken only from the "default" entry of the nested
        // question map. A null value there also becomes "" before Convert.stringValue is called.
        question = "";
        if (mapQuestion != null) {
            if (mapQuestion.containsKey("default")) {
                Object value = mapQuestion.get("default");
                question = Convert.stringValue(value == null ? "" : value);
            }
        }

        id = utils.getIntItem(data, "id");
        pollType = Utils.getStringItem(data, "poll_type");
        answerType = Utils.getStringItem(data, "answer_type");
        languageId = utils.getIntItem(data, "language");
        useComments = utils.getBooleanItem(data, "use_comments");
        sorter = utils.getIntItem(data, "sorter");
        showResults = utils.getBooleanItem(data, "show_results");
        useExpiration = utils.getBooleanItem(data, "use_expiration");
        started = utils.getDateItem(data,"date_start", "yyyy-MM-dd");
        ended = utils.getDateItem(data,"date_end", "yyyy-MM-dd");
        status = utils.getIntItem(data, "status");
        this.answers = new ArrayList<>();
        // Answers are built only when both answers_languages and answers_colors exist. The colors
        // keys decide which answers appear and in what order, following that map's iteration
        // order.
        Map<String, Object> names = utils.getMapItem(data, "answers_languages");
        if (names != null) {
            Map<String, Object> colors = utils.getMapItem(data, "answers_colors");
            if (colors != null) {
                for (String key : colors.keySet()) {
                    ArrayList<HashMap<String, String>> answers = this.answers;
                    // Each answer's name is looked up as key plus "_default" in the names map. For
                    // key "3" that is "3_default", and when the entry is absent the name is "".
                    if (answers != null) answers.add(MapsKt.hashMapOf(
                        new Pair<>("gid", key),
                        new Pair<>("name", names.containsKey(key + "_default") ? String.valueOf(names.get(key + "_default")) : "")
                    ));
                }
            }
        }

        return this;
    }

    public final String getAnswerType() {
        return answerType;
    }

    /**
     * Returns the live list, so changes made by callers show up in this Poll.
     */
    public final ArrayList<HashMap<String, String>> getAnswers() {
        return answers;
    }

    public final Date getEnded() {
        return ended;
    }

    public final Integer getId() {
        return id;
    }

    public final Integer getLanguageId() {
        return languageId;
    }

    public final String getPollType() {
        return pollType;
    }

    public final String getQuestion() {
        return question;
    }

    public final Boolean getShowResults() {
        return showResults;
    }

    public final Integer getSorter() {
        return sorter;
    }

    public final Date getStarted() {
        return started;
    }

    public final Integer getStatus() {
        return status;
    }

    public final Boolean getUseComments() {
        return useComments;
    }

    public final Boolean getUseExpiration() {
        return useExpiration;
    }

    public final void setAnswerType(String answerType) {
        this.answerType = answerType;
    }

    public final void setAnswers(ArrayList<HashMap<String, String>> answers) {
        this.answers = answers;
    }

    public final void setEnded(Date ended) {
        this.ended = ended;
    }

    public final void setId(Integer id) {
        this.id = id;
    }

    public final void setLanguageId(Integer languageId) {
        this.languageId = languageId;
    }

    public final void setPollType(String pollType) {
        this.pollType = pollType;
    }

    public final void setQuestion(String question) {
        this.question = question;
    }

    public final void setShowResults(Boolean showResults) {
        this.showResults = showResults;
    }

    public final void setSorter(Integer sorter) {
        this.sorter = sorter;
    }

    public final void setStarted(Date started) {
        this.started = started;
    }

    public final void setStatus(Integer status) {
        this.status = status;
    }

    public final void setUseComments(Boolean useComments) {
        this.useComments = useComments;
    }

    public final void setUseExpiration(Boolean useExpiration) {
        this.useExpiration = useExpiration;
    }
}
