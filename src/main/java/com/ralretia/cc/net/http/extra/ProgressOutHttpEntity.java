/*
 * Wraps an HTTP entity so that writing its body reports progress. writeTo hands the wrapped entity
 * a counting stream. That stream forwards bytes to the real stream and calls the listener with the
 * running byte total after each piece. The total lives in each CountingOutputStream, so every
 * writeTo call counts again from zero.
 */
package com.ralretia.cc.net.http.extra;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

public class ProgressOutHttpEntity extends HttpEntityWrapper {
    private ProgressListener listener;

    public ProgressOutHttpEntity(final HttpEntity wrapped, final ProgressListener listener) {
        super(wrapped);
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        wrappedEntity.writeTo(new CountingOutputStream(outstream, this.listener));
    }

    public static class CountingOutputStream extends FilterOutputStream {

        private final ProgressListener listener;
        private   long transferred;
        /**
         * The listener is called without a null check, so it must be non-null.
         */
        CountingOutputStream(final OutputStream out, final ProgressListener listener) {
            super(out);

            this.listener = listener;
            this.transferred = 0;
        }

        // Writes in 4096-byte chunks so progress is reported while sending
        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException {
            int start=offset;
            int end=offset+length;
            int step=4096;
            // Strict less-than leaves a last piece of up to 4096 bytes for the tail branch. For
            // example, length 10000 writes 4096, 4096, then 1808 bytes and reports 4096, 8192,
            // then 10000.
            while (start+step<end){
                out.write(Arrays.copyOfRange(buffer,start,start+step));
                start+=step;
                transferred+=step;
                listener.transferred(transferred);
            }
            // Skipped when length is zero, so an empty write fires no callback.
            if (end>start){
                out.write(Arrays.copyOfRange(buffer,start,end));
                transferred+=end-start;
                listener.transferred(transferred);
            }
        }

        @Override
        public void write(int oneByte) throws IOException {
            // FilterOutputStream.write(int) passes the single byte straight to the underlying
            // stream before it is counted.
            super.write(oneByte);
            transferred++;
            listener.transferred(transferred);
        }
    }
}
