// Stand-in for expo-ui's enter transition record (not on Maven Central); type only.
package expo.modules.ui;

public class EnterTransitionRecord {
}
