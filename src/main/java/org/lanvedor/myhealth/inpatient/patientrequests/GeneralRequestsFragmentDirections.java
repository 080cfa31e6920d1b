/*
 * Builds the NavDirections that GeneralRequestsFragment uses to open the request item screen and
 * the pending request item screen. Each static factory returns an action object that keeps its
 * arguments in a HashMap keyed by argument name. Non-null arguments are checked in both the
 * constructor and the setters. getArguments copies every present key into a Bundle as a string.
 * Both action types define equality and hashing over their arguments plus the action id, so two
 * actions built with the same values are equal.
 */
package org.lanvedor.myhealth.inpatient.patientrequests;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavDirections;

import epic.mychart.android.library.R;

import java.util.HashMap;

public class GeneralRequestsFragmentDirections {
  /**
   * The private constructor leaves the static factories as the only entry points.
   */
  private GeneralRequestsFragmentDirections() {
  }

  /**
   * Both key and name are required; a null for either throws IllegalArgumentException before the
   * action exists.
   */
  @NonNull
  public static ActionGeneralRequestsFragmentToGeneralRequestItemFragment actionGeneralRequestsFragmentToGeneralRequestItemFragment(
      @NonNull String key, @NonNull String name) {
    return new ActionGeneralRequestsFragmentToGeneralRequestItemFragment(key, name);
  }

  /**
   * requestId and name are required. whenRequested and comment may be null and are still stored.
   */
  @NonNull
  public static ActionGeneralRequestsFragmentToGeneralRequestPendingItemFragment actionGeneralRequestsFragmentToGeneralRequestPendingItemFragment(
      @NonNull String requestId, @NonNull String name, @Nullable String whenRequested,
      @Nullable String comment) {
    return new ActionGeneralRequestsFragmentToGeneralRequestPendingItemFragment(requestId, name, whenRequested, comment);
  }

  public static class ActionGeneralRequestsFragmentToGeneralRequestItemFragment implements NavDirections {
    /**
     * A raw map from argument name to value. getArguments and equals test whether a key is
     * present, separately from its value.
     */
    private final HashMap arguments = new HashMap();

