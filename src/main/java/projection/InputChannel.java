/*
 * Wraps a native input sink behind ChannelHandler; creation, the native handle and destruction all
 * pass straight to the sink.
 */
package projection;

import com.car.autolink.module.protocal.eightthree.project.InputSink;

import app.dialog.RuleDialogHost;

public final class InputChannel implements ChannelHandler {
    public final InputSink sink;

    public InputChannel() {
        // The sink's callbacks are a RuleDialogHost built with 19; the channel keeps no state
        // besides the sink.
        RuleDialogHost ruleDialogHost = new RuleDialogHost(19);
        this.sink = new InputSink(ruleDialogHost);
    }

    @Override
    public final long getNativeInstance() {
        return this.sink.getNativeInstance();
    }

    @Override
    public final boolean create(int width, long height) {
        return this.sink.create(width, height);
    }

    @Override
    public final void destroy() {
        this.sink.destroy();
    }

}
