/*
 * Manages a tree of navigation items in which siblings form a doubly linked list and each item
 * also keeps a list of its children, a parent and an index string. setChildren stores the list,
 * numbers the children "0", "1", … and links neighbours through setNext. setNext and setPrev call
 * each other to keep both directions consistent, and can push this item's parent along the chain.
 * path and childrenMap are computed on demand by walking up through parents or down through
 * children.
 */
package com.ixlatix.sincap.forms.models

import com.ixlatix.sincap.services.log.logsource.ILogSource

abstract class NavigationBaseItem<T : INavigationItem<T>>(uniqueId: String) : INavigationItem<T> {
    override val uniqueId = uniqueId
    protected var _children: List<T> = emptyList()
    protected var _prev: T? = null
    protected var _next: T? = null
    protected var _parent: INavigationItem<*>? = null
    protected var _indexInParent: String? = null
    override val prev: T? get() {
        return this._prev
    }

    override val next: T? get() {
        return this._next
    }

    override val parent: INavigationItem<*>? get() {
        return this._parent
    }

    override val firstChild: T? get() {
        return this._children.firstOrNull()
    }

    override val indexInParent: String? get() {
        return this._indexInParent
    }

    /**
     * The early return on an equal value ends the mutual call: setNext(b) calls b.setPrev(this),
     * which calls setNext(b) again and stops here. With updateParent, every item after this one
     * along the next chain takes this item's parent.
     */
    override fun setNext(newNext: T?, updateParent: Boolean) {
        if(this._next == newNext) return
        this._next = newNext
        this._next?.setPrev(this as T,false)
        if(updateParent){
            var current = this._next
            while(current != null){
                current.setParent(this.parent)
                current = current.next
            }
        }
    }

    override fun setPrev(newPrev: T?, updateParent: Boolean) {
        if(this._prev == newPrev) return
        this._prev = newPrev
        this._prev?.setNext(this as T,false)
        if(updateParent){
            var current = this._prev
            while(current != null){
                current.setParent(this.parent)
                current = current.prev
            }
        }
    }

    /**
     * The parent is held as INavigationItem<*>, so a child's parent can be an item of a different
     * type.
     */
    override fun setParent(newParent: INavigationItem<*>?) {
        if(this._parent != newParent){
            this._parent = newParent
        }
    }

    /**
     * Only the first child's parent is set directly here, while indexes come from list positions:
     * for [a, b, c], a gets "0", b "1" and c "2".
     */
    override fun setChildren(children: List<T>) {
        if (children.isEmpty()) {
            this._children = emptyList()
            return
        }
        this._children = children
        children.first().setIndex("0")
        children.first().setParent(this)

        var prev = children.first()

        children.forEachIndexed { index, child ->
            if (index == 0) return@forEachIndexed
            prev.setNext(child)
            child.setIndex("$index")
            prev = child
        }
    }

    override fun setIndex(newIndex: String) {
        this._indexInParent = newIndex
    }

    override fun iterateOverChildren(): Sequence<INavigationItem<T>> {
        return super.iterateOverChildren()
    }

    override fun iterateOverChildrenWithIndex(): Sequence<Pair<Int, INavigationItem<T>>> {
        return super.iterateOverChildrenWithIndex()
    }

    /**
     * Joins the parent's trimmed path and this index with a dot: parent path "1" and index "3"
     * give "1.3", while a blank or absent parent path gives just "3".
     */
    override val path: String get() {
        val parentPath = this.parent?.path?.trim()?.run {
            if(this.isNotEmpty()){
                "$this."
            }else{
                ""
            }
        } ?: ""
        val indexInParent = this.indexInParent ?: ""

        return parentPath+indexInParent
    }

    /**
     * Flattens all descendants into one map keyed by uniqueId. A child with no index is skipped
     * together with its subtree, and a repeated uniqueId keeps the entry written last.
     */
    override val childrenMap: Map<String, T> get() {
        val map = mutableMapOf<String,T>()

        val validChildren = this._children.filter { it.indexInParent != null }

        for (child in validChildren) {
            map[child.uniqueId] = child
            map.putAll(child.childrenMap)
        }

        return map
    }

    /**
     * Any exception thrown by validate, of any type, is turned into false.
     */
    override fun isValid(logSource: ILogSource): Boolean {
        return runCatching {
            this.validate(logSource)
            true
        }.getOrElse {
            false
        }
    }


}
