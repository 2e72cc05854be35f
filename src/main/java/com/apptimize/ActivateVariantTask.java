/*
 * Queues a follow-up task on the TaskScheduler that enrolls this variant id; running this task
 * does nothing else.
 */
package com.apptimize;

final class ActivateVariantTask extends BaseTask
{
    final Long variantId;
    ActivateVariantTask(final Long variantId)
    {
        this.variantId = variantId;
    }

    @Override
    public void run() 
    {
        TaskScheduler.enqueue(new VariantActivateTask(this));
    }
}
