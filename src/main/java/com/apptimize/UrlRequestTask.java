/*
 * Asks the holder's URL loader to load the holder's URL, with a UrlCallback that wraps this task
 * receiving the result.
 */
package com.apptimize;

class UrlRequestTask extends BaseTask
{
    final UrlRequestHolder holder;

    UrlRequestTask(UrlRequestHolder holder)
    {
        this.holder = holder;
    }

    @Override
    public void run()
    {
        holder.handler.source.urlLoader.load(holder.url, new UrlCallback(this));
    }
}
