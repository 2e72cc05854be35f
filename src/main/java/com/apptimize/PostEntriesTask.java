package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;

class PostEntriesTask extends BaseTask
{
    final EntryUploader owner;
    final List val$postedEntries;
    final HttpURLConnection val$httpURLConnection;

    PostEntriesTask(final EntryUploader argOwner, final List argPostedEntries, final HttpURLConnection argHttpURLConnection)
    {
        owner = argOwner;
        val$postedEntries = argPostedEntries;
        val$httpURLConnection = argHttpURLConnection;
    }

    @Override
    public void run() 
    {
        EntryUploader._access$100(this.owner);
        this.owner.processResponse(val$postedEntries, val$httpURLConnection);
    }
}
