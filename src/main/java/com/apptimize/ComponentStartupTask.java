/*
 * Runs the owner's ten initialization steps in a fixed order, one through ten, on whichever thread
 * executes it.
 */
package com.apptimize;

class ComponentStartupTask extends BaseTask
{
    final ComponentInitializer owner;
    ComponentStartupTask(final ComponentInitializer owner)
    {
        this.owner = owner;
    }

    @Override
    public void run() 
    {
        // The static counter is read before the steps run and is written back plus one only when
        // BaseTask.flag is nonzero; otherwise it is left unchanged.
        int count = ComponentInitializer.counter;
        this.owner.runStepOne();
        this.owner.runStepTwo();
        this.owner.runStepThree();
        this.owner.runStepFour();
        this.owner.runStepFive();
        this.owner.runStepSix();
        this.owner.runStepSeven();
        this.owner.runStepEight();
        this.owner.runStepNine();
        this.owner.runStepTen();
        if (BaseTask.flag != 0) {
            ++count;
            ComponentInitializer.counter = count;
        }
    }
}
