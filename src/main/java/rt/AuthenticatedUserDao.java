/*
 * Stores a batch of account attributes, or clears them all at once.
 */
package rt;

import java.util.List;

import entity.AccountAttribute;

public interface AuthenticatedUserDao {
    void insertAll(List<AccountAttribute> attributes);

    void deleteAll();
}
