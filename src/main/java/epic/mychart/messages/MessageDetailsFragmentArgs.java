/*
 * Carries the arguments of the message-details navigation destination: a required messageId, a
 * folder number defaulting to 1 and an orgId defaulting to the empty string, all kept in one map
 * keyed by argument name. fromBundle and fromSavedStateHandle build an instance, rejecting a
 * missing or null messageId and a null orgId while filling defaults for absent optional keys.
 * toBundle and toSavedStateHandle write the values back, again supplying the defaults. Builder
 * starts from a messageId or an existing instance, takes setter calls, and build copies its map
 * into a new instance.
 */
package epic.mychart.messages;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class MessageDetailsFragmentArgs implements NavArgs {
    /**
     * Raw map from the names messageId, folder and orgId to a String, an Integer and a String; the
     * getters cast on the way out.
     */
    private final HashMap arguments = new HashMap();

    private MessageDetailsFragmentArgs() {

    }

    /**
     * Copies the builder's map, so later setter calls on the same Builder do not change this
     * instance.
     */
    private MessageDetailsFragmentArgs(HashMap argumentsMap) {
        this.arguments.putAll(argumentsMap);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public static MessageDetailsFragmentArgs fromBundle(@NonNull Bundle bundle) {
        MessageDetailsFragmentArgs __result = new MessageDetailsFragmentArgs();
        // Set before any read so the bundle uses this class's loader when it unparcels its
        // contents.
        bundle.setClassLoader(MessageDetailsFragmentArgs.class.getClassLoader());
        if (bundle.containsKey("messageId")) {
            String messageId;
            messageId = bundle.getString("messageId");
            // A key that is present but null is rejected just like an absent one.
            if (messageId == null) {
                throw new IllegalArgumentException("Argument \"messageId\" is marked as non-null but was passed a null value.");
            }
            __result.arguments.put("messageId", messageId);
        } else {
            throw new IllegalArgumentException("Required argument \"messageId\" is missing and does not have an android:defaultValue");
        }
        if (bundle.containsKey("folder")) {
            int folder;
            // Only reached when the key exists; an absent key falls to the default below. For
            // example, a bundle holding only messageId "m1" yields m1, folder 1 and orgId "".
            folder = bundle.getInt("folder");
            __result.arguments.put("folder", folder);
        } else {
            __result.arguments.put("folder", 1);
        }
        if (bundle.containsKey("orgId")) {
            String orgId;
            orgId = bundle.getString("orgId");
            // orgId may be absent and then becomes "", but an explicit null is rejected.
            if (orgId == null) {
                throw new IllegalArgumentException("Argument \"orgId\" is marked as non-null but was passed a null value.");
            }
            __result.arguments.put("orgId", orgId);
        } else {
            __result.arguments.put("orgId", "");
        }
        return __result;
    }

    /**
     * Same rules and defaults as fromBundle, reading from a SavedStateHandle instead, so no class
     * loader step is needed.
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public static MessageDetailsFragmentArgs fromSavedStateHandle(
            @NonNull SavedStateHandle savedStateHandle) {
        MessageDetailsFragmentArgs __result = new MessageDetailsFragmentArgs();
        if (savedStateHandle.contains("messageId")) {
            String messageId;
            messageId = savedStateHandle.get("messageId");
            if (messageId == null) {
                throw new IllegalArgumentException("Argument \"messageId\" is marked as non-null but was passed a null value.");
            }
            __result.arguments.put("messageId", messageId);
        } else {
            throw new IllegalArgumentException("Required argument \"messageId\" is missing and does not have an android:defaultValue");
        }
        if (savedStateHandle.contains("folder")) {
            int folder;
            // The Object returned by get is unboxed to int.
            folder = savedStateHandle.get("folder");
            __result.arguments.put("folder", folder);
        } else {
            __result.arguments.put("folder", 1);
        }
        if (savedStateHandle.contains("orgId")) {
            String orgId;
            orgId = savedStateHandle.get("orgId");
            if (orgId == null) {
                throw new IllegalArgumentException("Argument \"orgId\" is marked as non-null but was passed a null value.");
            }
            __result.arguments.put("orgId", orgId);
        } else {
            __result.arguments.put("orgId", "");
        }
        return __result;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getMessageId() {
        return (String) arguments.get("messageId");
    }

    @SuppressWarnings("unchecked")
    public int getFolder() {
        // Unboxes the stored Integer, so a folder entry must exist. Instances from fromBundle or
        // fromSavedStateHandle always have one, but a Builder that never calls setFolder leaves
        // none.
        return (int) arguments.get("folder");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getOrgId() {
        return (String) arguments.get("orgId");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle toBundle() {
        Bundle __result = new Bundle();
        // messageId is written only if present, while folder and orgId get their defaults when
        // absent, so the bundle always holds both.
        if (arguments.containsKey("messageId")) {
            String messageId = (String) arguments.get("messageId");
            __result.putString("messageId", messageId);
        }
        if (arguments.containsKey("folder")) {
            int folder = (int) arguments.get("folder");
            __result.putInt("folder", folder);
        } else {
            __result.putInt("folder", 1);
        }
        if (arguments.containsKey("orgId")) {
            String orgId = (String) arguments.get("orgId");
            __result.putString("orgId", orgId);
        } else {
            __result.putString("orgId", "");
        }
        return __result;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public SavedStateHandle toSavedStateHandle() {
        SavedStateHandle __result = new SavedStateHandle();
        // Mirrors toBundle key for key, writing into a new SavedStateHandle.
        if (arguments.containsKey("messageId")) {
            String messageId = (String) arguments.get("messageId");
            __result.set("messageId", messageId);
        }
        if (arguments.containsKey("folder")) {
            int folder = (int) arguments.get("folder");
            __result.set("folder", folder);
        } else {
            __result.set("folder", 1);
        }
        if (arguments.containsKey("orgId")) {
            String orgId = (String) arguments.get("orgId");
            __result.set("orgId", orgId);
        } else {
            __result.set("orgId", "");
        }
        return __result;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        MessageDetailsFragmentArgs that = (MessageDetailsFragmentArgs) object;
        // For each key, presence is compared first and then the value, so an instance lacking
        // orgId differs from one holding "" even when the other values match.
        if (arguments.containsKey("messageId") != that.arguments.containsKey("messageId")) {
            return false;
        }
        if (getMessageId() != null ? !getMessageId().equals(that.getMessageId()) : that.getMessageId() != null) {
            return false;
        }
        if (arguments.containsKey("folder") != that.arguments.containsKey("folder")) {
            return false;
        }
        if (getFolder() != that.getFolder()) {
            return false;
        }
        if (arguments.containsKey("orgId") != that.arguments.containsKey("orgId")) {
            return false;
        }
        if (getOrgId() != null ? !getOrgId().equals(that.getOrgId()) : that.getOrgId() != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + (getMessageId() != null ? getMessageId().hashCode() : 0);
        // Combines messageId, folder and orgId with factor 31 in that order, the same values
        // equals compares.
        result = 31 * result + getFolder();
        result = 31 * result + (getOrgId() != null ? getOrgId().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "MessageDetailsFragmentArgs{"
                + "messageId=" + getMessageId()
                + ", folder=" + getFolder()
                + ", orgId=" + getOrgId()
                + "}";
    }

    /**
     * Collects arguments before build. The messageId constructor sets only messageId, leaving
     * folder and orgId unset rather than defaulted.
     */
    public static final class Builder {
        private final HashMap arguments = new HashMap();

        public Builder(@NonNull MessageDetailsFragmentArgs original) {
            this.arguments.putAll(original.arguments);
        }

        public Builder(@NonNull String messageId) {
            // Checked at run time because @NonNull is only an annotation and Java callers can
            // still pass null.
            if (messageId == null) {
                throw new IllegalArgumentException("Argument \"messageId\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("messageId", messageId);
        }

        @NonNull
        public MessageDetailsFragmentArgs build() {
            // The private constructor copies the map, so this Builder can keep being changed and
            // reused after build.
            MessageDetailsFragmentArgs result = new MessageDetailsFragmentArgs(arguments);
            return result;
        }

        @NonNull
        public Builder setMessageId(@NonNull String messageId) {
            if (messageId == null) {
                throw new IllegalArgumentException("Argument \"messageId\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("messageId", messageId);
            return this;
        }

        @NonNull
        public Builder setFolder(int folder) {
            this.arguments.put("folder", folder);
            return this;
        }

        @NonNull
        public Builder setOrgId(@NonNull String orgId) {
            // Matches fromBundle: orgId may be left out, but an explicit null is rejected.
            if (orgId == null) {
                throw new IllegalArgumentException("Argument \"orgId\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("orgId", orgId);
            return this;
        }

        @SuppressWarnings("unchecked")
        @NonNull
        public String getMessageId() {
            return (String) arguments.get("messageId");
        }

        @SuppressWarnings("unchecked")
        public int getFolder() {
            // Same unboxing as the outer getFolder, so calling it before setFolder on a builder
            // made from a messageId throws NullPointerException.
            return (int) arguments.get("folder");
        }

        @SuppressWarnings("unchecked")
        @NonNull
        public String getOrgId() {
            return (String) arguments.get("orgId");
        }
    }
}
