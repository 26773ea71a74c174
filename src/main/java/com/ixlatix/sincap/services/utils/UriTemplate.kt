/*
 * Fills in and reverses URI templates whose placeholders are written as {name}. createUri
 * substitutes each supplied value into the template text. extractUriParameters turns the template
 * into a regular expression, matches the whole URL against it and pairs each captured segment with
 * its placeholder name by position.
 */
package com.ixlatix.sincap.services.utils

import com.ixlatix.sincap.services.log.logsource.ILogSource

object UriTemplate {

    private const val logPrefix = "[UriTemplate]"
    fun createUri (urlTemplate: String, values: Map<String, String>, logSource: ILogSource): String {
        var url = urlTemplate;

        for (entry in values.entries) {
            // Replaces every occurrence of the placeholder, so "/users/{id}" with id=7 gives
            // "/users/7"; placeholders without an entry stay unchanged.
            url = url.replace("{${entry.key}}", entry.value)
        }

        val log = logSource.createLogSource("UriTemplate")
        log.debug("$logPrefix Uri created $url")

        return url
    }

    @Throws(UriTemplateExtractException::class)
    fun extractUriParameters(urlTemplate: String, actualUrl: String, logSource: ILogSource): Map<String, String> {
        logSource.debug("$logPrefix Extracting  URI values from Uri $actualUrl with template $urlTemplate")

        // Turn each "{name}" placeholder into a named capture group matching one path segment
        val regexValues = Regex("\\{([^}]*)\\}|[^{]+|\\{").replace(urlTemplate) {
            // Literal runs, including a stray "{", are escaped so that characters such as "."
            // match only themselves.
            if (it.groups[1] != null) "(?<${it.groupValues[1]}>[^/]+)" else Regex.escape(it.value)
        }

        // The whole URL must match, so extra trailing text also throws.
        val match: MatchResult = Regex(regexValues).matchEntire(actualUrl)
            ?: throw UriTemplateExtractException("the actual url $actualUrl does not match the template $urlTemplate")

        val templateValueNames = mutableListOf<String>()
        // Names are collected in template order, so name i-1 belongs to capture group i.
        Regex("\\{.*?\\}").findAll(urlTemplate).forEach {
            templateValueNames.add(it.value.replace("{", "")
                .replace("}", ""))
        }

        // Group 0 is the whole match; groups 1..n map to the placeholder names in order
        val valueMap = match.groups.mapIndexed { index, mathGroup -> Pair(index, mathGroup!!.value) }.toList().filter { it.first > 0 }.associate { Pair(templateValueNames[it.first - 1], it.second) }

        valueMap.forEach {
            logSource.debug("$logPrefix Extracted values: ${it.key} = ${it.value}")
        }

        return valueMap
    }
}
