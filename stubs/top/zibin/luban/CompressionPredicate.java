// Stand-in for Luban's (top.zibin.luban) CompressionPredicate, which no reachable registry serves.
package top.zibin.luban;

public interface CompressionPredicate {
    boolean apply(String path);
}
