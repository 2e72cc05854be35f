package com.apptimize;

final class UrlRequestHolder extends BaseTask {
    final EventDispatchHandler outer;
    final String url;
    final Request request;

    UrlRequestHolder(EventDispatchHandler outer, String url, Request request) {
        this.outer = outer;
        this.url = url;
        this.request = request;
    }

    @Override
    public void run() {
        TaskRunner.execute(ConfigSource.TAG, new UrlRequestTask(this));
    }
}
