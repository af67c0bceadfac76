package cn.smssdk;

// Stand-in for the SMS SDK's callback (Mob's SMSSDK, not served by any registry): told of each request's outcome.
public abstract class EventHandler {
    /** event is SMSSDK.EVENT_*, result SMSSDK.RESULT_COMPLETE or RESULT_ERROR; data a Throwable on error. */
    public abstract void afterEvent(int event, int result, Object data);
}
