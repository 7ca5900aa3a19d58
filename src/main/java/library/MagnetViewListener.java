/*
 * A click callback that receives the tapped floating magnet view.
 */
package library;

import com.telrirex.aii.widget.floating.FloatingMagnetView;

/** A tap on a floating magnet view. */
public interface MagnetViewListener {
    void onClick(FloatingMagnetView magnetView);
}
