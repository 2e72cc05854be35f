/*
 * Fixed-capacity buffer that overwrites its oldest item once full and hands items back oldest
 * first. add writes at position and wraps it to zero when it reaches capacity, which also sets
 * wrapped. snapshot copies the items in order, and drain copies them and then resets the buffer.
 */
package com.apptimize;

import java.util.ArrayList;

public class RingBuffer<T> {
    private int position = 0;
    /**
     * Set the first time position wraps; from then on, every slot holds an item.
     */
    private boolean wrapped = false;
    private Object[] buffer;

    public RingBuffer(int capacity) {
        // Capacity must be positive: with zero, the first add throws
        // ArrayIndexOutOfBoundsException.
        this.buffer = new Object[capacity];
    }

    public synchronized void add(T item) {
        this.buffer[this.position] = item;
        ++this.position;
        if (this.position == this.buffer.length) {
            this.wrapped = true;
            this.position = 0;
        }
    }

    public synchronized ArrayList<T> snapshot() {
        int flag = Labeled.count;
        ArrayList list = new ArrayList<>();
        // Linear case: either the buffer has not wrapped, or it has wrapped with position back at
        // 0, so slot 0 is the oldest. For example, capacity 3 after 2 adds gives position 2, and
        // slots 0 and 1 are copied.
        if (!this.wrapped || this.position == 0) {
            int count = this.wrapped ? this.buffer.length : this.position;
            int index = 0;
            while (index != count) {
                list.add(this.buffer[index]);
                ++index;
                if (flag != 0) break;
            }
            if (flag == 0) {
                return list;
            }
        }
        // wrapped: oldest element sits at the write position, newest just before it
        int index = this.position;
        // For example, capacity 4 after 6 adds gives position 2. The loop copies slots 2, 3, then
        // 0, and slot 1, the newest, is added after the loop.
        while (index != this.position - 1) {
            if (index == this.buffer.length) {
                index = 0;
                if (index == this.position - 1 && flag == 0) break;
            }
            list.add(this.buffer[index]);
            ++index;
            if (flag != 0) break;
        }
        list.add(this.buffer[this.position - 1]);
        return list;
    }

    /**
     * Old references stay in the array, but they are not returned, because position and wrapped
     * are cleared; later adds overwrite them.
     */
    private synchronized void reset() {
        this.position = 0;
        this.wrapped = false;
    }

    public synchronized ArrayList<T> drain() {
        // synchronized is reentrant, so snapshot and reset both run under one lock hold, and no
        // add can slip in between them.
        ArrayList<T> items = this.snapshot();
        this.reset();
        return items;
    }
}
