/*
 * Holds one update record: its UpdateType, two id and name pairs, a start and end time, the
 * customer user id and the API key. All are set once by the constructor and read through
 * package-private fields. The Date objects are stored as passed, not copied, so whoever supplied
 * them can still change them.
 */
package com.apptimize;

import java.util.Date;

public class ApptimizeInstantUpdateOrWinnerInfo {
    final UpdateType type;
    final Long instantUpdateId;
    final String instantUpdateName;
    final Long winnerId;
    final String winnerName;
    final Date startTime;
    final Date endTime;
    final String customerUserId;
    final String apiKey;

    ApptimizeInstantUpdateOrWinnerInfo(UpdateType type, Long instantUpdateId, String instantUpdateName, Long winnerId,
                                       String winnerName, Date startTime, Date endTime, String customerUserId,
                                       String apiKey) {
        this.type = type;
        this.instantUpdateId = instantUpdateId;
        this.instantUpdateName = instantUpdateName;
        this.winnerId = winnerId;
        this.winnerName = winnerName;
        this.startTime = startTime;
        this.endTime = endTime;
        this.customerUserId = customerUserId;
        this.apiKey = apiKey;
    }
}
