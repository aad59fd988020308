package bridge;

import app.messaging.CallHandler;
import app.messaging.CallResult;
import app.messaging.ChannelCall;
import app.messaging.MessageReply;
import app.platform.PlatformDispatcher;
import cursor.CursorTypeMap;
import java.util.HashMap;

/**
 * A channel-side handler in one of four roles: the keyboard channel's method handler (target is
 * the kind-13 PlatformDispatcher, whose delegate holds the keys held down), a message reply
 * (target is the sender's MessageReply), the text-processing channel (textActions) and the
 * mouse-cursor plugin (pointerTarget).
 */
public class ChannelHandler implements CallHandler {
    /** Cursor name to system pointer type, built on first use. */
    public static CursorTypeMap cursorTypes;

    public final Object target;
    public Object textActions;
    public Object pointerTarget;

    public ChannelHandler(Object target) {
        this.target = target;
    }

    /** Returns [message] to the sender. */
    public void reply(Object message) {
        ((MessageReply) target).reply(message);
    }

    /** Answers getKeyboardState with the keys held down, physical to logical key; empty while none are. */
    @Override
    public void onMethodCall(ChannelCall call, CallResult result) {
        if ("getKeyboardState".equals(call.method)) {
            Object pressed = ((PlatformDispatcher) target).getDelegate();
            result.success(pressed != null ? pressed : new HashMap<Long, Long>());
        } else {
            result.notImplemented();
        }
    }
}
