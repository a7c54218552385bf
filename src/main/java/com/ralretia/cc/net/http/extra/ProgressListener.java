/*
 * Callback interface that receives the cumulative number of bytes written so far, not the size of
 * each chunk.
 */
package com.ralretia.cc.net.http.extra;

public interface ProgressListener {
    void transferred(long num);
}
