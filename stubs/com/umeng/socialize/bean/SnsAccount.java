// Stand-in for the Umeng share/login SDK (com.umeng.socialize): SnsAccount, one platform account.
package com.umeng.socialize.bean;

public class SnsAccount {
    private final String userName;
    private final Gender gender;
    private final String accountIconUrl;
    private final String usid;
    private final String platform;

    public SnsAccount(String userName, Gender gender, String accountIconUrl, String usid, String platform) {
        this.userName = userName;
        this.gender = gender;
        this.accountIconUrl = accountIconUrl;
        this.usid = usid;
        this.platform = platform;
    }

    public String getUserName() {
        return userName;
    }

    public Gender getGender() {
        return gender;
    }

    public String getAccountIconUrl() {
        return accountIconUrl;
    }

    public String getUsid() {
        return usid;
    }

    public String getPlatform() {
        return platform;
    }
}
