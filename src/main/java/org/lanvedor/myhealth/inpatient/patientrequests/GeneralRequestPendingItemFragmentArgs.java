/*
 * Carries the four navigation arguments of the pending-request screen in a raw HashMap keyed by
 * argument name. fromBundle and fromSavedStateHandle read and check them, the two to... methods
 * write them back out, and the Builder assembles a new set or copies an existing one. Every key
 * must be present: requestId and name must be non-null, while whenRequested and comment may map to
 * null. equals, hashCode and toString all derive from these map entries.
 */
package org.lanvedor.myhealth.inpatient.patientrequests;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class GeneralRequestPendingItemFragmentArgs implements NavArgs {
  /**
   * Keys are "requestId", "name", "whenRequested" and "comment". A key mapped to null is distinct
   * from an absent key, and equals checks the two separately.
   */
  private final HashMap arguments = new HashMap();

  /**
   * Used only by the static factories, which fill the map entry by entry after construction.
   */
  private GeneralRequestPendingItemFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  private GeneralRequestPendingItemFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static GeneralRequestPendingItemFragmentArgs fromBundle(@NonNull Bundle bundle) {
    GeneralRequestPendingItemFragmentArgs __result = new GeneralRequestPendingItemFragmentArgs();
    // Sets this class's loader on the bundle before any read, since Bundle uses its class loader
    // when unparceling stored values.
    bundle.setClassLoader(GeneralRequestPendingItemFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("requestId")) {
      String requestId;
      requestId = bundle.getString("requestId");
      if (requestId == null) {
        throw new IllegalArgumentException("Argument \"requestId\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("requestId", requestId);
    } else {
      throw new IllegalArgumentException("Required argument \"requestId\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("name")) {
      String name;
      name = bundle.getString("name");
      if (name == null) {
        throw new IllegalArgumentException("Argument \"name\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("name", name);
    } else {
      throw new IllegalArgumentException("Required argument \"name\" is missing and does not have an android:defaultValue");
    }
    // The key must be present even though its value may be null. A caller that omits whenRequested
    // fails, while one that puts a null string passes.
    if (bundle.containsKey("whenRequested")) {
      String whenRequested;
      whenRequested = bundle.getString("whenRequested");
      __result.arguments.put("whenRequested", whenRequested);
    } else {
      throw new IllegalArgumentException("Required argument \"whenRequested\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("comment")) {
      String comment;
      comment = bundle.getString("comment");
      __result.arguments.put("comment", comment);
    } else {
      throw new IllegalArgumentException("Required argument \"comment\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static GeneralRequestPendingItemFragmentArgs fromSavedStateHandle(
      @NonNull SavedStateHandle savedStateHandle) {
    GeneralRequestPendingItemFragmentArgs __result = new GeneralRequestPendingItemFragmentArgs();
    if (savedStateHandle.contains("requestId")) {
      String requestId;
      requestId = savedStateHandle.get("requestId");
      if (requestId == null) {
        throw new IllegalArgumentException("Argument \"requestId\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("requestId", requestId);
    } else {
      throw new IllegalArgumentException("Required argument \"requestId\" is missing and does not have an android:defaultValue");
    }
    if (savedStateHandle.contains("name")) {
      String name;
      name = savedStateHandle.get("name");
      if (name == null) {
        throw new IllegalArgumentException("Argument \"name\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("name", name);
    } else {
      throw new IllegalArgumentException("Required argument \"name\" is missing and does not have an android:defaultValue");
    }
    if (savedStateHandle.contains("whenRequested")) {
      String whenRequested;
      whenRequested = savedStateHandle.get("whenRequested");
      __result.arguments.put("whenRequested", whenRequested);
    } else {
      throw new IllegalArgumentException("Required argument \"whenRequested\" is missing and does not have an android:defaultValue");
    }
    if (savedStateHandle.contains("comment")) {
      String comment;
      comment = savedStateHandle.get("comment");
      __result.arguments.put("comment", comment);
    } else {
      throw new IllegalArgumentException("Required argument \"comment\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  /**
   * Getters return null both for a null value and for an absent key. After either factory or the
   * Builder, all four keys are present.
   */
  @SuppressWarnings("unchecked")
  @Nullable
  public String getRequestId() {
    return (String) arguments.get("requestId");
  }

  @SuppressWarnings("unchecked")
  @Nullable
  public String getName() {
    return (String) arguments.get("name");
  }

  @SuppressWarnings("unchecked")
  @Nullable
  public String getWhenRequested() {
    return (String) arguments.get("whenRequested");
  }

  @SuppressWarnings("unchecked")
  @Nullable
  public String getComment() {
    return (String) arguments.get("comment");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("requestId")) {
      String requestId = (String) arguments.get("requestId");
      __result.putString("requestId", requestId);
    }
    if (arguments.containsKey("name")) {
      String name = (String) arguments.get("name");
      __result.putString("name", name);
    }
    if (arguments.containsKey("whenRequested")) {
      String whenRequested = (String) arguments.get("whenRequested");
      __result.putString("whenRequested", whenRequested);
    }
    if (arguments.containsKey("comment")) {
      String comment = (String) arguments.get("comment");
      __result.putString("comment", comment);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public SavedStateHandle toSavedStateHandle() {
    SavedStateHandle __result = new SavedStateHandle();
    if (arguments.containsKey("requestId")) {
      String requestId = (String) arguments.get("requestId");
      __result.set("requestId", requestId);
    }
    if (arguments.containsKey("name")) {
      String name = (String) arguments.get("name");
      __result.set("name", name);
    }
    if (arguments.containsKey("whenRequested")) {
      String whenRequested = (String) arguments.get("whenRequested");
      __result.set("whenRequested", whenRequested);
    }
    if (arguments.containsKey("comment")) {
      String comment = (String) arguments.get("comment");
      __result.set("comment", comment);
    }
    return __result;
  }

  @Override
  @SuppressWarnings("unchecked")
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    GeneralRequestPendingItemFragmentArgs that = (GeneralRequestPendingItemFragmentArgs) object;
    if (arguments.containsKey("requestId") != that.arguments.containsKey("requestId")) {
      return false;
    }
    if (getRequestId() != null ? !getRequestId().equals(that.getRequestId()) : that.getRequestId() != null) {
      return false;
    }
    if (arguments.containsKey("name") != that.arguments.containsKey("name")) {
      return false;
    }
    if (getName() != null ? !getName().equals(that.getName()) : that.getName() != null) {
      return false;
    }
    if (arguments.containsKey("whenRequested") != that.arguments.containsKey("whenRequested")) {
      return false;
    }
    if (getWhenRequested() != null ? !getWhenRequested().equals(that.getWhenRequested()) : that.getWhenRequested() != null) {
      return false;
    }
    if (arguments.containsKey("comment") != that.arguments.containsKey("comment")) {
      return false;
    }
    if (getComment() != null ? !getComment().equals(that.getComment()) : that.getComment() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    result = 31 * result + (getRequestId() != null ? getRequestId().hashCode() : 0);
    result = 31 * result + (getName() != null ? getName().hashCode() : 0);
    result = 31 * result + (getWhenRequested() != null ? getWhenRequested().hashCode() : 0);
    result = 31 * result + (getComment() != null ? getComment().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // Prints the getter values, so an absent key and a null value both appear as null.
    return "GeneralRequestPendingItemFragmentArgs{"
        + "requestId=" + getRequestId()
        + ", name=" + getName()
        + ", whenRequested=" + getWhenRequested()
        + ", comment=" + getComment()
        + "}";
  }

  /**
   * Collects arguments in its own map and hands a copy to each built instance.
   */
  public static final class Builder {
    private final HashMap arguments = new HashMap();

    /**
     * Stores all four keys, so a built instance passes the presence checks of fromBundle after
     * toBundle. A null requestId or name throws at its own check.
     */
    public Builder(@NonNull String requestId, @NonNull String name,
        @Nullable String whenRequested, @Nullable String comment) {
      if (requestId == null) {
        throw new IllegalArgumentException("Argument \"requestId\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("requestId", requestId);
      if (name == null) {
        throw new IllegalArgumentException("Argument \"name\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("name", name);
      this.arguments.put("whenRequested", whenRequested);
      this.arguments.put("comment", comment);
    }

    /**
     * Copies the original's entries, so later setter calls change only this builder.
     */
    public Builder(@NonNull GeneralRequestPendingItemFragmentArgs original) {
      this.arguments.putAll(original.arguments);
    }

    @NonNull
    public GeneralRequestPendingItemFragmentArgs build() {
      GeneralRequestPendingItemFragmentArgs result = new GeneralRequestPendingItemFragmentArgs(arguments);
      return result;
    }

    @NonNull
    public Builder setRequestId(@NonNull String requestId) {
      if (requestId == null) {
        throw new IllegalArgumentException("Argument \"requestId\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("requestId", requestId);
      return this;
    }

    @NonNull
    public Builder setName(@NonNull String name) {
      if (name == null) {
        throw new IllegalArgumentException("Argument \"name\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("name", name);
      return this;
    }

    @NonNull
    public Builder setWhenRequested(@Nullable String whenRequested) {
      this.arguments.put("whenRequested", whenRequested);
      return this;
    }

    @NonNull
    public Builder setComment(@Nullable String comment) {
      this.arguments.put("comment", comment);
      return this;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getRequestId() {
      return (String) arguments.get("requestId");
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getName() {
      return (String) arguments.get("name");
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getWhenRequested() {
      return (String) arguments.get("whenRequested");
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getComment() {
      return (String) arguments.get("comment");
    }
  }
}
