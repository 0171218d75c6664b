// Stand-in for React Native's PackageList, as autolinking writes it.
package com.facebook.react;

import com.github.kevinejohn.keyevent.KeyEventPackage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class f_2 {
  public f_2(t reactNativeHost) {
  }

  public List<u> a() {
    return new ArrayList<>(Arrays.<u>asList(new KeyEventPackage()));
  }
}
