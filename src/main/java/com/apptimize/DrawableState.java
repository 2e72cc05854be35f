package com.apptimize;

public abstract class DrawableState {
}
