// Stand-in for the upgrade and hot-fix SDK facade that the start calls first. No such SDK or its
// server is here: start() only marks the SDK as started, and no upgrade is ever offered.
package bootstrap;

public final class AppBootstrap {
    private static boolean started;

    private AppBootstrap() {
    }

    public static void start() {
        started = true;
    }

    public static boolean isStarted() {
        return started;
    }

    /** The upgrade on offer: none, ever. */
    public static UpgradeInfo getUpgradeInfo() {
        return null;
    }

    /** Starts the offered upgrade; with none offered, there is nothing to start. */
    public static void startUpgrade() {
    }
}
