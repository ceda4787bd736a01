package com.TalnoVex.FiiRichHumanLogistics.plug_in.keepalive;

import android.app.Service;

/**
 * Keep-alive, the other side: runs in its own process (":remote") and keeps LocalService, in the
 * app's process, alive as LocalService keeps this one: bound, and started and bound again whenever
 * the binding is lost.
 */
public class RemoteService extends LocalService {

    @Override
    protected Class<? extends Service> partner() {
        return LocalService.class;
    }
}
