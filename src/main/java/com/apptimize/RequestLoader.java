/*
 * Offers two operations, each taking an action descriptor together with a task.
 */
package com.apptimize;

interface RequestLoader {
    void loadRequest(ActionDescriptor descriptor, BaseTask task);

    void fetchRequest(ActionDescriptor descriptor, BaseTask task);
}
