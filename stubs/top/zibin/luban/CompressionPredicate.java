// Minimal stand-in for the Luban image compressor (not served), only so that issue 8's camera screen compiles beside issue 6's; issue 8's stand-in replaces it.
package top.zibin.luban;

public interface CompressionPredicate {
    boolean apply(String path);
}
