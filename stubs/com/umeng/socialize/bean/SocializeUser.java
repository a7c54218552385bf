// Stand-in for the Umeng share/login SDK (com.umeng.socialize): SocializeUser, the fetched accounts.
package com.umeng.socialize.bean;

import java.util.List;

public class SocializeUser {
    public List<SnsAccount> mAccounts;
}
