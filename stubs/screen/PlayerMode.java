// Stand-in for the player view kit's screen mode (not served).
package screen;

public enum PlayerMode {
    Small
}
