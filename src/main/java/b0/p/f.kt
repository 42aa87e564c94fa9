/*
 * Declares an abstract class that subclasses complete as a CoroutineScope.
 */
package b0.p

import kotlinx.coroutines.CoroutineScope

abstract class f : CoroutineScope
