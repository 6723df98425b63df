/*
 * Holds the shared UserApi, created as a UserService on the first getInstance call and reused
 * afterwards.
 */
package unnamed;

public abstract class SyncManager implements UserApi {

        protected final Logger logger = Logger.getLogger(getClass());

        protected static UserApi instance;

        public SyncManager() {
        }

        public static UserApi getInstance() {
            if (instance == null)
                instance = new UserService();

            return instance;
        }
    }
