// Stand-in for the Umeng update SDK (com.umeng.update): UpdateResponse, the latest version found.
package com.umeng.update;

public class UpdateResponse {
    public boolean hasUpdate;
    public String version;
    public String updateLog;
}
