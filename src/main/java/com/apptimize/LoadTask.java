/*
 * A task that keeps a reference to a bitmap loader.
 */
package com.apptimize;

class LoadTask extends BaseTask {
    final BitmapLoader loader;

    LoadTask(BitmapLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        throw new UnsupportedOperationException();
    }
}
