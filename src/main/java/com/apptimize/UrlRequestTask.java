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
        holder.outer.source.urlLoader.load(holder.url, new UrlCallback(this));
    }
}
