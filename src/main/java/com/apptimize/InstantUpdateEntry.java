package com.apptimize;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An instant update or a winner: values applied outside any experiment for a time.
 */
final class InstantUpdateEntry {
    private static final String[] KEYS = {"", "", "", "", ""};

    private final String name;
    private final Long instantUpdateId;
    private final Long winnerId;
    private final Date startTime;
    private final Date endTime;

    private InstantUpdateEntry(JSONObject json) throws JSONException {
        name = json.getString(KEYS[0]);
        instantUpdateId = json.isNull(KEYS[1]) ? null : json.getLong(KEYS[1]);
        winnerId = json.isNull(KEYS[2]) ? null : json.getLong(KEYS[2]);
        startTime = json.isNull(KEYS[3]) ? null : new Date(json.getLong(KEYS[3]));
        endTime = json.isNull(KEYS[4]) ? null : new Date(json.getLong(KEYS[4]));
    }

    static InstantUpdateEntry fromJson(JSONObject json) throws JSONException {
        return new InstantUpdateEntry(json);
    }

    List<ConfigItem> getItems() {
        throw new UnsupportedOperationException();
    }

    String getName() {
        return name;
    }

    boolean isInstantUpdate() {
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
