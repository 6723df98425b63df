/*
 * Jackson type token that makes the profile task map its response to a User.
 */
package unnamed;

import com.fasterxml.jackson.core.type.TypeReference;

import de.velmevel.toy.domain.User;

class UserTypeReference extends TypeReference<User> {

    UserTypeReference() {
    }
}
