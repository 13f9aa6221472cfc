package entity;

import model.AccountAttributeKey;

/** A row of the authenticated_user table. */
public class AccountAttribute {
    public final AccountAttributeKey key;
    public final String value;

    /**
     * Both fields are final, so a changed attribute needs a new object.
     */
    public AccountAttribute(AccountAttributeKey key, String value) {
        this.key = key;
        this.value = value;
    }
}
