// Stand-in for an obfuscated glide request manager: c is its lifecycle.
package com.bumptech.glide

class m_2(val c: Lifecycle) {
    class Lifecycle {
        val listeners = mutableSetOf<Any>()

        fun j(listener: Any) {
            listeners += listener
        }
    }
}
