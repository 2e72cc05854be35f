/*
 * Calls onStart on each listener in the starter manager's startListeners collection, casting each
 * raw element to StartListener.
 */
package com.apptimize;

import java.util.Iterator;

class StartListenersTask extends BaseTask
{
    final ListenerStarter starter;

    StartListenersTask(ListenerStarter starter)
    {
        this.starter = starter;
    }

    @Override
    public void run()
    {
        // With singlePass set, only the first listener is started.
        boolean singlePass = RunFlags.singlePass;
        for (Iterator iterator = starter.manager.startListeners.iterator(); iterator.hasNext();)
        {
            StartListener listener = (StartListener) iterator.next();
            listener.onStart();
            if (singlePass)
            {
                break;
            }
        }
    }
}
