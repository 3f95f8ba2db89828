/* Stand-in for the Domob ad SDK's DomobAdManager (not served here): only its ErrorCode type. */
package cn.domob.android.ads;

public final class DomobAdManager {
    public enum ErrorCode {
    }
}
