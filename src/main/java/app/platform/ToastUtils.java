/*
 * Shows toasts from any thread by moving to the main thread and reusing one shared Toast, so a new
 * message replaces the previous text instead of queuing another toast.
 */
package app.platform;

import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.pelvinia.app.framework.FrameworkApplication;

public class ToastUtils {

  /**
   * Created lazily on the first show, then only read and updated on the main thread.
   */
  private static Toast toast = null;

  public static void showResource(final @StringRes int resId) {
    showResourceWithDuration(resId, Toast.LENGTH_SHORT);
  }

  public static void showResourceWithDuration(final @StringRes int resId, final int duration) {
    showText(FrameworkApplication.getAppContext().getString(resId), duration);
  }

  public static void showText(final String text, final int duration) {
    AppExecutors.runOnMainThread(new Runnable() {
      @Override
      public void run() {
        try{
          // The duration is applied only when the toast is created, so later calls keep the first
          // duration.
          if (toast == null) {
            toast = Toast.makeText(FrameworkApplication.getAppContext(), text, duration);
            if (toast != null) {
              // Text toasts may have no view on newer Android versions
              if (toast.getView() != null) {
                TextView tv = toast.getView().findViewById(android.R.id.message);
                if (tv != null) {
                  tv.setGravity(Gravity.CENTER);
                }
              }
            } else {
              return;
            }
          }

          toast.setText(text);
          toast.show();
        }catch(Exception e){
          // Failures are printed and swallowed.
          e.printStackTrace();
        }
      }
    });
  }
}
