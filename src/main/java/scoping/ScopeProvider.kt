/*
 * Gives the ActivityScope held for the current screen, or null.
 */
package scoping

import scope.ActivityScope

interface ScopeProvider {
    fun getScope(): ActivityScope?
}
