package com.apptimize;

//Marker interface
public interface MarkerInterface {
}
