/*
 * Runs a task on the calling thread and logs any Throwable under the given tag, named by the
 * task's description or by a given name, so no failure escapes to the caller.
 */
package com.apptimize;

final class TaskRunner {

    static void runOn(String tag, BaseTask task) {
        executeNamed(tag, task, task.getDescription());
    }

    static void execute(String tag, BaseTask task) {
        executeNamed(tag, task, task.getDescription());
    }

    static void executeNamed(String tag, BaseTask task, String name) {
        try {
            task.run();
        } catch (Throwable t) {
            Logger.error(tag, name, t);
        }
    }
}
