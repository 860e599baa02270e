/*
 * A HashSet of module names whose contains, size and remove overrides just delegate to HashSet.
 */
package ru.privalix.app.api

class ModuleNameSet : HashSet<String>() {
    override fun contains(element: String): Boolean {
        return super.contains(element)
    }

    override val size: Int
        get() = super.size

    override fun remove(element: String): Boolean {
        return super.remove(element)
    }
}
