/*
 * Callback reporting an active flag together with an int type.
 */
package library;

public interface OnStatusListener{
    void onStatusChanged(boolean active, int type);
}
