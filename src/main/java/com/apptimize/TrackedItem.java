/*
 * A config item carrying a result id, which may be null.
 */
package com.apptimize;

class TrackedItem extends ConfigItem {
    private final Long resultId;

    TrackedItem(Long resultId) {
        this.resultId = resultId;
    }

    Long getResultId() {
        return resultId;
    }
}
