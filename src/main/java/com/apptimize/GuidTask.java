package com.apptimize;

class GuidTask extends BaseTask {
    final GuidRegistrationTask owner;

    GuidTask(GuidRegistrationTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        throw new UnsupportedOperationException();
    }
}
