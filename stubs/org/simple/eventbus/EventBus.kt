// Stand-in for AndroidEventBus (org.simple.eventbus, not served by any registry): tagged events
// delivered on the main thread to the @Subscriber methods of registered objects.
package org.simple.eventbus

import android.os.Handler
import android.os.Looper
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

/**
 * Event bus keyed by tag. [post] hands the event to every registered subscriber method whose
 * @Subscriber tag equals the posted tag and whose single parameter type accepts the event
 * (primitive parameters take their boxed values, so `post(true, tag)` reaches `fun x(b: Boolean)`).
 * Delivery runs on the main thread: posts from the main thread are delivered at once, posts from
 * other threads are handed to the main Looper.
 */
class EventBus {

    private class Subscription(val subscriber: Any, val method: Method, val tag: String, val type: Class<*>)

    private val subscriptions = ArrayList<Subscription>()
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /** Registers the @Subscriber methods of [subscriber] and its superclasses; a second call does nothing. */
    fun register(subscriber: Any) {
        synchronized(subscriptions) {
            if (subscriptions.any { it.subscriber === subscriber }) return
            var clazz: Class<*>? = subscriber.javaClass
            // Framework and JDK classes declare no subscribers: the walk stops at the first one.
            while (clazz != null && !clazz.name.startsWith("android.") && !clazz.name.startsWith("java.")) {
                for (method in clazz.declaredMethods) {
                    val annotation = method.getAnnotation(Subscriber::class.java) ?: continue
                    if (method.parameterTypes.size != 1) continue
                    // An override seen in a subclass already registered this method signature.
                    if (subscriptions.any { it.subscriber === subscriber && it.method.name == method.name
                                    && it.method.parameterTypes.contentEquals(method.parameterTypes) }) continue
                    method.isAccessible = true
                    subscriptions.add(Subscription(subscriber, method, annotation.tag, boxed(method.parameterTypes[0])))
                }
                clazz = clazz.superclass
            }
        }
    }

    /** Removes every subscription of [subscriber]. */
    fun unregister(subscriber: Any) {
        synchronized(subscriptions) {
            subscriptions.removeAll { it.subscriber === subscriber }
        }
    }

    /** Delivers [event] to the subscribers of [tag] on the main thread. */
    fun post(event: Any, tag: String) {
        if (Looper.myLooper() == Looper.getMainLooper()) deliver(event, tag)
        else mainHandler.post { deliver(event, tag) }
    }

    private fun deliver(event: Any, tag: String) {
        val targets = synchronized(subscriptions) {
            subscriptions.filter { it.tag == tag && it.type.isInstance(event) }
        }
        for (target in targets) {
            // A subscriber unregistered by an earlier one in this round gets nothing.
            val stillRegistered = synchronized(subscriptions) { subscriptions.contains(target) }
            if (!stillRegistered) continue
            try {
                target.method.invoke(target.subscriber, event)
            } catch (e: InvocationTargetException) {
                throw e.targetException
            }
        }
    }

    private fun boxed(type: Class<*>): Class<*> = when (type) {
        java.lang.Boolean.TYPE -> java.lang.Boolean::class.java
        java.lang.Integer.TYPE -> java.lang.Integer::class.java
        java.lang.Long.TYPE -> java.lang.Long::class.java
        java.lang.Float.TYPE -> java.lang.Float::class.java
        java.lang.Double.TYPE -> java.lang.Double::class.java
        java.lang.Short.TYPE -> java.lang.Short::class.java
        java.lang.Byte.TYPE -> java.lang.Byte::class.java
        java.lang.Character.TYPE -> java.lang.Character::class.java
        else -> type
    }

    companion object {
        private val defaultBus by lazy { EventBus() }

        @JvmStatic
        fun getDefault(): EventBus = defaultBus
    }
}
