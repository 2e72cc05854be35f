package com.apptimize;

final class ActivateVariantTask extends BaseTask
{
    final Long variantId;
    ActivateVariantTask(final Long argVariantId)
    {
        variantId = argVariantId;
    }

    @Override
    public void run() 
    {
        TaskScheduler.enqueue(new VariantActivateTask(this));
    }
}
