/*
 * Task that writes one byte frame to the connection's socket and flushes it while holding the
 * connection's lock. If the socket is null, the frame is dropped without any error. IO and runtime
 * failures are both passed to the transport's onError.
 */
package com.apptimize;

import java.io.IOException;
import java.io.OutputStream;

class FrameWriteTask
extends BaseTask {
    final byte[] frame;
    final SocketConnection connection;

    FrameWriteTask(SocketConnection connection, byte[] frame) {
        this.connection = connection;
        this.frame = frame;
    }

    @Override
    public void run() {
        try {
            synchronized (this.connection.lock) {
                // The null check sits inside the lock, so code that takes the same lock cannot
                // swap the socket between the check and the write.
                if (this.connection.socket != null) {
                    OutputStream outputStream = this.connection.socket.getOutputStream();
                    outputStream.write(this.frame);
                    outputStream.flush();
                    return;
                }
            }
            return;
        }
        catch (IOException ioException) {
            this.connection.transport.onError(ioException);
            return;
        }
        catch (RuntimeException runtimeException) {
            this.connection.transport.onError(runtimeException);
        }
    }
}
