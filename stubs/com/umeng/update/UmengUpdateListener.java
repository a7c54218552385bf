// Stand-in for the Umeng update SDK (com.umeng.update): UmengUpdateListener, the check's answer.
package com.umeng.update;

public interface UmengUpdateListener {
    /** updateStatus: 0 update, 1 no update, 2 no wifi, 3 time out. */
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
