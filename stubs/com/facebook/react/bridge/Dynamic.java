// Stand-in for React Native's Dynamic (not on Maven Central): a JS value of any type.
package com.facebook.react.bridge;

public interface Dynamic {
}
