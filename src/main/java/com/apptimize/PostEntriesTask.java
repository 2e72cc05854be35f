/*
 * Handles the reply for a batch of posted entries. The uploader is started first, and then
 * processResponse gets the same entry list and the HTTP connection that sent it.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;

class PostEntriesTask extends BaseTask
{
    final EntryUploader owner;
    final List postedEntries;
    final HttpURLConnection connection;

    PostEntriesTask(final EntryUploader owner, final List postedEntries, final HttpURLConnection connection)
    {
        this.owner = owner;
        this.postedEntries = postedEntries;
        this.connection = connection;
    }

    @Override
    public void run() 
    {
        EntryUploader.startUploader(this.owner);
        this.owner.processResponse(postedEntries, connection);
    }
}
