/*
 * Activity-side test that contact rows use to highlight chosen recipients.
 */
package unnamed;

import de.velmevel.toy.domain.IUser;

public interface RecipientChecker {

    public boolean isRecipient(IUser user);
}
