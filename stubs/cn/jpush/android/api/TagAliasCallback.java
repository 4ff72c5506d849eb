// Stands in for the JPush SDK (cn.jpush.android.api), which no registry serves.
package cn.jpush.android.api;

import java.util.Set;

/**
 * Answer to setAlias / setTags: responseCode 0 means accepted.
 */
public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
