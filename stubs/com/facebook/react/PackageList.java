// Stand-in for React Native's PackageList, as autolinking writes it.
package com.facebook.react;

import com.github.kevinejohn.keyevent.KeyEventPackage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PackageList {
  public PackageList(ReactNativeHost reactNativeHost) {
  }

  public List<ReactPackage> getPackages() {
    // Unlike the generated list, no MainReactPackage comes first.
    return new ArrayList<>(Arrays.<ReactPackage>asList(new KeyEventPackage()));
  }
}
