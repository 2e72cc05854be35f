package com.apptimize;

class ItemWrapper extends ConfigItem {
    private final SdkConstants item;
    private final ABTest test;

    ItemWrapper(SdkConstants item, ABTest test) {
        this.item = item;
        this.test = test;
    }

    SdkConstants getItem() {
        return item;
    }

    ABTest getTest() {
        return test;
    }
}
