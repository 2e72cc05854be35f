package com.apptimize;

final class EmptyDrawableState extends DrawableState {
}
