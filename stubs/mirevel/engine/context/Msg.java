/* Stand-in for the host platform that loads this module: a plain replacement, called members only. */
package mirevel.engine.context;

import mirevel.context.Context;

public final class Msg {

    private Msg() {
    }

    /** Starts a transaction in this thread: seeds its MsgContext. */
    public static void BEGIN(String logName, String appName, String prefix) {
        Context.seed(MsgContext.class, new MsgContext(logName, appName, prefix));
    }
}
