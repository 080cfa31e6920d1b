/*
 * fromBundle is the only way to build an instance. It checks "key" and then "name", throwing
 * IllegalArgumentException at the first one that is missing or null, so both getters return
 * non-null strings.
 */
package org.lanvedor.myhealth.inpatient.patientrequests;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.util.HashMap;

/**
 * Navigation arguments for the new-request screen: the key and name of the item to request, both
 * required and non-null.
 */
public class GeneralRequestItemFragmentArgs implements NavArgs {
  private final HashMap<String, String> arguments = new HashMap<>();

  private GeneralRequestItemFragmentArgs() {
  }

  @NonNull
  public static GeneralRequestItemFragmentArgs fromBundle(@NonNull Bundle bundle) {
    GeneralRequestItemFragmentArgs __result = new GeneralRequestItemFragmentArgs();
    // The class loader is set so the bundle unparcels with this app's classes.
    bundle.setClassLoader(GeneralRequestItemFragmentArgs.class.getClassLoader());
    for (String name : new String[]{"key", "name"}) {
      if (!bundle.containsKey(name)) {
        throw new IllegalArgumentException("Required argument \"" + name + "\" is missing and does not have an android:defaultValue");
      }
      // getString also returns null when the stored value is not a String, so the null check
      // rejects that case too.
      String value = bundle.getString(name);
      if (value == null) {
        throw new IllegalArgumentException("Argument \"" + name + "\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put(name, value);
    }
    return __result;
  }

  @NonNull
  public String getKey() {
    return arguments.get("key");
  }

  @NonNull
  public String getName() {
    return arguments.get("name");
  }
}
