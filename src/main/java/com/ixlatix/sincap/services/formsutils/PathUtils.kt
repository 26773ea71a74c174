package com.ixlatix.sincap.services.formsutils

object PathUtils {
    /**
     * True when targetPath comes before currentPath. The first differing part decides. With an
     * equal common prefix, the target is backward only if it is shorter (an ancestor).
     * ("2.10","2.9") is true, ("2.3","2") is true, ("2","2.1") is false, and equal paths give
     * false.
     */
    fun isBackward(currentPath: String, targetPath: String): Boolean {
        val currentParts = currentPath.split(".")
        val targetParts = targetPath.split(".")

        for (i in 0 until minOf(currentParts.size, targetParts.size)) {
            val currentPart = currentParts[i]
            val targetPart = targetParts[i]

            val cmp = comparePathPart(currentPart, targetPart)
            if (cmp < 0) return false
            if (cmp > 0) return true
        }

        return targetParts.size < currentParts.size
    }

    /**
     *  Compara dos paths con partes separadas por puntos
     *  Devuelve <0 si a es menor que b
     *  Devuelve >0 si a es mayor que b
     *  Devuelve 0 si ambos paths son iguales
     */
    fun comparePaths(a: String, b: String): Int {
        val parts1 = a.split(".")
        val parts2 = b.split(".")
        val maxSize = maxOf(parts1.size, parts2.size)

        for (i in 0 until maxSize) {
            // A missing part becomes an empty string, which compares lexically before any other
            // part, so "1" sorts before "1.2".
            val part1 = parts1.getOrNull(i) ?: ""
            val part2 = parts2.getOrNull(i) ?: ""

            val cmp = comparePathPart(part1, part2)
            if (cmp != 0) return cmp
        }

        return 0
    }

    /**
     * Parts that are both integers compare numerically, so "10" is greater than "9". Letters
     * followed by digits compare by the trailing number only, so "item10" is greater than "item9"
     * and "a2" against "b2" gives 0. Anything else is compared lexically.
     */
    private fun comparePathPart(part1: String, part2: String): Int {
        // Ambos son numéricos
        part1.toIntOrNull()?.let { n1 ->
            part2.toIntOrNull()?.let { n2 ->
                return n1.compareTo(n2)
            }
        }

        // Match: texto + número al final
        val regex = Regex("[A-Za-z]+(\\d+)")
        val match1 = regex.matchEntire(part1)
        val match2 = regex.matchEntire(part2)

        if (match1 != null && match2 != null) {
            // A digit run too long for Int gives null here, and the comparison falls back to
            // lexical.
            val n1 = match1.groupValues[1].toIntOrNull()
            val n2 = match2.groupValues[1].toIntOrNull()
            if (n1 != null && n2 != null) {
                return n1.compareTo(n2)
            }
        }

        // Fallback: comparación léxica
        return part1.compareTo(part2)
    }
}
