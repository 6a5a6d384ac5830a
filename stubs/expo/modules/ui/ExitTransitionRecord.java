// Stand-in for expo-ui's exit transition record (not on Maven Central); type only.
package expo.modules.ui;

public class ExitTransitionRecord {
}
