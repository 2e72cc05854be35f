/*
 * A task that, when run, starts a UrlRequestTask for itself through TaskRunner; UrlCallback later
 * reaches this holder's handler, URL and request through that task.
 */
package com.apptimize;

final class UrlRequestHolder extends BaseTask {
    final EventDispatchHandler handler;
    final String url;
    final Request request;

    UrlRequestHolder(EventDispatchHandler handler, String url, Request request) {
        this.handler = handler;
        this.url = url;
        this.request = request;
    }

    @Override
    public void run() {
        TaskRunner.execute(ConfigSource.TAG, new UrlRequestTask(this));
    }
}
