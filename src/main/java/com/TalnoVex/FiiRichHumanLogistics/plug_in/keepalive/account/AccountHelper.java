package com.TalnoVex.FiiRichHumanLogistics.plug_in.keepalive.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Keep-alive by account sync: adds the app's own account (served by AuthenticationService) and
 * lets the system sync it now and then (SyncService), which starts the app's process.
 */
public class AccountHelper {
    private static final String TAG = "[FMP]" + AccountHelper.class.getSimpleName();

    /**
     * Must match android:accountType in res/xml/account_authenticator.xml and sync_adapter.xml.
     */
    public static final String ACCOUNT_TYPE = "com.TalnoVex.FiiRichHumanLogistics.account";
    /**
     * The authority the sync adapter syncs (res/xml/sync_adapter.xml): the app's own provider.
     */
    public static final String AUTHORITY = "com.TalnoVex.FiiRichHumanLogistics.provider";
    private static final String ACCOUNT_NAME = "FiiRichHumanLogistics";
    /**
     * Seconds between two periodic syncs.
     */
    private static final long SYNC_PERIOD = 60 * 60;

    private static final Account ACCOUNT = new Account(ACCOUNT_NAME, ACCOUNT_TYPE);

    /**
     * Adds the account unless it exists already.
     */
    public static void addAccount(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE);
        if (accounts.length > 0) {
            Log.d(TAG, "账户已存在");
            return;
        }
        boolean added = accountManager.addAccountExplicitly(ACCOUNT, null, null);
        Log.d(TAG, "添加账户：" + added);
    }

    /**
     * Makes the account syncable and synced automatically, periodically.
     */
    public static void autoSync() {
        ContentResolver.setIsSyncable(ACCOUNT, AUTHORITY, 1);
        ContentResolver.setSyncAutomatically(ACCOUNT, AUTHORITY, true);
        ContentResolver.addPeriodicSync(ACCOUNT, AUTHORITY, new Bundle(), SYNC_PERIOD);
        Log.d(TAG, "已设置自动同步");
    }
}
