// Stand-in for Luban (not served): which files get compressed.
package top.zibin.luban;

public interface CompressionPredicate {
    boolean apply(String path);
}
