/*
 * Stand-in for androidx.multidex's MultiDex (an AAR no registry serves as a plain jar). The app
 * runs at minSdk 21 or later, where the runtime loads every dex file itself, so there is nothing
 * left to install.
 */
package androidx.multidex;

import android.content.Context;

public final class MultiDex {
  private MultiDex() {
  }

  public static void install(Context context) {
  }
}
