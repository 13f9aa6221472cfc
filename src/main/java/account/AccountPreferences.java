/*
 * Keeps the signed-in account's tokens and attributes in the private "account_preferences"
 * SharedPreferences and mirrors the attributes as rows through AuthenticatedUserDao. Reads go
 * straight to the preferences. Builder collects a new set of values both as preference entries and
 * as AccountAttribute rows, and save writes both stores. removeAccount empties the same two
 * stores. A Builder starts from a cleared editor, so its save replaces everything in the file.
 */
package account;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import entity.AccountAttribute;
import model.AccountAttributeKey;
import rt.AuthenticatedUserDao;

/**
 * The signed-in account in the "account_preferences" shared preferences, mirrored into the
 * authenticated_user table.
 */
public class AccountPreferences {
    public final SharedPreferences preferences;
    private final AuthenticatedUserDao authenticatedUserDao;

    public AccountPreferences(Context context, AuthenticatedUserDao authenticatedUserDao) {
        this.preferences = context.getSharedPreferences("account_preferences", Context.MODE_PRIVATE);
        this.authenticatedUserDao = authenticatedUserDao;
    }

    public boolean isAnonymous() {
        String token = preferences.getString("access_token", null), secret = preferences.getString("access_token_secret", null);
        // Anonymous unless both the token and its secret are present and non-empty, so a stored
        // token with an empty secret still counts as anonymous.
        return token == null || token.isEmpty() || secret == null || secret.isEmpty();
    }

    public String getAccessToken() {
        return preferences.getString("access_token", null);
    }

    public void removeAccount() {
        // commit writes synchronously, so the preferences are empty before the table rows are
        // deleted; every key in the file is dropped, not only the keys Builder writes.
        preferences.edit().clear().commit();
        authenticatedUserDao.deleteAll();
    }

    public static class Builder {
        public final SharedPreferences.Editor editor;
        public final List<AccountAttribute> attributes = new ArrayList<>();
        private final AuthenticatedUserDao authenticatedUserDao;

        public Builder(SharedPreferences preferences, AuthenticatedUserDao authenticatedUserDao) {
            // An editor applies clear() first at commit, whatever order the puts came in, so save
            // keeps only the keys put through this builder or its public editor, access tokens
            // included.
            this.editor = preferences.edit().clear();
            this.authenticatedUserDao = authenticatedUserDao;
        }

        /**
         * Each setter writes the value twice: a typed preference entry and an AccountAttribute
         * holding its string form. For example, setCanMessage(true) stores can_message=true and
         * adds CAN_MESSAGE "true".
         */
        private void put(String key, AccountAttributeKey attribute, boolean value) {
            editor.putBoolean(key, value);
            attributes.add(new AccountAttribute(attribute, String.valueOf(value)));
        }

        private void put(String key, AccountAttributeKey attribute, String value) {
            editor.putString(key, value);
            attributes.add(new AccountAttribute(attribute, value));
        }

        public void setUserId(long userId) {
            // Stored as a long in the preferences but as its decimal string in the attribute, so
            // 42 becomes "42".
            editor.putLong("user_id", userId);
            attributes.add(new AccountAttribute(AccountAttributeKey.USER_ID, String.valueOf(userId)));
        }

        public void setHasProfileUserTypeBanner(boolean value) {
            put("has_profile_user_type_banner", AccountAttributeKey.HAS_PROFILE_USER_TYPE_BANNER, value);
        }

        public void setUserEmail(String value) {
            put("user_email", AccountAttributeKey.USER_EMAIL, value);
        }

        public void setImage(String value) {
            put("account_image", AccountAttributeKey.IMAGE, value);
        }

        public void setDescription(String value) {
            put("account_description", AccountAttributeKey.DESCRIPTION, value);
        }

        public void setCanMessage(boolean value) {
            put("can_message", AccountAttributeKey.CAN_MESSAGE, value);
        }

        public void setCanAccessInbox(boolean value) {
            put("account_can_access_inbox", AccountAttributeKey.CAN_ACCESS_INBOX, value);
        }

        public void setCanChangeEmail(boolean value) {
            put("account_can_change_email", AccountAttributeKey.CAN_CHANGE_EMAIL, value);
        }

        public void setCanChangePassword(boolean value) {
            put("account_can_change_password", AccountAttributeKey.CAN_CHANGE_PASSWORD, value);
        }

        public void setShouldSendGoogleToken(boolean value) {
            put("should_send_google_token_when_updating_email_or_password", AccountAttributeKey.SHOULD_SEND_GOOGLE_TOKEN_WHEN_UPDATING_EMAIL_OR_PASSWORD, value);
        }

        public void save() {
            // The preferences are committed before the rows are inserted. attributes is never
            // cleared, so a second save passes the same list to insertAll again.
            editor.commit();
            authenticatedUserDao.insertAll(attributes);
        }
    }
}
