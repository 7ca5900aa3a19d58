package library;

/** An entry of the camera's category wheel. */
public interface WheelItem {
    String getName();

    WheelItem createEmpty();
}