    private ActionGeneralRequestsFragmentToGeneralRequestItemFragment(@NonNull String key,
        @NonNull String name) {
      // The null check runs before each put, so a null never reaches the Bundle; construction
      // fails instead.
      if (key == null) {
        throw new IllegalArgumentException("Argument \"key\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("key", key);
      if (name == null) {
        throw new IllegalArgumentException("Argument \"name\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("name", name);
    }

    /**
     * Applies the same non-null rule as the constructor and returns this, so calls can be chained.
     */
    @NonNull
    public ActionGeneralRequestsFragmentToGeneralRequestItemFragment setKey(@NonNull String key) {
      if (key == null) {
        throw new IllegalArgumentException("Argument \"key\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("key", key);
      return this;
    }

    @NonNull
    public ActionGeneralRequestsFragmentToGeneralRequestItemFragment setName(@NonNull String name) {
      if (name == null) {
        throw new IllegalArgumentException("Argument \"name\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("name", name);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      // Builds a new Bundle on each call. Since the constructor always puts both keys, both always
      // appear here.
      Bundle __outBundle = new Bundle();
      if (arguments.containsKey("key")) {
        String key = (String) arguments.get("key");
        __outBundle.putString("key", key);
      }
      if (arguments.containsKey("name")) {
        String name = (String) arguments.get("name");
        __outBundle.putString("name", name);
      }
      return __outBundle;
    }

    @NonNull
    public String getKey() {
      return (String) arguments.get("key");
    }

    @NonNull
    public String getName() {
      return (String) arguments.get("name");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionGeneralRequestsFragmentToGeneralRequestItemFragment that = (ActionGeneralRequestsFragmentToGeneralRequestItemFragment) object;
      // Presence is compared before value, so an absent key and a key mapped to null count as
      // different.
      if (arguments.containsKey("key") != that.arguments.containsKey("key")) {
        return false;
      }
      if (getKey() != null ? !getKey().equals(that.getKey()) : that.getKey() != null) {
        return false;
      }
      if (arguments.containsKey("name") != that.arguments.containsKey("name")) {
        return false;
      }
      if (getName() != null ? !getName().equals(that.getName()) : that.getName() != null) {
        return false;
      }
      // Both objects are of the same class and return the same constant here, so this test never
      // fails for them.
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      // The usual 31-multiplier hash over key, name and action id, with null counting as 0. Equal
      // objects therefore hash alike.
      int result = 1;
      result = 31 * result + (getKey() != null ? getKey().hashCode() : 0);
      result = 31 * result + (getName() != null ? getName().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionGeneralRequestsFragmentToGeneralRequestItemFragment(actionId=" + getActionId() + "){"
          + "key=" + getKey()
          + ", name=" + getName()
          + "}";
    }

    /**
     * Identifies the navigation graph action that leads to the request item screen.
     */
    @Override
    public int getActionId() {
      return R.id.action_generalRequestsFragment_to_generalRequestItemFragment;
    }
  }

  public static class ActionGeneralRequestsFragmentToGeneralRequestPendingItemFragment implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionGeneralRequestsFragmentToGeneralRequestPendingItemFragment(
        @NonNull String requestId, @NonNull String name, @Nullable String whenRequested,
        @Nullable String comment) {
      if (requestId == null) {
        throw new IllegalArgumentException("Argument \"requestId\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("requestId", requestId);
      if (name == null) {
        throw new IllegalArgumentException("Argument \"name\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("name", name);
      // The nullable arguments are put even when null, so the map always holds all four keys.
      // getArguments then writes all four, including null strings.
      this.arguments.put("whenRequested", whenRequested);
      this.arguments.put("comment", comment);
    }

    @NonNull
    public ActionGeneralRequestsFragmentToGeneralRequestPendingItemFragment setRequestId(
        @NonNull String requestId) {
      if (requestId == null) {
        throw new IllegalArgumentException("Argument \"requestId\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("requestId", requestId);
      return this;
    }

    @NonNull
    public ActionGeneralRequestsFragmentToGeneralRequestPendingItemFragment setName(
        @NonNull String name) {
      if (name == null) {
        throw new IllegalArgumentException("Argument \"name\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("name", name);
      return this;
    }

    @NonNull
    public ActionGeneralRequestsFragmentToGeneralRequestPendingItemFragment setWhenRequested(
        @Nullable String whenRequested) {
      this.arguments.put("whenRequested", whenRequested);
      return this;
    }

    @NonNull
    public ActionGeneralRequestsFragmentToGeneralRequestPendingItemFragment setComment(
        @Nullable String comment) {
      this.arguments.put("comment", comment);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      // Copies each present key, so a stored null becomes a null string entry in the Bundle.
      Bundle __outBundle = new Bundle();
      if (arguments.containsKey("requestId")) {
        String requestId = (String) arguments.get("requestId");
        __outBundle.putString("requestId", requestId);
      }
      if (arguments.containsKey("name")) {
        String name = (String) arguments.get("name");
        __outBundle.putString("name", name);
      }
      if (arguments.containsKey("whenRequested")) {
        String whenRequested = (String) arguments.get("whenRequested");
        __outBundle.putString("whenRequested", whenRequested);
      }
      if (arguments.containsKey("comment")) {
        String comment = (String) arguments.get("comment");
        __outBundle.putString("comment", comment);
      }
      return __outBundle;
    }

    @NonNull
    public String getRequestId() {
      return (String) arguments.get("requestId");
    }

    @NonNull
    public String getName() {
      return (String) arguments.get("name");
    }

    @Nullable
    public String getWhenRequested() {
      return (String) arguments.get("whenRequested");
    }

    @Nullable
    public String getComment() {
      return (String) arguments.get("comment");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionGeneralRequestsFragmentToGeneralRequestPendingItemFragment that = (ActionGeneralRequestsFragmentToGeneralRequestPendingItemFragment) object;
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
      // As with the other arguments, presence is checked first; a null set through the setter
      // still counts as present.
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
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      // Hashes the four arguments in declaration order, then the action id; each null contributes
      // 0.
      int result = 1;
      result = 31 * result + (getRequestId() != null ? getRequestId().hashCode() : 0);
      result = 31 * result + (getName() != null ? getName().hashCode() : 0);
      result = 31 * result + (getWhenRequested() != null ? getWhenRequested().hashCode() : 0);
      result = 31 * result + (getComment() != null ? getComment().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionGeneralRequestsFragmentToGeneralRequestPendingItemFragment(actionId=" + getActionId() + "){"
          + "requestId=" + getRequestId()
          + ", name=" + getName()
          + ", whenRequested=" + getWhenRequested()
          + ", comment=" + getComment()
          + "}";
    }

    @Override
    public int getActionId() {
      // Identifies the navigation graph action that leads to the pending request item screen.
      return R.id.action_generalRequestsFragment_to_generalRequestPendingItemFragment;
    }
  }
}
