/*
 * Choices combining local and remote database access, with or without sync.
 */
package unnamed;

public enum LoadMode{
    LOCAL_DB,REMOTE_DB,LOCAL_ELSE_REMOTE_DB,REMOTE_ELSE_LOCAL_DB,REMOTE_DB_SYNC,REMOTE_ELSE_LOCAL_DB_SYNC,LOCAL_DB_AND_REMOTE_DB_SYNC
}
