// Stand-in for AndroidEventBus's @Subscriber (org.simple.eventbus, not served by any registry).
package org.simple.eventbus

/**
 * Marks a one-parameter method of a registered object as receiving the events posted with [tag].
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class Subscriber(val tag: String = "")
