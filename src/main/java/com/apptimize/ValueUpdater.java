/*
 * Remembers the last non-null variable name and dispatches a VALUE_UPDATED event carrying the name
 * and the value encrypted by CryptoUtil.rsaEncrypt; a null name does nothing, and an empty value
 * is sent as it is.
 */
package com.apptimize;

class ValueUpdater {

    final ErrorEvent errorEvent;

    public String name;
    public void update(final String varName, String varValue) {
        if (varName == null)
            return;
        name = varName;

        if ("".equals(varValue)) {
            varValue = "";
        } else {
            varValue = CryptoUtil.rsaEncrypt(varValue);
        }

        errorEvent.dispatch(EventType.VALUE_UPDATED, new ValueUpdatePayload(this, varName, varValue));

    }

    private ValueUpdater(ErrorEvent errorEvent) {
        this.errorEvent = errorEvent;
        name = null;
    }

    ValueUpdater(ErrorEvent errorEvent, AccessMarker marker) {
        this(errorEvent);
    }
}
