/**
 * Settings kept in the MT_RMS_GAME save. There is no billing, so nothing is ever pending.
 */
public final class Settings {
    public static short volume;
    public static short vibration;
    public static Object pendingPurchase = null;
}
