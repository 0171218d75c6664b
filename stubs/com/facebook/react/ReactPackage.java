// Stand-in for React Native's ReactPackage under its own name, which the npm packages implement.
package com.facebook.react;

public interface ReactPackage extends u {
}
