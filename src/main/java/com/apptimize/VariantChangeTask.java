package com.apptimize;

final class VariantChangeTask extends BaseTask {
    final VariantTask owner;

    VariantChangeTask(VariantTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        throw new UnsupportedOperationException();
    }
}
