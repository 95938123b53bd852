// Stand-in for an obfuscated androidx.core class whose static a is read.
package androidx.core.view

object U_2 {
    @JvmField
    var a: Any? = null
}
