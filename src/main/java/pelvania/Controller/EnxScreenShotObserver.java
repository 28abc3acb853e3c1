/*
 * Callback through which a captured view is handed back as a Bitmap.
 */
package pelvania.Controller;

import android.graphics.Bitmap;

public interface EnxScreenShotObserver {
    void OnCapturedView(Bitmap bitmap);
}
