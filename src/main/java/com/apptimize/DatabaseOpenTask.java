/*
 * Opens the helper's writable database, with the helper's initializing flag set to true for the
 * length of that call.
 */
package com.apptimize;

class DatabaseOpenTask extends BaseTask
{
    final DatabaseInitTask owner;
    DatabaseOpenTask(final DatabaseInitTask owner) 
    {
        this.owner = owner;
    }

    @Override
    public void run() 
    {
        owner.owner.initializing = true;
        this.owner.owner.getWritableDatabase();
        owner.owner.initializing = false;
    }
}
