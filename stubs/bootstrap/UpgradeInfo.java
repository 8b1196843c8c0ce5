// Stand-in for the upgrade SDK's upgrade description (version, title, id, download address).
// No upgrade is ever offered here, so none is made.
package bootstrap;

public class UpgradeInfo {
    public String version;
    public String title;
    public String id;
    public String url;
}
