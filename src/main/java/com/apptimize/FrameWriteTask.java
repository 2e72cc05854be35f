package com.apptimize;

import java.io.IOException;
import java.io.OutputStream;

class FrameWriteTask
extends BaseTask {
    final byte[] frame;
    final SocketConnection writer;

    FrameWriteTask(SocketConnection connection, byte[] frame) {
        this.writer = connection;
        this.frame = frame;
    }

    @Override
    public void run() {
        try {
            synchronized (this.writer.lock) {
                if (this.writer.socket != null) {
                    OutputStream outputStream = this.writer.socket.getOutputStream();
                    outputStream.write(this.frame);
                    outputStream.flush();
                    return;
                }
            }
            return;
        }
        catch (IOException ioException) {
            this.writer.errorHandler.onError(ioException);
            return;
        }
        catch (RuntimeException runtimeException) {
            this.writer.errorHandler.onError(runtimeException);
        }
    }
}
