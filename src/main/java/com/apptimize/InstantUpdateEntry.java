/*
 * Parses and holds one timed entry of config items. The entry is an instant update or a winner,
 * and which one depends on which id is present. fromJson reads the name, both ids, the start and
 * end times (as epoch milliseconds) and the item list, each under its key in KEYS. A missing or
 * non-numeric id or time becomes null. The start time is also passed to the superclass as its long
 * time value.
 */
package com.apptimize;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An instant update or a winner: values applied outside any experiment from its start time until its end time.
 */
final class InstantUpdateEntry extends ExperimentAction {
    private static final String[] KEYS = {"", "", "", "", "", ""};

    private final Long instantUpdateId;
    private final Long winnerId;
    private final Date startTime;
    private final Date endTime;
    private final List<ConfigItem> items;

    InstantUpdateEntry(String name, Long instantUpdateId, Long winnerId, Date startTime, Date endTime,
                       List<ConfigItem> items) {
        // A missing start time is passed up as 0 rather than null.
        super(name, startTime == null ? 0 : startTime.getTime());
        this.instantUpdateId = instantUpdateId;
        this.winnerId = winnerId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.items = items;
    }

    static InstantUpdateEntry fromJson(JSONObject json) throws JSONException {
        return new InstantUpdateEntry(json.optString(KEYS[0]), optLong(json, KEYS[1]), optLong(json, KEYS[2]),
                optDate(json, KEYS[3]), optDate(json, KEYS[4]),
                DescribedEntry.listFromJson(json.optJSONArray(KEYS[5])));
    }

    private static Long optLong(JSONObject json, String key) {
        // Only a value that is already a Number counts. For example, the string "12" or a JSON
        // null gives null, not 12 or 0, so an absent id stays distinct from the id zero.
        return json.opt(key) instanceof Number ? json.optLong(key) : null;
    }

    private static Date optDate(JSONObject json, String key) {
        Long time = optLong(json, key);
        // The number is taken as milliseconds since the epoch.
        return time == null ? null : new Date(time);
    }

    List<ConfigItem> getItems() {
        return items;
    }

    boolean isInstantUpdate() {
        // Decided only by whether an instant update id was present in the JSON, so this can be
        // true together with isWinner.
        return instantUpdateId != null;
    }

    Long getInstantUpdateId() {
        return instantUpdateId;
    }

    boolean isWinner() {
        return winnerId != null;
    }

    Long getWinnerId() {
        return winnerId;
    }

    Date getStartTime() {
        return startTime;
    }

    Date getEndTime() {
        return endTime;
    }
}
