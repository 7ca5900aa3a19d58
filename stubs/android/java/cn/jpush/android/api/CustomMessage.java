// Stand-in for the JPush Android SDK (cn.jpush.android), written for this project: only the
// members the app calls.
package cn.jpush.android.api;

/** A custom (pass-through) push message, delivered to JPushMessageService.onMessage. */
public class CustomMessage {
    public String title;
    public String message;
    /** Extra fields of the message, as JSON text. */
    public String extra;

    @Override
    public String toString() {
        return "CustomMessage{title='" + title + "', message='" + message + "', extra='" + extra + "'}";
    }
}
