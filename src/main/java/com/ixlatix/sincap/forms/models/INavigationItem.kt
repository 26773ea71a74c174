/*
 * Describes a tree node whose children form a doubly linked list: the parent points at firstChild,
 * and siblings point at each other through next and prev. Each node knows its parent, its path and
 * a string index within that parent. Validation is done per node. The default sequences walk the
 * child list by following next links from firstChild.
 */
package com.ixlatix.sincap.forms.models

import com.ixlatix.sincap.services.log.logsource.ILogSource

interface INavigationItem<TLink> {
    val indexInParent: String?
    val childrenMap: Map<String, TLink>
    val uniqueId: String
    val parent: INavigationItem<*>?
    val path: String
    val next: TLink?
    val prev: TLink?
    val isVisible: Boolean
    val firstChild: TLink?

    fun isValid(logSource: ILogSource): Boolean
    fun validate(logSource: ILogSource)
    /**
     * The default for updateParent is true; the declaring implementation decides what that flag
     * changes.
     */
    fun setNext(newNext: TLink?, updateParent: Boolean = true)
    fun setPrev(newPrev: TLink?, updateParent: Boolean = true)
    fun setChildren(children: List<TLink>)
    fun setParent(newParent: INavigationItem<*>?)
    fun setIndex(newIndex: String)

    /**
     * Lazy: each next link is read only when the following element is requested, so relinking
     * siblings during iteration changes what comes next. An item without children yields an empty
     * sequence.
     */
    fun iterateOverChildren(): Sequence<INavigationItem<TLink>> {
        return sequence {
            var currentChild = firstChild;
            while(currentChild != null) {
                yield(currentChild as INavigationItem<TLink>)
                currentChild = (currentChild as INavigationItem<TLink>).next
            }
        }
    }

    /**
     * Pairs each child with a zero-based position counted along the next links, not with
     * indexInParent; for example children A, B, C give (0, A), (1, B), (2, C).
     */
    fun iterateOverChildrenWithIndex(): Sequence<Pair<Int, INavigationItem<TLink>>> {
        return sequence {
            var currentChild = firstChild;
            var i = 0
            while(currentChild != null) {
                yield(Pair(i, currentChild as INavigationItem<TLink>))
                currentChild = (currentChild as INavigationItem<TLink>).next
                i += 1
            }
        }
    }
}
