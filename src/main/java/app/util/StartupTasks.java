package app.util;

/**
 * The first step of the framework's start, before the launch info is stored. This program has no
 * work to run there.
 */
public final class StartupTasks {
    private StartupTasks() {
    }

    public static void run() {
    }
}
