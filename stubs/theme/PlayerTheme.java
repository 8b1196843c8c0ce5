// Stand-in for the player view kit's theme (not served).
package theme;

public enum PlayerTheme {
    Blue
}
