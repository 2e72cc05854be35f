package com.apptimize;

class DatabaseInitTask extends BaseTask
{
    final DatabaseHelper owner;
    DatabaseInitTask(final DatabaseHelper argOwner) 
    {
        owner = argOwner;
    }

    @Override
    public void run() 
    {
        TaskRunner.execute(DatabaseHelper.tag, new DatabaseOpenTask(this));
    }
}
