/*
 * Something that can hand back a style object through getStyle.
 */
package com.apptimize;

interface StyleNode {
    Object getStyle();
}
