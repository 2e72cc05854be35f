/*
 * Gives a database-opening task to the TaskRunner under the DatabaseHelper tag instead of opening
 * the database inline.
 */
package com.apptimize;

class DatabaseInitTask extends BaseTask
{
    final DatabaseHelper owner;
    DatabaseInitTask(final DatabaseHelper owner) 
    {
        this.owner = owner;
    }

    @Override
    public void run() 
    {
        TaskRunner.execute(DatabaseHelper.tag, new DatabaseOpenTask(this));
    }
}
