/*
 * Replacement for TalkingData's player account (com.tendcloud.tenddata), which no registry
 * serves. It records each value given as one log line under the tag "TalkingData".
 */
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAAccount {

    public enum AccountType {
        REGISTERED, ANONYMOUS, ND91, QQ, QQ_WEIBO, SINA_WEIBO,
        TYPE1, TYPE2, TYPE3, TYPE4, TYPE5, TYPE6, TYPE7, TYPE8, TYPE9, TYPE10
    }

    public enum Gender {
        UNKNOW, MALE, FEMALE
    }

    private final String accountId;

    private TDGAAccount(String accountId) {
        this.accountId = accountId;
    }

    /**
     * Makes accountId the current player and returns its account.
     */
    public static TDGAAccount setAccount(String accountId) {
        Log.i(TalkingDataGA.TAG, "setAccount " + accountId);
        return new TDGAAccount(accountId);
    }

    public void setAccountType(AccountType type) {
        Log.i(TalkingDataGA.TAG, "account " + accountId + " setAccountType " + type);
    }

    public void setAccountName(String name) {
        Log.i(TalkingDataGA.TAG, "account " + accountId + " setAccountName " + name);
    }

    public void setLevel(int level) {
        Log.i(TalkingDataGA.TAG, "account " + accountId + " setLevel " + level);
    }

    public void setGender(Gender gender) {
        Log.i(TalkingDataGA.TAG, "account " + accountId + " setGender " + gender);
    }

    public void setAge(int age) {
        Log.i(TalkingDataGA.TAG, "account " + accountId + " setAge " + age);
    }

    public void setGameServer(String gameServer) {
        Log.i(TalkingDataGA.TAG, "account " + accountId + " setGameServer " + gameServer);
    }
}
