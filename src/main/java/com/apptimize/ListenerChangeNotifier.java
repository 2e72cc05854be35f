/*
 * Tells each change listener registered on the dispatch's manager that experiments changed,
 * passing the dispatch's from and to values and its onOtherProcess flag.
 */
package com.apptimize;

import java.util.Iterator;

class ListenerChangeNotifier extends BaseTask
{
    final ListenerDispatch dispatch;

    ListenerChangeNotifier(ListenerDispatch dispatch)
    {
        this.dispatch = dispatch;
    }

    @Override
    public void run()
    {
        // singlePass stops the loop after the first listener.
        boolean singlePass = RunFlags.singlePass;
        for (Iterator<ExperimentChangeListener> iterator = dispatch.manager.changeListeners.iterator(); iterator.hasNext();)
        {
            ExperimentChangeListener listener = iterator.next();
            listener.onExperimentsChanged(dispatch.from, dispatch.to, dispatch.onOtherProcess);
            if (singlePass)
            {
                break;
            }
        }
    }
}
