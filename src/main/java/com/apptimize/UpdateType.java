package com.apptimize;

public enum UpdateType {
    INSTANT_UPDATE,
    WINNER
}
