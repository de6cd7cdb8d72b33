// Stand-in for the Agora media engine: a remote user's numeric id and account name.
package io.agora.rtc.models;

public class UserInfo {
    public int uid;
    public String userAccount;
}
